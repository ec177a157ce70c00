/*
 * Stages goods kept in a local "Goods" table, shows them in a swipeable list and submits them as
 * one warehousing batch. initData sets up the RecyclerView and, when the intent carries a Goods
 * extra, reads the table on a background thread and hands the rows to presenter.loadData. Swiping
 * a row deletes it by goodsNum in the background, then removes it from list on the main thread.
 * The put-in-storage button re-reads the whole table, turns each row into a Warehousing stamped
 * with the chosen date and calls presenter.submitData. Leaving by the back key or the back button
 * clears the table, and a scanned code that starts with "0" goes to presenter.sCan.
 */
package com.quavatro.goldassistant.ui.activity

import android.Manifest
import android.app.Activity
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
import android.util.Log
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.Toast

import com.acker.simplezxing.activity.CaptureActivity
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.MainAdapter
import com.quavatro.goldassistant.contract.GoodsWareHouseContract
import com.quavatro.goldassistant.db.MyDatabaseOpenHelper
import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.Warehousing
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.presenter.GoodsWareHousePresenter
import com.quavatro.goldassistant.widget.CustomDatePicker
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_warehouse_goods.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.startActivity

class GoodsWarehouseActivity : BaseActivity(), GoodsWareHouseContract.View {
    /**
     * Request code for the camera permission; onRequestPermissionsResult only reacts when this
     * value comes back.
     */
    private val CODE_PERMISSION = 0x1111
    /**
     * Built on first use. The handler keeps only the text before the first space, so a "yyyy-MM-dd
     * HH:mm" result shows just the "yyyy-MM-dd" part.
     */
    private val customDatePicker: CustomDatePicker by lazy {
        CustomDatePicker(this, object : CustomDatePicker.ResultHandler {
            override fun handle(time: String) {
                currentDate.text = time.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            }
        }, "2010-01-01 00:00", "2100-01-01 00:00") // 初始化日期格式请用：yyyy-MM-dd HH:mm，否则不能正常运行
    }
    /**
     * Private preferences file that holds the login token under the key "token".
     */
    private val sharedPreferences: SharedPreferences by lazy {
        this.getSharedPreferences("token", Context.MODE_PRIVATE)
    }
    val presenter by lazy { GoodsWareHousePresenter(this) }
    /**
     * Adds a single red delete item to the right-side menu of each row, 200 wide and as tall as
     * the row.
     */
    private val swipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
        rightMenu.addMenuItem(SwipeMenuItem(this@GoodsWarehouseActivity.applicationContext).setBackgroundColor(Color.RED)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setTextSize(16)
                .setWidth(200)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private val mMenuItemClickListener = SwipeMenuItemClickListener { menuBridge ->
        // 先关闭菜单
        menuBridge.closeMenu()
        // 左侧还是右侧菜单：
        val direction = menuBridge.direction
        // Item在Adapter中的Position：
        val menuPosition = menuBridge.adapterPosition
        // Only the right-side menu deletes; a swipe from any other direction just closes the menu.
        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
            val db = MyDatabaseOpenHelper.getInstance(applicationContext)
            // The swiped row is read here on the main thread, where the list changes; null when
            // menuPosition is no longer in the list.
            val good = list.getOrNull(menuPosition)
            doAsync {
                db.use {
                    // The Goods table row is matched by goodsNum, not by position.
                    if (good != null) {
                        val changeNum: Int = delete("Goods", "(goodsNum ={goodsNum})",
                                "goodsNum" to good.goodsNum)
                        // The list is changed only when exactly one table row was deleted. If no
                        // row matched, or more than one row shared the goodsNum, the list is left
                        // unchanged. The removal runs on the main thread because it changes list
                        // and the adapter.
                        if (changeNum == 1) {
                            ThreadUtil.runOnMainThread(Runnable {
                                list.remove(good)
                                mAdapter.notifyDataSetChanged(list)
                            })
                        }
                    }
                }
            }
        }
    }
    /**
     * Created on first use; each refresh passes it the whole backing list.
     */
    internal val mAdapter by lazy {
        MainAdapter(this)
    }
    /**
     * Backing list for the adapter. Swipe deletion removes an element by equality with the Good
     * read at the swiped position.
     */
    var list = ArrayList<Good>()
    /**
     * commit writes the emptied token before the login screen starts. CLEAR_TASK with NEW_TASK
     * drops this activity's task, so Back cannot return here.
     */
    override fun tokenPass() {
        sharedPreferences.edit().putString("token", "").commit()
        val intent = Intent(this@GoodsWarehouseActivity, LoginActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
        finish()
    }

    /**
     * Replaces the contents but keeps the same list object, so the swipe listener and adapter
     * still refer to it.
     */
    override fun loadData(list: List<Good>) {
        this.list.clear()
        this.list.addAll(list)
        mAdapter.notifyDataSetChanged(this.list)
    }

    override fun submitSuccess() {
        startActivity<WarehouseSuccessActivity>()
        finish()
    }


    override fun initListener() {
        put_in_storage.setOnClickListener {
            // The token and date are read on the main thread before doAsync, because the TextView
            // must not be read from the background thread.
            var token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
            var time = currentDate.text.toString().trim()
            doAsync {
                MyDatabaseOpenHelper.getInstance(applicationContext).use {
                    // The table is read fresh here instead of using list, so the batch reflects
                    // the database at the moment of the click.
                    var list = select("Goods").exec { parseList(classParser<Good>()) }
                    // When the table is empty, nothing is submitted and the user gets no message.
                    if (list.isNotEmpty()) {
                        var warehousingList = ArrayList<Warehousing>()
                        for (i in 0 until list.size) {
                            var warehousing = Warehousing()
                            warehousing.goodsNum = list[i].goodsNum
                            warehousing.enterpriseName = list[i].enterpriseName
                            warehousing.goodsName = list[i].goodsName
                            warehousing.warehousingCount = list[i].goodsCount
                            warehousing.warehousingTime = time
                            warehousingList.add(warehousing)
                        }
                        // Called from the doAsync background thread with the whole batch in one
                        // call.
                        presenter.submitData(token, warehousingList)
                    }
                }
            }
        }
        currentDate.setOnClickListener {
            customDatePicker.show(currentDate.text.toString())
        }
        // Opens AddGoodsActivity with a "state" extra and closes this screen. The Goods table is
        // not cleared on this path.
        choose_goods.setOnClickListener {
            var state = getString(R.string.goodsWarehouse)
            startActivity<AddGoodsActivity>(Pair("state", state))
            finish()
        }
        // The table delete runs asynchronously, and onBackPressed does not wait for it, so the
        // delete can finish after the screen has closed.
        goods_warehouse_back.setOnClickListener {
            val db = MyDatabaseOpenHelper.getInstance(applicationContext)
            doAsync {
                db.use {
                    delete("Goods")
                }
            }
            onBackPressed()
        }
        // When the permission is missing, the click only asks for it, and the scanner is started
        // later from onRequestPermissionsResult.
        wareghouse_scan.setOnClickListener {
            // 校验权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // 申请权限
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CODE_PERMISSION)
                return@setOnClickListener
            }
            startCaptureActivityForResult()
        }
    }

    /**
     * Passes the scanner settings as one bundle under "SETTING_BUNDLE". The request code 0xF0F0
     * must match the check in onActivityResult.
     */
    private fun startCaptureActivityForResult() {
        val intent = Intent(this, CaptureActivity::class.java)
        val bundle = Bundle()
        // 扫码界面设置
        bundle.putBoolean("NEED_BEEP", true)
        bundle.putBoolean("NEED_VIBRATION", true)
        bundle.putBoolean("NEED_EXPOSURE", false)
        bundle.putByte("FLASHLIGHT_MODE", 0.toByte())
        bundle.putByte("ORIENTATION_MODE", 2.toByte())
        bundle.putBoolean("SCAN_AREA_FULL_SCREEN", true)
        bundle.putBoolean("KEY_NEED_SCAN_HINT_TEXT", true)
        intent.putExtra("SETTING_BUNDLE", bundle)
        this@GoodsWarehouseActivity.startActivityForResult(intent, 0xF0F0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CODE_PERMISSION) {
            // An empty grantResults array, which happens when the request is interrupted, is
            // treated as a denial.
            if (grantResults.size > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 拥有权限

                startCaptureActivityForResult()
            } else {
                Toast.makeText(this, "You must agree the camera permission request before you use the code scan function", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0xF0F0) {
            when (resultCode) {
                // 用户取消
                Activity.RESULT_CANCELED -> if (data != null) {
                    val error = data.getStringExtra(com.acker.simplezxing.activity.CaptureActivity.EXTRA_SCAN_RESULT)
                    Log.e("TAG", error)
                }
                // 扫描成功
                Activity.RESULT_OK -> {
                    if (data != null) {
                        var resutl = data.getStringExtra(com.acker.simplezxing.activity.CaptureActivity.EXTRA_SCAN_RESULT)
                        // Only codes that start with "0" go to the presenter, and anything else
                        // gets a toast. The extra is read a second time into result, which gives
                        // the same string.
                        if (resutl.startsWith("0")) {
                            var token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
                            var result=data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT)
                            presenter.sCan(token, result)
                        } else {
                            Toast.makeText(this, "请扫描正确的商品二维码", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }
    }


    override fun getLayoutResId(): Int = R.layout.activity_warehouse_goods
    /**
     * Sets today's date as the picker's starting text. It formats "yyyy-MM-dd HH:mm" and keeps
     * only the part before the space, and the picker is set to hide hours and minutes and not to
     * wrap when scrolled.
     */
    private fun initDatePicker() {
        val date: String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        currentDate.text = date.split(" ".toRegex()).dropLastWhile{it.isEmpty()}.toTypedArray()[0]
        customDatePicker.showSpecificTime(false) // 不显示时和分
        customDatePicker.setIsLoop(false) // 不允许循环滚动
    }

    override fun initData() {
        warehouse_recyclerView.layoutManager = LinearLayoutManager(this@GoodsWarehouseActivity)
        warehouse_recyclerView.addItemDecoration(DividerItemDecoration(this@GoodsWarehouseActivity, DividerItemDecoration.VERTICAL))
        warehouse_recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        warehouse_recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener)
        warehouse_recyclerView.adapter = mAdapter
        // The Goods extra only decides whether to load. The rows shown come from the table, not
        // from the extra.
        var good = intent.getSerializableExtra("data") as Goods?
        if (good!=null) {
            doAsync {
                MyDatabaseOpenHelper.getInstance(applicationContext).use {
                    // parseList's result is cast to ArrayList before it is handed to the
                    // presenter.
                    var list = select("Goods").exec { parseList(classParser<Good>()) as ArrayList<Good> }
                    presenter.loadData(list)
                }
            }
        }
        initDatePicker()
    }

    /**
     * The hardware back key also clears the Goods table asynchronously, and it returns super's
     * result so normal back handling still runs.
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
     * A null message is dropped without any feedback to the user.
     */
    override fun submitFiled(msg: String?) {
         if (msg!=null){
             Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
         }
    }

}
