/*
 * Loads customers by token and type, and searches them by typed text. The view gets full results
 * and search results through separate callbacks, and addCustomer appears on both sides with no
 * arguments.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.CustomerListItem

interface CustomerContract {
    interface Presenter : BasePresenter {
        fun loadCustomer(token: String, type: Int)
        fun searchCustomer(s: CharSequence)
        fun addCustomer()
    }

    interface View {
        fun loadCustomerSuccess(list: List<CustomerListItem>)
        fun searchCustomer(list: List<CustomerListItem>)
        fun loadCustomerFiled()
        fun addCustomer()
    }
}
