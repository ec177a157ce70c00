/*
 * Lets the user create a storage record or edit an existing one, sends it to the server, and
 * leaves the screen once the server accepts it. initData checks whether the launching Intent
 * carries a serialized Stoarge under the key "Stoarge". If it does, the fields are prefilled and
 * the button posts to the update URL; if not, the button posts to the insert URL. Both paths
 * require a non-empty name and manager, wrap the record and the saved token in one JSON body, and
 * post it off the main thread through HttpUtils. The reply comes back to the UI thread: state 1
 * closes the screen, any other state shows the server's message, and state 0 also signs the user
 * out.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.Toolbar
import android.view.View
import com.quavatro.goldassistant.App
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.extentions.INSERTSTOARGEURL
import com.quavatro.goldassistant.extentions.UPDATESTOARGEURL
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.model.Stoarge
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import com.quavatro.goldassistant.util.ToolBarManager
import kotlinx.android.synthetic.main.activity_new_warehouse.*
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread
import org.json.JSONObject
import java.io.IOException

class NewWarehouseActivity : BaseActivity(),ToolBarManager {

    override fun getLayoutResId(): Int = R.layout.activity_new_warehouse

    /**
     * Lazy, so findViewById runs only on first access, after the layout is in place;
     * ToolBarManager requires this property.
     */
    override val toolbar: Toolbar by lazy {
        findViewById(R.id.toolbar) as Toolbar
    }
    private val sharedPreferences by lazy {
        applicationContext.getSharedPreferences("token",Context.MODE_PRIVATE)
    }

    /**
     * Wires the whole screen: the toolbar, the form mode, the submit listener and the navigation
     * button. initListener stays empty.
     */
    override fun initData() {
        initNewWarehouseToolbar()
        // One instance is shared by every tap of the button, and each tap overwrites its fields,
        // so a repeated tap sends the current text.
        val stoarge=Stoarge()
        // Read once when the screen opens and "" if nothing is stored; every request from this
        // screen carries this value.
        val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
        // The presence of this extra is the only thing that picks edit mode over create mode.
        if(intent.getSerializableExtra("Stoarge") !=null) {
            val oldStoarge=intent.getSerializableExtra("Stoarge") as Stoarge
            toolbar.setTitle("修改仓库")
            wareghouseName.setText(oldStoarge.stoargeName.toString())
            headMan.setText(oldStoarge.manager.toString())
            WraRemark.setText(oldStoarge.remark.toString())
            newWarehouse.setOnClickListener(object :View.OnClickListener{
                override fun onClick(p0: View?) {
                    val name=wareghouseName.text.toString()
                    val headman=headMan.text.toString()
                    val remark=WraRemark.text.toString()
                    // The two checks are independent, so both empty fields show their errors
                    // together and nothing is sent. Remark may be left empty.
                    if(name.length==0)
                        wareghouseName.error="仓库名不能为空"
                    if(headman.length==0)
                        headMan.error="负责人不能为空"
                    if(name.length>0&&headman.length>0) {
                        // Copying the old id is what identifies the record to update; the create
                        // path never sets it.
                        stoarge.id=oldStoarge.id
                        stoarge.stoargeName=name
                        stoarge.manager=headman
                        stoarge.remark=remark
                        // The body has the shape {"token": ..., "stoarge": ...}, built from the
                        // token read at screen start and the serialized record.
                        val json = JSONObject()
                        json.put("token", token)
                        json.put("stoarge", JSONUtils.getBeanToJson(stoarge))
                        // doAsync keeps the post off the main thread; the uiThread blocks below
                        // hop back to it for toasts and navigation.
                        doAsync {
                            HttpUtils.postAsyncHttp(UPDATESTOARGEURL,
                                    json.toString(),
                                    object : MCallback() {
                                        // Network or IO failure: a toast appears only when the
                                        // exception has a message; otherwise the failure is
                                        // silent.
                                        override fun onFailure(call: Call?, e: IOException?) {
                                            super.onFailure(call, e)
                                            uiThread {
                                                val s=e?.message
                                                if(s!=null)
                                                    toast(s)
                                            }
                                        }
                                        override fun onResponse(call: Call?, response: Response?) {
                                            super.onResponse(call, response)
                                            // The body can be read as a string only once; if the
                                            // response or body is null, s is null and goes to the
                                            // parser as is.
                                            val s = response?.body()?.string()
                                            val jsonResult = JSONUtils.getJsonToBean(
                                                    s,
                                                    JsonResult::class.java
                                            )
                                            // State 1 means the save succeeded, and going back
                                            // returns to the screen that opened this one.
                                            if (jsonResult.state == 1) {
                                                uiThread {
                                                    onBackPressed()
                                                }
                                            } else {
                                                // Runs for every state except 1, so state 0 first
                                                // shows the message and then takes the sign-out
                                                // branch below.
                                                uiThread {
                                                    toast(jsonResult.message)
                                                }
                                            }
                                            // State 0: clear the stored token and go back to login
                                            if (jsonResult.state == 0) {
                                                uiThread {
                                                    // commit writes synchronously, so the blank token is
                                                    // stored before LoginActivity starts.
                                                    sharedPreferences.edit().putString("token", "").commit()
                                                    // Drops the app-wide cache so no data from the old
                                                    // session survives the sign-out.
                                                    App.instance.cache.clear()
                                                    val intent = Intent(this@NewWarehouseActivity, LoginActivity::class.java)
                                                    // CLEAR_TASK together with NEW_TASK empties the back
                                                    // stack, so Back from the login screen cannot return
                                                    // here.
                                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                    startActivity(intent)
                                                    finish()
                                                }
                                            }
                                        }
                                    }
                            )
                        }
                    }
                }
            })
        }
        else {
            // Create mode: the fields start empty, and the listener below matches the edit one
            // except that it targets the insert URL and leaves the id unset.
            toolbar.setTitle("新增仓库")
            newWarehouse.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    val name = wareghouseName.text.toString()
                    val headman = headMan.text.toString()
                    val remark = WraRemark.text.toString()

                    if (name.length == 0)
                        wareghouseName.error = "仓库名不能为空"
                    if (headman.length == 0)
                        headMan.error = "负责人不能为空"
                    if (name.length > 0 && headman.length > 0) {
                        stoarge.stoargeName = name
                        stoarge.manager = headman
                        stoarge.remark = remark
                        val json = JSONObject()
                        json.put("token", token)
                        json.put("stoarge", JSONUtils.getBeanToJson(stoarge))
                        doAsync {
                            // Same body shape and reply handling as the update path, with state 1
                            // closing the screen and state 0 signing out.
                            HttpUtils.postAsyncHttp(INSERTSTOARGEURL,
                                    json.toString(),
                                    object : MCallback() {
                                        override fun onFailure(call: Call?, e: IOException?) {
                                            super.onFailure(call, e)
                                            uiThread {
                                                val s=e?.message
                                                if(s!=null)
                                                    toast(s)
                                            }
                                        }
                                        override fun onResponse(call: Call?, response: Response?) {
                                            super.onResponse(call, response)
                                            val s = response?.body()?.string()
                                            val jsonResult = JSONUtils.getJsonToBean(
                                                    s,
                                                    JsonResult::class.java
                                            )
                                            if (jsonResult.state == 1) {
                                                uiThread {
                                                    onBackPressed()
                                                }
                                            } else {
                                                uiThread {
                                                    toast(jsonResult.message)
                                                }
                                            }
                                            // State 0: clear the stored token and go back to login
                                            if (jsonResult.state == 0) {
                                                uiThread {
                                                    sharedPreferences.edit().putString("token", "").commit()
                                                    App.instance.cache.clear()
                                                    val intent = Intent(this@NewWarehouseActivity, LoginActivity::class.java)
                                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                    startActivity(intent)
                                                    finish()
                                                }
                                            }
                                        }
                                    }
                            )
                        }
                    }
                }
            })
        }
        // The toolbar's navigation icon behaves like the system Back button.
        toolbar.setNavigationOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                onBackPressed()
            }
        })
    }

    /**
     * Left empty on purpose, since all listeners are attached in initData.
     */
    override fun initListener() {

    }
}
