/*
 * Paged goods picker: loadData takes a token and a page number, and loadMore takes only the token.
 * The view hears of load start, the first list, more items and errors.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Goods

interface ChooseGoodsContract {
    interface Presenter : BasePresenter {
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
