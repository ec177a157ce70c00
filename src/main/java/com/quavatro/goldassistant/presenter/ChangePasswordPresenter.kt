/*
 * Checks a password change request locally, then posts the old password, new password and token as
 * JSON to CHANGEPASSWORDURL from a doAsync block. The response is reported to the view through
 * ThreadUtil.runOnMainThread. The checks run in a fixed order: old password, new password, then
 * the confirmation match. The first one that fails calls its matching view error method, and no
 * request is sent. The parsed JsonResult state chooses between changeSuccess and changeFailed.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.ChangePasswordContract
import com.quavatro.goldassistant.extentions.CHANGEPASSWORDURL
import com.quavatro.goldassistant.extentions.isValidPassWorld
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.json.JSONObject
import java.io.IOException

class ChangePasswordPresenter(val view: ChangePasswordContract.View) : ChangePasswordContract.Presenter {
    override fun changePassword(oldPassword: String, password: String, passwordAgain: String, token: String) {
        // These checks run on the calling thread, so the error callbacks on the view are called
        // directly and not posted.
        if (isValidPassWorld(oldPassword)) {
            if (isValidPassWorld(password)) {
                // This is exact string equality, so "abc123" against "abc1234" calls
                // passwordAgainError even though both pass isValidPassWorld.
                if (password == passwordAgain) {
                    val json = JSONObject()
                    json.put("oldPassword", oldPassword)
                    json.put("password", password)
                    json.put("token", token)
                    doAsync {
                        HttpUtils.postAsyncHttp(CHANGEPASSWORDURL,json.toString(),object :MCallback(){
                            override fun onResponse(call: Call?, response: Response?) {
                                super.onResponse(call, response)
                                // The body is read once here. A null response or body gives null
                                // responseData, which is still handed to the parser.
                                val responseData = response?.body()?.string()
                                val jsonResult = JSONUtils.getJsonToBean<JsonResult>(responseData,JsonResult::class.java)
                                // State 1 is the only success case. States 0, 200, 7 and 4 each
                                // show the server message through changeFailed, and any other
                                // state triggers no view callback at all.
                                if(jsonResult.state==1){
                                    ThreadUtil.runOnMainThread(Runnable {
                                        view.changeSuccess()
                                    })
                                }
                                if (jsonResult.state==0){
                                    ThreadUtil.runOnMainThread(Runnable {
                                        view.changeFailed(jsonResult.message.toString())
                                    })
                                }
                                if(jsonResult.state==200){
                                    ThreadUtil.runOnMainThread(Runnable {
                                        view.changeFailed(jsonResult.message.toString())
                                    })
                                }
                                if(jsonResult.state==7){
                                    ThreadUtil.runOnMainThread(Runnable {
                                        view.changeFailed(jsonResult.message.toString())
                                    })
                                }
                                if(jsonResult.state==4){
                                    ThreadUtil.runOnMainThread(Runnable {
                                        view.changeFailed(jsonResult.message.toString())
                                    })
                                }
                            }

                            override fun onFailure(call: Call?, e: IOException?) {
                                super.onFailure(call, e)
                                ThreadUtil.runOnMainThread(Runnable {
                                    // The message passed on is the exception's message, which may
                                    // be null, so changeFailed must accept a null string.
                                    view.changeFailed(e?.message)
                                })
                            }
                        })
                    }
                } else {
                    view.passwordAgainError()
                }
            } else {
                view.passwordError()
            }
        } else {
            view.oldPasswordError()
        }
    }

}
