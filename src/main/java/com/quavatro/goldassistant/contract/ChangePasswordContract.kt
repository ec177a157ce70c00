/*
 * The presenter takes the old password, the new password, its repeat and a token. The view has one
 * error callback per password field, plus success and failure.
 */
package com.quavatro.goldassistant.contract

interface ChangePasswordContract {
    interface Presenter : BasePresenter {
        fun changePassword(oldPassword: String, password: String, passwordAgain: String, token: String)
    }

    interface View {
        fun oldPasswordError()
        fun passwordError()
        fun passwordAgainError()
        fun changeSuccess()
        fun changeFailed(msg: String?)
    }
}
