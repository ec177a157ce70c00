/*
 * Loads pages of unpaid orders for a view by posting a JSON body holding the token and a page
 * number, then turns the reply's state code into view callbacks. loadData restarts at the first
 * page, and loadMore asks for the next one. Both share the page counter, and loadMore undoes its
 * increment when a request does not succeed. Every view call made from the HTTP callbacks is
 * posted through ThreadUtil.runOnMainThread.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.OrderFullContract
import com.quavatro.goldassistant.extentions.ORDERNOPAYURL
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class OrderNoPayPresenter:OrderFullContract.Presenter {

    val view: OrderFullContract.View

    constructor(view: OrderFullContract.View) {
        this.view = view
    }


    /**
     * Starts at 1, so a first loadMore without loadData requests page 2.
     */
    var page = 1

    override fun loadMore(token: String) {
        val json = JSONObject()
        json.put("token", token)
        // The counter is raised before sending so the request carries the next page, for example
        // going from 1 to 2.
        page += 1
        json.put("pageCurrent", page)
        HttpUtils.postAsyncHttp(ORDERNOPAYURL, json.toString(), object : MCallback() {
            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
                val string = response?.body()?.string()
                val data: JsonResult = JSONUtils.getJsonToBean(string, JsonResult::class.java)
                // Any state other than 1 rolls the increment back, so a retry asks for the same
                // page; a page 2 request answered with 19 leaves page at 1.
                if (data.state != 1) page -= 1
                if (data.state == 0) {//登录过期
                    ThreadUtil.runOnMainThread(Runnable { view.tokenInvalid() })
                }

                if (data.state == 11) {
                    ThreadUtil.runOnMainThread(Runnable { view.onLoadError(data.message) })
                }
                // Here state 19 tells the view there is nothing more to append, while loadData
                // reports the same state as an error.
                if (data.state == 19) {//全部数据加载完毕
                    ThreadUtil.runOnMainThread(Runnable { view.onLoadMoreOver() })
                }
                if (data.state == 200) {
                    ThreadUtil.runOnMainThread(Runnable { view.onLoadError(data.message) })
                }

                if (data.state == 1) {
                    // The payload is reparsed from its string form, and its "list" field becomes
                    // the Order list handed to the view.
                    val dataStr = data.data.toString()
                    val bean = JSONObject(dataStr)
                    val jsonToList: List<Order> = JSONUtils.getJsonToList(bean.getString("list"), Order::class.java)
                    ThreadUtil.runOnMainThread(Runnable { view.onLoadMore(jsonToList) })

                }

            }

            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                // A network failure also reverts the page so the next loadMore retries it.
                page -= 1
                ThreadUtil.runOnMainThread(Runnable { view.onLoadError(e?.message) })

            }
        })
    }

    override fun loadData(token: String, pageCurrent: Int) {
        val json = JSONObject()
        json.put("token", token)
        // Resetting the shared counter makes a following loadMore continue from page 2.
        page = 1
        json.put("pageCurrent", 1)
        // This runs on the caller's thread before the request is sent, unlike the callbacks below.
        view.onStartLoadData()
        HttpUtils.postAsyncHttp(ORDERNOPAYURL, json.toString(), object : MCallback() {
            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
                val string = response?.body()?.string()
                val data: JsonResult = JSONUtils.getJsonToBean(string, JsonResult::class.java)
                if (data.state == 0) {//登录过期
                    ThreadUtil.runOnMainThread(Runnable { view.tokenInvalid() })
                }

                if (data.state == 11) {
                    ThreadUtil.runOnMainThread(Runnable { view.onLoadError(data.message) })
                }
                // On a first load, state 19 reaches the view as an error carrying the server
                // message.
                if (data.state == 19) {//全部数据加载完毕
                    ThreadUtil.runOnMainThread(Runnable { view.onLoadError(data.message) })
                }
                if (data.state == 200) {
                    ThreadUtil.runOnMainThread(Runnable { view.onLoadError(data.message) })
                }

                if (data.state == 1) {
                    val dataStr = data.data.toString()
                    val bean = JSONObject(dataStr)
                    val jsonToList: List<Order> = JSONUtils.getJsonToList(bean.getString("list"), Order::class.java)
                    ThreadUtil.runOnMainThread(Runnable { view.onLoadSuccess(jsonToList) })

                }

            }

            // No page rollback is needed because the counter was already set to 1.
            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                ThreadUtil.runOnMainThread(Runnable { view.onLoadError(e?.message) })

            }
        })
    }
}
