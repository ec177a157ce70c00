/*
 * Loads pages of goods from the goods-manager endpoint and hands each result to the contract view
 * on the main thread. loadData resets the shared page counter to 1 and asks for the first page.
 * loadMore raises the counter before asking for the next page, and lowers it again when the
 * request fails or the server's state is not 1. Both post a JSON body holding token and
 * pageCurrent through HttpUtils and parse the reply into JsonResult. They then branch on its
 * state: 0 calls tokenPass, 11 (and 19 in loadMore) reports an error, and 1 delivers the "list"
 * entries as Goods.
 */
package com.quavatro.goldassistant.presenter

import android.util.Log
import com.quavatro.goldassistant.contract.GoodsAddContract
import com.quavatro.goldassistant.extentions.GOODSMANAGERURL
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class GoodsAddPresenter(var view: GoodsAddContract.View) : GoodsAddContract.GoodsAddPresenter {

    /**
     * Last page number requested, shared by both methods. Example: after loadData it is 1, and
     * loadMore sends 2; if that reply has state 11 it drops back to 1, so the next loadMore asks
     * for 2 again.
     */
    public var page = 1
    override fun loadMore(token: String) {
        var json = JSONObject()
        json.put("token", token)
        // Raised before the request so the body carries the next page number.
        page++
        json.put("pageCurrent", page)
        HttpUtils.postAsyncHttp(GOODSMANAGERURL, json.toString(), object : MCallback() {
            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
                var string = response?.body()?.string()
                var jsonResult = JSONUtils.getJsonToBean<JsonResult>(string, JsonResult::class.java)
                // Any state other than 1 lowers the counter, including 0, 11, 19 and states with
                // no branch below.
                if (jsonResult.state != 1) page--
                Log.e("TAG", "" + jsonResult.toString())
                if (jsonResult.state == 0) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view?.tokenPass()
                    })
                }
                if (jsonResult.state == 11) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view?.onLoadError(jsonResult.message)
                    })
                }
                if (jsonResult.state == 19) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view?.onLoadError(jsonResult.message)
                    })
                }
                // data is turned into text and parsed again as an object, and its "list" field is
                // read as a string and mapped to a list of Goods.
                if (jsonResult.state == 1) {
                    var data = jsonResult.data.toString()
                    var jsonObject = JSONObject(data)
                    var jsonToList = JSONUtils.getJsonToList(jsonObject.getString("list"), Goods::class.java)
                    ThreadUtil.runOnMainThread(Runnable {
                        view?.onLoadMore(jsonToList)
                    })
                }
            }

            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                // The page never arrived, so undo the increment made before the request.
                page--
                ThreadUtil.runOnMainThread(Runnable {
                    view?.onLoadError(e?.message)
                })
            }
        })
    }

    override fun loadData(token: String, pageCurrent: Int) {
        var json = JSONObject()
        json.put("token", token)
        // Resetting here makes the following loadMore calls continue from page 2.
        page = 1
        json.put("pageCurrent", 1)
        // Runs on the calling thread before the request is sent; the view callbacks in the
        // responses below are posted to the main thread instead.
        view?.onStartLoadData()
        HttpUtils.postAsyncHttp(GOODSMANAGERURL, json.toString(), object : MCallback() {
            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
                // Reading the body and any parsing error are caught here and reported through
                // onLoadError.
                try {
                    var string = response?.body()?.string()
                    var jsonResult = JSONUtils.getJsonToBean<JsonResult>(string, JsonResult::class.java)
                    if (jsonResult.state == 0) {
                        ThreadUtil.runOnMainThread(Runnable {
                            view?.tokenPass()
                        })
                    }
                    if (jsonResult.state == 11) {
                        ThreadUtil.runOnMainThread(Runnable {
                            view?.onLoadError(jsonResult.message)
                        })
                    }
                    if (jsonResult.state == 1) {
                        var data = jsonResult.data.toString()
                        var jsonObject = JSONObject(data)
                        var jsonToList = JSONUtils.getJsonToList(jsonObject.getString("list"), Goods::class.java)
                        ThreadUtil.runOnMainThread(Runnable {
                            view?.onLoadSuccess(jsonToList)
                        })
                    }
                } catch (e: Exception) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view?.onLoadError(e.message)
                    })
                }
            }

            // Transport errors report the exception message; the counter is not touched because
            // loadData always requests page 1.
            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                ThreadUtil.runOnMainThread(Runnable {
                    view?.onLoadError(e?.message)
                })
            }
        })
    }


}
