/*
 * Loads one Inventory by token and numeric id; the view gets it, a failure message or tokenPass.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Inventory

interface InventorDetailsContract {
    interface Presenter : BasePresenter {
        fun loadData(token: String, id: Int)
    }

    interface View {
        fun loadSuccess(inventory: Inventory)
        fun loadFailed(msg: String?)
        fun tokenPass()
    }

}
