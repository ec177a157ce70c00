/*
 * Declares how a customer is saved. The presenter takes a token, a nullable name and the other
 * fields, and the view gets success, failure, name and phone errors, and tokenPass.
 */
package com.quavatro.goldassistant.contract

interface AddCustomerContract {

    interface Presenter : BasePresenter {
        fun saveCustomer(token: String, name: String?, phone: String, sex: String, birthday: String, cardId: String, remarks: String, type: Int)
    }

    interface View {
        fun addSuccess(msg: String)

        fun addFailed(msg: String?)

        fun nameError()

        fun phoneError()

        fun tokenPass()
    }

}
