/*
 * Fetches one purchase's details from the server and gives them to the view in two forms: the
 * parsed Purchase and a list of Goods built from its items. detail builds a JSON body, starts the
 * POST inside an Anko doAsync block, and the MCallback subclass handles the reply. Every view call
 * is posted through ThreadUtil.runOnMainThread.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.PurchaseDetailContract
import com.quavatro.goldassistant.extentions.PURCHASEDETAILURL
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Purchase
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.json.JSONObject
import java.io.IOException
import java.util.ArrayList

class PurchaseDetailPresenter constructor(private val view: PurchaseDetailContract.View) : PurchaseDetailContract.Presenter {

    fun getView(): PurchaseDetailContract.View = view

    override fun detail(token: String, purNum: String) {
        // The body holds exactly two keys, e.g. {"token":"t","purchaseNum":"P1"}, and both values
        // are sent as given, with no check for empty strings.
        val json = JSONObject()
        json.put("token", token)
        json.put("purchaseNum", purNum)

        doAsync {
            HttpUtils.postAsyncHttp(
                    PURCHASEDETAILURL,
                    json.toString(),
                    object : MCallback() {
                        override fun onResponse(call: Call?, response: Response?) {
                            super.onResponse(call, response)
                            // OkHttp lets a response body be read only once, so it is read into
                            // str and then parsed.
                            val str = response?.body()?.string()
                            val jsonResult = JSONUtils.getJsonToBean(str, JsonResult::class.java)
                            // Only state 1 reaches the view, and any other state ends the callback
                            // silently, with neither loadSuccess nor loadFailed.
                            if (jsonResult.state == 1) {
                                // 解析Purchase
                                val data = JSONUtils.getJsonToBean(jsonResult.data.toString(), Purchase::class.java)
                                // parseData is posted before the Goods list is built, so the view
                                // gets the purchase before loadSuccess.
                                ThreadUtil.runOnMainThread(Runnable {
                                    view.parseData(data)
                                })
                                // 解析Goods
                                val goods = ArrayList<Goods>()
                                val size = data.list.size
                                // Each entry's name, count and imagePath (stored as imagesPath)
                                // are copied in order, so 3 entries give 3 Goods and an empty list
                                // still calls loadSuccess.
                                for (j in 0 until size) {
                                    val good = Goods().apply {
                                        this.goodsName = data.list[j].goodsName
                                        this.goodsCount = data.list[j].goodsCount
                                        this.imagesPath = data.list[j].imagePath
                                    }
                                    goods.add(good)
                                }
                                ThreadUtil.runOnMainThread(Runnable {
                                    view.loadSuccess(goods)
                                })
                            }
                        }

                        // Transport errors pass the exception message, which may be null, to
                        // loadFailed.
                        override fun onFailure(call: Call?, e: IOException?) {
                            super.onFailure(call, e)
                            ThreadUtil.runOnMainThread(Runnable {
                                view.loadFailed(e?.message)
                            })
                        }
                    }
            )
        }

    }

}
