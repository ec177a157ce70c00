/*
 * Loads a purchase by token and number. The view gets its goods as an ArrayList and the Purchase
 * through parseData, or a failure message.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.Purchase

import java.util.ArrayList

interface PurchaseDetailContract {
    interface Presenter : BasePresenter {
        fun detail(token: String,purNum:String)
    }

    interface View {
        fun loadSuccess(data: ArrayList<Goods>)
        fun parseData(pur: Purchase)
        fun loadFailed(msg: String?)
    }
}
