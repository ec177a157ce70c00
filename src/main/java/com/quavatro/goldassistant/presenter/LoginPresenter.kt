/*
 * Validates a user name and password, posts them as JSON to LOGINURL and reports the result to the
 * LoginContract.View. The user name is checked before the password, and the first failed check
 * calls onUserNameError or onPassWordError without sending any request. Once both pass, the
 * request runs inside doAsync, and the callback maps the reply's state field to a view method,
 * with every view call from the callback wrapped in uiThread.
 */
package com.quavatro.goldassistant.presenter

import android.util.Log
import com.quavatro.goldassistant.contract.LoginContract
import com.quavatro.goldassistant.extentions.LOGINURL
import com.quavatro.goldassistant.extentions.isValidPassWorld
import com.quavatro.goldassistant.extentions.isValidUserName
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.IOException

class LoginPresenter(val view: LoginContract.View) : LoginContract.LoginPresenter {


    override fun login(userName: String, password: String) {
        if (isValidUserName(userName)) {
            if (isValidPassWorld(password)) {
                // The keys userName and passWord are the field names put into the request body.
                val json = JSONObject()
                json.put("userName", userName)
                json.put("passWord", password)

                // This runs on the caller's thread before the background work starts, so the view
                // is told a login began before any callback can fire.
                view.onStartLogin()
                doAsync {
                    HttpUtils.postAsyncHttp(
                        LOGINURL,
                        json.toString(),
                        object : MCallback() {
                            // A transport failure shows a fixed network message, not a message
                            // from the server.
                            override fun onFailure(call: Call?, e: IOException?) {
                                uiThread {
                                    view.onLoggedInFile("请检查网络链接")
                                }

                            }

                            override fun onResponse(call: Call?, response: Response?) {
                                super.onResponse(call, response)
                                val jsonResult = JSONUtils.getJsonToBean(
                                    response?.body()?.string(),
                                    JsonResult::class.java
                                )
                                Log.e("TAG", jsonResult.toString())
                                // token defaults to an empty string, so savetoken gets a non-null
                                // value even when the reply has no token.
                                var token = ""
                                if (jsonResult.token != null) {
                                    token = jsonResult.token
                                }
                                // States 1 and 30 are the only ones that save the token. They
                                // differ only in calling onLoggedInSuccess or onLoggedInSuccess1,
                                // and both call the success method before savetoken.
                                if (jsonResult.state == 1) {
                                    uiThread {
                                        view.onLoggedInSuccess()
                                        view.savetoken(token)
                                    }

                                } else if (jsonResult.state == 30) {
                                    uiThread {
                                        view.onLoggedInSuccess1()
                                        view.savetoken(token)
                                    }

                                } else if (jsonResult.state == 8) {
                                    // States 8, 0 and 6 show the server's own message. Any other
                                    // state, for example 5, falls through to the fixed network
                                    // message in the last branch.
                                    uiThread {
                                        view.onLoggedInFile(jsonResult.message)
                                    }

                                } else if (jsonResult.state == 0) {
                                    uiThread {
                                        view.onLoggedInFile(jsonResult.message)
                                    }

                                } else if (jsonResult.state == 6) {
                                    uiThread {
                                        view.onLoggedInFile(jsonResult.message)
                                    }

                                } else {
                                    uiThread {
                                        view.onLoggedInFile("请检查网络！")
                                    }
                                }
                            }
                        })
                }
            } else {
                view.onPassWordError()
            }
        } else {
            view.onUserNameError()
        }
    }


}
