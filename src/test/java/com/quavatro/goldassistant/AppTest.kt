package com.quavatro.goldassistant

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.acker.simplezxing.activity.CaptureActivity
import com.luck.picture.lib.PictureSelectorActivity
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.quavatro.goldassistant.db.MyDatabaseOpenHelper
import com.quavatro.goldassistant.ui.activity.AddGoodsActivity
import com.quavatro.goldassistant.util.HttpUtils
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.jetbrains.anko.db.delete
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import storehouse.StorehouseServer
import java.io.File
import java.util.Base64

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
        // The cart's database outlives a test's application: each test starts with an empty cart.
        MyDatabaseOpenHelper.getInstance(app).use { delete("Goods") }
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

    /** Runs the main looper a while, for answers the screen shows no sign of. */
    fun settle() {
        val end = System.currentTimeMillis() + 300
        waitUntil { System.currentTimeMillis() > end }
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

    /** Adds goods (goodsInsert.do is multipart, with a picture) and stocks [stock] of them; gives the goods. */
    fun addGoods(token: String, name: String, num: String = "", price: Int = 3, stock: Int = 0, storagePath: String = ""): JSONObject {
        val json = JSONObject().put("token", token).put("goodsName", name).put("goodsNum", num).put("unitPrice", price)
                .put("storagePath", storagePath)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("json", json.toString())
                .addFormDataPart("file", "g.png", RequestBody.create(MediaType.parse("image/png"), png)).build()
        val request = Request.Builder().url(server.baseUrl() + "/storehouse/goodsInsert.do").post(body).build()
        val goods = JSONObject(OkHttpClient().newCall(request).execute().body()!!.string()).getJSONObject("data")
        if (stock > 0) call("goodsWarehousing", JSONObject().put("token", token).put("Warehousing",
                JSONArray().put(JSONObject().put("goodsNum", num).put("goodsName", name).put("warehousingCount", stock)).toString()))
        return goods
    }
}

/** A 1x1 PNG picture. */
val png: ByteArray = Base64.getDecoder().decode(
        "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==")

/** The server's stock of the goods numbered [num]. */
fun AppTest.stock(token: String, num: String) =
        call("analysisBarcode", JSONObject().put("token", token).put("barCode", num)).getJSONObject("data").getInt("goodsCount")

/** The view of row [i], laid out. */
fun RecyclerView.row(i: Int): View {
    measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
    layout(0, 0, 1080, 4000)
    return findViewHolderForAdapterPosition(i)!!.itemView
}

/** In the goods picker that [picker] starts, gives goods [name] the count [count]: the screen started next. */
fun AppTest.pick(picker: Intent, name: String, count: Int): Intent {
    val screen = launch(AddGoodsActivity::class.java, picker)
    waitUntil { screen.adapter.list.any { it.goodsName == name } }
    screen.findViewById<RecyclerView>(R.id.goods_add_recyclerView).row(screen.adapter.list.indexOfFirst { it.goodsName == name })
            .findViewById<View>(R.id.goods_add).performClick()
    val dialog = ShadowDialog.getLatestDialog()
    dialog.findViewById<EditText>(R.id.count).setText("$count")
    dialog.findViewById<View>(R.id.dialog_sub).performClick()
    return nextStarted()
}

/** Clicks [button] of [screen] and answers the scanner with [code]. */
fun scan(screen: Activity, button: Int, code: String) {
    shadowOf(screen.application).grantPermissions(Manifest.permission.CAMERA)
    screen.findViewById<View>(button).performClick()
    val request = shadowOf(screen).nextStartedActivityForResult
    assertEquals(CaptureActivity::class.java.name, shadowOf(screen.application).nextStartedActivity.component!!.className)
    shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
}

/** Hands [intent] to the running screen, as its launch mode makes the system do (Robolectric does not). */
fun <T : Activity> ActivityController<T>.deliver(intent: Intent) {
    assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, get().packageManager.getActivityInfo(ComponentName(get(), get().javaClass), 0).launchMode)
    newIntent(intent)
}

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

fun Activity.click(id: Int) = findViewById<View>(id).performClick()

fun AppTest.addStoarge(token: String, name: String) =
        call("insertStoarge", JSONObject().put("token", token).put("stoarge", JSONObject().put("stoargeName", name).put("manager", "张三")))

fun AppTest.addCustomer(token: String, name: String, type: Int) =
        call("insertCustomer", JSONObject().put("token", token).put("customer", JSONObject().put("customerName", name).put("type", type)))

/** Answers the picture picker that [activity]'s photo popup opens (its album entry) with a real PNG file. */
fun AppTest.pickPicture(activity: Activity) {
    shadowOf(app).latestPopupWindow.contentView.findViewById<View>(R.id.tv_album).performClick()
    val request = shadowOf(activity).nextStartedActivityForResult
    assertEquals(PictureSelectorActivity::class.java.name, request.intent.component!!.className)
    // a fragment's request carries the fragment's index above the low 16 bits
    assertEquals(PictureConfig.CHOOSE_REQUEST, request.requestCode and 0xffff)
    shadowOf(app).clearNextStartedActivities()
    val file = File(app.cacheDir, "pick.png").apply { writeBytes(png) }
    val picked = arrayListOf(LocalMedia().apply { path = file.path })
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().putExtra(PictureConfig.EXTRA_RESULT_SELECTION, picked))
}
