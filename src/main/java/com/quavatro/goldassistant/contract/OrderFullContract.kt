/*
 * Paged order list: loadData takes a token and a page, and loadMore takes only the token. The view
 * has start, list, more, error, tokenInvalid and onLoadMoreOver callbacks.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Order

interface OrderFullContract {
    interface Presenter : BasePresenter {
        fun loadData(token: String, pageCurrent: Int)
        fun loadMore(token: String)
    }

    interface View {
        fun onStartLoadData()
        fun onLoadSuccess(list: List<Order>)
        fun onLoadError(msg: String?)
        fun onLoadMore(list: List<Order>)
        fun tokenInvalid()
        fun onLoadMoreOver()
    }
}
