/*
 * Builds a purchase order from goods stored in the local "Goods" table, shows them in a swipeable
 * list with totals, and submits the order through the presenter. initData reads the table in the
 * background, fills the shared list, totalPrice and typeCount fields, and hands the list to the
 * presenter. The swipe delete handler removes a row from the table and lowers those same fields on
 * the main thread. Submitting builds a Purchase from the table rows. A successful submit clears
 * the table and opens the receivables screen; an emptied token leads to the login screen.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.quavatro.goldassistant.App
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.PurchaseContract
import com.quavatro.goldassistant.db.MyDatabaseOpenHelper
import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.Purchase
import com.quavatro.goldassistant.model.Purchase_goods
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.presenter.PurchasePresenter
import com.quavatro.goldassistant.ui.MainAdapter
import com.quavatro.goldassistant.widget.CustomDatePicker
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.android.synthetic.main.activity_purchase.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select

class PurchaseActivity : BaseActivity(), PurchaseContract.View {

    /**
     * This can be called from a background thread, as initData does, so the adapter refresh is
     * posted to the UI thread.
     */
    override fun loadData(list: List<Good>) {
        runOnUiThread { mAdapter.notifyDataSetChanged(list) }
    }

    /**
     * The delete of every Goods row runs in the background, and the receivables screen starts
     * without waiting for it. The "pur" extra joins msg, totalPrice and method with commas: for
     * example, msg "A1" and total 300 give "A1,300,确认付款".
     */
    override fun submitSuccess(msg: String?) {
        val dbHelper = MyDatabaseOpenHelper.getInstance(applicationContext)
        doAsync {
            dbHelper.use {
                delete("Goods")
            }
        }
        startActivity<ReceivablesActivity>("pur" to "$msg,$totalPrice,$method")
    }

    /**
     * commit writes the cleared token synchronously before the login screen opens and this one
     * closes.
     */
    override fun tokenPass() {
        sharedPreferences.edit().putString("token", "").commit()
        startActivity<LoginActivity>()
        finish()
    }

    override fun initListener() {
        purchase_back.setOnClickListener { onBackPressed() }
        select.setOnClickListener {
            // The picked goods flag ("data") goes along, so the screen started again shows them.
            startActivity<CustomerListActivity>("type" to 1, "data" to intent.getSerializableExtra("data"))
            finish()
        }
        purchase_time.setOnClickListener {
            // The picker opens on the date currently shown in purchase_time.
            customDatePicker.show(purchase_time.text.toString())
        }
        choose_goods.setOnClickListener {
            // This screen closes; the goods screen receives the purchase string resource as
            // "state".
            startActivity<AddGoodsActivity>("state" to getString(R.string.purchase))
            finish()
        }
        // Form values are read on the main thread. The order is built only when a supplier
        // ("data") extra was passed in and the applicant is filled in; otherwise the result is a
        // toast or nothing.
        purchase_submit.setOnClickListener {
            val supplier: Goods? = intent.getSerializableExtra("data") as Goods?
            val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
            val time = purchase_time.text.toString()
            val applicant = purchase_applicant.text.toString().trim()
            val s = Supplier.text.toString()
            // This parses the shown total, which initData, onRestart and the delete handler write
            // as an integer string, so "300" gives 300.0.
            val realPrice = java.lang.Double.parseDouble(realTotalPrice.text.toString())
            if (applicant.isEmpty() || applicant == "") {
                Toast.makeText(this, "请填写采购申请人", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (supplier != null) {
                doAsync {
                    val dbHelper = MyDatabaseOpenHelper.getInstance(applicationContext)
                    dbHelper.use {
                        val list = select("Goods").exec { parseList(classParser<Good>()) }
                        // No goods chosen: nothing is submitted.
                        if (list.isEmpty()) return@use
                        val purchase = Purchase()
                        val purchaseGoodsList = ArrayList<Purchase_goods>()
                        // Each line total is unitPrice × goodsCount; for example, 12 × 3 = 36.
                        for (i in 0 until list.size) {
                            val purchase_good = Purchase_goods()
                            purchase_good.goodsNum = list[i].goodsNum
                            purchase_good.unitPrice = list[i].unitPrice
                            purchase_good.goodsName = list[i].goodsName
                            purchase_good.imagePath = list[i].goodsImageUrl
                            purchase_good.totalPrice = list[i].unitPrice * list[i].goodsCount
                            purchase_good.goodsCount = list[i].goodsCount
                            purchaseGoodsList.add(purchase_good)
                        }
                        purchase.supplier = s
                        purchase.applicant = applicant
                        // The enterprise comes from the first row only; the early return above
                        // guarantees there is one.
                        purchase.enterpriseName = list[0].enterpriseName
                        purchase.typeCount = list.size
                        // 采购金额以负数记录
                        purchase.realTotalPrice = -realPrice
                        purchase.list = purchaseGoodsList
                        purchase.payState = 0
                        purchase.receiveState = 0
                        // totalPrice is the activity field summed in initData and lowered by
                        // deletions, not recomputed from this list. submitData is called from this
                        // background thread.
                        purchase.totalPrice = totalPrice
                        purchase.purchaseTime = time
                        presenter.submitData(token, purchase)
                    }
                }
            }

        }


    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_purchase
    }

    /**
     * This is the same "token" preferences file that submit reads with its own handle.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        applicationContext.getSharedPreferences("token", Context.MODE_PRIVATE)
    }

    private fun initDatePicker() {
        // Only the text before the first space is kept, so "yyyy-MM-dd HH:mm" becomes just the
        // date part.
        val dateStr = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        purchase_time.text = dateStr.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        // The picker is set to choose a date without time and without wrap-around scrolling.
        customDatePicker.showSpecificTime(false)
        customDatePicker.setIsLoop(false)
    }

    private val CODE_PERMISSION = 0x1111

    override fun initData() {
        // A cached supplier name under "cus" is shown when present.
        val cus = App.instance.cache.getAsString("cus")
        if (cus != null) {
            Supplier.text = cus
        }
        purchase_recyclerView.layoutManager = LinearLayoutManager(this)
        purchase_recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        purchase_recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        purchase_recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener)
        purchase_recyclerView.adapter = mAdapter
        // Goods load only when a "data" extra came with the intent. Otherwise the list and totals
        // stay empty.
        val customer: Goods? = intent.getSerializableExtra("data") as Goods?
        if (customer != null) {
            doAsync {
                val dbHelper = MyDatabaseOpenHelper.getInstance(applicationContext)
                dbHelper.use {
                    // The list is cast to ArrayList so the delete handler can call removeAt on it.
                    list = select("Goods").exec { parseList(classParser<Good>()) } as ArrayList<Good>
                    for (i in 0 until list.size) {
                        // totalPrice adds to the field's current value. For example, 10×2 and 5×4
                        // give 40, shown as "种类2种;合计40元".
                        totalPrice += list[i].unitPrice * list[i].goodsCount
                    }
                    runOnUiThread {
                        textType.visibility = View.VISIBLE
                        typeCount = list.size
                        val count = String.format("订单统计：种类%d种;合计%d元", typeCount, totalPrice)
                        textType.text = count
                        realTotalPrice.text = totalPrice.toString()
                    }
                    // Called on the background thread; the view posts the list to the UI thread.
                    presenter.loadData(list)
                }
            }

        }
        // This runs on every start and resets purchase_time to today's date.
        initDatePicker()
    }

    /**
     * Only the views are reset here; the list, typeCount and totalPrice fields keep their values.
     */
    override fun onRestart() {
        super.onRestart()
        val list = emptyList<Good>()
        mAdapter.notifyDataSetChanged(list)
        val count = String.format("订单统计：种类%d种;合计%d元", 0, 0)
        textType.text = count
        realTotalPrice.text = 0.toString()
    }

    /**
     * A null message shows no toast.
     */
    override fun submitFailed(msg: String?) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Dates can be picked from 2010 to 2100, and only the date part of the result is shown.
     */
    private val customDatePicker: CustomDatePicker by lazy {
        CustomDatePicker(this,
                CustomDatePicker.ResultHandler { time ->
                    purchase_time.text = time.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                }, "2010-01-01 00:00", "2100-01-01 00:00")
    }

    /**
     * Each row gets one red "删除" item on its right side, 200 px wide and as tall as the row.
     */
    private val swipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, viewType ->
        val deleteItem = SwipeMenuItem(applicationContext)
                .setBackgroundColor(Color.RED)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(200)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)

        rightMenu.addMenuItem(deleteItem)// 添加一个按钮到右侧侧菜单。

    }
    private val mMenuItemClickListener = SwipeMenuItemClickListener { menuBridge ->
        // 先关闭菜单。
        menuBridge.closeMenu()

        val direction = menuBridge.direction // 左侧还是右侧菜单。
        val adapterPosition = menuBridge.adapterPosition// RecyclerView的Item的position。
        // Only the right-side menu deletes anything.
        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
            val dbHelper = MyDatabaseOpenHelper.getInstance(applicationContext)
            doAsync {
                dbHelper.use {
                    // The row is matched by the goodsNum of the item at adapterPosition, a
                    // position taken before the background work starts.
                    val changeNum = delete("Goods",
                            "(goodsNum ={goodsNum})",
                            "goodsNum" to list[adapterPosition].goodsNum)
                    // The totals and the list change only when exactly one row was deleted.
                    if (changeNum == 1) {
                        ThreadUtil.runOnMainThread(Runnable {
                            // The price is read before removeAt below removes the item. For
                            // example, 300 − 12×3 = 264; a negative result is clamped to 0.
                            totalPrice -= list[adapterPosition].unitPrice * list[adapterPosition].goodsCount
                            if (totalPrice < 0) totalPrice = 0
                            typeCount--
                            if (typeCount <= 0) typeCount = 0
                            val count = String.format("订单统计：种类%d种;合计%d元", typeCount, totalPrice)
                            textType.text = count
                            realTotalPrice.text = totalPrice.toString()
                            list.removeAt(adapterPosition)
                            mAdapter.notifyItemRemoved(adapterPosition)
                        })
                    }
                }

            }
        }
    }

    /**
     * The adapter is created on first use, either by initData or by loadData.
     */
    internal val mAdapter: MainAdapter by lazy {
        MainAdapter(this)
    }
    /**
     * list, typeCount and totalPrice are shared by initData, the delete handler and submit;
     * totalPrice is a whole number, matching the %d in the summary text.
     */
    var list: ArrayList<Good> = ArrayList<Good>()
    var typeCount: Int = 0
    var totalPrice: Int = 0
    /**
     * This is sent as the third comma-separated field of "pur".
     */
    val method: String = "确认付款"

    /**
     * The presenter is created on first use, with this activity as its view.
     */
    val presenter: PurchasePresenter by lazy {
        PurchasePresenter(this)
    }


}
