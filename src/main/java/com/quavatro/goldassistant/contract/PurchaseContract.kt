/*
 * Purchase entry: Good items go through loadData on both sides, and choseGoods and sCan take no
 * arguments. A Purchase is submitted by token, and its success and failure callbacks may carry a
 * message.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Purchase

interface PurchaseContract {

    interface PurchaseContractPresenter : BasePresenter {
        fun loadData(list: List<Good>)
        fun choseGoods()
        fun submitData(token: String, purchase: Purchase)
        fun sCan()
    }

    interface View {
        fun loadData(list: List<Good>)
        fun submitSuccess(msg: String?)
        fun submitFailed(msg: String?)
        fun tokenPass()
    }

}
