/*
 * Fetches a User by token; the view gets the user, a failure message or tokenPass.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.User

interface MeFragmentContract {
    interface Presenter : BasePresenter {
        fun getUserInfo(token: String)
    }

    interface View {
        fun loadSuccess(user: User)
        fun loadFailed(msg: String?)

        fun tokenPass()
    }
}
