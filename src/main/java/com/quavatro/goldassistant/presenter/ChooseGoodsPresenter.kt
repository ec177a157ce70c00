/*
 * Fetches pages of goods from GOODSMANAGERURL for a view and reports results back to it. loadData
 * starts again from page 1, and loadMore asks for the next page. Both post a JSON body with the
 * token and page number, then parse the reply as a JsonResult and act on its state code. Each view
 * callback is posted through ThreadUtil.runOnMainThread. The page field is shared between the two
 * methods and holds the last page asked for.
 */
package com.quavatro.goldassistant.presenter

import android.util.Log
import com.quavatro.goldassistant.contract.ChooseGoodsContract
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

class ChooseGoodsPresenter(val view: ChooseGoodsContract.View) : ChooseGoodsContract.Presenter {

    /**
     * loadMore raises this before sending and lowers it again on failure, so a failed page can be
     * asked for again with the same number.
     */
    var page=1
    override fun loadMore(token :String) {
        var ob = JSONObject()
        ob.put("token", token)

        page++
        ob.put("pageCurrent", page)
        // The page sent is the value after the increment, for example 2 after a loadData call.
        HttpUtils.postAsyncHttp(GOODSMANAGERURL, ob.toString(), object : MCallback() {
            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
             var ss=   response?.body()?.string()

                val mResult = JSONUtils.getJsonToBean(ss, JsonResult::class.java)
                // Any state other than 1 undoes the increment, for example page 4 falls back to 3
                // after a state 11 reply.
                if (mResult.state != 1) page--
                Log.e("TAG",mResult.toString())
                // State 0 sends the view to tokenPass instead of an error message.
                if(mResult.state==0){
                    ThreadUtil.runOnMainThread(Runnable {
                        view.tokenPass()
                    } )

                }

                if (mResult.state == 11) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadError(mResult.message)
                    } )
                }
                // States 11 and 19 pass the server's message to onLoadError.
                if (mResult.state == 19) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadError(mResult.message)
                    } )
                }
                if (mResult.state == 1) {
                    // The data field is turned back into a string so that its list entry can be
                    // read as a JSON array of Goods.
                    val json = mResult.data.toString()

                    val mOb = JSONObject(json)
                    val goodsListStr = mOb.getString("list")

                    val goodses = JSONUtils.getJsonToList(goodsListStr, Goods::class.java)

                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadMore(goodses)
                    } )
                }

            }

            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                // A network failure also rolls the page back.
                page--
                ThreadUtil.runOnMainThread(Runnable {
                    view.onLoadError(e?.message)
                } )
            }
        })
    }

    /**
     * The request always asks for page 1 and sets page back to 1, whatever pageCurrent is.
     */
    override fun loadData(token :String,pageCurrent:Int ) {


        val ob = JSONObject()
        ob.put("token", token)
        page = 1
        ob.put("pageCurrent", 1)

        // This runs on the caller's thread before the request is sent.
        view.onStartLoadData()

        HttpUtils.postAsyncHttp(GOODSMANAGERURL, ob.toString(), object : MCallback() {
            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
                // The try sends parse errors, such as a missing list entry, to onLoadError.
                try {

                    var ss =   response?.body()?.string()

                    val mResult = JSONUtils.getJsonToBean(ss, JsonResult::class.java)
                    if(mResult.state==0){
                        ThreadUtil.runOnMainThread(Runnable {
                            view.tokenPass()
                        } )

                    }
                    if (mResult.state == 11) {
                        ThreadUtil.runOnMainThread(Runnable {
                            view.onLoadError(mResult.message)
                        } )
                    }


                    if (mResult.state == 1) {
                        val json = mResult.data.toString()

                        val mOb = JSONObject(json)
                        val goodsListStr = mOb.getString("list")

                        val goodses = JSONUtils.getJsonToList(goodsListStr, Goods::class.java)

                        ThreadUtil.runOnMainThread(Runnable {
                            view.onLoadSuccess(goodses)
                        } )
                    }
                } catch (e: Exception) {
                    ThreadUtil.runOnMainThread(Runnable {
                        view.onLoadError(e.message)
                    } )
                }

            }

            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                ThreadUtil.runOnMainThread(Runnable {
                    view.onLoadError(e?.message)
                } )
            }
        })
    }

}
