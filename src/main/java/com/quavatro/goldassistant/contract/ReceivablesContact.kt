package com.quavatro.goldassistant.contract

interface ReceivablesContact {
    interface Presenter : BasePresenter {
        fun pay(par: String)
        /**
         * pay1 reports through its own pay1Success and pay1Failed callbacks.
         */
        fun pay1(par: String)
    }

    interface View {
        fun paySuccess()
        fun pay1Success()
        fun payFailed(msg: String?)
        fun pay1Failed(msg: String?)
        fun tokenpass()

    }
}
