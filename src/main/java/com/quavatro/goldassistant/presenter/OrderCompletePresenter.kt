/*
 * Fetches completed orders from the server one page at a time and passes each outcome to the view.
 * loadData resets the shared page counter and asks for page 1. loadMore raises the counter and
 * asks for the next page, then lowers it again if that page does not load. Both methods parse the
 * response body into a JsonResult and branch on its state code. They post view callbacks through
 * ThreadUtil.runOnMainThread, because the HTTP callbacks arrive asynchronously.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.OrderFullContract
import com.quavatro.goldassistant.extentions.ORDERCOMPLETEURL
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

class OrderCompletePresenter(val view: OrderFullContract.View) : OrderFullContract.Presenter {
    /**
     * Holds the last page number requested and is shared by both methods. It starts at 1, so
     * calling loadMore before loadData asks for page 2.
     */
    var page = 1
    override fun loadMore(token: String) {
        val obj = JSONObject()
        obj.put("token", token)
        // The counter is raised before the request body is built. For example, after loadData page
        // is 1, so this call sends pageCurrent 2.
        page++
        obj.put("pageCurrent", page)
        HttpUtils.postAsyncHttp(ORDERCOMPLETEURL, obj.toString(), object : MCallback() {
            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                // Lowering the counter again means a retry asks for the same page instead of
                // skipping it.
                page--
                ThreadUtil.runOnMainThread(Runnable {
                    view.onLoadError(e?.message)
                })
            }

            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
                val json = response?.body()?.string()
                val res: JsonResult =
                    JSONUtils.getJsonToBean(json, JsonResult::class.java)
                // Any state other than 1 also lowers the counter, so page keeps pointing at the
                // last page that actually loaded.
                if (res.state != 1) page--
                //token失效
                if (res.state == 0) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.tokenInvalid()
                    })
                }
                if (res.state == 11) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadError(res.message)
                    })
                }

                //未查询到任何数据
                if (res.state == 19) {
                    // When loading more, state 19 ends the list instead of being reported as an
                    // error.
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadMoreOver()
                    })
                }

                if (res.state == 200) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadError(res.message)
                    })
                }

                //加载成功
                if (res.state == 1) {
                    // The data field is turned back into a string and parsed again so that its
                    // "list" entry can be mapped to Order objects.
                    val jsonList = res.data.toString()
                    val json = JSONObject(jsonList)
                    val orderList = JSONUtils.getJsonToList(json.getString("list"), Order::class.java)
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadMore(orderList)
                    })
                }
            }
        })
    }

    override fun loadData(token: String, pageCurrent: Int) {
        val obj = JSONObject()
        obj.put("token", token)
        // Resetting the counter here means the next loadMore sends page 2.
        page = 1
        obj.put("pageCurrent", 1)
        // This runs on the caller's thread, before the request is sent.
        view.onStartLoadData()
        HttpUtils.postAsyncHttp(ORDERCOMPLETEURL, obj.toString(), object : MCallback() {
            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                ThreadUtil.runOnMainThread(Runnable {
                    view.onLoadError(e?.message)
                })
            }

            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
                val json = response?.body()?.string()
                val res: JsonResult =
                    JSONUtils.getJsonToBean(json, JsonResult::class.java)
                //token失效
                if (res.state == 0) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.tokenInvalid()
                    })
                }
                if (res.state == 11) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadError(res.message)
                    })
                }

                //未查询到任何数据
                if (res.state == 19) {
                    // For the first page, state 19 reaches the view as an error that carries the
                    // server's message.
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadError(res.message)
                    })
                }

                if (res.state == 200) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadError(res.message)
                    })
                }

                //加载成功
                if (res.state == 1) {
                    val jsonList = res.data.toString()
                    val json = JSONObject(jsonList)
                    val orderList = JSONUtils.getJsonToList(json.getString("list"), Order::class.java)
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadSuccess(orderList)
                    })
                }
            }
        })
    }
}
