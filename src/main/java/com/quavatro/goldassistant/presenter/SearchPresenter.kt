/*
 * Sends search requests to SEARCHURL and passes the results or errors to a SearchContract.View.
 * Each of the three methods builds a JSON body from the token, a goods name and a page number. It
 * posts that body via HttpUtils from inside a doAsync block and parses the reply into a
 * JsonResult. It then calls one view method on the main thread, chosen by the reply's state code.
 * The only shared state is the page counter: searchOrder and search reset it to 1, and searchMore
 * moves it forward to fetch following pages.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.SearchContract
import com.quavatro.goldassistant.extentions.SEARCHURL
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback

import java.io.IOException

import okhttp3.Call
import okhttp3.Response

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class SearchPresenter(val view: SearchContract.View) : SearchContract.Presenter {
    /**
     * Current result page for the last search. It is shared by all three methods, so a searchMore
     * after searchOrder still asks for page 2 using the same endpoint.
     */
    var page=1
    /**
     * Queries the same endpoint as search but parses the "list" array as Order objects and hands
     * them to onLoadOrder; it also resets page to 1.
     */
    override fun searchOrder(token: String, para: String) {
        var json = JSONObject()
        json.put("token", token)
        json.put("goodsName", para)
        page = 1
        // The page number is put into the JSON before doAsync runs, so a later change to page
        // cannot alter this request.
        json.put("pageCurrent", 1)
        doAsync {
            HttpUtils.postAsyncHttp(SEARCHURL, json.toString(), object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    // The body is read once into a string and printed raw; a null response or body
                    // leaves result null before parsing.
                    var result = response?.body()?.string()
                    System.out.println(result)
                    var jsonResult=JSONUtils.getJsonToBean(result, JsonResult::class.java)
                    // The state checks are separate ifs on distinct values, so at most one branch
                    // runs; a state not listed here reaches no view method at all.
                    if(jsonResult.state==0){
                        ThreadUtil.runOnMainThread(Runnable{
                            view.tokenPass()
                        })
                    }
                    if(jsonResult.state==11){
                        ThreadUtil.runOnMainThread(Runnable{
                            view.onSearchFailed(jsonResult.message)
                        })
                    }
                    if(jsonResult.state==19){
                        ThreadUtil.runOnMainThread(Runnable{
                            view.onFailed(jsonResult.message)
                        })
                    }
                    if(jsonResult.state==34){
                        // This branch and onFailure post through Anko's uiThread on the enclosing
                        // doAsync context, while the others use ThreadUtil.runOnMainThread.
                        uiThread {
                            view.onSearchFailed(jsonResult.message)
                        }
                    }
                    if(jsonResult.state==1){
                        // The data field is turned back into text and reparsed as a JSONObject;
                        // org.json getString throws if the "list" key is absent.
                        var data=jsonResult.data.toString()
                        var json=JSONObject(data)
                            var ordersStr=json.getString("list")
                            var orders=JSONUtils.getJsonToList(ordersStr, Order::class.java)
                        ThreadUtil.runOnMainThread(Runnable{
                            view.onLoadOrder(orders)
                        })

                    }
                }

                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    uiThread {
                        view.onFailed("网络链接异常")
                    }
                }

            })

        }
    }

    /**
     * Starts a fresh goods search at page 1 and delivers the parsed Goods list to onSearchSuccess,
     * so the view can replace its results.
     */
    override fun search(token: String, goodsName: String) {
        var json = JSONObject()
        json.put("token", token)
        json.put("goodsName", goodsName)
        page = 1
        json.put("pageCurrent", 1)
        doAsync {
            HttpUtils.postAsyncHttp(SEARCHURL, json.toString(), object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    var result = response?.body()?.string()
                    System.out.println(result)
                    var jsonResult=JSONUtils.getJsonToBean(result, JsonResult::class.java)
                    if(jsonResult.state==0){
                        ThreadUtil.runOnMainThread(Runnable{
                            view.tokenPass()
                        })
                    }
                    if(jsonResult.state==11){
                        ThreadUtil.runOnMainThread(Runnable{
                            view.onSearchFailed(jsonResult.message)
                        })
                    }
                    if(jsonResult.state==19){
                        ThreadUtil.runOnMainThread(Runnable{
                            view.onFailed(jsonResult.message)
                        })
                    }
                    if(jsonResult.state==34){
                        uiThread {
                            view.onSearchFailed(jsonResult.message)
                        }
                    }
                    if(jsonResult.state==1){
                        var data=jsonResult.data.toString()
                        var json=JSONObject(data)
                            var goodsStr=json.getString("list")
                            var goods=JSONUtils.getJsonToList(goodsStr, Goods::class.java)
                        ThreadUtil.runOnMainThread(Runnable{
                            view.onSearchSuccess(goods)
                        })

                    }
                }

                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    uiThread {
                        view.onFailed("网络链接异常")
                    }
                }

            })

        }
    }

    /**
     * Fetches the next page for the same query and appends it through onLoadMore; it assumes
     * search has already set page for this goodsName.
     */
    override fun searchMore(token: String, goodsName: String) {
        var json = JSONObject()
        json.put("token", token)
        json.put("goodsName", goodsName)
        // Incremented before sending so the request carries the new page; for example, page 1
        // becomes 2 and pageCurrent is sent as 2.
        page++
        json.put("pageCurrent",page)
        doAsync {
            HttpUtils.postAsyncHttp(SEARCHURL, json.toString(), object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    var result = response?.body()?.string()
                    System.out.println(result)
                    var jsonResult=JSONUtils.getJsonToBean(result, JsonResult::class.java)
                    // Rolls the counter back for any state other than 1, so the next searchMore
                    // retries the same page: 2 drops back to 1, and the retry sends 2 again.
                    if(jsonResult.state!=1) page--
                    if(jsonResult.state==0){
                        ThreadUtil.runOnMainThread(Runnable{
                            view.tokenPass()
                        })
                    }
                    if(jsonResult.state==11){
                        ThreadUtil.runOnMainThread(Runnable{
                            view.onSearchFailed(jsonResult.message)
                        })
                    }
                    if(jsonResult.state==19){
                        ThreadUtil.runOnMainThread(Runnable{
                            view.onFailed(jsonResult.message)
                        })
                    }
                    if(jsonResult.state==34){
                        uiThread {
                            view.onSearchFailed(jsonResult.message)
                        }
                    }
                    // Only a state 1 reply keeps the advanced page and passes its goods on as an
                    // additional page.
                    if(jsonResult.state==1){
                        var data=jsonResult.data.toString()
                        var json=JSONObject(data)
                        var goodsStr=json.getString("list")
                        var goods=JSONUtils.getJsonToList(goodsStr, Goods::class.java)
                        ThreadUtil.runOnMainThread(Runnable{
                            view.onLoadMore(goods)
                        })

                    }
                }

                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    // A transport failure also undoes the increment, keeping page equal to the
                    // last page actually loaded before the fixed network-error message is shown.
                    page--
                    uiThread {
                        view.onFailed("网络链接异常")
                    }
                }

            })

        }
    }
}
