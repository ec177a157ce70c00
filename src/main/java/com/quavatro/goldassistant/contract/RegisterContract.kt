/*
 * Registration takes an enterprise name, industry, user name, phone number, verification code and
 * password. The view has errors for enterprise name, user name, password and phone number, plus
 * start, success and failure.
 */
package com.quavatro.goldassistant.contract

interface RegisterContract {
    interface RegisterPresenter : BasePresenter {
        fun toRegister(enterpriseName: String, industry: String, userName: String, phoneNum: String, verificationCode: String, passWord: String)
    }

    interface View {
        fun enterpriseNameError()
        fun onUserNameError()
        fun onPassWordError()
        fun onRegisterSuccess()
        fun onRegisterFiled(msg: String)
        fun onStartRegister()
        fun phoneNumberError()
    }
}
