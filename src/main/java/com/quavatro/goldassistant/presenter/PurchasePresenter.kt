/*
 * Sends a new purchase to the server and maps the reply's numeric state onto view callbacks.
 * submitData serializes the Purchase with JSONUtils, wraps it with the token in a JSON object, and
 * posts it from an Anko doAsync block. The MCallback subclass reads the reply and posts each view
 * call through ThreadUtil.runOnMainThread. loadData only forwards a list to the view, with no
 * network work.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.PurchaseContract
import com.quavatro.goldassistant.extentions.PURCHASEURL
import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Purchase
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.json.JSONObject
import java.io.IOException

class PurchasePresenter(var view: PurchaseContract.View) : PurchaseContract.PurchaseContractPresenter {
    override fun sCan() {

    }

    override fun choseGoods() {
    }

    override fun loadData(list: List<Good>) {
        view.loadData(list)
    }

    override fun submitData(token: String, purchase: Purchase) {
        val json = JSONObject()
        // The purchase is nested as the value of "purchase", whatever getBeanToJson returns, next
        // to the "token" key.
        json.put("purchase", JSONUtils.getBeanToJson(purchase))
        json.put("token", token)


        doAsync {
            HttpUtils.postAsyncHttp(
                    PURCHASEURL,
                    json.toString(),
                    object : MCallback() {
                        override fun onResponse(call: Call?, response: Response?) {
                            super.onResponse(call, response)
                            // The body is read into str once, since OkHttp allows only a single
                            // read of a response body.
                            val str = response?.body()?.string()
                            val jsonResult = JSONUtils.getJsonToBean(str, JsonResult::class.java)
                            // The state checks are independent. State 1 passes data as text to
                            // submitSuccess, 0 calls tokenPass, and 12 and 200 pass the server
                            // message to submitFailed. Any other value, e.g. 5, causes no view
                            // call.
                            if (jsonResult.state == 1) {
                                ThreadUtil.runOnMainThread(Runnable {
                                    view.submitSuccess(jsonResult.data.toString())
                                })
                            }
                            if (jsonResult.state == 0) {
                                ThreadUtil.runOnMainThread(Runnable {
                                    view.tokenPass()
                                })
                            }
                            if (jsonResult.state == 12) {
                                ThreadUtil.runOnMainThread(Runnable {
                                    view.submitFailed(jsonResult.message)
                                })
                            }
                            if (jsonResult.state == 200) {
                                ThreadUtil.runOnMainThread(Runnable {
                                    view.submitFailed(jsonResult.message)
                                    println(jsonResult.message)
                                })
                            }
                        }

                        // A network failure sends the exception message, possibly null, through
                        // the same submitFailed path as states 12 and 200.
                        override fun onFailure(call: Call?, e: IOException?) {
                            super.onFailure(call, e)
                            ThreadUtil.runOnMainThread(Runnable {
                                view.submitFailed(e?.message)
                            })
                        }
                    }
            )
        }
    }
}
