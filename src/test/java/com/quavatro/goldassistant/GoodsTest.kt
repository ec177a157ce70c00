/*
 * Tests the goods, search, warehouse and customer screens end to end. Each test signs in on the
 * fresh server from AppTest, seeds data with direct server calls, launches screens with
 * Robolectric and drives them by clicks and typed text. It then checks both what the screen shows
 * and what the server stored. The private helpers read the server's goods and warehouse lists and
 * stand in for user gestures (pull to refresh, scrolling to the end) that Robolectric does not
 * deliver by itself. Answers arrive on other threads, so every check on screen state first waits
 * through waitUntil or settle.
 */
package com.quavatro.goldassistant

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import com.acker.simplezxing.activity.CaptureActivity
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.ui.activity.*
import com.quavatro.goldassistant.util.HttpUtils
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Goods, search, warehouses, customers and suppliers. */
class GoodsTest : AppTest() {

    /**
     * Reads the goods list the server holds for the shop; the tests that read element 0 hold one
     * goods at that moment.
     */
    private fun goods(token: String) = call("goodsManage", JSONObject().put("token", token)).getJSONObject("data").getJSONArray("list")

    /**
     * The shop's warehouse list; the warehouse test checks its first name and its length after
     * edits and deletes.
     */
    private fun stoarges(token: String) = call("stoargeManage", JSONObject().put("token", token)).getJSONObject("data").getJSONArray("list")

