/*
 * Warehousing entry: picked Good items go through loadData on both sides, and goods choosing takes
 * no arguments. A scan result string is passed with a token, and Warehousing records are submitted
 * by token.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Warehousing

interface GoodsWareHouseContract {
    interface GoodsWareHousePresenter : BasePresenter {
        fun loadData(list: List<Good>)
        fun choseGoods()
        fun submitData(token: String, list: List<Warehousing>)
        fun sCan(token: String, result: String)
    }

    interface View {
        fun loadData(list: List<Good>)
        fun submitSuccess()
        fun submitFiled(msg: String?)
        fun tokenPass()
    }
}
