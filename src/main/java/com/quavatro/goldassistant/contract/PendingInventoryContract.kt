package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Inventory

interface PendingInventoryContract {
    interface Presenter {
        fun loadData(token: String)
        fun loadMore(token: String)
        /**
         * Takes the record id and a key that deleteSuccess gets back; the list sends the id again.
         */
        fun delete(token: String, id:Int,position:Int)
    }

    interface View {
        fun loadSuccess(list: List<Inventory>)
        fun loadMore(list: List<Inventory>)
        fun loadFailed(msg: String?)
        fun tokenPass()
        fun deleteSuccess(position: Int)
        fun deleteFailed(msg: String?)
    }
}
