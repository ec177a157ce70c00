/*
 * Builds a new sales order from goods held in the local "Goods" SQLite table, read and written
 * through Anko's database helpers. The rows are loaded into `list`, shown in a swipe-to-delete
 * RecyclerView, and summed into `totalPrice` and `typeCount`, which are shown in two TextViews.
 * The user can pick a customer, scan a QR code after a camera-permission check, or open the goods
 * picker. Submitting turns the table rows into an `Order` for `NewOrderPresenter`, which reports
 * back through the View callbacks `loadData`, `submitSuccess`, `submitFailed` and `tokenPass`. The
 * table is emptied after a successful submit and when the back key is pressed.
 */
package com.quavatro.goldassistant.ui.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast

import com.acker.simplezxing.activity.CaptureActivity
import com.quavatro.goldassistant.App
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.MainAdapter
import com.quavatro.goldassistant.contract.NewOrderContract
import com.quavatro.goldassistant.db.MyDatabaseOpenHelper
import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.model.OrderGoods
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.presenter.NewOrderPresenter
import com.quavatro.goldassistant.util.ToolBarManager
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

class NewOrderActivity : BaseActivity(), ToolBarManager, NewOrderContract.View {

    /**
     * Whole-number order total: the sum of unitPrice × goodsCount over the shown lines. `loadData`
     * recomputes it, a swipe delete lowers it, and it goes into the submitted order and the extra
     * passed to ReceivablesActivity.
     */
    var totalPrice = 0
    /**
     * Number of lines currently shown; a swipe delete lowers it and it never goes below 0.
     */
    var typeCount = 0
    /**
     * Request code for the camera-permission request, checked again in onRequestPermissionsResult;
     * the scan activity uses its own code, 61680.
     */
    private val CODE = 0x1111
    /**
     * Preferences file "token"; `tokenPass` writes an empty string into it.
     */
    private val sharedPreferences: SharedPreferences by lazy { applicationContext.getSharedPreferences("token", Context.MODE_PRIVATE) }
    val presenter by lazy { NewOrderPresenter(this) }

