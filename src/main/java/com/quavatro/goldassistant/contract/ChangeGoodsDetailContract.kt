/*
 * Edits a Goods record by token, either with an image File or without one, and loads warehouse
 * names. The view gets the names as strings, along with change and tokenPass callbacks.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Goods

import java.io.File

interface ChangeGoodsDetailContract {
    interface Presenter:BasePresenter {
        fun changeGoods(token: String, good: Goods, file: File)
        fun changeGoodsNoIamge(token: String, good: Goods)
        fun getWarehouse(token: String)
    }

    interface View {
        fun changeFailed(msg: String?)
        fun changeSuccess()
        fun loadWareHouseSuccess(list: List<String>)
        fun laodWareHouseFailed()
        fun tokenPass()
    }
}
