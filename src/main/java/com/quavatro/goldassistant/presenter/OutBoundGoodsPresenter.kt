/*
 * Handles the outbound-goods screen's server calls and local goods storage, passing results to the
 * view. A barcode scan is posted with the token. A successful reply is merged into the local
 * "Goods" table, and the whole table is then reloaded into the view. submitData posts the outbound
 * list and maps the reply's state code to a view callback. Network callbacks run off the main
 * thread, so view calls are posted back to the UI thread. In both calls, state 1 means success and
 * state 0 leads to tokenPass.
 */
package com.quavatro.goldassistant.presenter

import com.alibaba.fastjson.JSON
import com.quavatro.goldassistant.App
import com.quavatro.goldassistant.contract.OutBoundOrderContract
import com.quavatro.goldassistant.db.MyDatabaseOpenHelper
import com.quavatro.goldassistant.extentions.GOODSOUTWAERGOUSEURL
import com.quavatro.goldassistant.extentions.SCANBARCODEURL
import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.OutWarehouse
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.IOException

class OutBoundGoodsPresenter(var view: OutBoundOrderContract.View) : OutBoundOrderContract.OutBoundOrderPresenter {
    override fun choseGoods() {
    }

    /**
     * Hands the caller's list straight to the view, without storing or copying it here.
     */
    override fun loadData(list: List<Good>) {
        view.loadData(list)
    }