    override val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) as Toolbar }
    override fun getLayoutResId(): Int = R.layout.activity_new_order
    /**
     * Adapter for the RecyclerView; its rows follow `list`, so adapter positions index straight
     * into `list`.
     */
    internal val mAdapter: MainAdapter by lazy { MainAdapter(this) }
    /**
     * Screen-side copy of the Goods rows; the swipe-delete listener relies on its order matching
     * the adapter.
     */
    var list: ArrayList<Good> = ArrayList()

    /**
     * Empties the Goods table in the background and opens ReceivablesActivity without waiting. The
     * "order" extra is the message, a comma and the total, e.g. msg "A1" with total 110 gives
     * "A1,110".
     */
    override fun submitSuccess(msg: String) {
        val db = MyDatabaseOpenHelper.getInstance(applicationContext)
        doAsync {
            db.use {
                delete("Goods")
            }
        }
        startActivity<ReceivablesActivity>("order" to msg + "," + totalPrice)
    }

    /**
     * A null message shows nothing.
     */
    override fun submitFailed(msg: String?) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Blanks the stored token with a synchronous commit and returns to login. NEW_TASK |
     * CLEAR_TASK removes this screen from the back stack, so Back cannot come here again.
     */
    override fun tokenPass() {
        sharedPreferences.edit().putString("token", "").commit()
        val intent = Intent(this, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Presenter callback, which can arrive off the main thread because initData calls the
     * presenter inside doAsync. The sum is therefore worked out here and only the view updates go
     * through runOnUiThread. The given list replaces the current contents.
     */
    override fun loadData(list: List<Good>) {
        this.list.clear()
        this.list.addAll(list)
        var i = 0
        val size = this.list.size
        // Reset first, so that calling this again does not add onto the previous total.
        totalPrice = 0
        while (i < size) {
            // Adds up each line's unitPrice × goodsCount. For example, two lines of 30 × 2 and
            // 50 × 1 give 110.
            totalPrice += this.list[i].unitPrice * this@NewOrderActivity.list[i].goodsCount
            i++
        }
        runOnUiThread {
            findViewById<TextView>(R.id.textType).visibility = View.VISIBLE
            typeCount = this@NewOrderActivity.list.size
            findViewById<TextView>(R.id.textType).text = String.format("订单统计：种类%d种;合计%d元", typeCount, totalPrice)
            findViewById<TextView>(R.id.realTotalPrice).text = totalPrice.toString()
            mAdapter.notifyDataSetChanged(this@NewOrderActivity.list)
        }
    }

    /**
     * Shows the cached customer name, if any. The Goods table is read only when the intent carries
     * a "data" extra; without one, the list stays empty until goods arrive some other way.
     */
    override fun initData() {
        val string = App.instance.cache.getAsString("cus")
        if (string != null) {
            findViewById<TextView>(R.id.custom_name).text = string
        }
        val goods: Goods? = intent.getSerializableExtra("data") as Goods?

        if (goods != null) {
            val db = MyDatabaseOpenHelper.getInstance(applicationContext)
            doAsync {
                db.use {
                    val list = select("Goods").exec {
                        // The parsed list is cast to ArrayList before it is handed to the
                        // presenter.
                        parseList(classParser<Good>()) as ArrayList<Good>
                    }
                    presenter.loadData(list)
                }
            }
        }
        initNewOrderToolBar()
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    /**
     * Handles an intent delivered to this running instance; only a non-null "cus" extra changes
     * the customer name.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent?.getStringExtra("cus") != null) {
            findViewById<TextView>(R.id.custom_name).text = intent?.getStringExtra("cus")
        }
    }

    override fun initListener() {
        // Opens the customer list with "type" set to 0.
        findViewById<Button>(R.id.select).setOnClickListener { startActivity<CustomerListActivity>("type" to 0) }
        findViewById<FrameLayout>(R.id.new_order_scan).setOnClickListener {
            // Without camera permission, the click only asks for it; scanning starts from
            // onRequestPermissionsResult once it is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CODE)
            } else {
                startCaptureActivityForResult()
            }
        }
        // Opens AddGoodsActivity with the new-order string as "state" and finishes this screen.
        findViewById<FrameLayout>(R.id.new_order_choose_goods).setOnClickListener {
            val string = getString(R.string.new_order)
            startActivity<AddGoodsActivity>("state" to string)
            finish()
        }

        findViewById<Button>(R.id.new_order_submit).setOnClickListener {
            val preferences = getSharedPreferences("token", Context.MODE_PRIVATE)
            val token = preferences.getString("token", "")
            val customer = findViewById<TextView>(R.id.custom_name).text.toString()
            val realPrice = findViewById<TextView>(R.id.realTotalPrice).text.toString().toDouble()
            // The order is built only when goods are shown, picked or scanned. It is assembled
            // from the Goods table rows, not from the on-screen list.
            if (list.isNotEmpty()) {
                doAsync {
                    MyDatabaseOpenHelper.getInstance(applicationContext).use {
                        val list = select("Goods").exec { parseList(classParser<Good>()) }
                        // The table may be empty while this.list is not, e.g. back here after a submit.
                        if (list.isEmpty()) return@use
                        // Each table row becomes one OrderGoods, whose line total is unitPrice ×
                        // goodsCount.
                        var order = Order()
                        val orderGoodsList = ArrayList<OrderGoods>()
                        for (i in list.indices) {
                            val goods = OrderGoods()
                            goods.goodsNum = list[i].goodsNum
                            goods.unitPrice = list[i].unitPrice
                            goods.goodsName = list[i].goodsName
                            goods.imagePath = list[i].goodsImageUrl
                            goods.totalPrice = list[i].unitPrice * list[i].goodsCount
                            goods.goodsCount = list[i].goodsCount
                            orderGoodsList.add(goods)
                        }
                        order.orderType = 0
                        // The business name is taken from the first row only.
                        order.business = list[0].enterpriseName
                        order.customer = customer
                        order.typeCount = list.size
                        // Stored negated: a shown total of 110 gives -110.0.
                        order.realTotalPrice = -realPrice
                        order.list = orderGoodsList
                        order.payState = 0
                        order.totalPrice = totalPrice
                        order.deliverState = 0
                        val date = Date()
                        // Submission time at minute precision, in the pattern year-month-day
                        // hour:minute.
                        order.time = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date)
                        presenter.submitData(token, order)
                    }
                }
            }
        }
        // Sets up the list: vertical layout, divider lines, the right-side swipe menu and its
        // click listener, and the adapter.
        val recyclerView = findViewById<SwipeMenuRecyclerView>(R.id.new_order_recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)// 布局管理器。
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))// 添加分割线。
        recyclerView.setSwipeMenuCreator(swipeMenuCreator)// 为RecyclerView添加菜单创建者。
        recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener)//为RecyclerView菜单添加点击监听
        recyclerView.adapter = mAdapter
    }

    /**
     * Only the adapter rows and the two summary TextViews are reset to empty and zero; `list`,
     * `totalPrice` and `typeCount` keep their values.
     */
    override fun onRestart() {
        super.onRestart()
        mAdapter.notifyDataSetChanged(listOf<Good>())
        findViewById<TextView>(R.id.textType).text = String.format("订单统计：种类%d种;合计%d元", 0, 0)
        findViewById<TextView>(R.id.realTotalPrice).text = 0.toString()
    }

    /**
     * On the back key, the Goods table is cleared in the background before the default back
     * handling runs, so the picked goods do not carry over.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val db = MyDatabaseOpenHelper.getInstance(applicationContext)
            doAsync {
                db.use {
                    delete("Goods")
                }
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Options for the scan screen, passed as "SETTING_BUNDLE": beep, vibration, full-screen scan
     * area and hint text.
     */
    private fun startCaptureActivityForResult() {
        val intent = Intent(this, CaptureActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("NEED_BEEP", true)
        bundle.putBoolean("NEED_VIBRATION", true)
        bundle.putBoolean("NEED_EXPOSURE", false)
        bundle.putByte("FLASHLIGHT_MODE", 0.toByte())
        bundle.putByte("ORIENTATION_MODE", 2.toByte())
        bundle.putBoolean("SCAN_AREA_FULL_SCREEN", true)
        bundle.putBoolean("KEY_NEED_SCAN_HINT_TEXT", true)
        intent.putExtra("SETTING_BUNDLE", bundle)
        // 扫码请求码，与onActivityResult中一致
        startActivityForResult(intent, 61680)
    }

    /*
    * 权限回调
    */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // A denial, or an empty result array, shows a toast and does not start scanning.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CODE) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCaptureActivityForResult()
            } else {
                val toast = Toast.makeText(this,
                        "You must agree the camera permission request before you use the code scan function",
                        Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }

    /**
     * Only a successful scan whose text starts with "0" is sent to the presenter, together with
     * the stored token; any other text shows an error toast. A cancelled scan only logs its extra.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 61680) {
            when (resultCode) {
                RESULT_OK -> {
                    if (data != null) {
                        val result = data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT)
                        if (result.startsWith("0")) {
                            val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
                            presenter.sCan(token, data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT))
                        } else {
                            Toast.makeText(this, "请扫描正确的商品二维码", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                RESULT_CANCELED -> {
                    if (data != null) {
                        Log.e("TAG", data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT))
                    }
                }
            }
        }
    }

    /**
     * Swipe deletion: the row with the item's goodsNum is deleted in the background. Only when
     * exactly one row was deleted does the main thread lower the counters and remove the item.
     * Example: a total of 110 with a 30 × 2 line removed becomes 50, and typeCount goes from 2 to
     * 1.
     */
    private val mMenuItemClickListener = SwipeMenuItemClickListener { menuBridge ->
        menuBridge.closeMenu()
        val direction = menuBridge.direction // 左侧还是右侧菜单。
        val adapterPosition = menuBridge.adapterPosition // RecyclerView的Item的position。

        // -1 为右侧菜单
        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
            val db = MyDatabaseOpenHelper.getInstance(applicationContext)
            doAsync {
                db.use {
                    // `list[adapterPosition]` is read on the background thread, before the main
                    // thread removes that item.
                    val row = delete("Goods","(goodsNum ={goodsNum})","goodsNum" to list[adapterPosition].goodsNum)
                    if (row==1) {
                        ThreadUtil.runOnMainThread {
                            // Uses the same item again before removeAt, so the amount subtracted
                            // matches the deleted row.
                            totalPrice -= list[adapterPosition].unitPrice * list[adapterPosition].goodsCount
                            if (totalPrice < 0) {
                                totalPrice = 0
                            }
                            typeCount -= 1
                            if (typeCount<=0){
                                typeCount=0
                            }
                            findViewById<TextView>(R.id.textType).text = String.format("订单统计：种类%d种;合计%d元", typeCount, totalPrice)
                            findViewById<TextView>(R.id.realTotalPrice).text = totalPrice.toString()
                            // Removing from `list` before notifyItemRemoved keeps the adapter
                            // positions in line with `list`.
                            this@NewOrderActivity.list.removeAt(adapterPosition)
                            mAdapter.notifyItemRemoved(adapterPosition)
                        }
                    }
                }
            }
        }
    }

    /**
     * Every item gets a single red "delete" item in its right-side menu, 200 px wide and as tall
     * as the row; the click listener above acts on that right direction.
     */
    private val swipeMenuCreator = SwipeMenuCreator { menu, rightMenu, position ->
// 各种文字和图标属性设置。
        // 添加右侧的，如果不添加，则右侧不会出现菜单。
        val deleteItem = SwipeMenuItem(applicationContext)
                .setBackgroundColor(Color.RED)
                .setText("删除") // 文字，还可以设置文字颜色，大小等。。
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(200)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        rightMenu.addMenuItem(deleteItem)
    }
}
