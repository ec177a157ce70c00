/*
 * Logs in by user name and password. The view gets field errors, a start call, two success
 * callbacks, a failure message and savetoken with the token.
 */
package com.quavatro.goldassistant.contract

interface LoginContract {
    interface LoginPresenter : BasePresenter {
        fun login(userName: String, password: String)
    }

    interface View {
        fun onUserNameError()
        fun onPassWordError()
        fun onStartLogin()
        fun onLoggedInSuccess()
        fun onLoggedInSuccess1()
        fun onLoggedInFile(msg: String)
        fun savetoken(token: String)
    }
}
