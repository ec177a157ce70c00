/*
 * Outbound entry: Good items go through loadData on both sides, and goods choosing takes no
 * arguments. A scan result string goes with a token, and OutWarehouse records are submitted by
 * token.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.OutWarehouse

interface OutBoundOrderContract {
    interface OutBoundOrderPresenter : BasePresenter {
        fun loadData(list: List<Good>)
        fun choseGoods()
        fun submitData(token: String, list: List<OutWarehouse>)
        fun sCan(token: String, result: String)
    }

    interface View {
        fun loadData(list: List<Good>)
        fun submitSuccess()
        fun submitFiled(msg: String?)
        fun tokenPass()
    }
}
