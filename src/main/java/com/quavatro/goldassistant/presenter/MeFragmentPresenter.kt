/*
 * Posts the given token as JSON to the personal-info endpoint from a background task and reports
 * the result to the view on the UI thread. The response's state field picks `loadSuccess` with a
 * parsed `User`, `tokenPass`, or `loadFailed` with the server message. A network failure also ends
 * in `loadFailed`.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.contract.MeFragmentContract
import com.quavatro.goldassistant.extentions.PERSONALINFOURL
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

class MeFragmentPresenter(val view:MeFragmentContract.View) :MeFragmentContract.Presenter{
    override fun getUserInfo(token: String) {
        val json = JSONObject()
        json.put("token",token)
        doAsync {
            HttpUtils.postAsyncHttp(PERSONALINFOURL,json.toString(),object :MCallback(){
                override fun onResponse(call: Call?, response: Response?) {
                    super.onResponse(call, response)
                    val str = response?.body()?.string()
                    val result = JSONUtils.getJsonToBean(str,JsonResult::class.java)
                    if(result.state==1){//获取成功，回调成功
                        // The `data` payload is turned back into a string and parsed a second
                        // time, this time as `User`.
                        val user = JSONUtils.getJsonToBean(result.data.toString(),User::class.java)
                        uiThread {
                            view.loadSuccess(user)
                        }
                    }
                    if(result.state==0){//登录失败，过期的token等
                        uiThread {
                            view.tokenPass()
                        }
                    }
                    // The checks are separate ifs, so a state other than 1, 0 or 200 gives the
                    // view no callback at all.
                    if(result.state==200){//加载失败，显示错误信息
                        uiThread {
                            view.loadFailed(result.message)
                        }
                    }
                }

                override fun onFailure(call: Call?, e: IOException?) {
                    super.onFailure(call, e)
                    // `uiThread` comes from the enclosing `doAsync` context, so the view is
                    // updated on the main thread even though this callback is not.
                    uiThread {
                        view.loadFailed(e?.message)
                    }
                }
            })
        }
    }

}
