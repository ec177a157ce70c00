/*
 * Both payment calls take a single string. The view declares success and failure callbacks for
 * plain and purchase payments, plus tokenpass with no arguments.
 */
package com.quavatro.goldassistant.contract

interface ReceivablesContact {
    interface Presenter : BasePresenter {
        fun pay(par: String)
        /**
         * payPurchase reports through its own payPurchaseSuccess and payPurchaseFailed callbacks.
         */
        fun payPurchase(par: String)
    }

    interface View {
        fun paySuccess()
        fun payPurchaseSuccess()
        fun payFailed(msg: String?)
        fun payPurchaseFailed(msg: String?)
        fun tokenpass()

    }
}
