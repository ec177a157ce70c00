/*
 * Validates input for password retrieval and reports a bad phone number or password to the view.
 * Neither method does anything when the input is valid.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.RetrievePasswordContract
import com.quavatro.goldassistant.extentions.isValidPassWorld
import com.quavatro.goldassistant.extentions.isValidPhoneNum

class RetrievePasswordPresenter(val view: RetrievePasswordContract.View) : RetrievePasswordContract.RetrievePasswordPresenter {
    override fun getVcode(phoneNumber: String, token: String) {
        if (!isValidPhoneNum(phoneNumber)) {
            view.phoneNumberError()
        }
    }

    override fun toRetrievePassword(vCode: String, token: String, password: String) {
        if (!isValidPassWorld(password)) {
            view.passwordError()
        }
    }
}