    /**
     * Posts {"token", "barCode"} to the scan endpoint. The view receives the merged local table on
     * success, tokenPass on state 0, and the server message for any other state.
     */
    override fun sCan(token: String, result: String) {
        doAsync {
            val jsonObject = JSONObject()
            jsonObject.put("token", token)
            jsonObject.put("barCode", result)
            HttpUtils.postAsyncHttp(SCANBARCODEURL, jsonObject.toString(), object : MCallback() {
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    ThreadUtil.runOnMainThread {
                        // The exception message may be null when no exception or message is given.
                        view.submitFiled(e?.message)
                    }
                }

                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    // The response body can be read only once, so it is kept in this local for all
                    // later parsing.
                    val string = response?.body()?.string()
                    val jsonResult = JSONUtils.getJsonToBean(string, JsonResult::class.java)
                    // Only state 1 carries a goods object in data, which is re-serialized and
                    // parsed a second time into Goods.
                    if (jsonResult.state == 1) {
                        val goods = JSONUtils.getJsonToBean(jsonResult.data.toString(), Goods::class.java)
                        val scannedGoods = ArrayList<Good>()
                        scannedGoods.add(parseGood(goods))



                        // add the scanned count to a matching stored row, otherwise store the goods as a new row
                        MyDatabaseOpenHelper.getInstance(App.instance.applicationContext).use {

                            // Finds stored rows with the same goods number and enterprise name;
                            // the goods name is checked separately below.
                            val storedGoods = select("Goods").whereArgs("(goodsNum = {goodsNum}) and (enterpriseName = {enterpriseName})",
                                    "goodsNum" to goods.goodsNum,
                                    "enterpriseName" to goods.enterpriseName).parseList(classParser<Good>())
                            if (!storedGoods.isNullOrEmpty()){
                                for (i in storedGoods.indices){
                                    // The else branch runs only when no row matched number and
                                    // enterprise. A row that matches those two but has a different
                                    // goodsName is therefore neither updated nor inserted.
                                    if(storedGoods[i].goodsNum==goods.goodsNum&&storedGoods[i].enterpriseName==goods.enterpriseName&&storedGoods[i].goodsName==goods.goodsName){
                                        // Stored and scanned counts are added, e.g. 3 stored plus
                                        // 2 scanned writes 5.
                                        val num = goods.goodsCount+storedGoods[i].goodsCount
                                        // The WHERE clause uses only goodsNum and enterpriseName,
                                        // so every row sharing those two values gets the new
                                        // count.
                                        update("Goods","enterpriseName" to goods.enterpriseName,"goodsCount" to num).whereArgs("(goodsNum = {goodsNum}) and (enterpriseName = {enterpriseName})",
                                                "goodsNum" to goods.goodsNum,
                                                "enterpriseName" to goods.enterpriseName).exec()
                                    }
                                }
                            }else{
                                // A new row takes the scanned count as is. No id is written here,
                                // and unitPrice is stored after conversion with toInt.
                                insert("Goods","goodsNum" to goods.goodsNum
                                        ,"enterpriseName" to goods.enterpriseName,
                                        "goodsName" to goods.goodsName,"goodsCount" to goods.goodsCount,
                                        "goodsImageUrl" to goods.imagesPath
                                        ,"unitPrice" to goods.unitPrice.toInt())
                            }
                        }
                        // Reads the full table again after the merge, so the view shows every
                        // stored item rather than only the scanned one.
                        MyDatabaseOpenHelper.getInstance(App.instance.applicationContext).use {
                            val localGoods = select("Goods").exec {
                                parseList(classParser<Good>())
                            } as ArrayList<Good>
                            ThreadUtil.runOnMainThread {
                                view.loadData(localGoods)
                            }
                        }





                    }
                    // States 0 and 1 are excluded here, so every other state shows the server
                    // message.
                    if (jsonResult.state == 0) {
                        uiThread { view.tokenPass() }
                    } else if (jsonResult.state != 1) {
                        uiThread {
                            view.submitFiled(jsonResult.message)
                        }
                    }
                }
            })
        }
    }

    /**
     * Copies a server Goods into the local Good model, passing the fields in the constructor's
     * order.
     */
    private fun parseGood(it: Goods): Good {
        return Good(it.id, it.goodsNum, it.enterpriseName, it.goodsName, it.goodsCount, it.imagesPath, it.unitPrice.toInt())
    }

    /**
     * The list is serialized with fastjson and stored as a string value under "OutWarehouse", not
     * as a nested array. The request JSON is built on the caller's thread before the background
     * work starts.
     */
    override fun submitData(token: String, list: List<OutWarehouse>) {
        val jsonObject = JSONObject()
        jsonObject.put("OutWarehouse", JSON.toJSON(list).toString())
        jsonObject.put("token", token)
        doAsync {
            HttpUtils.postAsyncHttp(GOODSOUTWAERGOUSEURL, jsonObject.toString(), object : MCallback() {
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    ThreadUtil.runOnMainThread {
                        view.submitFiled(e?.message)
                    }
                }

                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val string = response?.body()?.string()
                    val jsonResult = JSONUtils.getJsonToBean(string, JsonResult::class.java) as JsonResult
                    println(jsonResult)

                    // Only states 1, 0, 15, 16, 20 and 21 reach the view; any other state produces
                    // no callback at all.
                    if (jsonResult.state == 1) {
                        ThreadUtil.runOnMainThread {
                            view.submitSuccess()
                        }
                    }
                    if (jsonResult.state == 0) {
                        ThreadUtil.runOnMainThread {
                            view.tokenPass()
                        }
                    }
                    // States 15, 16, 20 and 21 are each handled the same way, by showing the
                    // server message through submitFiled.
                    if (jsonResult.state == 15) {
                        ThreadUtil.runOnMainThread {
                            view. submitFiled(jsonResult.message)
                        }
                    }
                    if (jsonResult.state == 16) {
                        ThreadUtil.runOnMainThread {
                            view.submitFiled(jsonResult.message)

                        }
                    }
                    if (jsonResult.state == 20) {
                        ThreadUtil.runOnMainThread {
                            view.submitFiled(jsonResult.message)
                           
                        }
                    }
                    if (jsonResult.state == 21) {
                        ThreadUtil.runOnMainThread {
                            view.submitFiled(jsonResult.message)
                           
                        }
                    }
                }
            })
        }
    }

}
