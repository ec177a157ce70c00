/*
 * Fetches inventory records with inventoryState 1 from the server one page at a time and passes
 * them to the view. loadData starts again from page 1 and sends the result to view.loadSuccess,
 * while loadMore asks for the next page and sends it to view.loadMore. Both post a JSON body
 * through HttpUtils, parse the reply into a JsonResult and choose a view call from its state code.
 * Each view call is posted back to the main thread through ThreadUtil. The page field is the only
 * state shared by the two methods.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.AlreadyInventoryContract
import com.quavatro.goldassistant.extentions.WAITORFINISHINVENTORYURL
import com.quavatro.goldassistant.model.Inventory
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject

class AlreadyInventoryPresenter(val view: AlreadyInventoryContract.View) :AlreadyInventoryContract.Presenter{
    /**
     * Holds the last page number requested: loadData sets it to 1 and loadMore adds one before
     * sending. For example, after loadData and then two loadMore calls it is 3.
     */
    var page = 1
    override fun loadData(token: String) {
        val jsonObject = JSONObject()
        jsonObject.put("token",token)
        // Resetting here makes the next loadMore ask for page 2 after a fresh load.
        page = 1
        jsonObject.put("pageCurrent",1)
        jsonObject.put("inventoryState",1)
        HttpUtils.postAsyncHttp(WAITORFINISHINVENTORYURL,
            jsonObject.toString(),object : MCallback(){
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    // OkHttp callbacks run on a background thread, so the view is only touched
                    // from the main thread.
                    ThreadUtil.runOnMainThread(Runnable {
                        view.loadFailed(e?.message)
                    })
                }

                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val string = response?.body()?.string()
                    val jsonToBean = JSONUtils.getJsonToBean(string, JsonResult::class.java)
                    // State 0 calls tokenPass, and 11, 19 and 200 pass the server message to
                    // loadFailed. State 1 carries data. Any other code leads to no view call.
                    if(jsonToBean.state==0){
                        ThreadUtil.runOnMainThread(Runnable { view.tokenPass() })
                    }
                    if(jsonToBean.state==11){
                        ThreadUtil.runOnMainThread(Runnable { view.loadFailed(jsonToBean.message) })
                    }
                    if(jsonToBean.state==19){
                        ThreadUtil.runOnMainThread(Runnable { view.loadFailed(jsonToBean.message) })
                    }
                    if(jsonToBean.state==200){
                        ThreadUtil.runOnMainThread(Runnable { view.loadFailed(jsonToBean.message) })
                    }
                    if(jsonToBean.state==1){
                        // The data field is turned back into text so that its "list" array can be
                        // parsed into Inventory objects.
                        val dataStr = jsonToBean.data.toString()
                        val list = JSONObject(dataStr).getString("list")
                        val jsonToList = JSONUtils.getJsonToList(list, Inventory::class.java)

                        ThreadUtil.runOnMainThread(Runnable {
                            view.loadSuccess(jsonToList)
                        })
                    }
                }
            } )
    }

    override fun loadMore(token: String) {
        val jsonObject = JSONObject()
        jsonObject.put("token",token)
        // The counter is raised before sending, so the request body carries the page being
        // fetched.
        page+=1
        jsonObject.put("pageCurrent",page)
        jsonObject.put("inventoryState",1)
        HttpUtils.postAsyncHttp(WAITORFINISHINVENTORYURL,
            jsonObject.toString(),object : MCallback(){
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    // Undoing the increment means the next loadMore asks for the same page again.
                    page-=1
                    ThreadUtil.runOnMainThread(Runnable {
                        view.loadFailed(e?.message)
                    })
                }

                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val string = response?.body()?.string()
                    val jsonToBean = JSONUtils.getJsonToBean(string, JsonResult::class.java)
                    // Any reply other than state 1 also undoes the increment, so the counter only
                    // moves forward on success. For example, page 3 is sent, state 11 comes back,
                    // and page returns to 2.
                    if(jsonToBean.state!=1) page-=1
                    if(jsonToBean.state==0){
                        ThreadUtil.runOnMainThread(Runnable { view.tokenPass() })
                    }
                    if(jsonToBean.state==11){
                        ThreadUtil.runOnMainThread(Runnable { view.loadFailed(jsonToBean.message) })
                    }
                    if(jsonToBean.state==19){
                        ThreadUtil.runOnMainThread(Runnable { view.loadFailed(jsonToBean.message) })
                    }
                    if(jsonToBean.state==200){
                        ThreadUtil.runOnMainThread(Runnable { view.loadFailed(jsonToBean.message) })
                    }
                    if(jsonToBean.state==1){
                        val dataStr = jsonToBean.data.toString()
                        val list = JSONObject(dataStr).getString("list")
                        println(list)
                        val jsonToList = JSONUtils.getJsonToList(list, Inventory::class.java)

                        ThreadUtil.runOnMainThread(Runnable {
                            // The view receives only the new page's items, to add after the list
                            // delivered by loadData.
                            view.loadMore(jsonToList)
                        })
                    }
                }
            } )
    }

}
