/*
 * Pages through an order list by posting the token and a page number as a JSON body to
 * ORDERFULLURL. Each response is parsed into a JsonResult and routed by its state code to one view
 * callback, posted through ThreadUtil.runOnMainThread. The shared page counter ties the two
 * methods together: loadData resets it to 1, and loadMore advances it before sending. loadMore
 * then rolls the counter back whenever a page is not delivered.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.OrderFullContract
import com.quavatro.goldassistant.extentions.ORDERFULLURL
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

class OrderFullPresenter(val view: OrderFullContract.View) : OrderFullContract.Presenter {

    /**
     * Holds the last page requested. For example, after loadData it is 1 and loadMore sends 2; if
     * that reply is not state 1, page returns to 1, so the next loadMore asks for 2 again.
     */
    var page: Int = 1

    override fun loadMore(token: String) {
        val jsonObject = JSONObject()
        jsonObject.put("token", token)
        // Incremented before the request is built, so the body carries the next page rather than
        // the current one.
        page++
        jsonObject.put("pageCurrent", page)
        HttpUtils.postAsyncHttp(
            ORDERFULLURL,
            jsonObject.toString(),
            object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val json = response?.body()?.string()
                    println(json)
                    val jsResult = JSONUtils.getJsonToBean(json, JsonResult::class.java)
                    // Any state other than 1 rolls the counter back, including 0, 11, 19 and 200.
                    // A state not handled below also rolls back, but it reaches no view callback.
                    if (jsResult.state != 1) page--
                    //登陆过期
                    if (jsResult.state == 0) {
                        ThreadUtil.runOnMainThread {
                            view.tokenInvalid()
                        }
                    }
                    //查询失败返回错误码
                    if (jsResult.state == 11) {
                        ThreadUtil.runOnMainThread {
                            view.onLoadError(jsResult.message)
                        }
                    }
                    // In this method, state 19 ends paging through onLoadMoreOver, while loadData
                    // reports the same code as an error.
                    if (jsResult.state == 19) {
                        ThreadUtil.runOnMainThread {
                            view.onLoadMoreOver()
                        }
                    }
                    if (jsResult.state == 200) {
                        ThreadUtil.runOnMainThread {
                            view.onLoadError(jsResult.message)
                        }
                    }
                    if (jsResult.state == 1) {
                        // The data field is turned back into text and reparsed, so that its list
                        // entry can be read as a string and mapped to Order objects.
                        val jsData = jsResult.data.toString()
                        val dataJSONObject = JSONObject(jsData)
                        val string = dataJSONObject.getString("list")
                        val list =
                            JSONUtils.getJsonToList(string, Order::class.java)
                        ThreadUtil.runOnMainThread {
                            view.onLoadMore(list)
                        }
                    }
                }

                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    // A network failure also undoes the earlier increment, so a retry asks for the
                    // same page.
                    page--
                    ThreadUtil.runOnMainThread {
                        view.onLoadError(e?.message)
                    }
                }
            })
    }

    override fun loadData(token: String, pageCurrent: Int) {
        val jsonObject = JSONObject()
        jsonObject.put("token", token)
        // Resetting to 1 means the following loadMore requests page 2.
        page = 1
        jsonObject.put("pageCurrent", 1)
        // This call runs on the caller's thread before the request is sent, unlike the response
        // callbacks, which are posted to the main thread.
        view.onStartLoadData()
        HttpUtils.postAsyncHttp(
            ORDERFULLURL,
            jsonObject.toString(),
            object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    var json = response?.body()?.string()
                    val jsResult = JSONUtils.getJsonToBean(
                        json,
                        JsonResult::class.java
                    )

                    //登陆过期
                    if (jsResult.state == 0) {
                        ThreadUtil.runOnMainThread {
                            view.tokenInvalid()
                        }
                    }
                    //查询失败返回错误码
                    if (jsResult.state == 11) {
                        ThreadUtil.runOnMainThread {
                            view.onLoadError(jsResult.message)
                        }
                    }
                    if (jsResult.state == 19) {
                        ThreadUtil.runOnMainThread {
                            view.onLoadError(jsResult.message)
                        }
                    }
                    if (jsResult.state == 200) {
                        ThreadUtil.runOnMainThread {
                            view.onLoadError(jsResult.message)
                        }
                    }
                    if (jsResult.state == 1) {
                        // Uses the same unwrapping as loadMore, but the result goes to
                        // onLoadSuccess instead of onLoadMore.
                        val json = jsResult.data.toString()
                        val dataJSONObject = JSONObject(json)
                        val string = dataJSONObject.getString("list")
                        val list = JSONUtils.getJsonToList(
                            string,
                            Order::class.java
                        )
                        ThreadUtil.runOnMainThread {
                            view.onLoadSuccess(list)
                        }
                    }
                }

                // Leaves page untouched, since it is already 1 and there is no increment to undo.
                override fun onFailure(call: Call?, e: IOException) {
                    super.onFailure(call, e)
                    ThreadUtil.runOnMainThread {
                        view.onLoadError(e.message)
                    }
                }
            })
    }


}
