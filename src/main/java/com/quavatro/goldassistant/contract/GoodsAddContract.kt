/*
 * Paged goods list for adding: a token and page number start loading, and loadMore takes only the
 * token. The view gets start, list, more and error callbacks, plus tokenPass.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Goods

interface GoodsAddContract {
    interface GoodsAddPresenter : BasePresenter {
        fun loadData(token: String, pageCurrent: Int)
        fun loadMore(token: String)
    }

    interface View {
        fun onStartLoadData()
        fun onLoadSuccess(list: List<Goods>)
        fun onLoadError(msg: String?)
        fun onLoadMore(list: List<Goods>)
        fun tokenPass()
    }
}