    /** The user's pull on a SwipeRefreshLayout, which ends in its refresh listener. */
    private fun pull(layout: SwipeRefreshLayout) {
        // mListener is private, so it is read by reflection; calling onRefresh skips the drag
        // gesture but runs the listener the screen registered. A renamed field makes
        // getDeclaredField throw.
        val f = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (f.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** Scrolls a list to its last row and lets it come to rest. */
    private fun scrollToEnd(rv: RecyclerView) {
        // The smooth scroll moves only as the main looper's animation frames run, so the scroll
        // alone reaches nothing.
        rv.smoothScrollToPosition(rv.adapter!!.itemCount - 1)
        // idleFor moves the main looper's clock three seconds ahead, enough for the scroll to land
        // and for the load-more it triggers to be sent.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3))
    }

    /**
     * Twenty-five goods at ten a page give pages of 10, 10 and 5; then a refresh, and a load-more
     * that fails and is retried.
     */
    @Test
    fun goodsListPagesAndRefreshes() {
        val token = signIn()
        repeat(25) { addGoods(token, "goods$it") }
        val list = launch(GoodsManagerActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.goods_manager_recyclerView)
        // The first page holds 10 rows, so the count climbs 10, 20, 25 as the end is reached.
        waitUntil { list.adapter.itemCount == 10 }
        // settle lets any late answer land before the order is checked; goods24, the last added,
        // comes first.
        settle()
        assertEquals("goods24", list.adapter.list[0].goodsName)
        scrollToEnd(rv)
        waitUntil { list.adapter.itemCount == 20 }
        scrollToEnd(rv)
        waitUntil { list.adapter.itemCount == 25 }
        // A fourth scroll past the last page must load nothing: the count is still 25 after
        // settling.
        scrollToEnd(rv)
        settle()
        assertEquals(25, list.adapter.itemCount)
        // A refresh starts again at page 1, so the next page is 2.
        pull(list.findViewById(R.id.refreshLayout))
        waitUntil { list.adapter.itemCount == 10 }
        scrollToEnd(rv)
        waitUntil { list.adapter.itemCount == 20 }
        // After the refresh only pages 1 and 2 show, goods24 down to goods5, with no rows left
        // over from before.
        assertEquals((24 downTo 5).map { "goods$it" }, list.adapter.list.map { it.goodsName })
        // A load-more that fails keeps its page, so the retry fetches it.
        server.stop()
        scrollToEnd(rv)
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        server.start()
        // The host is set again from baseUrl so the app reaches the server wherever it now
        // listens.
        HttpUtils.host = server.baseUrl()
        // A small scroll up first, so the next scroll to the end reaches the last row afresh and
        // can trigger load-more again.
        rv.scrollBy(0, -100)
        scrollToEnd(rv)
        waitUntil { list.adapter.itemCount == 25 }
        // The retry fetched page 3 (goods4 down to goods0), not page 4, so all 25 goods show once
        // each.
        assertEquals((24 downTo 0).map { "goods$it" }, list.adapter.list.map { it.goodsName })
    }

    /**
     * Opens a goods from the list, checks its details and barcode, edits its name and price, then
     * edits it again with a new picture.
     */
    @Test
    fun goodsDetailsAndEdits() {
        val token = signIn()
        addGoods(token, "螺丝")
        val list = launch(GoodsManagerActivity::class.java)
        val rv = list.findViewById<RecyclerView>(R.id.goods_manager_recyclerView)
        waitUntil { rv.childCount == 1 }
        rv.getChildAt(0).performClick()
        val details = launch(CommodityDetailsActivity::class.java, nextStarted())
        assertEquals("螺丝", details.text(R.id.goods_name))
        // The barcode image is drawn only after the details load, so the test waits for a
        // drawable.
        waitUntil { details.findViewById<ImageView>(R.id.barcode).drawable != null }
        details.toolbar.menu.performIdentifierAction(R.id.edit, 0)
        // Kept so the edit screen can be opened a second time with the same goods.
        val editing = nextStarted()
        val change = launch(ChangeGoodsDetailsActivity::class.java, editing)
        change.type(R.id.itemPricing, "")
        change.click(R.id.submitChanges)
        // An empty price is refused on the screen before any request, so the toast is there at
        // once.
        assertEquals("请输入商品单价", ShadowToast.getTextOfLatestToast())
        change.type(R.id.GoodsName, "铜螺丝")
        change.type(R.id.itemPricing, "2.5")
        change.click(R.id.submitChanges)
        waitUntil { change.isFinishing }
        assertEquals("修改成功！", ShadowToast.getTextOfLatestToast())
        // Read from the server, so the stored values are checked: "2.5" typed is stored as 2.5.
        val saved = goods(token).getJSONObject(0)
        assertEquals("铜螺丝", saved.getString("goodsName"))
        assertEquals(2.5, saved.getDouble("unitPrice"), 0.0)
        // Again with a new picture, which the server then serves.
        val withPicture = launch(ChangeGoodsDetailsActivity::class.java, editing)
        withPicture.click(R.id.UploadImage)
        pickPicture(withPicture)
        withPicture.click(R.id.submitChanges)
        waitUntil { withPicture.isFinishing }
        val path = goods(token).getJSONObject(0).getString("imagesPath")
        assertNotEquals(saved.getString("imagesPath"), path)
        // Fetching the new imagesPath returns the very bytes pickPicture wrote, so the upload
        // reached the server whole.
        assertArrayEquals(png, OkHttpClient().newCall(Request.Builder().url(path).build()).execute().body()!!.bytes())
    }

    /**
     * Two warehouses exist so that choosing the second one shows which spinner entry gets sent.
     */
    @Test
    fun addsGoodsWithAPicture() {
        val token = signIn()
        addStoarge(token, "主仓")
        addStoarge(token, "二仓")
        val add = launch(IncreasedGoodsActivity::class.java)
        val loc = add.findViewById<Spinner>(R.id.locSpinner)
        // The spinner is filled from the server's warehouse list, so the test waits for both
        // entries before selecting.
        waitUntil { loc.adapter?.count == 2 }
        loc.setSelection(1)
        add.type(R.id.Commodity_color, "红")
        add.type(R.id.item_pricing, "15")
        add.click(R.id.submit)
        // Name and picture are both missing here, yet the picture prompt shows: the picture is
        // checked before the name.
        assertEquals("请上传张商品图片吧！", ShadowToast.getTextOfLatestToast())
        add.click(R.id.btn_upload_image)
        pickPicture(add)
        add.click(R.id.submit)
        // With a picture but still no name, the name field gets its error instead.
        assertEquals(add.getString(R.string.Commodity_name_error), add.findViewById<EditText>(R.id.Commodity_name).error)
        settle()
        // After settling the server still holds no goods, so neither refused submit sent a
        // request.
        assertEquals(0, goods(token).length())
        add.type(R.id.Commodity_name, "扳手")
        add.click(R.id.submit)
        val success = launch(IncreasedGoodsSuccess::class.java, nextStarted())
        assertEquals("扳手", success.text(R.id.success_name))
        val saved = goods(token).getJSONObject(0)
        // Selection 1, "二仓", is stored as the goods' storagePath.
        assertEquals("二仓", saved.getString("storagePath"))
        assertEquals(15.0, saved.getDouble("unitPrice"), 0.0)
    }

    @Test
    fun searchesTypedAndScanned() {
        val token = signIn()
        val wrench = addGoods(token, "扳手")
        addGoods(token, "钳子")
        // An order is inserted directly so its number can be searched; its "data" is the order
        // number.
        val line = JSONObject().put("goodsNum", "").put("goodsName", "扳手").put("goodsCount", 1).put("unitPrice", 3)
        val order = call("insertOrder", JSONObject().put("token", token)
                .put("order", JSONObject().put("customer", "Bob").put("totalPrice", 3).put("list", listOf(line)))).getString("data")
        val search = launch(SearchActivity::class.java)
        val view = search.toolbar.menu.findItem(R.id.toolbar_search).actionView as SearchView
        view.setQuery("扳", true)
        // "扳" matches 扳手 only, not 钳子.
        waitUntil { search.mAdapter.itemCount == 1 }
        assertEquals("扳手", search.mAdapter.list[0].goodsName)
        val hide = search.findViewById<View>(R.id.hide)
        // Each submitted query starts from an empty screen: only its own answer shows.
        view.setQuery(order, true)
        waitUntil { search.orderAdapter.itemCount == 1 }
        assertEquals(0, search.mAdapter.itemCount)
        // A typed barcode (13 characters, not an order number) is searched as goods.
        view.setQuery(wrench.getString("barCode"), true)
        waitUntil { search.mAdapter.itemCount == 1 }
        assertEquals("扳手", search.mAdapter.list[0].goodsName)
        view.setQuery("锤子", true)
        // A query with no match shows the hide view, and both lists stay empty.
        waitUntil { hide.visibility == View.VISIBLE }
        assertEquals(0, search.mAdapter.itemCount + search.orderAdapter.itemCount)
        // Sent again with the submit button once the goods exist: the notice goes with the old answer.
        addGoods(token, "锤子")
        // The submit button sends the query still in the box; now that 锤子 exists it matches and
        // the hide view goes.
        view.findViewById<View>(R.id.search_go_btn).performClick()
        waitUntil { search.mAdapter.itemCount == 1 }
        assertEquals(View.GONE, hide.visibility)

        // With the camera already granted, the scan button opens the scanner without asking.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = launch(MainActivity::class.java)
        // Each pair is a scanned code and the extra it must reach SearchActivity under: a barcode
        // as "query", an order number as "order".
        for ((code, key) in listOf(wrench.getString("barCode") to "query", order to "order")) {
            main.findViewById<View>(R.id.scan).performClick()
            val scan = shadowOf(main).nextStartedActivityForResult
            assertEquals(CaptureActivity::class.java.name, scan.intent.component!!.className)
            // Cleared so that nextStarted gives the SearchActivity started after the scan, not the
            // scanner itself.
            shadowOf(app).clearNextStartedActivities()
            shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
            val found = launch(SearchActivity::class.java, nextStarted().also { assertEquals(code, it.getStringExtra(key)) })
            // The match may be goods or an order, so the two counts are summed.
            waitUntil { found.mAdapter.itemCount + found.orderAdapter.itemCount == 1 }
        }
        // Paging a search the scan started goes on with its query.
        repeat(10) { addGoods(token, "锤子$it") }
        val more = launch(SearchActivity::class.java, Intent().putExtra("query", "锤子"))
        waitUntil { more.mAdapter.itemCount == 10 }
        scrollToEnd(more.findViewById(R.id.recyclerView))
        waitUntil { more.mAdapter.itemCount > 10 }
        // Page 2 holds the one row past the first ten, 锤子 itself, so the paging request sent the
        // same query.
        assertEquals(listOf("锤子"), more.mAdapter.list.drop(10).map { it.goodsName })
    }

    @Test
    fun warehousesAreAddedEditedAndDeleted() {
        val token = signIn()
        // Built through a controller so the test can pause and resume it; each resume reloads the
        // list.
        val screen = Robolectric.buildActivity(WarehouseManagerActivity::class.java, Intent(app, WarehouseManagerActivity::class.java)).setup()
        val list = screen.get()
        val rv = list.findViewById<RecyclerView>(R.id.wareghouseRecyclerView)
        // The toolbar's first item opens the new-warehouse screen.
        list.toolbar.menu.performIdentifierAction(list.toolbar.menu.getItem(0).itemId, 0)
        val add = launch(NewWarehouseActivity::class.java, nextStarted())
        add.type(R.id.wareghouseName, "主仓")
        add.type(R.id.headMan, "张三")
        add.click(R.id.newWarehouse)
        waitUntil { add.isFinishing }
        // Pausing and resuming stands for coming back from the add screen, which reloads the list.
        screen.pause().resume()
        waitUntil { rv.childCount == 1 }
        rv.getChildAt(0).findViewById<View>(R.id.warehouse_change).performClick()
        // The same screen opens filled with the row's warehouse for editing.
        val change = launch(NewWarehouseActivity::class.java, nextStarted())
        assertEquals("主仓", change.text(R.id.wareghouseName))
        change.type(R.id.wareghouseName, "一号仓")
        change.click(R.id.newWarehouse)
        waitUntil { change.isFinishing }
        assertEquals("一号仓", stoarges(token).getJSONObject(0).getString("stoargeName"))

        // A goods stored in 一号仓 keeps that warehouse from being deleted.
        addGoods(token, "扳手", storagePath = "一号仓")
        addStoarge(token, "二仓")
        screen.pause().resume()
        waitUntil { rv.childCount == 2 }
        // The first still holds goods, so the server refuses; the second goes.
        for (row in listOf(0, 1)) {
            rv.getChildAt(row).findViewById<View>(R.id.warehouse_delete).performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.myDialog_confirm).performClick()
            // settle after each confirm, so the first delete's answer lands before the second
            // starts.
            settle()
        }
        // The refusal is still the latest toast, so deleting the empty warehouse showed no toast
        // of its own.
        assertEquals("仓库中还有商品，不能删除", ShadowToast.getTextOfLatestToast())
        waitUntil { rv.childCount == 1 }
        assertEquals("一号仓", (rv.getChildAt(0).findViewById<TextView>(R.id.warehouse_name)).text.toString())
        assertEquals(1, stoarges(token).length())
        // Port 1 refuses connections, so the reload fails and its toast names that address.
        HttpUtils.host = "http://127.0.0.1:1"
        screen.pause().resume()
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("127.0.0.1:1") == true }
        val errorPages = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply { start() } // answers 404 pages
        // Unlike the closed port, this server answers, but with an error page, so the reload fails
        // in another way.
        HttpUtils.host = "http://127.0.0.1:${errorPages.address.port}"
        // Cleared so the wait cannot pass on the earlier toast.
        ShadowToast.reset()
        screen.pause().resume()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        errorPages.stop(0)
    }

