/*
 * Drives a screen of pending inventories (inventoryState 0) by posting JSON requests to the server
 * and passing the parsed JsonResult back to the view on the main thread. loadData resets paging to
 * the first page. loadMore advances the shared page counter and rolls it back when a request does
 * not succeed. delete removes one entry and reports its list position back. Each response is read
 * by its state code: 1 means success, 0 calls view.tokenPass, and selected other codes are shown
 * as failure messages.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.PendingInventoryContract
import com.quavatro.goldassistant.extentions.DELETEINVENTORYURL
import com.quavatro.goldassistant.extentions.WAITORFINISHINVENTORYURL
import com.quavatro.goldassistant.model.Inventory
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.IOException

class PendingInventoryPresenter(val view: PendingInventoryContract.View) : PendingInventoryContract.Presenter {

    /**
     * Current page number, shared by loadData and loadMore; loadData sets it to 1, and after that
     * two loadMore calls request pages 2 and 3.
     */
    var page = 1

    /**
     * Only token and id are sent; position never reaches the server and is only handed back to
     * view.deleteSuccess.
     */
    override fun delete(token: String, id: Int, position: Int) {
        val json = JSONObject()
        json.put("token",token)
        json.put("id",id)
        // The request is started inside an anko doAsync block, and the callback uses that block's
        // uiThread to reach the view.
        doAsync {
            HttpUtils.postAsyncHttp(DELETEINVENTORYURL, json.toString(), object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val resStr = response?.body()?.string()
                    val bean = JSONUtils.getJsonToBean(resStr, JsonResult::class.java)
                    // State 1 means deleted, and any state other than 0 and 1 reports the server
                    // message; state 0 is handled by the separate check below, which calls
                    // tokenPass.
                    if (bean.state == 1){
                        uiThread {
                            view.deleteSuccess(position)
                        }
                    }else if (bean.state != 0){
                       uiThread {
                           view.deleteFailed(bean.message)
                       }
                    }
                    if (bean.state == 0){
                        uiThread {
                            view.tokenPass()
                        }
                    }
                }

                // Network failures report the exception message, which may be null.
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    uiThread {
                        view.deleteFailed(e?.message)
                    }
                }
            })
        }
    }

    override fun loadMore(token: String) {
        val json = JSONObject()
        json.put("token", token)
        // Incremented before the request so pageCurrent carries the next page, e.g. page 1 becomes
        // 2 and page 2 is requested.
        page ++
        json.put("pageCurrent", page)
        json.put("inventoryState", 0)
        HttpUtils.postAsyncHttp(WAITORFINISHINVENTORYURL, json.toString(), object : MCallback() {
            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
                val resStr = response?.body()?.string()
                val bean = JSONUtils.getJsonToBean(resStr, JsonResult::class.java)
                // Any non-success response undoes the increment so the next loadMore asks for the
                // same page again, e.g. a failed request for page 3 leaves page at 2.
                if (bean.state != 1) page--
                if (bean.state == 0) {
                    ThreadUtil.runOnMainThread {
                        view.tokenPass()
                    }
                }
                // States 11, 19 and 200 report the server message; any other state besides 0 and 1
                // only rolls back page and gives the view no callback.
                if (bean.state == 11){
                    ThreadUtil.runOnMainThread {
                        view.loadFailed(bean.message)
                    }
                }
                if(bean.state ==19){
                    ThreadUtil.runOnMainThread {
                        view.loadFailed(bean.message)
                    }
                }
                if (bean.state == 200){
                    ThreadUtil.runOnMainThread {
                        view.loadFailed(bean.message)
                    }
                }
                if (bean.state == 1) {
                    // The data field is turned back into a string and parsed as a JSON object
                    // whose "list" string is converted into Inventory items for view.loadMore.
                    val dataStr = bean.data.toString()
                    val json = JSONObject(dataStr)
                    val listStr = json.getString("list")
                    val listBean = JSONUtils.getJsonToList(listStr, Inventory::class.java)
                    ThreadUtil.runOnMainThread {
                        view.loadMore(listBean)
                    }
                }
            }

            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                // Network failure also undoes the page increment, keeping page equal to the last
                // page that loaded.
                page--
                ThreadUtil.runOnMainThread {
                    view.loadFailed(e?.message)
                }
            }
        })
    }
    override fun loadData(token: String) {
        val json = JSONObject()
        json.put("token", token)
        // Resets paging so the next loadMore requests page 2.
        page = 1
        json.put("pageCurrent", 1)
        json.put("inventoryState", 0)
        HttpUtils.postAsyncHttp(WAITORFINISHINVENTORYURL, json.toString(), object : MCallback() {
            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
                val resStr = response?.body()?.string()
                val bean = JSONUtils.getJsonToBean(resStr, JsonResult::class.java)
                // Same state handling as loadMore, except page is never changed and success goes
                // to view.loadSuccess.
                if (bean.state == 0) {
                    ThreadUtil.runOnMainThread {
                        view.tokenPass()
                    }
                }
                if (bean.state == 11){
                    ThreadUtil.runOnMainThread {
                        view.loadFailed(bean.message)
                    }
                }
                if(bean.state ==19){
                    ThreadUtil.runOnMainThread {
                        view.loadFailed(bean.message)
                    }
                }
                if (bean.state == 200){
                    ThreadUtil.runOnMainThread {
                        view.loadFailed(bean.message)
                    }
                }
                if (bean.state == 1) {
                    val dataStr = bean.data.toString()
                    val json = JSONObject(dataStr)
                    val listStr = json.getString("list")
                    val listBean = JSONUtils.getJsonToList(listStr, Inventory::class.java)
                    ThreadUtil.runOnMainThread {
                        view.loadSuccess(listBean)
                    }
                }
            }

            // No rollback is needed here because page was already set to 1 before the request.
            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                ThreadUtil.runOnMainThread {
                    view.loadFailed(e?.message)
                }
            }
        })
    }
}
