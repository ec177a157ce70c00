/*
 * Builds a Customer from form values and wraps its JSON with the session token. After checking the
 * name and phone, it posts the body to INSTERCUSTOMERURL. Validation errors go straight to the
 * view. Network results come back through an MCallback and are always posted to the view on the
 * main thread, with the server's state code choosing which view method runs.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.AddCustomerContract
import com.quavatro.goldassistant.extentions.INSTERCUSTOMERURL
import com.quavatro.goldassistant.extentions.isValidPhoneNum
import com.quavatro.goldassistant.model.Customer
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.json.JSONObject

class AddCustomerPresenter(val view:AddCustomerContract.View):AddCustomerContract.Presenter {



    override fun saveCustomer(token: String, name: String?, phone: String, sex: String, birthday: String, cardId: String, remarks: String, type:Int) {

        val customer=Customer()
        customer.customerName = name
        customer.phoneNum = phone
        customer.sex = sex
        customer.birDay=birthday
        customer.idCard=cardId
        customer.remarks=remarks
        customer.type=type

        val customerJson=JSONUtils.getBeanToJson(customer)

        // The value from JSONUtils.getBeanToJson sits under "customer" next to "token". The body
        // is built before validation, so it exists even when a check fails.
        val jsonObject=JSONObject()
        jsonObject.put("customer",customerJson)
        jsonObject.put("token",token)
        val str=jsonObject.toString()
        // The name is checked first, so a null or empty name calls nameError and the phone is
        // never checked.
        if (!name.isNullOrEmpty()){
            if (isValidPhoneNum(phone)){
                doAsync {
                    HttpUtils.postAsyncHttp(INSTERCUSTOMERURL,str,object :MCallback(){
                        // This callback runs off the main thread, so every view call here goes
                        // through ThreadUtil.
                        override fun onResponse(call: Call?, response: Response?) {
                            super.onResponse(call, response)
                            val responseData=response?.body()?.string()
                            val jsonResult=JSONUtils.getJsonToBean(responseData, JsonResult::class.java)
                            // Only these states reach the view. For example, state 1 calls
                            // addSuccess, 0 calls tokenPass, and 12, 200 and 23 pass the server
                            // message to addFailed. Any other state shows nothing.
                            if (jsonResult.state==1){
                                ThreadUtil.runOnMainThread(Runnable { view.addSuccess("添加成功") })
                            }
                            if (jsonResult.state==0){
                                ThreadUtil.runOnMainThread(Runnable { view.tokenPass() })
                            }
                            if (jsonResult.state==12){
                                ThreadUtil.runOnMainThread(Runnable { view.addFailed(jsonResult.message) })
                            }
                            if (jsonResult.state==200){
                                ThreadUtil.runOnMainThread(Runnable { view.addFailed(jsonResult.message) })
                            }
                            if (jsonResult.state==23){
                                ThreadUtil.runOnMainThread(Runnable { view.addFailed(jsonResult.message) })
                            }
                        }

                        override fun onFailure(call: Call?, e: IOException?) {
                            super.onFailure(call, e)
                            ThreadUtil.runOnMainThread(Runnable { view.addFailed(e?.message) })
                        }
                    })

                }
            }else{
                // Validation errors are reported on the caller's thread without any network call.
                view.phoneError()
            }
        }else{
            view.nameError()
        }


    }
}
