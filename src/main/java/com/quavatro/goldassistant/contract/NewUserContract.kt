/*
 * Creates a user from a name, password, repeated password, permission, phone number and token. The
 * view has an error callback for each field except permission, plus outcome callbacks and
 * tokenPass.
 */
package com.quavatro.goldassistant.contract

interface NewUserContract {
    interface Presenter : BasePresenter {
        fun newUser(user: String, password: String, passwordAgain: String, permission: String, phoneNumber: String, token: String)
    }

    interface View {
        fun userError()
        fun passwordError()
        fun passwordAgainError()
        fun phoneNumError()
        fun newUserSuccess()
        fun newUserFailed(msg: String?)
        fun tokenPass()
    }
}
