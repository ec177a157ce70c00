/*
 * Loads a single inventory record for the details screen. loadData builds a JSON body holding the
 * token and the id, posts it from an Anko background task, and maps the reply's state onto the
 * view. A state of 1 parses the data field into an Inventory and calls loadSuccess, and 0 calls
 * tokenPass. Any other state, or a network failure, calls loadFailed with a message. Every view
 * call is made through uiThread.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.InventorDetailsContract
import com.quavatro.goldassistant.extentions.IVENTORYDETILURL
import com.quavatro.goldassistant.model.Inventory
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.IOException

class InventoryDetailsPresenter( val view:InventorDetailsContract.View): InventorDetailsContract.Presenter {

    override fun loadData(token: String, id: Int) {
        val obj= JSONObject()
        obj.put("token",token)
        // The id goes out as a string, so an id of 7 is sent as "7" rather than as a number.
        obj.put("id",id.toString())
        val s =obj.toString()
        doAsync{
            HttpUtils.postAsyncHttp(IVENTORYDETILURL,s,object :MCallback(){

                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val s=response?.body()?.string()
                    val jsonResult=JSONUtils.getJsonToBean(s,JsonResult::class.java)
                    if (jsonResult.state==1){
                        val data=jsonResult.data
                        // data is turned back into JSON text with toString and then parsed a
                        // second time, this time as an Inventory.
                        val inventory=JSONUtils.getJsonToBean(data?.toString(),Inventory::class.java)
                        uiThread {
                            view.loadSuccess(inventory)
                        }
                    }
                    else if (jsonResult.state==0){
                        uiThread {
                            view.tokenPass()
                        }
                    }else{
                        uiThread {
                            view.loadFailed(jsonResult.message)
                        }
                    }

                }

                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    uiThread {
                        // A network failure passes only the exception's message, which may be
                        // null.
                        view.loadFailed(e?.message)
                    }
                }
            })

        }
    }
}
