/*
 * Loads the user list for a token. getUser posts a JSON body holding only the token to
 * CLERKMANAGEURL from a doAsync block and parses the reply as a JsonResult. It turns the reply's
 * data into a list of User, and the state decides which view callback runs through uiThread.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.UserManagementContract
import com.quavatro.goldassistant.extentions.CLERKMANAGEURL
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.User
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import java.io.IOException
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.json.JSONObject

class UserManagementPresenter(val view: UserManagementContract.View) : UserManagementContract.Presenter {
    override fun getUser(token:String) {

        doAsync {
            var objs = JSONObject()
            // The body has one field, so token abc is sent as {"token":"abc"}.
            objs.put("token", token)
        HttpUtils.postAsyncHttp(CLERKMANAGEURL,  objs.toString(), object : MCallback() {
            override fun onResponse(call: Call?, response: Response?) {
                super.onResponse(call, response)
                val responseText = response?.body()?.string()
                val result: JsonResult = JSONUtils.getJsonToBean(responseText, JsonResult::class.java)
                // The list is built from result.data before the state is checked, so this also
                // runs for failure replies. A null data passes null to getJsonToList.
                val mUsers = JSONUtils.getJsonToList(result.data?.toString(), User::class.java)
                if (result != null && result.state == 1) {
                    uiThread {
                        view.loadSuccess(mUsers)
                    }
                }
                // State 1 loads the list, 0 goes to tokenPass, and 11 and 200 pass the server
                // message to loadFailed. Any other state calls nothing.
                if (result != null && result.state == 0) {

                    uiThread {
                        view.tokenPass()
                    }
                }  else if (result != null && result.state == 11) {
                    uiThread {
                        view.loadFailed(result.message)
                    }
                }
                if (result != null && result.state == 200) {
                    uiThread {
                        view.loadFailed(result.message)
                    }
                }
                }

            override fun onFailure(call: Call?, e: IOException?) {
                super.onFailure(call, e)
                uiThread {
                    // A network failure shows the exception's own message, which may be null.
                    view.loadFailed(e?.message)
                }
            }
        }
        )
    }
}}
