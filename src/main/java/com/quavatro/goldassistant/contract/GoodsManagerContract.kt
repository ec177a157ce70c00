/*
 * Paged goods list whose loadData takes only a token. Besides start, list, more and error
 * callbacks, the view has onLoadMoreOver and tokenPass with no arguments.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Goods

interface GoodsManagerContract {
    interface GoodsManagerPresenter : BasePresenter {
        fun loadData(token: String)
        fun loadMore(token: String)
    }

    interface View {
        fun onStartLoadData()
        fun onLoadSuccess(list: List<Goods>)
        fun onLoadError(msg: String?)
        fun onLoadMore(list: List<Goods>)
        fun onLoadMoreOver()
        fun tokenPass()
    }
}
