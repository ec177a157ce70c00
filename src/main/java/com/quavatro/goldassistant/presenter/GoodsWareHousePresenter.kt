/*
 * Connects the goods-warehousing screen to the server and to a local SQLite "Goods" table.
 * submitData posts the warehousing list with a token. sCan posts a scanned barcode, merges the
 * returned goods into the local table and reloads the whole table into the view. Network callbacks
 * arrive off the main thread, so every view call is posted to the main thread through ThreadUtil
 * or uiThread. The numeric state in each JsonResult decides which view callback runs.
 */
package com.quavatro.goldassistant.presenter

import com.alibaba.fastjson.JSON
import com.quavatro.goldassistant.App
import com.quavatro.goldassistant.contract.GoodsWareHouseContract
import com.quavatro.goldassistant.db.MyDatabaseOpenHelper
import com.quavatro.goldassistant.extentions.GOODSWAREHOUSINGURL
import com.quavatro.goldassistant.extentions.SCANBARCODEURL
import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Warehousing
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update
import org.json.JSONObject
import java.io.IOException

/**
 * The view is the only output channel, and each result reaches it through one of the contract's
 * callbacks.
 */
class GoodsWareHousePresenter(var view: GoodsWareHouseContract.View) :
    GoodsWareHouseContract.GoodsWareHousePresenter {
    /**
     * On state 1 the view gets submitSuccess, on state 0 tokenPass, and on state 13 or 14
     * submitFiled with the server message; any other state produces no view call.
     */
    override fun submitData(token: String, list: List<Warehousing>) {
        val jsonobject = JSONObject()
        // fastjson serializes the list and it is stored as a string value, so the body carries
        // Warehousing as JSON text inside the object rather than as a nested array.
        jsonobject.put("Warehousing", JSON.toJSON(list).toString())
        jsonobject.put("token", token)
        doAsync {
            HttpUtils.postAsyncHttp(
                GOODSWAREHOUSINGURL,
                jsonobject.toString(),
                object : MCallback() {
                    override fun onResponse(call: Call?, response: Response?) {
                        super.onResponse(call, response)
                        // The response body is read once here and parsed into JsonResult, whose
                        // state selects the branches below.
                        val jsonResult =
                            JSONUtils.getJsonToBean(response?.body()?.string(), JsonResult::class.java)
                        if (jsonResult.state == 1) {
                            ThreadUtil.runOnMainThread(Runnable {
                                view.submitSuccess()
                            })
                        }
                        if (jsonResult.state == 0) {
                            ThreadUtil.runOnMainThread(Runnable {
                                view.tokenPass()
                            })
                        }
                        if (jsonResult.state == 13) {
                            ThreadUtil.runOnMainThread(Runnable {
                                view.submitFiled(jsonResult.message)
                            })
                        }
                        if (jsonResult.state == 14) {
                            ThreadUtil.runOnMainThread(Runnable {
                                view.submitFiled(jsonResult.message)
                            })
                        }
                    }

                    // On a network failure the IOException message, which may be null, goes to the
                    // same failure callback used for server-side errors.
                    override fun onFailure(call: Call?, e: IOException?) {
                        super.onFailure(call, e)
                        ThreadUtil.runOnMainThread(Runnable {
                            view.submitFiled(e?.message)
                        })
                    }
                })
        }
    }

    /**
     * Only forwards the list; posting it to the main thread lets callers on any thread use this
     * method.
     */
    override fun loadData(list: List<Good>) {
        ThreadUtil.runOnMainThread(Runnable {
            view.loadData(list)
        })
    }

    override fun choseGoods() {

    }

    /**
     * Posts the barcode with the token, then merges a successful result into the local Goods table
     * before refreshing the view.
     */
    override fun sCan(token: String, result: String) {
        doAsync {
            val jsonobject = JSONObject()
            jsonobject.put("token", token)
            jsonobject.put("barCode", result)
            HttpUtils.postAsyncHttp(
                SCANBARCODEURL,
                jsonobject.toString(),
                object : MCallback() {
                    override fun onResponse(call: Call?, response: Response?) {
                        super.onResponse(call, response)
                        val jsonResult =
                            JSONUtils.getJsonToBean(response?.body()?.string(), JsonResult::class.java)
                        if (jsonResult.state == 1) {
                            // The data field is turned back into a string and parsed as Goods,
                            // then copied into a Good with unitPrice converted by toInt.
                            val goods =
                                JSONUtils.getJsonToBean(jsonResult.data.toString(), Goods::class.java)
                            val good =
                                Good(
                                    goods.id,
                                    goods.goodsNum,
                                    goods.enterpriseName,
                                    goods.goodsName,
                                    goods.goodsCount,
                                    goods.imagesPath,
                                    goods.unitPrice.toInt()
                                )
                            val data = ArrayList<Good>()
                            data.add(good)
                            val database = MyDatabaseOpenHelper.getInstance(App.instance.applicationContext)
                            // Add the scanned count to a stored row of the same goods, or insert a new row
                            database.use {
                                // Finds stored rows with the same goodsNum and enterpriseName; if
                                // none exist, the scanned goods are inserted as a new row.
                                val result = select("Goods")
                                    .whereArgs("(goodsNum = {goodsNum}) and (enterpriseName = {enterpriseName})"
                                        , "goodsNum" to goods.goodsNum,
                                        "enterpriseName" to goods.enterpriseName)
                                    .parseList(classParser<Good>())
                                if (result.isNotEmpty()) {
                                    for (i in result.indices) {
                                        // A stored row is merged only when goodsName also matches;
                                        // a row that differs only in goodsName causes neither an
                                        // update nor an insert.
                                        if (result[i].goodsNum == goods.goodsNum && result[i].enterpriseName == goods.enterpriseName && result[i].goodsName == goods.goodsName) {
                                            // Example: a stored count of 3 and a scanned count of
                                            // 2 give countAll = 5.
                                            val countAll = goods.goodsCount + result[i].goodsCount
                                            // The where clause uses only goodsNum and
                                            // enterpriseName, so countAll is written to every row
                                            // with those two values, not only to the row matched
                                            // by the loop.
                                            update(
                                                "Goods",
                                                "enterpriseName" to goods.enterpriseName,
                                                "goodsCount" to countAll
                                            )
                                                .whereArgs("(goodsNum = {goodsNum}) and (enterpriseName = {enterpriseName})"
                                                    , "goodsNum" to goods.goodsNum,
                                                    "enterpriseName" to goods.enterpriseName)
                                                .exec()
                                        }
                                    }
                                } else {
                                    // A new row stores the scanned count unchanged, along with the
                                    // image path and the integer unit price.
                                    insert("Goods",
                                        Pair("goodsNum", goods.goodsNum),
                                        Pair("enterpriseName", goods.enterpriseName),
                                        Pair("goodsName",goods.goodsName),
                                        Pair("goodsCount", goods.goodsCount),
                                        Pair("goodsImageUrl", goods.imagesPath),
                                        Pair("unitPrice", goods.unitPrice.toInt())
                                    )
                                }
                            }
                            // Reload the whole table and show it
                            database.use {
                                // The full table is read after the merge, so the view receives
                                // every stored goods row, not only the scanned one.
                                val result = select("Goods").exec { parseList(classParser<Good>()) as ArrayList<Good> }
                                ThreadUtil.runOnMainThread(Runnable {
                                    view.loadData(result)
                                })
                            }
                        }
                        // Checked for every response: state 0 calls tokenPass, and any state other
                        // than 0 or 1 calls submitFiled with the server message; state 1 only
                        // triggers the merge and reload above.
                        if (jsonResult.state == 0) {
                            uiThread { view.tokenPass() }
                        } else if (jsonResult.state != 1) {
                            uiThread {
                                view.submitFiled(jsonResult.message)
                            }

                        }
                    }

                    // A transport failure skips the database entirely and reports the exception
                    // message to the view on the main thread.
                    override fun onFailure(call: Call?, e: IOException?) {
                        super.onFailure(call, e)
                        ThreadUtil.runOnMainThread(Runnable {
                            view.submitFiled(e?.message)
                        })
                    }
                })
        }
    }
}
