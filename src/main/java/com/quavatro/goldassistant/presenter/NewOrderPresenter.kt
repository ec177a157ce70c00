/*
 * Runs the new-order screen. Scanning a barcode posts it with the token to the server, merges the
 * returned good into the local "Goods" table, then reloads the whole table into the view.
 * Submitting posts the serialized order with the token and maps the reply's state code to a
 * success, expired-token or failure callback on the view. View calls made from network callbacks
 * are posted to the main thread. The database work in sCan runs first, on the callback's own
 * thread.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.App
import com.quavatro.goldassistant.contract.NewOrderContract
import com.quavatro.goldassistant.db.MyDatabaseOpenHelper
import com.quavatro.goldassistant.extentions.NEWORDERURL
import com.quavatro.goldassistant.extentions.SCANBARCODEURL
import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update
import org.jetbrains.anko.uiThread
import okhttp3.Call
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException

class NewOrderPresenter(val view: NewOrderContract.View) : NewOrderContract.Presenter {

    /**
     * Looks up a scanned barcode on the server and merges the result into local storage. A reply
     * with state 1 changes the table and refreshes the view, state 0 reports an expired token, and
     * any other state shows the server message.
     */
    override fun sCan(token: String, result: String) {
        doAsync {
            val param = JSONObject()
            param.put("token", token)
            param.put("barCode", result)
            HttpUtils.postAsyncHttp(SCANBARCODEURL, param.toString(), object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    // The response body is read into a string once here, and both the state check
                    // and the goods parsing use that string.
                    val json = response?.body()?.string()
                    val result = JSONUtils.getJsonToBean(json, JsonResult::class.java)
                    // State 1 carries the good itself as JSON in data, so data is parsed a second
                    // time into Goods.
                    if (result.state == 1) {
                        val good = JSONUtils.getJsonToBean(result.data.toString(), Goods::class.java)
                        println(good)
                        val newGood = Good(
                            good.id,
                            good.goodsNum,
                            good.enterpriseName,
                            good.goodsName,
                            good.goodsCount,
                            good.imagesPath,
                            good.unitPrice.toInt()
                        )
                        val localGoodList = ArrayList<Good>()
                        localGoodList.add(newGood)
                        val database = MyDatabaseOpenHelper.getInstance(App.instance.applicationContext)
                        database.use {
                            val parser = classParser<Good>()
                            // Rows are matched on goodsNum and enterpriseName only, so the branch
                            // below depends on whether this pair is already stored.
                            val goods = select("Goods")
                                .whereArgs(
                                    "(goodsNum = {goodsNum}) and (enterpriseName = {enterpriseName})",
                                    "goodsNum" to good.goodsNum,
                                    "enterpriseName" to good.enterpriseName
                                )
                                .parseList(parser)
                            // For a matching row, the count is added only when goodsName also
                            // matches. For example, 3 stored plus 2 scanned saves 5. If the name
                            // differs, nothing is written and the scanned count is lost. The
                            // update covers every row with that num and enterprise pair.
                            if (goods.isNotEmpty()) {
                                for (oldData in goods) {
                                    if (oldData.goodsNum == good.goodsNum) {
                                        if (oldData.enterpriseName == good.enterpriseName) {
                                            if (oldData.goodsName == good.goodsName) {
                                                val sum = good.goodsCount + oldData.goodsCount
                                                update(
                                                    "Goods",
                                                    "enterpriseName" to good.enterpriseName,
                                                    "goodsCount" to sum
                                                ).whereArgs(
                                                    "(goodsNum = {goodsNum}) and (enterpriseName = {enterpriseName})",
                                                    "goodsNum" to good.goodsNum,
                                                    "enterpriseName" to good.enterpriseName
                                                ).exec()
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A new pair is inserted as a fresh row. unitPrice is cut to an
                                // Int here, so any fraction is dropped.
                                insert(
                                    "Goods",
                                    "goodsNum" to good.goodsNum,
                                    "enterpriseName" to good.enterpriseName,
                                    "goodsName" to good.goodsName,
                                    "goodsCount" to good.goodsCount,
                                    "goodsImageUrl" to good.imagesPath,
                                    "unitPrice" to good.unitPrice.toInt()
                                )
                            }
                        }
                        // The whole table is read back after the merge, so the view lists every
                        // stored good, not just the one scanned.
                        database.use {
                            val localGoods = select("Goods").exec { parseList(classParser<Good>()) as ArrayList<Good> }
                            ThreadUtil.runOnMainThread {
                                view.loadData(localGoods)
                            }
                        }
                    }
                    // State 1 matches neither branch. Only 0 (token no longer valid) and other
                    // non-success states reach the view here.
                    if (result.state == 0) uiThread { view.tokenPass() }
                    else if (result.state != 1) uiThread { view.submitFailed(result.message) }
                }

                // Transport errors pass the exception message, which may be null, to the same
                // failure callback used for server errors.
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    ThreadUtil.runOnMainThread { view.submitFailed(e?.message) }
                }
            })
        }
    }

    /**
     * The request body is built on the calling thread before the background block starts, so the
     * order is serialized when the method is called.
     */
    override fun submitData(token: String, order: Order) {
        val param = JSONObject()
        param.put("order", JSONUtils.getBeanToJson(order))
        param.put("token", token)
        doAsync {
            HttpUtils.postAsyncHttp(NEWORDERURL, param.toString(), object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val json = response?.body()?.string()
                    val result = JSONUtils.getJsonToBean(json, JsonResult::class.java)
                    // Each state is tested on its own. Only states 1, 0, 12 and 200 produce a view
                    // callback, and any other state gives the view no answer at all.
                    if (result.state == 1) {
                        ThreadUtil.runOnMainThread {
                            // On success, data is passed to the view as a string without further
                            // parsing.
                            view.submitSuccess(result.data.toString())
                        }
                    }
                    if (result.state == 0) {
                        ThreadUtil.runOnMainThread {
                            view.tokenPass()
                        }
                    }
                    // States 12 and 200 are both shown as failures with the server's message.
                    if (result.state == 12) {
                        ThreadUtil.runOnMainThread {
                            view.submitFailed(result.message)
                        }

                    }
                    if (result.state == 200) {
                        ThreadUtil.runOnMainThread {
                            view.submitFailed(result.message)
                            println(result.message)
                        }
                    }
                }

                // A network failure reports the IOException message, which may be null.
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    ThreadUtil.runOnMainThread {
                        view.submitFailed(e?.message)
                    }
                }
            })
        }
    }


    /**
     * Passes the list straight to the view on the caller's thread, with no database or network
     * work.
     */
    override fun loadData(list: List<Good>) {
        view.loadData(list)
    }
}
