/*
 * Sends inventory saves and barcode lookups to the server and reports each outcome to the view.
 * saveInventory wraps the serialized Inventory together with the token and posts it from an Anko
 * background task. It then dispatches on the reply's state: 1 calls saveSuccess, 0 calls
 * tokenPass, 32 calls syncFailed, and 12 or any other state calls saveFailed. syncInventory only
 * delegates to saveInventory, so both actions share one request and one way of handling the
 * result. sCan posts a barcode and, on state 1, turns the returned Goods into a one-item list of
 * Inventory_goods for scanSuccsee.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.InventoryContract
import com.quavatro.goldassistant.extentions.INSERTINVENTORYURL
import com.quavatro.goldassistant.extentions.SCANBARCODEURL
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.Inventory
import com.quavatro.goldassistant.model.Inventory_goods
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

class InventoryPresenter(val view: InventoryContract.View) : InventoryContract.Presenter{

    override fun saveInventory(token: String, inventory: Inventory) {
        val obj = JSONObject()
        // The whole Inventory is serialized by JSONUtils and nested under the inventory key, next
        // to the token.
        val beanToJson=JSONUtils.getBeanToJson(inventory)
        obj.put("token",token)
        obj.put("inventory",beanToJson)
        val s=obj.toString()
        doAsync {
            HttpUtils.postAsyncHttp(INSERTINVENTORYURL,s,object :MCallback(){
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val s=response?.body()?.string()
                    // The raw reply body is printed to standard output before it is parsed.
                    System.out.println(s)
                    val jsonResult  =JSONUtils.getJsonToBean(s,JsonResult::class.java)
                    if (jsonResult.state==1){
                        uiThread {
                            view.saveSuccess()
                        }
                    }
                    else if (jsonResult.state==0){
                        uiThread {
                            view.tokenPass()
                        }
                    }
                    else if (jsonResult.state==12){
                        // State 12 ends in the same saveFailed call as the fallback branch, and
                        // only 32 is routed to syncFailed.
                        uiThread {
                            view.saveFailed(jsonResult.message)
                        }
                    }
                    else if (jsonResult.state==32){
                        uiThread {
                            view.syncFailed(jsonResult.message)
                        }
                    }else{
                        uiThread {
                            view.saveFailed(jsonResult.message)
                        }
                    }
                }

                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    uiThread {
                        // Unlike the response branches, this passes the exception's toString,
                        // which holds its class name as well as its message.
                        view.saveFailed(e?.toString())

                    }

                }
            }
            )

        }
    }
    override fun syncInventory(token: String, inventory: Inventory) {
        // Sync and save send the same request to the same URL and share the same state handling.
        saveInventory(token,inventory)

    }


    //扫码结果 传入后台数据返回
    override fun sCan(token: String, result: String) {
        // The request body is built inside the background block here, while saveInventory builds
        // its body before calling doAsync.
        doAsync {
            val obj=JSONObject()
            obj.put("token",token)
            obj.put("barCode",result)
            HttpUtils.postAsyncHttp(SCANBARCODEURL,obj.toString(),object :MCallback(){
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val s=response?.body()?.string()
                    val jsonResult=JSONUtils.getJsonToBean(s,JsonResult::class.java)
                    // Only state 1 reaches the view from this callback; other states produce no
                    // view call here, and onFailure is left to MCallback.
                    if (jsonResult.state==1){
                        val goods=JSONUtils.getJsonToBean(jsonResult.data.toString(),Goods::class.java)
                        val inventoryGoods=Inventory_goods()
                        inventoryGoods.imagePath=goods.imagesPath
                        // Both stock fields start from the same goodsCount and profitLoss is set
                        // to 0. For example, a goodsCount of 5 gives existing 5, counted 5 and
                        // loss 0.
                        inventoryGoods.existingStock=goods.goodsCount
                        inventoryGoods.inventoryStock=goods.goodsCount
                        inventoryGoods.profitLoss= 0
                        inventoryGoods.goodsNum=goods.goodsNum
                        inventoryGoods.goodsName=goods.goodsName
                        // A new list is built on every scan, so scanSuccsee always receives
                        // exactly one item.
                        val list= ArrayList<Inventory_goods>()
                        list .add(inventoryGoods)

                        uiThread {
                            view.scanSuccsee(list)
                        }
                    }

                }

            })


        }
    }
}
