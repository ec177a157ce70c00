/*
 * Order entry: Good items go through loadData on both sides, and a scan result string is passed
 * with a token. An Order is submitted by token, and its success callback always carries a message.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Order

interface NewOrderContract {
    interface Presenter : BasePresenter {
        fun loadData(list: List<Good>)
        fun submitData(token: String, order: Order)
        fun sCan(token: String, result: String)
    }

    interface View {
        fun loadData(list: List<Good>)
        fun submitFailed(msg: String?)
        fun submitSuccess(msg: String)
        fun tokenPass()
    }
}
