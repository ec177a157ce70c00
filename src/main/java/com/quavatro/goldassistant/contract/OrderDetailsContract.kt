/*
 * Loads an order by token and order number. The view receives its goods as an ArrayList and the
 * Order through parseData, or gets a failure message.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.Order

import java.util.ArrayList

interface OrderDetailsContract {
    interface Presenter : BasePresenter {
        fun detail(token: String, orderNum: String)
    }

    interface View {
        fun loadSuccess(data: ArrayList<Goods>)
        fun parseData(pur: Order)
        fun loadFailed(msg: String?)
    }
}
