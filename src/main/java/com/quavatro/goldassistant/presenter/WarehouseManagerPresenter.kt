/*
 * Sends warehouse requests to the server and reports the results to a view. Each method builds a
 * JSON body holding the token and posts it through HttpUtils inside an Anko background block. The
 * response is parsed into a JsonResult, and its state picks which view callback runs, always
 * through uiThread. A successful delete does not call the view directly; it calls loadData again
 * so the view gets a fresh list.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.WarehouseManagerContract
import com.quavatro.goldassistant.extentions.DELETESTOARGEURL
import com.quavatro.goldassistant.extentions.STOARGEMANAGEURL
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Stoarge
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback

import java.io.IOException

import okhttp3.Call
import okhttp3.Response

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class WarehouseManagerPresenter(val view: WarehouseManagerContract.View) : WarehouseManagerContract.Presenter {

    override fun loadData(token: String){
        val json = JSONObject()
        json.put("token",token)
        doAsync {
            HttpUtils.postAsyncHttp(STOARGEMANAGEURL,json.toString(),object: MCallback(){
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    // A null exception becomes the text "null" here, because toString is called on
                    // the nullable message.
                    uiThread { view.loadFailed(e?.message.toString()) }
                }

                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val str = response?.body()?.string()
                    val result = JSONUtils.getJsonToBean(str,JsonResult::class.java)
                    if (result.state == 1){
                        // The list sits under a "list" key inside the data field, so data is
                        // parsed again as a JSONObject before the list is turned into Stoarge
                        // items.
                        val dataJson = JSONObject(result.data.toString())
                        val listStr = dataJson.getString("list")
                        val list = JSONUtils.getJsonToList(listStr,Stoarge::class.java)
                        uiThread { view.loadSuccess(list) }
                    }else{
                        uiThread { view.loadFailed(result.message) }
                    }
                    // State 0 has already gone through the else branch above, so the view gets
                    // loadFailed first and then tokenPass.
                    if (result.state == 0){
                        uiThread { view.tokenPass() }
                    }
                }
            })
        }
    }

    override fun deleteWarehouse(id: Int, token: String,position:Int) {
        val json = JSONObject()
        json.put("token",token)
        json.put("id",id)
        doAsync {
            HttpUtils.postAsyncHttp(DELETESTOARGEURL,json.toString(),object: MCallback(){
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    uiThread { view.deleteFailed(e?.message) }
                }

                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val str = response?.body()?.string()
                    val result = JSONUtils.getJsonToBean(str,JsonResult::class.java)
                    if (result.state == 1){
                        // The refresh is started on the UI thread, but loadData starts a new
                        // background request, so the updated list arrives later.
                        uiThread { loadData(token) }
                    }
                    // States other than 1, 0 and 28 reach no view callback.
                    if (result.state == 0){
                        uiThread { view.tokenPass() }
                    }
                    if (result.state == 28){
                        uiThread { view.deleteFailed(result.message) }
                    }
                }
            })
        }
    }
}
