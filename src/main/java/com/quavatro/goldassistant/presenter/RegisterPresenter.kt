/*
 * Checks a registration form and, if it passes, sends it to the server and reports the result to
 * the view. toRegister validates enterprise name, phone number, user name and password in that
 * order, and industry and verification code are not checked. Valid input is copied into a
 * registerBean, turned into JSON and posted to REGISTERURL inside doAsync. The state in the
 * reply's JsonResult decides which view callback runs through uiThread.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.RegisterContract
import com.quavatro.goldassistant.extentions.REGISTERURL
import com.quavatro.goldassistant.extentions.isValidEnterpriseName
import com.quavatro.goldassistant.extentions.isValidPassWorld
import com.quavatro.goldassistant.extentions.isValidPhoneNum
import com.quavatro.goldassistant.extentions.isValidUserName
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.registerBean
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class RegisterPresenter(val view: RegisterContract.View) : RegisterContract.RegisterPresenter {
    override fun toRegister(enterpriseName: String, industry: String, userName: String, phoneNum: String, verificationCode: String, passWord: String) {
        // Only the first failing check is reported, so an invalid enterprise name hides any phone,
        // user name or password error until it is corrected.
        if (!isValidEnterpriseName(enterpriseName)) {
            view.enterpriseNameError()
        } else if (!isValidPhoneNum(phoneNum)) {
            view.phoneNumberError()
        } else if (!isValidUserName(userName)) {
            view.onUserNameError()
        } else if (!isValidPassWorld(passWord)) {
            view.onPassWordError()
        } else {
            val register = registerBean()
            register.enterpriseName = enterpriseName
            register.industry = industry
            register.userName = userName
            register.phoneNum = phoneNum
            register.verificationCode = verificationCode
            register.passWord = passWord
            val mRegistJson = JSONUtils.getBeanToJson(register)
            //开始发起请求
            view.onStartRegister()
            doAsync {
                HttpUtils.postAsyncHttp(REGISTERURL, mRegistJson, object : MCallback() {
                    override fun onFailure(call: Call?, e: IOException?) {
                        super.onFailure(call, e)
                        uiThread {
                            // On a network failure the view gets this fixed message, not the
                            // exception's text.
                            view.onRegisterFiled("请检查网络链接")
                        }
                    }

                    override fun onResponse(call: Call?, response: Response?) {
                        super.onResponse(call, response)
                        val responseText = response?.body()?.string()
                        // If the reply cannot be mapped to a JsonResult, item is null, none of the
                        // branches below match, and the view gets no callback.
                        val item: JsonResult? = JSONUtils.getJsonToBean(responseText, JsonResult::class.java)
                        // State 1 is the only success code. The checks are separate ifs, but state
                        // holds one value, so at most one of them fires.
                        if (item != null && item.state == 1) {
                            uiThread {
                                view.onRegisterSuccess()
                            }
                        }
                        // States 0, 9, 10, 29, 5 and 200 all pass the server's message to
                        // onRegisterFiled. A reply with any other state, such as 3, reaches the
                        // view with no callback.
                        if (item != null && item.state == 0) {
                            uiThread {
                                view.onRegisterFiled(item.message)
                            }
                        }
                        if (item != null && item.state == 9) {
                            uiThread {
                                view.onRegisterFiled(item.message)
                            }
                        }
                        if (item != null && item.state == 10) {
                            uiThread {
                                view.onRegisterFiled(item.message)
                            }
                        }
                        if (item != null && item.state == 29) {
                            uiThread {
                                view.onRegisterFiled(item.message)
                            }
                        }
                        if (item != null && item.state == 5) {
                            uiThread {
                                view.onRegisterFiled(item.message)
                            }
                        }
                        if (item != null && item.state == 200) {
                            uiThread {
                                view.onRegisterFiled(item.message)
                            }
                        }
                    }
                })
            }
        }
    }
}
