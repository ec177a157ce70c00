/*
 * Drives sales and purchase orders through the app screen by screen: choosing a customer or
 * supplier, picking or scanning goods, paying, then delivering or warehousing. Each test ends by
 * checking the order and stock the server holds. Screens pass results on through started intents,
 * so each step takes nextStarted and launches the next screen with it. A NewOrderActivity that is
 * still open is the exception and gets the intent through deliver. Failed payments come from
 * pointing HttpUtils.host at a closed port, which is then set back to the server before retrying.
 */
package com.quavatro.goldassistant

import android.content.Intent
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView
import com.quavatro.goldassistant.adapter.BannerPagerAdapter
import com.quavatro.goldassistant.adapter.OrderManagerAdapter
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.ui.activity.CustomerListActivity
import com.quavatro.goldassistant.ui.activity.NewOrderActivity
import com.quavatro.goldassistant.ui.activity.OrderDetailsActivity
import com.quavatro.goldassistant.ui.activity.OrderManagerActivity
import com.quavatro.goldassistant.ui.activity.PurchaseActivity
import com.quavatro.goldassistant.ui.activity.PurchaseDetailActivity
import com.quavatro.goldassistant.ui.activity.ReceivablesActivity
import com.quavatro.goldassistant.ui.activity.SuccessfulPaymentActivity
import com.quavatro.goldassistant.ui.activity.SuccessfulReceivablesActivity
import com.quavatro.goldassistant.util.HttpUtils
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class OrderTest : AppTest() {

    /**
     * Reads one stored order by its number; tests compare its states, prices and pay type.
     */
    private fun order(token: String, num: String) =
            call("orderDetil", JSONObject().put("token", token).put("orderNum", num)).getJSONObject("data")

    @Test
    fun saleFromCustomerToDelivery() {
        val token = signIn()
        addCustomer(token, "王五", 0)
        // 戒指 costs 10 with 5 in stock, 项链 costs 20 with 3; the numbers "1" and "2" let stock be
        // read back.
        addGoods(token, "戒指", "1", 10, 5)
        val chain = addGoods(token, "项链", "2", 20, 3)
        // Kept as a controller so the customer choice can be delivered to this open screen.
        val first = Robolectric.buildActivity(NewOrderActivity::class.java, Intent(app, NewOrderActivity::class.java)).setup()
        first.get().findViewById<View>(R.id.select).performClick()
        val customers = launch(CustomerListActivity::class.java, nextStarted())
        waitUntil { customers.customerAdapter.itemCount == 1 }
        customers.findViewById<RecyclerView>(R.id.customerRecyclerView).row(0).performClick()
        // The customer list answers the open NewOrderActivity; deliver asserts it is singleTask
        // and hands it the intent.
        first.deliver(nextStarted())
        assertEquals("王五", first.get().text(R.id.custom_name))
        first.get().findViewById<View>(R.id.new_order_choose_goods).performClick()
        // The picker starts a new NewOrderActivity carrying 2 of 戒指, still showing the customer
        // chosen earlier.
        val screen = launch(NewOrderActivity::class.java, pick(nextStarted(), "戒指", 2))
        waitUntil { screen.list.size == 1 }
        scan(screen, R.id.new_order_scan, chain.getString("barCode"))
        waitUntil { screen.list.size == 2 }
        // A scan adds the goods' whole stock: 3 × 20 = 60 for 项链, plus 2 × 10 = 20 for 戒指, gives
        // 80.
        assertEquals("80", screen.text(R.id.realTotalPrice))
        assertEquals("王五", screen.text(R.id.custom_name))
        screen.findViewById<View>(R.id.new_order_submit).performClick()
        val payIntent = nextStarted()
        // The "order" extra holds the order number and the total, split by a comma.
        val num = payIntent.getStringExtra("order")!!.substringBefore(",")
        val pay = launch(ReceivablesActivity::class.java, payIntent)
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, null)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.myDialog_Cancel).performClick()
        // Back asks first, and cancelling keeps the payment screen open.
        assertFalse(pay.isFinishing)
        pay.findViewById<View>(R.id.submit).performClick()
        // Submitting before choosing how to pay is refused on the screen.
        assertEquals("请选择付款方式！", ShadowToast.getTextOfLatestToast())
        pay.findViewById<View>(R.id.xianjin).performClick()
        // Port 1 refuses connections, so this payment fails and its toast names the address; the
        // next submit goes to the server.
        HttpUtils.host = "http://127.0.0.1:1"
        pay.findViewById<View>(R.id.submit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("127.0.0.1:1") == true }
        HttpUtils.host = server.baseUrl()
        pay.findViewById<View>(R.id.submit).performClick()
        val paid = launch(SuccessfulReceivablesActivity::class.java, nextStarted())
        assertEquals("现金收款成功", paid.text(R.id.payType))
        paid.findViewById<View>(R.id.immediatelyDelivery).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.myDialog_confirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "发货成功" }
        val order = order(token, num)
        assertEquals("王五", order.getString("customer"))
        // After payment and delivery both states are 1, and the real total stays 80.
        assertEquals(listOf(1, 1, 80), listOf(order.getInt("payState"), order.getInt("deliverState"), order.getInt("realTotalPrice")))
        // Delivery took the 2 sold from 戒指 (5 to 3) and all 3 of 项链 (3 to 0).
        assertEquals(listOf(3, 0), listOf(stock(token, "1"), stock(token, "2")))
    }

    @Test
    fun orderOfScansOnlyCountsEachRowOnce() {
        val token = signIn()
        val ring = addGoods(token, "戒指", "1", 10, 5)
        val chain = addGoods(token, "项链", "2", 20, 3)
        val screen = launch(NewOrderActivity::class.java)
        scan(screen, R.id.new_order_scan, ring.getString("barCode"))
        waitUntil { screen.list.size == 1 }
        // The ring's whole stock of 5 at 10 each gives 50.
        assertEquals("50", screen.text(R.id.realTotalPrice))
        scan(screen, R.id.new_order_scan, chain.getString("barCode"))
        waitUntil { screen.list.size == 2 }
        // 50 + 3 × 20 = 110: the first row is not counted again when the second scan lands.
        assertEquals("110", screen.text(R.id.realTotalPrice))
        assertNull(ShadowToast.getTextOfLatestToast())
        screen.findViewById<View>(R.id.new_order_submit).performClick()
        val (num, total) = nextStarted().getStringExtra("order")!!.split(",")
        assertEquals("110", total)
        // The total passed on and the stored totalPrice agree at 110.
        assertEquals(110, order(token, num).getInt("totalPrice"))
    }

    @Test
    fun purchasePaidReceivedAndShown() {
        val token = signIn()
        addCustomer(token, "供货商", 1)
        addGoods(token, "戒指", "1", 10, 5)
        // This first screen only opens the picker, which starts a new PurchaseActivity with 4 of
        // 戒指.
        launch(PurchaseActivity::class.java).findViewById<View>(R.id.choose_goods).performClick()
        launch(PurchaseActivity::class.java, pick(nextStarted(), "戒指", 4)).findViewById<View>(R.id.select).performClick()
        val suppliers = launch(CustomerListActivity::class.java, nextStarted())
        waitUntil { suppliers.customerAdapter.itemCount == 1 }
        suppliers.findViewById<RecyclerView>(R.id.customerRecyclerView).row(0).performClick()
        // The supplier list starts PurchaseActivity again, and the picked goods come back: 4 × 10
        // = 40.
        val screen = launch(PurchaseActivity::class.java, nextStarted())
        waitUntil { screen.text(R.id.realTotalPrice) == "40" }
        val rv = screen.findViewById<RecyclerView>(R.id.purchase_recyclerView)
        rv.row(0).findViewById<View>(R.id.plus).performClick()
        rv.adapter!!.notifyDataSetChanged() // rebinds the rows, as scrolling them off and back does
        // After the plus the count is 5 even once the row is bound again, so the count is kept in
        // the row's data, not only in its view.
        assertEquals("5", rv.row(0).findViewById<TextView>(R.id.goodsCount).text.toString())
        // Back down to 4, so the purchase is still 40.
        rv.row(0).findViewById<View>(R.id.reduce).performClick()
        assertEquals("供货商", screen.text(R.id.Supplier))
        screen.findViewById<EditText>(R.id.purchase_applicant).setText("李四")
        screen.findViewById<View>(R.id.purchase_submit).performClick()
        val pay = launch(ReceivablesActivity::class.java, nextStarted())
        pay.findViewById<View>(R.id.weixin).performClick()
        HttpUtils.host = "http://127.0.0.1:1"
        pay.findViewById<View>(R.id.submit).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast()?.contains("127.0.0.1:1") == true }
        HttpUtils.host = server.baseUrl()
        pay.findViewById<View>(R.id.submit).performClick()
        val paid = launch(SuccessfulPaymentActivity::class.java, nextStarted())
        paid.findViewById<View>(R.id.immediatelyWarehouse).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "入库成功" }
        // Warehousing adds the 4 bought to the 5 in stock, making 9.
        assertEquals(9, stock(token, "1"))
        paid.findViewById<View>(R.id.PurchaseDetail).performClick()
        val details = launch(PurchaseDetailActivity::class.java, nextStarted())
        waitUntil { details.mAdapter.itemCount == 1 }
        // A purchase's paid amount shows as negative, "-40.0".
        assertEquals(listOf("李四", "微信", "-40.0"), listOf(R.id.purchase_man, R.id.purchasePayType, R.id.PayAmount).map { details.text(it) })
    }

    @Test
    fun orderTabsDetailsPaymentAndDelivery() {
        val token = signIn()
        addGoods(token, "戒指", "1", 10, 5)
        val line = JSONObject().put("goodsNum", "1").put("goodsName", "戒指").put("goodsCount", 1).put("unitPrice", 10).put("totalPrice", 10)
        // Three orders, for 甲, 乙 and 丙, each of one 戒指 at 10; each name gives its order number.
        val (unpaid, undelivered, complete) = listOf("甲", "乙", "丙").map {
            call("insertOrder", JSONObject().put("token", token).put("order", JSONObject().put("customer", it)
                    .put("totalPrice", 10).put("realTotalPrice", 10).put("list", JSONArray().put(line)))).getString("data")
        }
        for (num in listOf(undelivered, complete))
            call("confirmReceivable", JSONObject().put("token", token).put("orderNum", num).put("payType", "现金").put("realTotalPrice", "10"))
        // 乙 and 丙 are paid and only 丙 is delivered, so each order is in a different state.
        call("deliver", JSONObject().put("token", token).put("orderNum", complete))

        val screen = launch(OrderManagerActivity::class.java)
        val pager = screen.findViewById<ViewPager>(R.id.view_pager)
        // Tab 0 lists all three orders, newest first; tabs 1 to 3 hold the unpaid, the paid but
        // undelivered, and the complete order.
        val lists = listOf(listOf(complete, undelivered, unpaid), listOf(unpaid), listOf(undelivered), listOf(complete)).mapIndexed { i, nums ->
            pager.currentItem = i
            // A tab's fragment view is there only once the pager has shown it, so currentItem is
            // set first.
            val list = (pager.adapter as BannerPagerAdapter).lsit[i].view!!.findViewById<RecyclerView>(R.id.recyclerView)
            waitUntil { (list.adapter as OrderManagerAdapter).list.map(Order::getOrderNum) == nums }
            list
        }

        // Row 1 of the all-orders tab is 乙's order.
        lists[0].row(1).performClick()
        val details = launch(OrderDetailsActivity::class.java, nextStarted())
        waitUntil { details.mAdapter.itemCount == 1 }
        assertEquals("乙", details.text(R.id.purchase_man))

        // On an unpaid order the state button opens payment at the order's total.
        lists[1].row(0).findViewById<View>(R.id.state).performClick()
        val pay = launch(ReceivablesActivity::class.java, nextStarted())
        assertEquals("10.0", pay.text(R.id.TotalPrice))
        pay.findViewById<View>(R.id.bank).performClick()
        pay.findViewById<View>(R.id.submit).performClick()
        assertEquals(SuccessfulReceivablesActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("银行卡", order(token, unpaid).getString("payType"))

        // On a paid, undelivered order the state button asks to confirm delivery.
        lists[2].row(0).findViewById<View>(R.id.state).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.myDialog_confirm).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == "发货成功" }
        assertEquals(1, order(token, undelivered).getInt("deliverState"))
    }
}
