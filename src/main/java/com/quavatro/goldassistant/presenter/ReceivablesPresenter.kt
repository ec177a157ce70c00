/*
 * Sends two kinds of payment confirmation to the server and reports each outcome back to a
 * ReceivablesContact.View. Each method starts work with doAsync, posts the caller's parameter
 * string through HttpUtils.postAsyncHttp, and parses the reply body into a JsonResult. The reply's
 * state code then picks which view method runs, always through ThreadUtil.runOnMainThread, because
 * the callback runs off the main thread. The only state kept is the view given to the constructor.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.ReceivablesContact
import com.quavatro.goldassistant.extentions.CONFIRMPAYURL
import com.quavatro.goldassistant.extentions.CONFIRMRECEIVABLEURL
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import java.io.IOException

class ReceivablesPresenter(val view: ReceivablesContact.View) : ReceivablesContact.Presenter {

    /**
     * The caller's par is posted unchanged as the request body to CONFIRMRECEIVABLEURL.
     */
    override fun pay(par: String) {
        doAsync {
            HttpUtils.postAsyncHttp(CONFIRMRECEIVABLEURL, par, object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val result = response?.body()?.string()
                    val bean = JSONUtils.getJsonToBean(result, JsonResult::class.java)
                    // These are separate ifs, but a single state value can match only one, so at
                    // most one view call happens. A state outside 1, 0, 200 and 24, such as 5,
                    // reaches no view method, and the screen never hears back.
                    if (bean.state == 1) {
                        ThreadUtil.runOnMainThread { view.paySuccess() }
                    }
                    if (bean.state == 0) {
                        // State 0 goes to tokenpass instead of a failure callback, so that screen
                        // handles it apart from ordinary failures.
                        ThreadUtil.runOnMainThread { view.tokenpass() }
                    }
                    if (bean.state == 200) {
                        ThreadUtil.runOnMainThread { view.payFailed(bean.message) }
                    }
                    // State 24 is treated exactly like 200: the server's message is shown as a
                    // failure.
                    if (bean.state == 24) {
                        ThreadUtil.runOnMainThread { view.payFailed(bean.message) }
                    }
                }

                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    // e may be null, so the text handed to payFailed can be null as well.
                    ThreadUtil.runOnMainThread { view.payFailed(e?.message) }
                }
            })
        }
    }

    /**
     * Follows the same flow as pay, but posts to CONFIRMPAYURL and reports through the purchase
     * callbacks. State 0 still goes to the shared tokenpass.
     */
    override fun payPurchase(par: String) {
        doAsync {
            HttpUtils.postAsyncHttp(CONFIRMPAYURL, par, object : MCallback() {
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val result = response?.body()?.string()
                    val bean = JSONUtils.getJsonToBean(result, JsonResult::class.java)
                    if (bean.state == 1) {
                        ThreadUtil.runOnMainThread { view.payPurchaseSuccess() }
                    }
                    if (bean.state == 0) {
                        ThreadUtil.runOnMainThread { view.tokenpass() }
                    }
                    if (bean.state == 200) {
                        ThreadUtil.runOnMainThread { view.payPurchaseFailed(bean.message) }
                    }
                    if (bean.state == 24) {
                        ThreadUtil.runOnMainThread { view.payPurchaseFailed(bean.message) }
                    }
                }

                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    // As in pay, a null exception sends a null message.
                    ThreadUtil.runOnMainThread { view.payPurchaseFailed(e?.message) }
                }
            })
        }
    }
}
