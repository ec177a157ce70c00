/*
 * Fetches pages of orders from the server and hands them to a view. loadData requests page 1 and
 * loadMore requests the next page; both post a JSON body with the token and page number through
 * HttpUtils. Each reply is parsed into a JsonResult, and its state picks which view callback runs;
 * every callback is posted to the main thread. The page field is shared by both methods: loadData
 * resets it to 1, and loadMore advances it before sending and rolls it back when the request fails
 * or the state is not 1.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.OrderFullContract
import com.quavatro.goldassistant.extentions.ORDERNODELIVERURL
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

class OrderNoDeliverPresenter constructor(val view: OrderFullContract.View) : OrderFullContract.Presenter
{
    // Page number of the last request; it starts at 1 and is changed only by loadData and
    // loadMore.
    var page = 1

    override fun loadMore(token: String)
    {
        val obj = JSONObject()
        obj.put("token", token)
        // Incremented before sending so the request asks for the following page; right after
        // loadData, page is 1, so this sends pageCurrent 2.
        page++
        obj.put("pageCurrent", page)
        HttpUtils.postAsyncHttp(ORDERNODELIVERURL, obj.toString(), object : MCallback()
        {
            override fun onResponse(call: Call?, response: Response?)
            {
                super.onResponse(call, response)
                val s = response?.body()?.string()
                val jn: JsonResult = JSONUtils.getJsonToBean(s, JsonResult::class.java)
                // Any state other than 1 undoes the increment, so the next loadMore asks for the
                // same page again; for example, page 3 with state 19 drops back to 2.
                if (jn.state != 1) page--
                if (jn.state == 0)
                    ThreadUtil.runOnMainThread()
                    {
                        view.tokenInvalid()
                    }

                if (jn.state == 11)
                    ThreadUtil.runOnMainThread()
                    {
                        view.onLoadError(jn.message)
                    }

                // Here state 19 ends paging through onLoadMoreOver, while loadData reports the
                // same state as a load error.
                if (jn.state == 19)
                {
                    ThreadUtil.runOnMainThread()
                    {
                        view.onLoadMoreOver()
                    }

                }

                if (jn.state == 200)
                    ThreadUtil.runOnMainThread()
                    {
                        view.onLoadError(jn.message)
                    }
                if (jn.state == 1)
                {

                    // On success the data field is turned back into text, and its list entry is
                    // parsed into Order objects; a missing list key makes getString throw a
                    // JSONException.
                    val dataStr = jn.data.toString()
                    val js = JSONObject(dataStr)
                    val ordersStr = js.getString("list")
                    val list: List<Order> = JSONUtils.getJsonToList(ordersStr, Order::class.java)
                    ThreadUtil.runOnMainThread()
                    {
                        view.onLoadMore(list)
                    }

                }
            }

            override fun onFailure(call: Call?, e: IOException?)
            {
                super.onFailure(call, e)
                // A network failure also rolls back the increment, keeping page at the last page
                // that loaded.
                page--
                ThreadUtil.runOnMainThread()
                {
                    view.onLoadError(e?.message)
                }

            }
        })
    }

    // The pageCurrent argument is not used; this always requests page 1 and restarts paging for
    // loadMore.
    override fun loadData(token: String, pageCurrent: Int)
    {
        val obj = JSONObject()
        obj.put("token", token)
        page = 1
        obj.put("pageCurrent", 1)
        // Runs directly on the caller's thread before the request is sent, unlike the result
        // callbacks, which go through runOnMainThread.
        view.onStartLoadData()
        HttpUtils.postAsyncHttp(ORDERNODELIVERURL, obj.toString(), object : MCallback()
        {
            override fun onResponse(call: Call?, response: Response?)
            {
                super.onResponse(call, response)
                val s = response?.body()?.string()
                val jn: JsonResult = JSONUtils.getJsonToBean(s, JsonResult::class.java)
                if (jn.state == 0)
                    ThreadUtil.runOnMainThread()
                    {
                        view.tokenInvalid()
                    }

                if (jn.state == 11)
                    ThreadUtil.runOnMainThread()
                    {
                        view.onLoadError(jn.message)
                    }

                if (jn.state == 19)
                    ThreadUtil.runOnMainThread()
                    {
                        view.onLoadError(jn.message)
                    }

                if (jn.state == 200)
                    ThreadUtil.runOnMainThread()
                    {
                        view.onLoadError(jn.message)
                    }
                if (jn.state == 1)
                {
                    val dataStr = jn.data.toString()
                    val js = JSONObject(dataStr)
                    val ordersStr = js.getString("list")
                    val list: List<Order> = JSONUtils.getJsonToList(ordersStr, Order::class.java)
                    ThreadUtil.runOnMainThread()
                    {
                        view.onLoadSuccess(list)
                    }

                }
            }

            override fun onFailure(call: Call?, e: IOException?)
            {
                super.onFailure(call, e)
                // Nothing is rolled back here, because page was already reset to 1 before the
                // request.
                ThreadUtil.runOnMainThread()
                {
                    view.onLoadError(e?.message)
                }

            }
        })
    }
}
