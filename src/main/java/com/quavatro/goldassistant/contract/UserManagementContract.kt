/*
 * Loads users by token; the view gets the list of Users, a failure message or tokenPass.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.User

interface UserManagementContract {
    interface Presenter : BasePresenter {
        fun getUser(token: String)
    }

    interface View {
        fun loadSuccess(list: List<User>)
        fun loadFailed(msg: String?)
        fun tokenPass()
    }
}
