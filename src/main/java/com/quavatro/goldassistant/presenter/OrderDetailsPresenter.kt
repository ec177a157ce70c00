/*
 * Fetches one order's details for the view by posting the token and order number as JSON,
 * unwrapping the JsonResult reply, and handing the Order and a Goods list built from its items to
 * the view on the main thread.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.OrderDetailsContract
import com.quavatro.goldassistant.extentions.ORDERDETAILSURL
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.json.JSONObject
import java.io.IOException

class OrderDetailsPresenter(val view: OrderDetailsContract.View) : OrderDetailsContract.Presenter{
    /**
     * Returns at once; results reach the view only through its callbacks.
     */
    override fun detail(token: String, orderNum: String) {
        val json = JSONObject()
        json.put("token",token)
        json.put("orderNum",orderNum)
        doAsync {
            HttpUtils.postAsyncHttp(ORDERDETAILSURL, json.toString(), object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    // The body text is parsed twice: first as the envelope, then the envelope's
                    // data field as an Order.
                    val result = response?.body()?.string()
                    val resultBean = JSONUtils.getJsonToBean(result, JsonResult::class.java)
                    // Only state 1 is handled; any other state makes no success or failure call to
                    // the view.
                    if (resultBean.state == 1){//返回成功
                        //解析data
                        val order = JSONUtils.getJsonToBean(resultBean.data.toString(), Order::class.java)
                        //将对象传回主线程
                        ThreadUtil.runOnMainThread(Runnable {
                            view.parseData(order)
                        })
                        //解析Data的List  转出Goods列表
                        val datas = arrayListOf<Goods>()
                        // Copies each order item's name, count and image path into a Goods, so an
                        // empty item list still reaches loadSuccess as an empty list.
                        for (i in 0 until order.list.size) {
                            val goods = Goods()
                            goods.goodsName = order.list[i].goodsName
                            goods.goodsCount = order.list[i].goodsCount
                            goods.imagesPath = order.list[i].imagePath
                            datas.add(goods)
                        }
                        ThreadUtil.runOnMainThread(Runnable {
                            view.loadSuccess(datas)
                        })
                    }
                }

                // e may be null, so the view can receive a null message.
                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    ThreadUtil.runOnMainThread(Runnable {
                        view.loadFailed(e?.message)
                    })
                }
            })
        }
    }
}
