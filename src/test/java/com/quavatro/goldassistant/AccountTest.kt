/*
 * AccountTest runs Robolectric tests that drive the account screens through their views and check
 * results against the JSON answers call returns. It also checks the input validators and ACache
 * directly. Screens start with launch, assertOpens checks the next started Intent, and waitUntil
 * awaits background work before asserting. The login token is read from the "token" preferences;
 * the app is expected to empty it to "" on sign-out or a dead token.
 */
package com.quavatro.goldassistant

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.luck.picture.lib.tools.PictureFileUtils
import com.quavatro.goldassistant.extentions.isValidEnterpriseName
import com.quavatro.goldassistant.extentions.isValidGoodsNum
import com.quavatro.goldassistant.extentions.isValidPassWorld
import com.quavatro.goldassistant.extentions.isValidPhoneNum
import com.quavatro.goldassistant.extentions.isValidUserName
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.model.OrderGoods
import com.quavatro.goldassistant.ui.activity.*
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.LocalDate

/** Account and shell jobs: start, register, log in, home statistics, Me tab, settings, clerks, a dead token. */
class AccountTest : AppTest() {

    /**
     * Null when nothing was ever stored, which loginRefusals relies on, while a cleared token
     * reads as "".
     */
    private val token get() = app.getSharedPreferences("token", 0).getString("token", null)

    /**
     * Consumes the next started Intent, so each call checks a later start. The Intent is returned
     * so launch can start that screen with it.
     */
    private fun assertOpens(cls: Class<*>): Intent = nextStarted().also { assertEquals(cls.name, it.component!!.className) }

    /**
     * Logs in through the request alone, without any screen, to check which password the server
     * accepts.
     */
    private fun login(user: String, password: String) =
            call("toLogin", JSONObject().put("userName", user).put("passWord", password))

    @Test
    fun storedTokenOpensMain() {
        signIn()
        // setup takes the splash screen through create, start and resume with the token signIn
        // stored.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertOpens(MainActivity::class.java)
    }

    @Test
    fun registerEnterpriseThenLogin() {
        val screen = launch(RegisterActivity::class.java)
        screen.type(R.id.enterpriseName, "goldshop")
        screen.findViewById<Spinner>(R.id.industry).setSelection(2)
        // Idling the main looper lets the spinner deliver its posted selection before the form is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        screen.type(R.id.userName, "boss")
        screen.type(R.id.phoneNum, "13912345678")
        screen.type(R.id.passWorld, "abc123")
        screen.click(R.id.register)
        assertOpens(LoginActivity::class.java)
        assertTrue(screen.isFinishing)
        // State 1 from a login shows the sign-up reached the server with these values.
        assertEquals(1, login("boss", "abc123").getInt("state"))
    }

    @Test
    fun registerFieldChecksAndServerRefusal() {
        val screen = launch(RegisterActivity::class.java)
        screen.type(R.id.enterpriseName, "goldshop")
        screen.type(R.id.userName, "boss")
        screen.type(R.id.phoneNum, "13912345678")
        screen.type(R.id.passWorld, "abc123")
        // One field at a time gets a value the validators refuse while the others stay valid, so
        // each error can only come from that field. The bad values are a one-letter name, a phone
        // number starting 12 and a password starting with a digit.
        for ((id, bad) in listOf(R.id.enterpriseName to "g", R.id.phoneNum to "12912345678",
                R.id.userName to "b", R.id.passWorld to "1abc23")) {
            val field = screen.findViewById<EditText>(id)
            val good = field.text.toString()
            field.setText(bad)
            screen.click(R.id.register)
            assertNotNull(field.error)
            field.setText(good)
        }
        // None of the refused taps got as far as opening a dialog.
        assertNull(ShadowDialog.getLatestDialog())
        // The local checks pass for this name, so the refusal shown in the toast comes from the
        // server.
        screen.type(R.id.userName, "expired")
        screen.click(R.id.register)
        waitUntil { ShadowToast.getTextOfLatestToast() == "用户名已存在" }
        assertFalse(screen.isFinishing)
    }

