/*
 * getVcode takes a phone number and a token, and toRetrievePassword takes a code, a token and a
 * password. The view has errors for the phone, code, password and password difference, and success
 * and failure callbacks for each call.
 */
package com.quavatro.goldassistant.contract

interface RetrievePasswordContract {
    interface RetrievePasswordPresenter : BasePresenter {
        fun getVcode(phoneNumber: String, token: String)
        fun toRetrievePassword(vCode: String, token: String, password: String)
    }

    interface View {
        fun phoneNumberError()
        fun vCodeError()
        fun onStartGetVCode()
        fun getVCodeOnSuccess()
        fun getVCodeOnFiled()
        fun passwordError()
        fun passwordDifferenceError()
        fun retrievePasswordOnSuccess()
        fun retrievePasswordOnFiled()
    }
}
