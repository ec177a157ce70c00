/*
 * Checks a new-user form, then sends the user to the server and reports the result to a view. The
 * nested checks run in a fixed order: name, password, repeated password, whether the two passwords
 * match, then phone number. The first check that fails calls its own view error method, and
 * nothing after it runs. Only when all checks pass is a User built, turned into JSON under "user"
 * with the "token", and posted from a background task. The reply's state field decides which view
 * callback runs on the UI thread.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.NewUserContract
import com.quavatro.goldassistant.extentions.INSTERCLERKURL
import com.quavatro.goldassistant.extentions.isValidPassWorld
import com.quavatro.goldassistant.extentions.isValidPhoneNum
import com.quavatro.goldassistant.extentions.isValidUserName
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.User
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.IOException

/**
 * Holds only the view it reports to and keeps no state between calls, so each newUser call stands
 * alone.
 */
class NewUserPresenter(val view: NewUserContract.View) : NewUserContract.Presenter {
    override fun newUser(
        userName: String,
        password: String,
        passwordAgain: String,
        permission: String,
        phoneNumber: String,
        token: String
    ) {
        // Because the checks are nested, a later check runs only if the earlier ones passed. For
        // example, a bad name together with a bad phone number produces only userError.
        if (isValidUserName(userName)) {
            if (isValidPassWorld(password)) {
                if (isValidPassWorld(passwordAgain)) {
                    // The two passwords are compared only after both pass the format check, so a
                    // mismatch is reported only for well-formed passwords.
                    if (password == passwordAgain) {
                        if (isValidPhoneNum(phoneNumber)) {
                            val user = User()
                            user.userName = userName
                            user.passWord = password
                            user.type = permission
                            user.phoneNumber = phoneNumber;
                            // The serialized user is stored as the "user" value, next to "token",
                            // in the request body sent below.
                            val userJson = JSONUtils.getBeanToJson(user)
                            val json = JSONObject();
                            json.put("user", userJson)
                            json.put("token", token)
                            System.out.println(1231231);
                            // The post is started inside doAsync, so the UI thread is not blocked.
                            // Each view callback below is wrapped in uiThread so that it runs back
                            // on the main thread.
                            doAsync {
                                HttpUtils.postAsyncHttp(
                                    INSTERCLERKURL,
                                    json.toString(),
                                    object : MCallback() {
                                        override fun onResponse(call: Call?, response: Response?) {
                                            super.onResponse(call, response)
                                            // If response or its body is null, ret is null when it
                                            // is parsed.
                                            val ret = response?.body()?.string();
                                            val result = JSONUtils.getJsonToBean(
                                                ret,
                                                JsonResult::class.java
                                            );
                                            // State 1 means success. The checks are separate ifs,
                                            // but at most one can match a given state. A state not
                                            // tested here, such as 3, calls no view method at all.
                                            if (result.state == 1) {
                                                System.out.println(12333)
                                                uiThread {
                                                    view.newUserSuccess();
                                                }
                                            }
                                            // State 0 goes to tokenPass instead of the failure
                                            // path, so the view can handle the token case on its
                                            // own.
                                            if (result.state == 0) {
                                                uiThread {
                                                    view.tokenPass();
                                                }
                                            }
                                            // States 5, 10, 9 and 200 are handled the same way:
                                            // each passes the server's message to newUserFailed.
                                            if (result.state == 5) {
                                                uiThread {
                                                    view.newUserFailed(result.message);
                                                }
                                            }
                                            if (result.state == 10) {
                                                uiThread {
                                                    view.newUserFailed(result.message);
                                                }
                                            }
                                            if (result.state == 9) {
                                                uiThread {
                                                    view.newUserFailed(result.message);
                                                }
                                            }
                                            if (result.state == 200) {
                                                uiThread {
                                                    view.newUserFailed(result.message);
                                                }
                                            }

                                        }

                                        // A transport failure also ends in newUserFailed. The
                                        // exception message may be null.
                                        override fun onFailure(call: Call?, e: IOException?) {
                                            super.onFailure(call, e)
                                            uiThread {
                                                view.newUserFailed(e?.message)
                                            }
                                        }
                                    })
                            }

                        } else {
                            view.phoneNumError()
                        }
                    } else {
                        // A mismatch between the passwords reports the same error as an invalid
                        // repeated password.
                        view.passwordAgainError()
                    }
                } else {
                    view.passwordAgainError()
                }
            } else {
                view.passwordError()
            }
        } else {
            view.userError()
        }
    }
}
