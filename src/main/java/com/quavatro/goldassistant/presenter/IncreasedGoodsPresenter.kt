/*
 * Backs the goods-intake screen with two server calls. getWarehouse posts the token and turns the
 * returned storage list into names for the view. submitMsg checks the form fields, then uploads
 * the image file together with a JSON body of goods fields. Each call runs in doAsync and reports
 * back on the main thread. A response state of 1 means success, 0 means the token has lapsed, and
 * any other value carries an error message.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.IncreasedGoodsContract
import com.quavatro.goldassistant.extentions.GOODSINSTERURL
import com.quavatro.goldassistant.extentions.STOARGEMANAGEURL
import com.quavatro.goldassistant.extentions.isValidGoodsNum
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Stoarge
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import java.io.File
import java.io.IOException
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

/**
 * 进货商品管理
 */
class IncreasedGoodsPresenter(var view: IncreasedGoodsContract.View) :
    IncreasedGoodsContract.IncreasedGoodsPresenter {


    /**
     * The body holds only the token, so the server decides which storages come back from it.
     */
    override fun getWarehouse(token: String) {
        val obj = JSONObject()
        obj.put("token", token)
        doAsync {
            HttpUtils.postAsyncHttp(
                STOARGEMANAGEURL,
                obj.toString(),
                object : MCallback() {
                    override fun onResponse(call: Call?, response: Response?) {
                        super.onResponse(call, response)
                        val result = JSONUtils.getJsonToBean(
                            response?.body()?.string(),
                            JsonResult::class.java
                        )
                        println(result)
                        // State 1 and the other non-zero states are handled as a pair. State 0 is
                        // checked on its own below, so exactly one of these branches fires for
                        // each state.
                        if (result.state == 1) {
                            val jsonObject = JSONObject(result.data.toString())
                            jsonObject.apply {
                                val list = JSONUtils.getJsonToList(getString("list"), Stoarge::class.java)
                                // An empty list does not return early. The view gets newWareHouser
                                // and then loadWareHouseSuccess with an empty list, in that order.
                                if (list.isEmpty()) {
                                    uiThread { view.newWareHouser() }
                                }
                                val data = ArrayList<String>()
                                // Only stoargeName is kept, in server order, so list positions in
                                // the view match the server's list.
                                for (i in 0 until list.size) {
                                    data.add(list[i].stoargeName)
                                }
                                uiThread { view.loadWareHouseSuccess(data) }
                            }
                        } else if (result.state != 0) {
                            uiThread { view.changeFailed(result.message) }
                        }
                        if (result.state == 0) {
                            uiThread { view.tokenPass() }
                        }
                    }

                    // Network failures reuse changeFailed, so the view cannot tell them apart from
                    // a server-side error message.
                    override fun onFailure(call: Call?, e: IOException?) {
                        super.onFailure(call, e)
                        uiThread { view.changeFailed(e?.message) }
                    }
                })
        }
    }

    override fun submitMsg(
        token: String,
        goodsName: String,
        goodsBarcode: String,
        goodsColor: String,
        goodsType: String,
        loc: String,
        specifications: String,
        unitPrice: String,
        goodsRemarks: String,
        file: File
    ) {
        // The checks run in order: name, barcode, colour, then unit price. Only the first failing
        // field is reported, and nothing is sent until all four pass. Type, location,
        // specifications and remarks are sent even when empty.
        when {
            goodsName.isEmpty() -> view.goodsNameError()
            !isValidGoodsNum(goodsBarcode) -> view.goodsBarcodeError()
            else -> when {
                goodsColor.isEmpty() -> view.goodsColorError()
                else -> when {
                    unitPrice.isEmpty() -> view.goodsItemPriceError()
                    else -> {
                        val obj = JSONObject()
                        obj.put("goodsName", goodsName)//商品名称
                        obj.put("goodsNum", goodsBarcode)//商品编号
                        obj.put("color", goodsColor)//商品颜色
                        obj.put("remarks", goodsRemarks)//备注
                        // goodsType goes under the key "unit", and loc goes under "storagePath".
                        // The server sees these keys, not the parameter names.
                        obj.put("unit", goodsType)//商品类型
                        obj.put("unitPrice", unitPrice) //商品单价
                        obj.put("storagePath", loc)//商品库存位置
                        obj.put("specifications", specifications)//商品规格
                        obj.put("token", token)
                        doAsync {
                            // The view is told the upload has started before the request is made,
                            // so it can show progress while the file is sent.
                            uiThread { view.uploadImageing() }
                            HttpUtils.upImage(
                                GOODSINSTERURL,
                                file, obj.toString(), object : MCallback() {
                                    override fun onResponse(call: Call?, response: Response?) {
                                        super.onResponse(call, response)
                                        val res = JSONUtils.getJsonToBean(
                                            response?.body()?.string(),
                                            JsonResult::class.java
                                        )
                                        // The Goods bean is parsed before the state is checked.
                                        // Only the state-1 branch passes it on.
                                        val goods = JSONUtils.getJsonToBean(
                                            res?.data?.toString(),
                                            Goods::class.java
                                        )
                                        if (res.state == 1) {
                                            ThreadUtil.runOnMainThread { view.uploadImageSuccess(goods) }
                                        } else if (res.state == 0) {
                                            ThreadUtil.runOnMainThread { view.tokenPass() }
                                        } else {
                                            ThreadUtil.runOnMainThread { view.uploadImageError(res.message) }
                                        }
                                    }

                                    override fun onFailure(call: Call?, e: IOException?) {
                                        super.onFailure(call, e)
                                        // Any IOException maps to a fixed message rather than
                                        // e.message, unlike onFailure in getWarehouse.
                                        ThreadUtil.runOnMainThread { view.uploadImageError("请检查网络链接") }
                                    }
                                })
                        }

                    }
                }

            }

        }
    }

}
