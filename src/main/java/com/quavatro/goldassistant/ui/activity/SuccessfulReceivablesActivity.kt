/*
 * Shows the result screen after an order payment and offers to ship the order right away. initData
 * splits the "msg" extra into payment type, amount and order id, fills the two labels, and wires
 * the buttons. The delivery button shows the shared DeliverDialog. On confirm, the order number
 * and the stored token go to DELIVERURL, and the returned state code decides whether to close the
 * dialog, show the server message and finish. initListener sends the continue-selling and
 * delayed-delivery buttons back.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.extentions.DELIVERURL
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import com.quavatro.goldassistant.util.ToolBarManager
import com.quavatro.goldassistant.widget.DeliverDialog

import okhttp3.Call
import okhttp3.Response

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import org.json.JSONObject

import java.io.IOException

class SuccessfulReceivablesActivity: BaseActivity(),ToolBarManager{
    override fun getLayoutResId(): Int = R.layout.activity_successful_receivables

    /**
     * Looked up on first access, so the first read must come after the layout from getLayoutResId
     * has been set.
     */
    override val toolbar: Toolbar
    by lazy { findViewById(R.id.toolbar) as Toolbar }
    override fun initData() {
        val msg = intent.getStringExtra("msg")
        // "msg" holds payment type, amount and order id separated by commas
        val sp = msg.split(",")

        // Needs at least three comma-separated fields, otherwise sp[1] or sp[2] throws; for
        // example "X,100,A1" gives payType X, payPrice 100 and ordId A1.
        val payType = sp[0]
        val payPrice = sp[1]
        val ordId = sp[2]
        initSuccessfulPaymentToolBar()

                toolbar.setNavigationOnClickListener {
                    onBackPressed()
                }
        // Passes ordId as "orderId" and finishes this screen, so going back from the details page
        // skips it.
        findViewById<View>(R.id.toOrderManager).setOnClickListener {
            startActivity<OrderDetailsActivity>("orderId" to ordId)
            finish()
        }
        // When the type equals this literal, the type is shown bare and the amount gets a leading
        // minus, so "100" becomes "-100"; any other type gets a suffix appended and the amount
        // gets a unit suffix.
        if (payType.equals("欠款")){
            (findViewById(R.id.payType) as TextView).text = payType
            (findViewById(R.id.payPrice) as TextView).text = "-"+payPrice
        }else{
            (findViewById(R.id.payType) as TextView).text = payType + "收款成功"
            (findViewById(R.id.payPrice) as TextView).text = payPrice+"元"
        }

        findViewById<View>(R.id.immediatelyDelivery).setOnClickListener{
            dialog.show()
            // The token defaults to an empty string when none is stored. The JSON and the listener
            // are rebuilt on every click, replacing the dialog's previous listener.
            val token = getSharedPreferences("token",Context.MODE_PRIVATE).getString("token","")
            val json = JSONObject()
            json.put("orderNum",ordId)
            json.put("token",token)
            dialog.setClicklistener(object :DeliverDialog.ClickListenerInterface{
                override fun doConfirm() {
                    doAsync {
                        // The request body is the JSON text built above, holding orderNum and
                        // token.
                        HttpUtils.postAsyncHttp(DELIVERURL,json.toString(),object :MCallback(){
                            override fun onResponse(call: Call?, response: Response?) {
                                super.onResponse(call, response)
                                val res = response?.body()?.string()
                                val jsonToBean = JSONUtils.getJsonToBean(res, JsonResult::class.java)
                                // Only states 1, 15, 16, 20 and 27 dismiss the dialog and toast
                                // the server message. Of these, only state 1 also finishes the
                                // activity; any other state leaves the dialog open.
                                if (jsonToBean.state == 1){
                                    dialog.dismiss()
                                    // uiThread comes from the enclosing doAsync context and posts
                                    // the toast to the main thread.
                                    uiThread {
                                        Toast.makeText(this@SuccessfulReceivablesActivity,jsonToBean.message,Toast.LENGTH_SHORT).show()
                                    }
                                    finish()
                                }
                                if (jsonToBean.state == 15){
                                    dialog.dismiss()
                                    uiThread {
                                        Toast.makeText(this@SuccessfulReceivablesActivity,jsonToBean.message,Toast.LENGTH_SHORT).show()
                                    }

                                }
                                if (jsonToBean.state == 16){
                                    dialog.dismiss()
                                    uiThread {
                                        Toast.makeText(this@SuccessfulReceivablesActivity,jsonToBean.message,Toast.LENGTH_SHORT).show()
                                    }

                                }
                                if (jsonToBean.state == 20){
                                    dialog.dismiss()
                                    uiThread {
                                        Toast.makeText(this@SuccessfulReceivablesActivity,jsonToBean.message,Toast.LENGTH_SHORT).show()
                                    }

                                }
                                if (jsonToBean.state == 27){
                                    dialog.dismiss()
                                    uiThread {
                                        Toast.makeText(this@SuccessfulReceivablesActivity,jsonToBean.message,Toast.LENGTH_SHORT).show()
                                    }

                                }
                            }
                            // Only delegates to MCallback, so the dialog stays open after a
                            // failure.
                            override fun onFailure(call: Call?, e: IOException?) {
                                super.onFailure(call, e)
                            }

                        })
                    }
                }

                override fun doCancel() {
                    dialog.dismiss()
                }

            })
        }
    }

    /**
     * Both buttons act like back, leaving this screen without shipping.
     */
    override fun initListener() {
        findViewById<View>(R.id.goonSale).setOnClickListener {
            onBackPressed()
        }
        findViewById<View>(R.id.delayDelivery).setOnClickListener {
            onBackPressed()
        }
    }
    /**
     * Created on the first click and then reused, so every click and callback shares this one
     * instance.
     */
    val dialog by lazy { DeliverDialog(this) }
}