    /** The rows as shown: the letter header, when shown, then the name. */
    private fun shown(rv: RecyclerView): List<String> = (0 until rv.childCount).map { i ->
        val row = rv.getChildAt(i)
        // The header letter shows only on the first row of each letter, as the asserted lists bear
        // out.
        val header = row.findViewById<TextView>(R.id.fistWord)
        (if (header.visibility == View.VISIBLE) header.text.toString() + " " else "") + row.findViewById<TextView>(R.id.customerName).text
    }

    /**
     * Four customers of type 0 and one of type 1; the list opened with type 0 must show only the
     * four.
     */
    @Test
    fun customersListSearchAndAdd() {
        val token = signIn()
        for (name in listOf("Alice", "adam", "Bob", "李娜")) addCustomer(token, name, 0)
        addCustomer(token, "Acme", 1)
        val list = launch(CustomerListActivity::class.java, Intent().putExtra("type", 0))
        val rv = list.findViewById<RecyclerView>(R.id.customerRecyclerView)
        waitUntil { rv.childCount == 4 }
        // Sorting ignores case, so adam comes before Alice, and 李娜 is filed under L.
        assertEquals(listOf("A adam", "Alice", "B Bob", "L 李娜"), shown(rv))
        val search = list.findViewById<EditText>(R.id.search_edit)
        search.setText("ADA")
        // The search ignores case: "ADA" finds adam only.
        waitUntil { shown(rv) == listOf("A adam") }
        search.setText("li")
        // "li" finds both Alice and 李娜, and in the filtered list Alice's row shows its header
        // letter again.
        waitUntil { shown(rv) == listOf("A Alice", "L 李娜") }
        search.setText("")
        waitUntil { rv.childCount == 4 }

        list.toolbar.menu.performIdentifierAction(list.toolbar.menu.getItem(0).itemId, 0)
        val add = launch(AddCustomerActivity::class.java, nextStarted())
        add.type(R.id.phone, "13800000002")
        add.click(R.id.saveCustomer)
        // A missing name is refused on the screen with an error on the name field.
        assertEquals("用户名不能为空", add.findViewById<EditText>(R.id.name).error)
        add.type(R.id.name, "Carl")
        add.click(R.id.saveCustomer)
        waitUntil { add.isFinishing }
        // The pull reloads the list so the new customer shows without relaunching.
        pull(list.findViewById(R.id.refreshLayout))
        waitUntil { list.customerAdapter.itemCount == 5 }
        // Carl sorts after Bob and before 李娜, at index 3.
        assertEquals("Carl", list.customerAdapter.list[3].customer.customerName)
        // Type -1 asks for every type: five customers plus Acme make six.
        assertEquals(6, call("findCustomer", JSONObject().put("token", token).put("type", -1)).getJSONArray("data").length())
    }