    @Test
    fun loginStoresTokenAndOpensMain() {
        // The account is made through the request so that only the login screen is under test.
        call("register", JSONObject().put("enterpriseName", "goldshop").put("userName", "boss")
                .put("phoneNum", "13912345678").put("passWord", "abc123"))
        val screen = launch(LoginActivity::class.java)
        screen.type(R.id.userName, "boss")
        screen.type(R.id.passworld, "abc123")
        screen.click(R.id.login)
        assertOpens(MainActivity::class.java)
        // Asking for the profile with the token the screen stored shows that token belongs to
        // boss.
        val me = call("personalInfor", JSONObject().put("token", token))
        assertEquals("boss", me.getJSONObject("data").getString("userName"))
    }

    @Test
    fun expiredAccountLoginGoesToRenewalAndPay() {
        val screen = launch(LoginActivity::class.java)
        screen.type(R.id.userName, "expired")
        screen.type(R.id.passworld, "abc123")
        screen.click(R.id.login)
        // The renewal screen is started with the very Intent login sent, so it receives the same
        // extras.
        val renewal = launch(RenewalActivity::class.java, assertOpens(RenewalActivity::class.java))
        // the token changes and shows nothing: a warehouse is refused, and the list opened with it has no rows
        assertEquals(30, addStoarge(token!!, "主仓").getInt("state"))
        val warehouses = launch(WarehouseManagerActivity::class.java)
        settle()
        assertEquals(0, warehouses.findViewById<RecyclerView>(R.id.wareghouseRecyclerView).childCount)
        renewal.click(R.id.buyYear)
        // The test expects 699 as the type extra on the pay Intent; 0 would mean the extra is
        // missing.
        assertEquals(699, assertOpens(PayActivity::class.java).getIntExtra("type", 0))
    }

    @Test
    fun loginRefusals() {
        val screen = launch(LoginActivity::class.java)
        // One letter is below the two-letter minimum, so the error comes from the local check and
        // no request is made.
        screen.type(R.id.userName, "e")
        screen.type(R.id.passworld, "abc123")
        screen.click(R.id.login)
        assertNotNull(screen.findViewById<EditText>(R.id.userName).error)
        assertNull(ShadowDialog.getLatestDialog())

        screen.type(R.id.userName, "expired")
        screen.type(R.id.passworld, "abc999")
        screen.click(R.id.login)
        // The server refuses a wrong password for an existing account with a toast, and neither a
        // screen start nor a token follows.
        waitUntil { ShadowToast.getTextOfLatestToast() == "密码错误" }
        assertNull(shadowOf(app).nextStartedActivity)
        assertNull(token)
    }

    @Test
    fun homeShowsTodaysOrdersFromServer() {
        val token = signIn()
        addGoods(token, "ring", "1", 60)
        // Two at 60 give the line and order total of 120, which the home screen is expected to
        // show as "120.0".
        val line = OrderGoods().apply { goodsNum = "1"; goodsName = "ring"; unitPrice = 60; goodsCount = 2; totalPrice = 120 }
        val order = Order().apply { customer = "walk-in"; totalPrice = 120; realTotalPrice = -120.0; list = listOf(line) }
        assertEquals(1, call("insertOrder", JSONObject().put("token", token).put("order", JSONUtils.getBeanToJson(order)))
                .getInt("state"))

        val main = launch(MainActivity::class.java)
        // The safe call covers the moment before the view exists; the count reaches "1" only after
        // the server answers.
        waitUntil { main.findViewById<TextView>(R.id.today_order_quantities)?.text.toString() == "1" }
        assertEquals("120.0", main.text(R.id.today_sales_volume))
    }

    @Test
    fun expiredAccountHomeGoesToRenewal() {
        // commit writes the preference before returning, so the home screen already finds this
        // token when it starts.
        app.getSharedPreferences("token", 0).edit().putString("token", login("expired", "abc123").getString("token")).commit()
        val main = launch(MainActivity::class.java)
        assertOpens(RenewalActivity::class.java)
        assertTrue(main.isFinishing)
    }

