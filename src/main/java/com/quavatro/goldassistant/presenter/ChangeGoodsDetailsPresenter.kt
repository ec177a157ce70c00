/*
 * Sends goods edits and warehouse lookups to the server off the main thread and reports each
 * outcome to the view on the UI thread. Each method builds a JSON body holding the token, plus the
 * goods serialized by JSONUtils where needed, and sends it through HttpUtils with an MCallback.
 * The callback parses the reply as a JsonResult and branches on its state. A state of 1 is
 * success, 0 calls tokenPass, and any other value reports the server message through changeFailed.
 * Network failures also go to changeFailed, and the presenter keeps no state besides the view.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.ChangeGoodsDetailContract
import com.quavatro.goldassistant.extentions.STOARGEMANAGEURL
import com.quavatro.goldassistant.extentions.UPDATEGOODSNOIMGURL
import com.quavatro.goldassistant.extentions.UPDATEGOODSURL
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Stoarge
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.ArrayList

class ChangeGoodsDetailsPresenter(val view: ChangeGoodsDetailContract.View): ChangeGoodsDetailContract.Presenter {
    /**
     * Updates the goods without sending an image, posting the serialized goods under "goods" and
     * the token under "token" to UPDATEGOODSNOIMGURL.
     */
    override fun changeGoodsNoIamge(token: String, good: Goods) {
        val json = JSONObject()
        json.put("goods",JSONUtils.getBeanToJson(good))
        json.put("token",token)
        doAsync {
            HttpUtils.postAsyncHttp(UPDATEGOODSNOIMGURL, json.toString(),object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val result = JSONUtils.getJsonToBean(response?.body()?.string(), JsonResult::class.java)
                    // Exactly one view callback runs per reply: changeSuccess for state 1,
                    // tokenPass for state 0 and changeFailed with the server message for any other
                    // state.
                    if(result.state==1){
                        uiThread {
                            view.changeSuccess()
                        }
                    } else if(result.state==0){
                        uiThread {
                            view.tokenPass()
                        }
                    }else {
                        uiThread {
                            view.changeFailed(result.message)
                        }
                    }
                }

                // On an I/O failure the exception message is passed as is, so the view may receive
                // null.
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    uiThread {
                        view.changeFailed(e?.message)
                    }
                }
            })
        }
    }

    /**
     * Loads the warehouse names the goods can be assigned to, sending only the token.
     */
    override fun getWarehouse(token: String) {
        val json = JSONObject()
        json.put("token",token)
        doAsync {
            HttpUtils.postAsyncHttp(STOARGEMANAGEURL, json.toString(),object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val result = JSONUtils.getJsonToBean(response?.body()?.string(), JsonResult::class.java)
                    if(result.state==1){
                        // The data field is turned back into text and parsed again, so it must be
                        // a JSON object whose "list" entry is a JSON array of Stoarge items. If
                        // "list" is missing, getString throws a JSONException.
                        val datas= result.data.toString()
                        val listStr=JSONObject(datas).getString("list")
                        val list = JSONUtils.getJsonToList(listStr, Stoarge::class.java)
                        // Only the warehouse names are passed on to the view
                        val strList = ArrayList<String>()
                        val size = list.size
                        for (i in 0 until size){
                            strList.add(list[i].stoargeName)
                        }
                        uiThread {
                            view.loadWareHouseSuccess(strList)
                        }
                    }else if(result.state!=0){
                        uiThread {
                            view.changeFailed(result.message)
                        }
                    }
                    if(result.state==0){
                        uiThread {
                            view.tokenPass()
                        }
                    }
                }

                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    uiThread {
                        view.changeFailed(e?.message)
                    }
                }
            })
        }
    }

    /**
     * Does the same update as changeGoodsNoIamge, but sends the file together with the JSON body
     * through HttpUtils.upImage to UPDATEGOODSURL.
     */
    override fun changeGoods(token: String, good: Goods, file: File) {
        val json = JSONObject()
        json.put("goods",JSONUtils.getBeanToJson(good))
        json.put("token",token)
        doAsync {
            HttpUtils.upImage(UPDATEGOODSURL, file,json.toString(),object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val result = JSONUtils.getJsonToBean(response?.body()?.string(), JsonResult::class.java)
                    // The reply is handled the same way as for the update without an image.
                    if(result.state==1){
                        uiThread {
                            view.changeSuccess()
                        }
                    } else if(result.state==0){
                        uiThread {
                            view.tokenPass()
                        }
                    }else {
                        uiThread {
                            view.changeFailed(result.message)
                        }
                    }
                }

                // A transport error, such as no connection, is reported through changeFailed like
                // a rejected update.
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    uiThread {
                        view.changeFailed(e?.message)
                    }
                }
            })
        }
    }
}
