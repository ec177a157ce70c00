/*
 * Builds an outbound order from goods rows in the local "Goods" table and submits it through
 * OutBoundGoodsPresenter. When launched with a "data" extra, initData reads the table on a worker
 * thread and hands the rows to the presenter. The presenter answers through loadData,
 * submitSuccess, submitFiled and tokenPass. The `list` field mirrors the rows shown by the
 * adapter, so swipe-deleting a row removes it from both the table and `list`. Leaving through the
 * back button or back key clears the table, but leaving through the goods chooser keeps it.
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
import com.quavatro.goldassistant.contract.OutBoundOrderContract
import com.quavatro.goldassistant.db.MyDatabaseOpenHelper
import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.OutWarehouse
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.presenter.OutBoundGoodsPresenter
import com.quavatro.goldassistant.widget.CustomDatePicker
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.android.synthetic.main.activity_outbound_order.*

import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

class OutBoundOrderActivity : BaseActivity(), OutBoundOrderContract.View {
    override fun getLayoutResId(): Int {
        return R.layout.activity_outbound_order
    }

    /**
     * Opens the "token" preferences file lazily; tokenPass blanks the "token" key through it,
     * while the submit and scan paths open the same file directly.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        applicationContext.getSharedPreferences("token", Context.MODE_PRIVATE)
    }

    /**
     * Request code for the camera permission dialog; onRequestPermissionsResult only acts when it
     * sees this value.
     */
    private val CODE_PERMISSION = 0x1111

    override fun initData() {

        // The layout manager, divider, swipe creator, click listener and adapter are all set
        // before any data arrives, so loadData only has to refresh the adapter.
        outbound_order_recyclerView.layoutManager = LinearLayoutManager(outbound_order_recyclerView.context)
        // 为SwipeRecyclerView的Item创建分割线。
        val divider = DividerItemDecoration(outbound_order_recyclerView.context, DividerItemDecoration.VERTICAL)
        outbound_order_recyclerView.addItemDecoration(divider)
        // 为SwipeRecyclerView的Item创建菜单就两句话，不错就是这么简单：
        // 设置菜单创建器。
        outbound_order_recyclerView.setSwipeMenuCreator(swipeMenuCreator)
        // 设置菜单Item点击监听。
        outbound_order_recyclerView.setSwipeMenuItemClickListener(mMenuItemClickListener)
        outbound_order_recyclerView.adapter = mAdapter

        // The table is read only when the intent carries a "data" extra; without it `list` stays
        // empty until something else fills it. The Goods object is only null-checked and not read
        // further.
        val goods = intent.getSerializableExtra("data") as Goods?
        if (goods != null) {
            doAsync {
                MyDatabaseOpenHelper.getInstance(applicationContext).use {
                    // Every row of "Goods" is parsed into Good objects on the doAsync worker
                    // thread, and the parsed list is cast to ArrayList.
                    val list = select("Goods").exec { parseList(classParser<Good>()) as ArrayList<Good> }
                    presenter.loadData(list)
                }
            }
        }

        initDatePicker()
    }

    private fun initDatePicker() {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA)
        val now = Date()
        //设置初始日期
        val s = dateFormat.format(now)
        // Splitting the formatted "yyyy-MM-dd HH:mm" text on the space and taking index 0 keeps
        // only the date part, so the field never shows a time.
        outbound_time.text = s.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        //初始化自定义选择时间
        customDatePicker.showSpecificTime(false) //不显示时和分
        customDatePicker.setIsLoop(false)
    }

    override fun initListener() {
        // The table delete runs on a worker thread while onBackPressed runs at once, so the screen
        // can close before the rows are gone.
        outbound_order_back.setOnClickListener {
            //没有交成功 清除数据
            val db = MyDatabaseOpenHelper.getInstance(applicationContext)
            doAsync {
                db.use {
                    delete("Goods")
                }
            }
            onBackPressed()
        }
        outbound_time.setOnClickListener {
            // The picker opens on whatever date the field currently shows.
            customDatePicker.show(outbound_time.text.toString())

        }
        // This activity finishes without clearing "Goods", so the rows chosen so far stay in the
        // table for AddGoodsActivity and for the next time this screen is opened.
        outbound_order_choose_goods.setOnClickListener {
            val data = getString(R.string.goodsOutbound)
            startActivity<AddGoodsActivity>("state" to data)
            finish()
        }
        put_out_storage.setOnClickListener {
            val goods = intent.getSerializableExtra("data") as Goods?

            val sharedPreferences = getSharedPreferences("token", Context.MODE_PRIVATE)
            val token = sharedPreferences.getString("token", "")

            // Time and remark are read here on the UI thread, before doAsync, so the worker block
            // below only uses these plain strings and never touches views.
            val outboundTime = outbound_time.text.toString().trim()

            val outboundOrderRemark = outbound_order_remark.text.toString().trim()


            doAsync {
                MyDatabaseOpenHelper.getInstance(applicationContext).use {

                    val list = select("Goods").exec { parseList(classParser<Good>()) }
                    // With an empty table nothing is sent and the user gets no message.
                    if (list.isNotEmpty()) {

                        val outWarehouseList = mutableListOf<OutWarehouse>()
                        // Each stored row becomes one OutWarehouse, and goodsCount becomes
                        // outWarehouseCount. All rows share the same remark and time, so one
                        // submit carries a single reason and date for every item.
                        list.indices.forEach {
                            val outWarehouse = OutWarehouse()
                            outWarehouse.goodsNum = list[it].goodsNum
                            outWarehouse.enterpriseName = list[it].enterpriseName
                            outWarehouse.goodsName = list[it].goodsName
                            outWarehouse.reason = outboundOrderRemark
                            outWarehouse.outWarehouseCount = list[it].goodsCount
                            outWarehouse.outWarehouseTime = outboundTime

                            outWarehouseList.add(outWarehouse)
                        }

                        // submitData is called from the doAsync worker thread, and `token` is ""
                        // if no login token was saved.
                        presenter.submitData(token!!, outWarehouseList)
                    }
                }

            }
        }
        // When the camera permission is already granted, the scanner opens at once; otherwise the
        // result arrives later in onRequestPermissionsResult.
        outbound_order_scan.setOnClickListener {
            //进行相机权限的判断，启动摄像头预览
            if (ContextCompat.checkSelfPermission(this,
                            Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        arrayOf(Manifest.permission.CAMERA),
                        CODE_PERMISSION)
            } else {
                startCaptureActivityForResult()
            }
        }
    }

    /**
     * The key is not consumed. The table is cleared asynchronously and then super handles the back
     * key as usual.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            //没有交成功 清除数据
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
     * Created on first use by initDatePicker. The two strings bound the selectable range, and the
     * handler keeps only the date part of the picked timestamp, like initDatePicker does.
     */
    private val customDatePicker: CustomDatePicker by lazy {
        CustomDatePicker(this, CustomDatePicker.ResultHandler { timestamp: String ->
                    outbound_time.text = timestamp.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
                }, "2010-01-01 00:00", "2100-01-01 00:00"
        )
    }

    private fun startCaptureActivityForResult() {

        // The scanner settings travel in one bundle under "SETTING_BUNDLE". Its result comes back
        // to onActivityResult tagged with request code 0xF0F0.
        val intent = Intent(this@OutBoundOrderActivity, CaptureActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("NEED_BEEP", true)
        bundle.putBoolean("NEED_VIBRATION", true)
        bundle.putBoolean("NEED_EXPOSURE", false)
        bundle.putByte("FLASHLIGHT_MODE", 0)
        bundle.putByte("ORIENTATION_MODE", 2)
        bundle.putBoolean("SCAN_AREA_FULL_SCREEN", true)
        bundle.putBoolean("KEY_NEED_SCAN_HINT_TEXT", true)
        intent.putExtra("SETTING_BUNDLE", bundle)

        startActivityForResult(intent, 0xF0F0)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CODE_PERMISSION) {
            // If the permission request is interrupted, grantResults is empty, and that case falls
            // into the toast branch just like a denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCaptureActivityForResult()
            } else {
                val toast = Toast.makeText(this, "You must agree the camera permission request before you use the code scan function", Toast.LENGTH_SHORT)
                toast.show()
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes are ignored. For an OK result only scan text starting with "0"
        // reaches presenter.sCan together with the saved token; any other text shows the hint
        // toast.
        if (requestCode == 0xF0F0) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    if (data != null) {
                        if (data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT)!!.startsWith("0")) {
                            val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
                            val sCan = data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT)
                            presenter.sCan(token!!, sCan!!)
                        } else {
                            val toast = Toast.makeText(this, "请扫描正确的商品二维码", Toast.LENGTH_SHORT)
                            toast.show()
                        }
                    }
                }
                // A cancelled scan with returned data only logs the text; nothing changes on
                // screen.
                Activity.RESULT_CANCELED -> {
                    if (data != null) {
                        Log.e("TAG", data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT))
                    }
                }
            }
        }
    }

    private val mMenuItemClickListener = SwipeMenuItemClickListener { closeable ->
        closeable.closeMenu()

        val adapterPosition = closeable.adapterPosition // RecyclerView的Item的position。

        val direction = closeable.direction // 左侧还是右侧菜单。
        // Only the right-side menu is filled by swipeMenuCreator, and only RIGHT_DIRECTION deletes;
        // other directions just close the menu.
        if (direction == SwipeMenuRecyclerView.RIGHT_DIRECTION) {
            doAsync {
                MyDatabaseOpenHelper.getInstance(applicationContext).use {
                    // The database row is matched by goodsNum, not by position. If several rows
                    // share that goodsNum, `del` exceeds 1 and `list` is left unchanged; if none
                    // match, `del` is 0 and nothing changes either.
                    if (list.size > 0) {
                        val del = delete("Goods", "(goodsNum ={goodsNum})",
                                "goodsNum" to list[adapterPosition].goodsNum)
                        if (del == 1) {
                            // `list` and the adapter are changed only on the main thread, and only
                            // after exactly one table row was deleted, which keeps adapter
                            // positions in step with `list`.
                            ThreadUtil.runOnMainThread(Runnable {
                                list.removeAt(adapterPosition)
                                mAdapter.notifyDataSetChanged(list)
                            })

                        }
                    }
                }
            }
        }
    }

    // 菜单创建器。
    private val swipeMenuCreator = SwipeMenuCreator { _, swipeRightMenu, _ ->
        val width = 200
        // 各种文字和图标属性设置。
        val deleteItem = SwipeMenuItem(applicationContext).setBackgroundColor(Color.RED)
                .setText("删除").setTextColor(Color.WHITE)
                .setTextSize(16)
                // 占满啊。
                .setWidth(width)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        swipeRightMenu.addMenuItem(deleteItem)// 添加一个按钮到右侧。
    }


    /**
     * Created on first access in initData; loadData and the swipe delete both refresh it with the
     * current data.
     */
    private val mAdapter: MainAdapter by lazy { MainAdapter(this) }

    /**
     * Holds the rows in adapter order, so a swipe menu's adapterPosition indexes straight into it.
     */
    var list: ArrayList<Good> = arrayListOf()

    val presenter: OutBoundGoodsPresenter by lazy {
        OutBoundGoodsPresenter(this)
    }

    /**
     * The contents of `list` are replaced on the calling thread, while the adapter refresh is
     * posted to the UI thread, so this can be called from a worker thread.
     */
    override fun loadData(list: List<Good>) {
        this.list.clear()
        this.list.addAll(list)
        runOnUiThread { mAdapter.notifyDataSetChanged(list) }
    }

    /**
     * After a successful submit this screen opens the success screen and finishes; the "Goods"
     * table is not cleared here.
     */
    override fun submitSuccess() {
        startActivity<OutBoundSuccessActivity>()
        finish()
    }

    override fun submitFiled(msg: String?) {
        // A null message shows no toast.
        msg?.let { Toast.makeText(this, it, Toast.LENGTH_SHORT).show() }
    }

    override fun tokenPass() {
        // commit writes the blank token synchronously, so it is already stored before
        // LoginActivity starts.
        sharedPreferences.edit().let {
            it.putString("token", "")
            it.commit()
        }
        startActivity<LoginActivity>()
        finish()
    }
}