    @Test
    fun meTabShowsProfileContactAndAvatar() {
        signIn()
        val main = launch(MainActivity::class.java)
        main.click(R.id.me)
        // Waits until the expiry text is filled before reading the other profile fields.
        waitUntil { main.findViewById<TextView>(R.id.retime)?.text?.isNotEmpty() == true }
        assertEquals("owner", main.text(R.id.userName))
        assertEquals("shopowner", main.text(R.id.enterpriseName))
        // The expected text is the date one year after today followed by 到期.
        assertEquals("${LocalDate.now().plusYears(1)}到期", main.text(R.id.retime))

        main.click(R.id.contactUs)
        val contact = launch(ContactUsActivity::class.java, assertOpens(ContactUsActivity::class.java))
        assertEquals("扫一扫\n添加客服微信号", contact.text(R.id.text))

        main.click(R.id.avatar)
        pickPicture(main)
        waitUntil { main.findViewById<ImageView>(R.id.avatar).drawable is BitmapDrawable }
    }

    @Test
    fun changePasswordThenNewPasswordLogsIn() {
        signIn()
        val setting = launch(SettingActivity::class.java)
        setting.click(R.id.changePassword)
        val change = launch(ChangePasswordActivity::class.java, assertOpens(ChangePasswordActivity::class.java))
        change.type(R.id.old_pass, "abc123")
        change.type(R.id.new_pass, "xyz789")
        change.type(R.id.new_pass_again, "xyz789")
        change.click(R.id.btn_change_password)
        assertOpens(LoginActivity::class.java)
        // After the change the stored token reads as "", not null.
        assertEquals("", token)
        assertEquals(1, login("owner", "xyz789").getInt("state"))
        // The old password now gets state 8, while the new one gets 1.
        assertEquals(8, login("owner", "abc123").getInt("state"))
    }

    @Test
    fun settingsClearCacheVersionAndSignOut() {
        signIn()
        // A file in the picture cache folder and an ACache entry give clearing and sign-out
        // something to remove.
        val shot = File(PictureFileUtils.getCacheDir(app).apply { mkdirs() }, "shot.png").apply { writeText("x") }
        App.instance.cache.put("cus", "someone")
        val setting = launch(SettingActivity::class.java)
        setting.click(R.id.clearCache)
        assertEquals("清除缓存成功！！", ShadowToast.getTextOfLatestToast())
        // The toast comes at once but the file goes later, hence the wait.
        waitUntil { !shot.exists() }

        setting.click(R.id.version)
        launch(VersionActivity::class.java, assertOpens(VersionActivity::class.java))

        setting.click(R.id.signOut)
        val login = assertOpens(LoginActivity::class.java)
        // CLEAR_TASK on the login Intent means the screens behind it are expected to be dropped.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        assertEquals("", token)
        assertNull(App.instance.cache.getAsString("cus"))
        assertTrue(setting.isFinishing)
    }

    @Test
    fun clerksListAddAndShow() {
        signIn()
        val main = launch(MainActivity::class.java)
        main.click(R.id.me)
        shadowOf(Looper.getMainLooper()).idle()
        main.click(R.id.userManagement)
        // Kept as a controller rather than launched, so the screen can be stopped and resumed
        // later in the test.
        val users = Robolectric.buildActivity(UserManagementActivity::class.java, assertOpens(UserManagementActivity::class.java)).setup()
        val list = users.get().findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { list.adapter!!.itemCount == 1 }

        // Menu item id 0 is expected to open the add-clerk screen.
        users.get().toolbar.menu.performIdentifierAction(0, 0)
        val add = launch(NewUserActivity::class.java, assertOpens(NewUserActivity::class.java))
        add.type(R.id.user, "clerk1")
        add.type(R.id.passWorld, "abc123")
        add.type(R.id.passWorldAgain, "abc123")
        add.type(R.id.phoneNumber, "13712345678")
        // Selection 1 is the permission the row below is expected to show as 业务员.
        add.findViewById<Spinner>(R.id.permission).setSelection(1)
        shadowOf(Looper.getMainLooper()).idle()
        add.click(R.id.submit)
        waitUntil { add.isFinishing }

        // Taking the list screen through stop and restart is expected to reload it, bringing the
        // new clerk in as row 1.
        users.pause().stop().restart().start().resume()
        waitUntil { list.findViewHolderForAdapterPosition(1) != null }
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("clerk1", row.findViewById<TextView>(R.id.userName1).text.toString())
        assertEquals("业务员", row.findViewById<TextView>(R.id.userType).text.toString())
        row.findViewById<View>(R.id.change).performClick()
        val shown = launch(ChangeUserMsgActivity::class.java, assertOpens(ChangeUserMsgActivity::class.java))
        assertEquals("clerk1", shown.text(R.id.changeUser))
        assertEquals("13712345678", shown.text(R.id.changePhoneNumber))
    }

