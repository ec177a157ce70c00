/*
 * Searches goods by name, with searchMore for further results, and searches orders by a para
 * string, each with a token. Goods come back through onSearchSuccess and onLoadMore and orders
 * through onLoadOrder, while failures use two separate callbacks, onSearchFailed and onFailed.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.Order

interface SearchContract {
    interface Presenter : BasePresenter {
        fun search(token: String, goodsName: String)
        fun searchMore(token: String, goodsName: String)
        fun searchOrder(token: String, para: String)
    }

    interface View {
        fun onStartSearching()
        fun onLoadOrder(list: List<Order>)
        fun onSearchSuccess(list: List<Goods>)
        fun onLoadMore(list: List<Goods>)
        fun onSearchFailed(msg: String?)
        fun onFailed(msg: String?)
        fun tokenPass()
    }
}
