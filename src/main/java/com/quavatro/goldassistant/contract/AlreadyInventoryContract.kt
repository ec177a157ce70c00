/*
 * Loads and extends an inventory list by token. The view gets separate callbacks for the first
 * list, further items, a failure message and tokenPass.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Inventory

interface AlreadyInventoryContract {
    interface Presenter {
        fun loadData(token: String)
        fun loadMore(token: String)
    }

    interface View {
        fun loadSuccess(list: List<Inventory>)
        fun loadMore(list: List<Inventory>)
        fun loadFailed(msg: String?)
        fun tokenPass()
    }
}