    @Test
    fun newUserFieldErrors() {
        signIn()
        val add = launch(NewUserActivity::class.java)
        add.type(R.id.user, "clerk1")
        add.type(R.id.passWorld, "abc123")
        add.type(R.id.phoneNumber, "13712345678")
        val again = add.findViewById<EditText>(R.id.passWorldAgain)
        for (bad in listOf("abc124", "1")) {
            // Clearing the error first means each assertNotNull checks only the tap just made.
            again.error = null
            again.setText(bad)
            add.click(R.id.submit)
            assertNotNull(again.error)
        }
        again.setText("abc123")
        // Ten digits are one short of the eleven the phone check wants.
        add.type(R.id.phoneNumber, "1371234567")
        add.click(R.id.submit)
        assertNotNull(add.findViewById<EditText>(R.id.phoneNumber).error)
        add.type(R.id.phoneNumber, "13712345678")
        // host is static, so every later request in this process goes to port 1 on the local
        // machine. The failure text that reaches the toast names that address.
        HttpUtils.host = "http://127.0.0.1:1"
        add.click(R.id.submit)
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("127.0.0.1:1") == true }
        assertFalse(add.isFinishing)
    }

    @Test
    fun deadTokenSendsBackToLogin() {
        val old = signIn()
        // Changing the password through the request kills the stored token without the app seeing
        // it.
        call("resetPWD", JSONObject().put("token", old).put("oldPassword", "abc123").put("password", "xyz789"))
        val main = launch(MainActivity::class.java)
        main.click(R.id.me)
        assertOpens(LoginActivity::class.java)
        assertEquals("", token)
        assertTrue(main.isFinishing)
        // The goods picker clears the same stored token.
        app.getSharedPreferences("token", 0).edit().putString("token", old).commit()
        launch(AddGoodsActivity::class.java)
        assertOpens(LoginActivity::class.java)
        assertEquals("", token)
    }

    @Test
    fun validatorBoundaries() {
        // 19 letters is the longest name accepted, and 20 the first refused.
        val name19 = "a".repeat(19)
        assertTrue(isValidUserName("ab") && isValidUserName(name19) && isValidUserName("a_1"))
        assertFalse(isValidUserName("a") || isValidUserName(name19 + "a") || isValidUserName("a b"))
        assertTrue(isValidEnterpriseName("ab") && isValidEnterpriseName(name19))
        assertFalse(isValidEnterpriseName("a") || isValidEnterpriseName(name19 + "a"))
        // Passwords from 3 to 20 characters pass; 2, 21, or a digit first are refused.
        assertTrue(isValidPassWorld("abc") && isValidPassWorld("a" + "1".repeat(19)))
        assertFalse(isValidPassWorld("ab") || isValidPassWorld("1abc") || isValidPassWorld("a" + "1".repeat(20)))
        // Only 11 digits pass: 13... and 19... are accepted, while 12..., ten or twelve digits, or
        // a comma are refused.
        assertTrue(isValidPhoneNum("13000000000") && isValidPhoneNum("19999999999"))
        assertFalse(isValidPhoneNum("12000000000") || isValidPhoneNum("1300000000") || isValidPhoneNum("130000000000"))
        assertFalse(isValidPhoneNum("1,000000000"))
        // Goods numbers may be empty or up to 7 digits; 8 digits or a letter are refused.
        assertTrue(isValidGoodsNum("") && isValidGoodsNum("1234567"))
        assertFalse(isValidGoodsNum("12345678") || isValidGoodsNum("12a"))
    }

    @Test
    fun cacheTimedEntryExpiresPlainStays() {
        val cache = App.instance.cache
        cache.put("plain", "a")
        cache.put("timed", "b", 60)
        // saveTime 0 sets the deadline to the write time, so after the 5 ms sleep the read returns
        // null and deletes the file, while the 60-second entry still reads back.
        cache.put("spent", "c", 0)
        Thread.sleep(5)
        assertEquals("a", cache.getAsString("plain"))
        assertEquals("b", cache.getAsString("timed"))
        assertNull(cache.getAsString("spent"))
    }
}
