package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Inventory

interface PendingInventoryContract {
    interface Presenter {
        fun loadData(token: String)
        fun loadMore(token: String)
        /**
         * Takes both the record id and a list position; deleteSuccess also takes a position.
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