    /**
     * The supplier list opens empty, and searching it must not bring back rows from the customer
     * list loaded before it.
     */
    @Test
    fun searchInAnEmptySupplierListFindsNoCustomers() {
        val token = signIn()
        addCustomer(token, "Alice", 0)
        val customers = launch(CustomerListActivity::class.java, Intent().putExtra("type", 0))
        waitUntil { customers.customerAdapter.itemCount == 1 }
        val suppliers = launch(CustomerListActivity::class.java, Intent().putExtra("type", 1))
        // settle, since an empty list gives no sign that its answer came.
        settle()
        suppliers.findViewById<EditText>(R.id.search_edit).setText("A")
        settle()
        assertEquals(0, suppliers.customerAdapter.itemCount)
    }

    @Test
    fun scanAsksForTheCameraThenOpensTheScanner() {
        signIn()
        val main = launch(MainActivity::class.java)
        // The first pass denies the camera, the second grants it.
        for (grant in listOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED)) {
            main.findViewById<View>(R.id.scan).performClick()
            assertArrayEquals(arrayOf(Manifest.permission.CAMERA), shadowOf(main).lastRequestedPermission.requestedPermissions)
            val system = shadowOf(main).nextStartedActivityForResult // the system's permission screen answers
            // The extras stand for what the system's permission screen returns for the camera
            // request.
            shadowOf(main).receiveResult(system.intent, Activity.RESULT_OK, Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", arrayOf(Manifest.permission.CAMERA))
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", intArrayOf(grant)))
        }
        // The denial's toast is still the latest, and only the granted pass started the scanner.
        assertEquals("在使用代码扫描功能之前，您必须同意相机请求权限。", ShadowToast.getTextOfLatestToast())
        assertEquals(CaptureActivity::class.java.name,
                shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
    }
}
