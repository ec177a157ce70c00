/*
 * Shows the result of a payment and lets the user move on from it. initData splits the "msg" extra
 * into a result, a price and an order id, then fills the labels from them. The order id is passed
 * to the purchase detail screen, or sent with the stored token to RECEVIEURL when the user picks
 * immediate warehousing. The server's state code in the reply decides whether the screen closes,
 * shows a toast or sends the user back to login.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.Toolbar
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.extentions.RECEVIEURL
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import com.quavatro.goldassistant.util.ToolBarManager
import kotlinx.android.synthetic.main.activity_successful_payment.*
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.IOException

class SuccessfulPaymentActivity : BaseActivity(), ToolBarManager {
    /**
     * Resolved on first use, so it must not be read before the layout with R.id.toolbar is set.
     */
    override val toolbar by lazy { find<Toolbar>(R.id.toolbar) }

    override fun initListener() {
        // Both buttons only go back and send no request.
        goonPurchase.setOnClickListener { onBackPressed() }
        delayWarehouse.setOnClickListener { onBackPressed() }
    }

    private val sharedPreferences: SharedPreferences by lazy { applicationContext.getSharedPreferences("token", Context.MODE_PRIVATE) }
    override fun initData() {
        val msgPayState = intent.getStringExtra("msg")
        // The extra must hold at least three comma-separated parts, or the indexing below throws.
        // For example, "A,100,42" gives result "A", price "100" and order id "42".
        val split = msgPayState.split(",")
        val payResult = split[0]
        val price = split[1]
        val orderId = split[2]
        initPaymentuccessfulToolBar()
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // With the example above, the else branch shows "A付款成功" and "100元". The "欠款" case shows
        // the price with a leading minus and no unit.
        if(payResult=="欠款"){
            payType.text= payResult
            payPrice.text = "-$price"
        }else{
            payType.text= "$payResult"+"付款成功"
            payPrice.text= "$price"+"元"
        }

        PurchaseDetail.setOnClickListener {
            startActivity<PurchaseDetailActivity>("orderId" to orderId)
            // Closes this screen so going back from the detail screen does not return here.
            finish()
        }
        //立即入库
        immediatelyWarehouse.setOnClickListener {
            val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
            //传入订单id和token
            val jsonParam = JSONObject()
            jsonParam.put("purchaseNum", orderId)
            jsonParam.put("token", token)
            // The request is sent from a background thread, so UI work in the callback goes
            // through uiThread.
            doAsync {
                HttpUtils.postAsyncHttp(RECEVIEURL, jsonParam.toString(), object : MCallback() {
                    override fun onResponse(call: Call?, response: Response?) {
                        super.onResponse(call, response)
                        val json = response?.body()?.string()

                        //对返回的json进行解析
                        val jsonResult = JSONUtils.getJsonToBean(json, JsonResult::class.java)
                        // Any state code not checked below is ignored without feedback.
                        if (jsonResult.state == 1) {
                            finish()
                            uiThread {
                                toast(jsonResult.message)
                            }
                        }

                        if (jsonResult.state == 0) {
                            sharedPreferences.edit().putString("token", "").commit()
                            //用户未登录的，回到登录界面重新登录
                            val intent = Intent(this@SuccessfulPaymentActivity, LoginActivity::class.java)
                            // Together these flags clear the task's back stack, so login becomes
                            // the only screen.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(intent)
                            finish()
                        }

                        // States 13, 14, 26 and 200 each show the server message and keep this
                        // screen open.
                        if(jsonResult.state == 13){
                            uiThread {
                                toast(jsonResult.message)
                            }
                        }

                        if(jsonResult.state == 14){
                            uiThread {
                                toast(jsonResult.message)
                            }
                        }

                        if (jsonResult.state == 26) {
                            uiThread {
                                toast(jsonResult.message)
                            }
                        }
                        if (jsonResult.state == 200) {
                            uiThread {
                                toast(jsonResult.message)
                            }
                        }

                    }

                    // A network failure adds nothing beyond the base callback.
                    override fun onFailure(call: Call?, e: IOException?) {
                        super.onFailure(call, e)
                    }
                })
            }
        }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_successful_payment

    }
}
