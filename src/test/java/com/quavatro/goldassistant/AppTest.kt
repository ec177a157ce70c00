package com.quavatro.goldassistant

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import com.quavatro.goldassistant.util.HttpUtils
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import storehouse.StorehouseServer

/**
 * Runs the app in Robolectric against the server stand-in, started afresh for each test.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var server: StorehouseServer
    val app: App get() = RuntimeEnvironment.getApplication() as App

    @Before
    fun startServer() {
        server = StorehouseServer()
        server.start()
        HttpUtils.host = server.baseUrl()
    }

    @After
    fun stopServer() = server.stop()

    /** Lets background and OkHttp threads work, running what they post to the main thread, until [done]. */
    fun waitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        shadowOf(Looper.getMainLooper()).idle()
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The next activity the app starts. */
    fun nextStarted(): Intent {
        var intent: Intent? = null
        waitUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        return intent!!
    }

    fun <T : Activity> launch(cls: Class<T>, intent: Intent = Intent(app, cls)): T =
        Robolectric.buildActivity(cls, intent.setClass(app, cls)).setup().get()

    /** Calls the server directly, to set up or check what a test needs. */
    fun call(name: String, json: JSONObject): JSONObject {
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        val request = Request.Builder().url(server.baseUrl() + "/storehouse/$name.do").post(body).build()
        return JSONObject(OkHttpClient().newCall(request).execute().body()!!.string())
    }

    /** Registers a shop and signs its owner in, as the login screen leaves it. */
    fun signIn(user: String = "owner"): String {
        call("register", JSONObject().put("enterpriseName", "shop$user").put("industry", "五金").put("userName", user)
                .put("phoneNum", "13800000001").put("passWord", "abc123"))
        val token = call("toLogin", JSONObject().put("userName", user).put("passWord", "abc123")).getString("token")
        app.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", token).commit()
        return token
    }
}
