/*
 * Sends an edited User by token. The view's success and failure callbacks carry no message.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.User

interface changeUserMsgContract {
    interface Presenter {
        fun change(token: String, user: User)
    }

    interface View {
        fun changSuccess()
        fun changFailed()
        fun tokenPass()
    }
}
