/*
 * The tests cover stock in, stock out and stock counts end to end: each signs in, adds goods with
 * addGoods, drives the screens with pick, scan and clicks, then checks the server through stock
 * and call. Lists fill from server replies off the main thread, so each step waits with waitUntil
 * before asserting. Results travel between screens as intents taken with nextStarted and
 * relaunched, or handed back with a controller's deliver where the same screen must keep its
 * state. Cart and count totals are checked as sums of picks, scans and plus or minus presses
 * against the stock that addGoods set.
 */
package com.quavatro.goldassistant

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.TextView
import com.quavatro.goldassistant.ui.activity.AddGoodsActivity
import com.quavatro.goldassistant.ui.activity.ChooseGoodsActivity
import com.quavatro.goldassistant.ui.activity.GoodsWarehouseActivity
import com.quavatro.goldassistant.ui.activity.InventorDetailsActivity
import com.quavatro.goldassistant.ui.activity.InventoryActivity
import com.quavatro.goldassistant.ui.activity.InventoryRecordActivity
import com.quavatro.goldassistant.ui.activity.OutBoundOrderActivity
import com.quavatro.goldassistant.ui.activity.OutBoundSuccessActivity
import com.quavatro.goldassistant.ui.activity.WarehouseSuccessActivity
import com.quavatro.goldassistant.ui.fragment.AlreadyInventoryFragment
import com.quavatro.goldassistant.ui.fragment.PendingInventoryFragment
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

class StockTest : AppTest() {

    @Test
    fun stockInPickedAndScanned() {
        val token = signIn()
        addGoods(token, "戒指", "1", 10, 5)
        val chain = addGoods(token, "项链", "2", 20, 3)
        val empty = launch(GoodsWarehouseActivity::class.java)
        empty.findViewById<View>(R.id.choose_goods).performClick()
        // The picker learns it serves stock in from the "state" extra.
        val picker = nextStarted()
        assertEquals("商品入库", picker.getStringExtra("state"))
        // pick hands back the result intent with 4 rings, which reopens the stock-in screen.
        val screen = launch(GoodsWarehouseActivity::class.java, pick(picker, "戒指", 4))
        waitUntil { screen.list.size == 1 }
        val date = screen.findViewById<TextView>(R.id.currentDate)
        assertEquals(LocalDate.now().toString(), date.text.toString())
        val day = LocalDate.now().minusDays(1)
        date.performClick()
        val calendar = ShadowDialog.getLatestDialog()
        // DatePicker months start at zero, hence the minus one.
        calendar.findViewById<DatePicker>(R.id.date_picker).updateDate(day.year, day.monthValue - 1, day.dayOfMonth)
        calendar.findViewById<View>(R.id.date_confirm).performClick()
        assertEquals(day.toString(), date.text.toString())
        scan(screen, R.id.wareghouse_scan, chain.getString("barCode"))
        waitUntil { screen.list.size == 2 }
        // No toast means the scan was accepted without error.
        assertNull(ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.put_in_storage).performClick()
        assertEquals(WarehouseSuccessActivity::class.java.name, nextStarted().component!!.className)
        // 5 in stock plus 4 picked = 9.
        assertEquals(9, stock(token, "1"))
        assertEquals(6, stock(token, "2")) // a scan puts the goods' own stock count (3) in the cart
    }

