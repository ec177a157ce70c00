/*
 * Shows one order as a list row and lets the user act on its status label. setData fills the
 * inflated text views from an Order, works out the status label, and builds a JSON body from the
 * order number and a stored token. Tapping the label either opens ReceivablesActivity with the
 * order, or shows a shared DeliverDialog that posts the body to DELIVERURL on confirm. The dialog
 * is created once per view and reused for every tap, and setData must run before taps do anything.
 */
package com.quavatro.goldassistant.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.Toast

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.extentions.DELIVERURL
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.ui.activity.ReceivablesActivity
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import com.quavatro.goldassistant.widget.DeliverDialog

import kotlinx.android.synthetic.main.order_manager_item_view.view.*

import okhttp3.Call
import okhttp3.Response

import java.io.IOException

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class OrderManagerItemView : RelativeLayout{

    /**
     * Lazy, so the dialog is only built on the first tap that needs it, and one instance then
     * serves every later setData and tap on this row.
     */
    val dialog: DeliverDialog by lazy { DeliverDialog(context) }

    /**
     * Each constructor inflates the same layout into this view, so the synthetic view references
     * used in setData work whichever constructor the system picks.
     */
    constructor(context: Context?) : super(context) {
        View.inflate(getContext(),R.layout.order_manager_item_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(),R.layout.order_manager_item_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(),R.layout.order_manager_item_view, this)
    }

    /**
     * Must be called again whenever the row is rebound, because the click listener captures this
     * order's data and the JSON body built here.
     */
    fun setData(data:Order){
        name.text=data.customer
        num.text=data.orderNum.toString()
        payType.text=data.payType
        time.text=data.time
        TotalPrice.text=data.realTotalPrice.toString()+"¥"
        // Three separate checks rather than else-if; for example payState 1 with deliverState 0
        // gives "待发货". Any other combination sets no text, so the label keeps whatever it showed
        // before.
        if(data.payState==0)
            state.text="待付款"
        if(data.payState==1&&data.deliverState==1)
            state.text="已完成"
        if(data.payState==1&&data.deliverState==0)
            state.text="待发货"


        // The token is read once here, not at tap time, so a token saved later is only sent after
        // the next setData.
        val sharedPreferences = context.getSharedPreferences("token", Context.MODE_PRIVATE)
        val token = sharedPreferences.getString("token", "")

        // This body is captured by the dialog callback below, so every confirm for this row posts
        // the same order number and token.
        val json = JSONObject()

        json.put("orderNum",data.orderNum.toString())
        json.put("token",token)


        //点击”待付款“跳转到收付款界面
        state.setOnClickListener {
            // The branches compare against the exact label strings set above, so changing a label
            // there means changing it here too.
            val text = state.text
            if (text=="待付款"){
                //跳转
                context.startActivity<ReceivablesActivity>("data" to data)
            }else if(text=="待发货"){
                // The listener is set again on every tap, replacing the previous one, so confirm
                // always uses the data from the latest setData.
                dialog.show()
                dialog.setClicklistener(object :DeliverDialog.ClickListenerInterface{
                    override fun doConfirm() {
                        doAsync {
                            HttpUtils.postAsyncHttp(DELIVERURL,
                                    json.toString(),object :MCallback(){
                                        override fun onResponse(call: Call?, response: Response?) {
                                            super.onResponse(call, response)
                                            // This local json is the parsed reply and shadows the
                                            // request body of the same name; the checks below read
                                            // its state and message.
                                            val json = JSONUtils.getJsonToBean(response?.body()?.string(), JsonResult::class.java)
                                            //以下状态码都关闭对话框并提示服务器返回的消息
                                            if (json.state==1){
                                                dialog.dismiss()
                                                uiThread {
                                                    Toast.makeText(context,json.message,Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                            if (json.state==15){
                                                dialog.dismiss()
                                                uiThread {
                                                    Toast.makeText(context,json.message,Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                            if (json.state==16){
                                                dialog.dismiss()
                                                uiThread {
                                                    Toast.makeText(context,json.message,Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                            if (json.state==20){
                                                dialog.dismiss()
                                                uiThread {
                                                    Toast.makeText(context,json.message,Toast.LENGTH_SHORT).show()
                                                }
                                            }
                                            if (json.state==27){
                                                dialog.dismiss()
                                                uiThread {
                                                    Toast.makeText(context,json.message,Toast.LENGTH_SHORT).show()
                                                }
                                            }

                                        }

                                        // Only the base callback runs here, so after a network
                                        // failure the dialog stays open and nothing is shown.
                                        override fun onFailure(call: Call?, e: IOException?) {
                                            super.onFailure(call, e)

                                        }
                                    })

                        }
                    }

                    // Cancel only closes the dialog; no request is sent.
                    override fun doCancel() {
                        dialog.dismiss()
                    }

                })
            }
        }

    }


}
