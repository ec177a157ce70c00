/*
 * Fetches goods lists page by page by posting a JSON body holding the token and pageCurrent to
 * GOODSMANAGERURL, then reports each outcome to the view. loadData restarts from page 1. loadMore
 * moves the shared page counter forward first, and moves it back on network failure or on any
 * state other than 1. The response state chooses the view call: 0 calls tokenPass, 11 reports the
 * server message, and 1 delivers the parsed Goods list. Each view call is posted through
 * ThreadUtil.runOnMainThread.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.GoodsManagerContract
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

class GoodsManagerPresenter(view: GoodsManagerContract.View) : GoodsManagerContract.GoodsManagerPresenter

{
    // Page number shared by both loads; loadData resets it to 1 and loadMore increments it before
    // each request.
    var page:Int=1
    var view: GoodsManagerContract.View =view
    override fun loadMore(token: String){
        val json = JSONObject()
        json.put("token",token)
        // Incremented before the request so the body asks for the next page; after loadData, the
        // first loadMore sends pageCurrent 2.
        page++
        json.put("pageCurrent",page)
        HttpUtils.postAsyncHttp(GOODSMANAGERURL,json.toString(),object :MCallback(){
            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                // Rolled back so that a later loadMore asks for the same page again.
                page--
                ThreadUtil.runOnMainThread(Runnable {
                    view.onLoadError(e?.message)
                })
            }

            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
                val s=response?.body()?.string()
                var jsonResult=JSONUtils.getJsonToBean(s,JsonResult::class.java)
                // Every state other than 1 undoes the increment, including codes with no branch
                // below; a request for page 3 that returns 19 leaves page at 2.
                if(jsonResult.state!=1) page--
                if(jsonResult.state==0)
                {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.tokenPass()
                    })
                }
                if(jsonResult.state==11)
                {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadError(jsonResult.message)
                    })
                }
                if(jsonResult.state==19)
                {
                    ThreadUtil.runOnMainThread(Runnable {
                        // While paging, state 19 ends loading more instead of reporting an error.
                        view.onLoadMoreOver()
                    })
                }
                if(jsonResult.state==1)
                {
                    var jsonData=jsonResult.data.toString()
                    // The data field is turned into a string and parsed again so its "list" member
                    // can be read as a JSON array string.
                    val listData =JSONObject(jsonData).getString("list")
                    println(listData)
                    var goods=JSONUtils.getJsonToList(listData,Goods::class.java)
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadMore(goods)
                    })
                }
            }
        })
    }


    override fun loadData(token: String) {
        val json = JSONObject()
        json.put("token",token)
        // Resets paging so the next loadMore requests page 2.
        page = 1
        json.put("pageCurrent",1)
        // Called on the caller's thread before the request is sent, not through runOnMainThread.
        view.onStartLoadData()

        HttpUtils.postAsyncHttp(GOODSMANAGERURL,json.toString(),object :MCallback(){
            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                ThreadUtil.runOnMainThread(Runnable {
                    view.onLoadError(e?.message)
                })
            }

            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
                val s=response?.body()?.string()
                var jsonResult=JSONUtils.getJsonToBean(s,JsonResult::class.java)
                if(jsonResult.state==0)
                {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.tokenPass()
                    })
                }
                if(jsonResult.state==11)
                {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadError(jsonResult.message)
                    })
                }
                if(jsonResult.state==19)
                {
                    // On a first load, state 19 is shown as an error carrying the server message,
                    // unlike loadMore.
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadError(jsonResult.message)
                    })
                }
                if(jsonResult.state==1)
                {
                    var jsonData=jsonResult.data.toString()
                    val listData =JSONObject(jsonData).getString("list")
                    var goods=JSONUtils.getJsonToList(listData,Goods::class.java)
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadSuccess(goods)
                    })
                }
            }
        })

    }
}
