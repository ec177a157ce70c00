/*
 * Shows an amount to collect, lets the user pick one of five payment-type buttons, and sends a
 * JSON payment request through the presenter. initData reads up to three intent sources: a
 * serialized Order under "data", or comma-separated strings under "pur" and "order". Each source
 * wires the same button listeners around its own local payType. If several sources are present,
 * later blocks replace the earlier click listeners and the total text, so the last one present
 * decides what is submitted. On submit, msgPayState is set before the presenter call, so the
 * success callbacks can forward it as "msg" to the next screen.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.SharedPreferences
import android.support.v7.widget.Toolbar
import android.view.KeyEvent
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.ReceivablesContact
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.presenter.ReceivablesPresenter
import com.quavatro.goldassistant.util.ToolBarManager
import com.quavatro.goldassistant.widget.TipsDialog

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity
import org.json.JSONObject

class ReceivablesActivity : BaseActivity(),ToolBarManager,ReceivablesContact.View{
    override fun getLayoutResId(): Int = R.layout.activity_receivables
    /**
     * Confirmation dialog shown on the back key. Its confirm and cancel actions are attached in
     * initData, so it has no listener until initData has run.
     */
    val dialog:TipsDialog by lazy { TipsDialog(this@ReceivablesActivity) }
    /**
     * Reads the same "token" preferences file that initData reads the token from. tokenpass uses
     * it to blank the stored token.
     */
    private val sharedPreferences: SharedPreferences by lazy { getSharedPreferences("token", Context.MODE_PRIVATE) }
    /**
     * Presenter built with this activity as its View. The pay and payPurchase results come back
     * through payFailed, paySuccess, payPurchaseFailed, payPurchaseSuccess and tokenpass.
     */
    val persenter:ReceivablesPresenter by lazy{ ReceivablesPresenter(this) }
    /**
     * Returns false for every key and never calls super. The back key only opens the dialog, and
     * the screen closes only when the dialog's confirm action calls finish.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dialog.show()
        }
        return false
    }
    override val toolbar by lazy { find<Toolbar>(R.id.toolbar) }
    override fun initData() {
        // Confirm closes the dialog and then the activity; cancel only closes the dialog and
        // leaves the entered choice in place.
        dialog.setClicklistener(object : TipsDialog.ClickListenerInterface {
            override fun doConfirm() {
                dialog.dismiss()
                finish()
            }

            override fun doCancel() {
                dialog.dismiss()
            }
        })
        initReceivablesToolBar()
        // The navigation icon calls onBackPressed directly, which does not pass through onKeyDown,
        // so no confirmation dialog appears on this route.
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // Order path: the amount comes from a serialized Order object rather than a string.
        if(intent.getSerializableExtra("data") != null) {
            var data = intent.getSerializableExtra("data") as Order
            val TotalPrice = find<TextView>(R.id.TotalPrice)
            // The stored total is negated for display. A realTotalPrice of -250 shows as 250, and
            // unlike the string paths no 元 suffix is added.
            TotalPrice.text = (-data.realTotalPrice).toString()
            var price = (-data.realTotalPrice).toString()
            var orderNum = data.orderNum.toString()
            // An empty payType means no button has been chosen yet; submit refuses to send while
            // it is empty.
            var payType:String =""
            // Falls back to an empty token when none is stored, and the request is still sent with
            // it.
            var token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token","")

            // Each of the five buttons activates itself and clears the other four, so at most one
            // looks selected. It also stores the label that is sent as payType.
            find<Button>(R.id.weixin).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = true
                find<Button>(R.id.xianjin).isActivated = false
                find<Button>(R.id.alipay).isActivated = false
                find<Button>(R.id.bank).isActivated = false
                find<Button>(R.id.qiankuan).isActivated = false
                payType = "微信"
            }
            find<Button>(R.id.xianjin).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = false
                find<Button>(R.id.xianjin).isActivated = true
                find<Button>(R.id.alipay).isActivated = false
                find<Button>(R.id.bank).isActivated = false
                find<Button>(R.id.qiankuan).isActivated = false
                payType = "现金"
            }
            find<Button>(R.id.alipay).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = false
                find<Button>(R.id.xianjin).isActivated = false
                find<Button>(R.id.alipay).isActivated = true
                find<Button>(R.id.bank).isActivated = false
                find<Button>(R.id.qiankuan).isActivated = false
                payType = "支付宝"
            }
            find<Button>(R.id.bank).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = false
                find<Button>(R.id.xianjin).isActivated = false
                find<Button>(R.id.alipay).isActivated = false
                find<Button>(R.id.bank).isActivated = true
                find<Button>(R.id.qiankuan).isActivated = false
                payType = "银行卡"
            }
            find<Button>(R.id.qiankuan).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = false
                find<Button>(R.id.xianjin).isActivated = false
                find<Button>(R.id.alipay).isActivated = false
                find<Button>(R.id.bank).isActivated = false
                find<Button>(R.id.qiankuan).isActivated = true
                payType = "欠款"
            }
            // Builds the request from values captured when initData ran, so later changes to the
            // intent do not affect it.
            find<Button>(R.id.submit).setOnClickListener {
                if (payType != ""){
                    var params = JSONObject()
                    params.put("realTotalPrice", price)
                    params.put("payType", payType)

                    params.put("orderNum", orderNum)
                    params.put("token", token)
                    // Joined in the order type, price, number. For example, 现金, 250 and A1 give
                    // "现金,250,A1", which the success screen receives as "msg".
                    msgPayState=payType+","+price+","+orderNum
                    persenter.pay(params.toString())

                }else{
                    var toast= Toast.makeText(this@ReceivablesActivity, "请选择付款方式！", Toast.LENGTH_SHORT)
                    toast.show()
                }

            }
        }



        // Holds the third field of "pur", used as both the screen title and the submit label.
        var s :String=""
        val order= intent.getStringExtra("order")
        val pur=intent.getStringExtra("pur")
        // "pur" is "purchaseNum,price,title"
        if (pur!=null){
            // Needs at least three comma-separated fields or the indexing below throws. For
            // example, "P7,99,Title" shows "99元" and labels the toolbar and submit button "Title".
            val  data=pur.split(",")
            val TotalPrice = find<TextView>(R.id.TotalPrice)
            TotalPrice.text = data[1]+"元"
            var price = data[1]
            var purchaseNum = data[0]
            s=data[2]
            // Overrides whatever title initReceivablesToolBar set, but only on this path.
            toolbar.title = s
            val submit= find<Button>(R.id.submit)
            submit.text=s
            var payType:String =""
            var token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token","")
            find<Button>(R.id.weixin).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = true
                find<Button>(R.id.xianjin).isActivated = false
                find<Button>(R.id.alipay).isActivated = false
                find<Button>(R.id.bank).isActivated = false
                find<Button>(R.id.qiankuan).isActivated = false
                payType = "微信"
            }
            find<Button>(R.id.xianjin).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = false
                find<Button>(R.id.xianjin).isActivated = true
                find<Button>(R.id.alipay).isActivated = false
                find<Button>(R.id.bank).isActivated = false
                find<Button>(R.id.qiankuan).isActivated = false
                payType = "现金"
            }
            find<Button>(R.id.alipay).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = false
                find<Button>(R.id.xianjin).isActivated = false
                find<Button>(R.id.alipay).isActivated = true
                find<Button>(R.id.bank).isActivated = false
                find<Button>(R.id.qiankuan).isActivated = false
                payType = "支付宝"
            }
            find<Button>(R.id.bank).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = false
                find<Button>(R.id.xianjin).isActivated = false
                find<Button>(R.id.alipay).isActivated = false
                find<Button>(R.id.bank).isActivated = true
                find<Button>(R.id.qiankuan).isActivated = false
                payType = "银行卡"
            }
            find<Button>(R.id.qiankuan).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = false
                find<Button>(R.id.xianjin).isActivated = false
                find<Button>(R.id.alipay).isActivated = false
                find<Button>(R.id.bank).isActivated = false
                find<Button>(R.id.qiankuan).isActivated = true
                payType = "欠款"
            }
            // Sends purchaseNum in place of orderNum; the rest of the payload matches the order
            // paths.
            find<Button>(R.id.submit).setOnClickListener {
                if (payType != ""){
                    var params = JSONObject()
                    params.put("realTotalPrice", price)
                    params.put("payType", payType)
                    params.put("purchaseNum", purchaseNum)
                    params.put("token", token)
                    msgPayState=payType+","+price+","+purchaseNum
                    // This purchase path uses payPurchase, whose success opens SuccessfulPaymentActivity
                    // instead of SuccessfulReceivablesActivity.
                    persenter.payPurchase(params.toString())
                }else{
                    var toast= Toast.makeText(this@ReceivablesActivity, "请选择付款方式！", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        }
        // Expects "orderNum,price" and needs at least two fields. For example, "A1,80" shows "80元"
        // and submits orderNum A1 with price 80.
        if (order!=null){
            var  data=order.split(",")
            val TotalPrice = find<TextView>(R.id.TotalPrice)
            TotalPrice.text = data[1]+"元"
            var price = data[1]
            var orderNum = data[0]
            var payType:String =""
            var token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token","")

            find<Button>(R.id.weixin).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = true
                find<Button>(R.id.xianjin).isActivated = false
                find<Button>(R.id.alipay).isActivated = false
                find<Button>(R.id.bank).isActivated = false
                find<Button>(R.id.qiankuan).isActivated = false
                payType = "微信"
            }
            find<Button>(R.id.xianjin).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = false
                find<Button>(R.id.xianjin).isActivated = true
                find<Button>(R.id.alipay).isActivated = false
                find<Button>(R.id.bank).isActivated = false
                find<Button>(R.id.qiankuan).isActivated = false
                payType = "现金"
            }
            find<Button>(R.id.alipay).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = false
                find<Button>(R.id.xianjin).isActivated = false
                find<Button>(R.id.alipay).isActivated = true
                find<Button>(R.id.bank).isActivated = false
                find<Button>(R.id.qiankuan).isActivated = false
                payType = "支付宝"
            }
            find<Button>(R.id.bank).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = false
                find<Button>(R.id.xianjin).isActivated = false
                find<Button>(R.id.alipay).isActivated = false
                find<Button>(R.id.bank).isActivated = true
                find<Button>(R.id.qiankuan).isActivated = false
                payType = "银行卡"
            }
            find<Button>(R.id.qiankuan).setOnClickListener {
                find<Button>(R.id.weixin).isActivated = false
                find<Button>(R.id.xianjin).isActivated = false
                find<Button>(R.id.alipay).isActivated = false
                find<Button>(R.id.bank).isActivated = false
                find<Button>(R.id.qiankuan).isActivated = true
                payType = "欠款"
            }
            // Same request as the serialized-Order path, except that price is the raw string from
            // the extra rather than a negated number.
            find<Button>(R.id.submit).setOnClickListener {
                if (payType != ""){
                    var params = JSONObject()
                    params.put("realTotalPrice", price)
                    params.put("payType", payType)
                    params.put("orderNum", orderNum)
                    params.put("token", token)
                    msgPayState=payType+","+price+","+orderNum
                    persenter.pay(params.toString())
                }else{
                    var toast= Toast.makeText(this@ReceivablesActivity, "请选择付款方式！", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        }
    }
    /**
     * Shared by all three paths and overwritten on every submit, so a success callback forwards
     * the most recent attempt.
     */
    private var msgPayState:String=""

    /**
     * A null message shows nothing. In either case the activity stays open with the selection
     * kept, so the user can submit again.
     */
    override fun payFailed(msg: String?) {
        if (msg!=null){
            var toast= Toast.makeText(this@ReceivablesActivity, msg, Toast.LENGTH_SHORT)
            toast.show()
        }

    }

    /**
     * Opens the receivables success screen with the joined pay summary, then closes this screen so
     * back does not return to it.
     */
    override fun paySuccess() {
        startActivity<SuccessfulReceivablesActivity>("msg" to msgPayState)
        finish()
    }

    /**
     * Failure of the purchase request. It behaves like payFailed and keeps the screen open for
     * another try.
     */
    override fun payPurchaseFailed(msg: String?) {
        if (msg!=null){
            var toast= Toast.makeText(this@ReceivablesActivity, msg, Toast.LENGTH_SHORT)
            toast.show()
        }

    }

    /**
     * The purchase counterpart of paySuccess. It forwards the same msgPayState format, with
     * purchaseNum as the last field.
     */
    override fun payPurchaseSuccess() {
        startActivity<SuccessfulPaymentActivity>("msg" to msgPayState)
        finish()
    }

    /**
     * Writes an empty token synchronously with commit, so the blank value is stored before
     * LoginActivity opens and this screen closes.
     */
    override fun tokenpass() {
        sharedPreferences.edit().putString("token", "").commit()
        startActivity<LoginActivity>()
        finish()

    }

}
