/*
 * Lists Stoarge records by token and deletes one by id. deleteWarehouse takes a position alongside
 * the id, and deleteSuccess receives a position, while loadFailed's message is never null.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Stoarge

interface WarehouseManagerContract {
    interface Presenter : BasePresenter {
        fun loadData(token: String)
        fun deleteWarehouse(id: Int, token: String, position: Int)
    }

    interface View {
        fun loadSuccess(list: List<Stoarge>)
        fun loadFailed(msg: String)
        fun deleteSuccess(position: Int)
        fun deleteFailed(msg: String?)
        fun tokenPass()
    }
}
