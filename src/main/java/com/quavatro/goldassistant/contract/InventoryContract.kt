/*
 * The same Inventory can be saved or synced by token, and each path has its own success and
 * failure callbacks. A scan result string, sent with a token, comes back to the view as a list of
 * Inventory_goods.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Inventory
import com.quavatro.goldassistant.model.Inventory_goods

interface InventoryContract {
    interface Presenter : BasePresenter {
        fun saveInventory(token: String, inventory: Inventory)
        fun syncInventory(token: String, inventory: Inventory)
        fun sCan(token: String, result: String)
    }

    interface View {
        fun saveSuccess()
        fun syncSuccess()
        fun saveFailed(msg: String?)
        fun syncFailed(msg: String?)
        fun tokenPass()
        fun scanSuccsee(list: List<Inventory_goods>)
    }
}