    @Test
    fun cartKeepsOneRowPerGoodsAndScanErrorsAreShown() {
        val token = signIn()
        val ring = addGoods(token, "戒指", "1", 10, 5)
        val picker = Intent().putExtra("state", "商品入库")
        // The picker opened straight away, with the stock-in state it expects.
        val adding = launch(AddGoodsActivity::class.java, picker)
        waitUntil { adding.adapter.list.isNotEmpty() }
        adding.findViewById<RecyclerView>(R.id.goods_add_recyclerView).row(0).findViewById<View>(R.id.goods_add).performClick()
        val countDialog = ShadowDialog.getLatestDialog()
        // With the count blank, plus, minus and submit all fail: a toast, and the dialog stays
        // open.
        countDialog.findViewById<EditText>(R.id.count).setText("")
        for (button in listOf(R.id.increase, R.id.decrease, R.id.dialog_sub)) countDialog.findViewById<View>(button).performClick()
        assertEquals("请输入正确的数量", ShadowToast.getTextOfLatestToast())
        assertTrue(countDialog.isShowing)
        // This pick of 3 is never shown, yet the row below reads 5 = 3 + 2, so picks add up in one
        // cart that lasts across screens.
        pick(picker, "戒指", 3)
        val screen = launch(GoodsWarehouseActivity::class.java, pick(picker, "戒指", 2))
        waitUntil { screen.list.isNotEmpty() }
        assertEquals(listOf(5), screen.list.map { it.goodsCount })
        scan(screen, R.id.wareghouse_scan, ring.getString("barCode"))
        // The scan adds the ring's stock of 5: 5 + 5 = 10, still in the one row.
        waitUntil { screen.list[0].goodsCount == 10 }
        assertEquals(1, screen.list.size)
        // An unknown number is looked up on the server, so its toast comes later.
        scan(screen, R.id.wareghouse_scan, "0999")
        waitUntil { ShadowToast.getTextOfLatestToast() == "商品不存在" }
        scan(screen, R.id.wareghouse_scan, "ABC")
        // A code that is not a goods number is refused at once, with no wait.
        assertEquals("请扫描正确的商品二维码", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun stockOutRefusedBeyondStockThenDone() {
        val token = signIn()
        addGoods(token, "戒指", "1", 10, 5)
        val chain = addGoods(token, "项链", "2", 20, 2)
        launch(OutBoundOrderActivity::class.java).findViewById<View>(R.id.outbound_order_choose_goods).performClick()
        // 9 rings picked against a stock of 5.
        val screen = launch(OutBoundOrderActivity::class.java, pick(nextStarted(), "戒指", 9))
        waitUntil { screen.list.size == 1 }
        scan(screen, R.id.outbound_order_scan, chain.getString("barCode"))
        waitUntil { screen.list.size == 2 }
        assertNull(ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.put_out_storage).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() != null }
        // Stock out is refused, naming the goods and its stock.
        assertEquals("库存不足：戒指（库存5）", ShadowToast.getTextOfLatestToast())
        val rv = screen.findViewById<RecyclerView>(R.id.outbound_order_recyclerView)
        // Found by goods number, since the order of rows is not fixed.
        val ring = screen.list.indexOfFirst { it.goodsNum == "1" }
        repeat(3) { rv.row(ring).findViewById<View>(R.id.reduce).performClick() }
        rv.adapter!!.notifyDataSetChanged() // rebinds the rows, as scrolling them off and back does
        // Three presses take 9 down to 6.
        assertEquals("6", rv.row(ring).findViewById<TextView>(R.id.goodsCount).text.toString())
        // Two more leave 4, within the stock of 5.
        repeat(2) { rv.row(ring).findViewById<View>(R.id.reduce).performClick() }
        screen.findViewById<View>(R.id.put_out_storage).performClick()
        assertEquals(OutBoundSuccessActivity::class.java.name, nextStarted().component!!.className)
        // 5 - 4 = 1 rings and 2 - 2 = 0 necklaces remain.
        assertEquals(1, stock(token, "1"))
        assertEquals(0, stock(token, "2"))
    }

    @Test
    fun stockCountSavedThenFinished() {
        val token = signIn()
        val ring = addGoods(token, "戒指", "1", 10, 5)
        // A controller keeps this screen alive so the chooser's result can be delivered back to it
        // later.
        val controller = Robolectric.buildActivity(InventoryActivity::class.java).setup()
        val screen = controller.get()
        scan(screen, R.id.inventory_scan, ring.getString("barCode"))
        waitUntil { screen.mAdapter.list.isNotEmpty() }
        val row = screen.findViewById<RecyclerView>(R.id.recyclerView).row(0)
        repeat(2) { row.findViewById<View>(R.id.choose_jia).performClick() }
        // Two presses raise the counted stock from 5 to 7, a difference of 2.
        assertEquals("2", screen.findViewById<TextView>(R.id.profitLoss).text.toString())
        screen.findViewById<EditText>(R.id.inventoryPer).setText("张三")
        // Back down and up together bring up the leave dialog rather than finishing.
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        assertTrue(screen.dialogBack.isShowing)
        assertFalse(screen.isFinishing)
        // Confirming saves the count as pending and opens the records.
        screen.dialogBack.findViewById<View>(R.id.myDialog_confirm).performClick()
        assertEquals(InventoryRecordActivity::class.java.name, nextStarted().component!!.className)
        val saved = call("waitOrFinishInventory", JSONObject().put("token", token).put("inventoryState", 0))
                .getJSONObject("data").getJSONArray("list").getJSONObject(0)
        // The pending record keeps the counted 7.
        assertEquals(7, saved.getJSONArray("list").getJSONObject(0).getInt("inventoryStock"))
        // A pending count leaves the stock at 5.
        assertEquals(5, stock(token, "1"))

        screen.findViewById<View>(R.id.choose_goods).performClick()
        val chooser = launch(ChooseGoodsActivity::class.java, nextStarted())
        waitUntil { chooser.mAdapter.itemCount == 1 }
        chooser.findViewById<RecyclerView>(R.id.recyclerView).row(0).findViewById<View>(R.id.add_goods).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // A blank count fails the same way as on the stock-in dialog.
        dialog.findViewById<EditText>(R.id.goodsRealCount).setText("")
        for (button in listOf(R.id.dialog_jia, R.id.dialog_jian, R.id.dialog_confirm)) dialog.findViewById<View>(button).performClick()
        assertEquals("请输入正确的数量", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<EditText>(R.id.goodsRealCount).setText("5")
        // 5 minus one gives a counted 4.
        dialog.findViewById<View>(R.id.dialog_jian).performClick()
        dialog.findViewById<View>(R.id.dialog_confirm).performClick()
        chooser.findViewById<View>(R.id.choose_submit).performClick()
        // The chooser's result goes back to the same count screen.
        controller.deliver(nextStarted())
        // 4 counted - 5 in stock = -1.
        assertEquals("-1", screen.findViewById<TextView>(R.id.profitLoss).text.toString())
        screen.findViewById<View>(R.id.physicalCount).performClick()
        screen.dialog.findViewById<View>(R.id.myDialog_confirm).performClick()
        assertEquals(InventoryRecordActivity::class.java.name, nextStarted().component!!.className)
        // Finishing the count sets the stock to the counted 4.
        assertEquals(4, stock(token, "1"))
    }

    @Test
    fun stockCountRecords() {
        val token = signIn()
        addGoods(token, "戒指", "1", 10, 5)
        // States 0, 1, 0, 0: one finished record and three pending.
        for (state in listOf(0, 1, 0, 0)) call("insertInventory", JSONObject().put("token", token).put("inventory", JSONObject()
                .put("inventoryState", state).put("stockholder", "点$state").put("inventoryCount", 1).put("list", JSONArray()
                        .put(JSONObject().put("goodsNum", "1").put("goodsName", "戒指").put("existingStock", 5).put("inventoryStock", 3)))))
        val records = launch(InventoryRecordActivity::class.java)
        val pages = records.supportFragmentManager.fragments
        val done = pages.filterIsInstance<AlreadyInventoryFragment>().single()
        val pending = pages.filterIsInstance<PendingInventoryFragment>().single()
        // Each tab loads its own list from the server.
        waitUntil { done.mAdapter.itemCount == 1 && pending.mAdapter.itemCount == 3 }
        assertEquals("点1", done.mAdapter.list[0].stockholder)
        assertEquals("点0", pending.mAdapter.list[0].stockholder)

        done.requireView().findViewById<RecyclerView>(R.id.alreadyInventoryRecyclerView).row(0).performClick()
        val details = launch(InventorDetailsActivity::class.java, nextStarted())
        waitUntil { details.adapter.itemCount == 1 }
        // The details screen shows the record's stockholder as the person who counted.
        assertEquals("点1", details.findViewById<TextView>(R.id.inventory_man).text.toString())

        val rows = pending.requireView().findViewById<RecyclerView>(R.id.pendingInventoryRecyclerView)
        // Counts the pending records the server still holds.
        val left = { call("waitOrFinishInventory", JSONObject().put("token", token).put("inventoryState", 0))
                .getJSONObject("data").getJSONArray("list").length() }
        rows.row(0).findViewById<View>(R.id.inventory_delete).performClick()
        waitUntil { pending.mAdapter.itemCount == 2 }
        assertEquals(2, left())
        // The second row's delete is tapped once the first is done on the server but not yet shown.
        rows.row(0).findViewById<View>(R.id.inventory_delete).performClick()
        val end = System.currentTimeMillis() + 10_000
        // The loop ends only when the server count has dropped and a main-thread task is still
        // queued, so the list has not yet refreshed; it gives up after 10 seconds.
        while ((left() == 2 || shadowOf(Looper.getMainLooper()).isIdle) && System.currentTimeMillis() < end) Thread.sleep(10)
        // The list still shows two rows, so row 1 exists; its delete must remove the record that
        // is still pending.
        rows.row(1).findViewById<View>(R.id.inventory_delete).performClick()
        waitUntil { pending.mAdapter.itemCount == 0 }
        // Both deletes reached the server.
        assertEquals(0, left())
    }
}
