/*
 * Implements the change-user presenter contract and holds the view it was built with; change
 * receives a token and a User.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.changeUserMsgContract
import com.quavatro.goldassistant.model.User

class changeUserPresenter(val view: changeUserMsgContract.View) : changeUserMsgContract.Presenter {

    override fun change(token: String, user: User) {
    }
}
