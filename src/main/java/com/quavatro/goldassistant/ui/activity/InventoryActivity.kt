/*
 * Runs an inventory-count screen where the user builds a list of goods by scanning QR codes or
 * picking them on another screen, with the item count and total profit/loss shown below the list.
 * A scan passes the camera-permission check, opens the capture screen, and sends codes starting
 * with "0" plus the stored token to the presenter. The presenter answers through the View
 * callbacks: scanSuccsee, save/sync success or failure, and tokenPass. Goods picked elsewhere come
 * back through onNewIntent as an "iGoods" extra. Submitting syncs an Inventory with state 1; the
 * back-key dialog saves it with state 0 or closes the screen, and both read their counts back from
 * the on-screen text views.
 */
package com.quavatro.goldassistant.ui.activity

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.KeyEvent
import android.widget.Toast

import com.acker.simplezxing.activity.CaptureActivity
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.InventoryAdapter
import com.quavatro.goldassistant.contract.InventoryContract
import com.quavatro.goldassistant.model.Inventory
import com.quavatro.goldassistant.model.Inventory_goods
import com.quavatro.goldassistant.presenter.InventoryPresenter
import com.quavatro.goldassistant.util.ToolBarManager
import com.quavatro.goldassistant.widget.MyDialog

import java.text.SimpleDateFormat
import java.util.Date

import kotlinx.android.synthetic.main.activity_inventory.*
import org.jetbrains.anko.startActivity

class InventoryActivity : BaseActivity(), ToolBarManager, InventoryContract.View {
    private val CODE_PERMISSION = 4369

    override fun getLayoutResId(): Int = R.layout.activity_inventory

    /**
     * Writes an empty string rather than removing the key. commit() writes synchronously, so the
     * token is cleared before the login screen starts. CLEAR_TASK together with NEW_TASK removes
     * this screen and the rest of the back stack.
     */
    override fun tokenPass() {
        sharedPreferences.edit().putString("token", "").commit()
        startActivity(Intent(this, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    /**
     * Presenter callback after a scan. The count is the list size, but the profit/loss is copied
     * from the first element instead of being summed as in onNewIntent.
     */
    override fun scanSuccsee(list: List<Inventory_goods>) {
        profitLoss.text = "${list.get(0).profitLoss}"
        inventoryCount.text = "${list.size}"
        mAdapter.updateList(list)
    }

    /**
     * Both success callbacks open the record screen without calling finish(), so this screen stays
     * on the back stack.
     */
    override fun saveSuccess() {
        startActivity<InventoryRecordActivity>()
    }

    override fun syncSuccess() {
        startActivity<InventoryRecordActivity>()

    }

    /**
     * A null message shows nothing, here and in syncFailed.
     */
    override fun saveFailed(msg: String?) {
        msg?.let { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }
    }

    override fun syncFailed(msg: String?) {
        msg?.let { Toast.makeText(this, msg, Toast.LENGTH_SHORT).show() }

    }

    /**
     * Uses the same "token" preferences file that the dialogs and the scan handler open again
     * through getSharedPreferences.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        applicationContext.getSharedPreferences("token", Context.MODE_PRIVATE)
    }

    /**
     * The dialogs are lazy, but initListener reads both to attach listeners, so both are built
     * during setup.
     */
    val dialog: MyDialog by lazy {
        MyDialog(this, "提交盘点", "提交后盘点数将于库存数同步", "确定", "再看看")
    }

    val dialogBack: MyDialog by lazy {
        MyDialog(this, "确认退出", "当前盘点未完成数据是否保存", "保存", "不保存")
    }

    val mAdapter: InventoryAdapter by lazy {
        InventoryAdapter(this)
    }

    val presenter: InventoryPresenter by lazy {
        InventoryPresenter(this)
    }

    override val toolbar: Toolbar by lazy {
        findViewById(R.id.toolbar) as Toolbar
    }

    override fun initData() {
        initInventoryToolbar()
        toolbar.setNavigationOnClickListener { onBackPressed() }
        recyclerView.layoutManager = LinearLayoutManager(applicationContext)

        val mDividerItemDecoration = DividerItemDecoration(
                this,
                LinearLayoutManager.VERTICAL
        )

        recyclerView.addItemDecoration(mDividerItemDecoration)
        recyclerView.adapter = mAdapter
        // Item clicks are registered with an empty body and have no effect on this screen.
        mAdapter.setMyListener {

        }
        inventory_scan.setOnClickListener {
            // If the camera permission is missing, it is requested here, and the scanner starts
            // later from onRequestPermissionsResult once the answer comes back under
            // CODE_PERMISSION.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), CODE_PERMISSION)
            } else {
                startCaptureActivityForResult()
            }
        }
    }

    /**
     * Handles the goods list sent back when this existing screen receives a new intent. The list
     * replaces the adapter's contents, and the total is recomputed by summing profitLoss; for
     * three goods with 2, -1 and 0 the labels read "3" and "1".
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        val iGoods: ArrayList<Inventory_goods>? = intent?.getSerializableExtra("iGoods") as ArrayList<Inventory_goods>?
        if (iGoods != null) {
            mAdapter.updateList(iGoods)
            val list = mAdapter.list
            inventoryCount.text = mAdapter.list.size.toString()
            var total: Int = 0
            for (x in list.indices) {
                total += list[x].profitLoss
            }
            profitLoss.text = "$total"
        }
    }

    override fun initListener() {
        choose_goods.setOnClickListener {
            startActivity<ChooseGoodsActivity>()
        }
        physicalCount.setOnClickListener {
            dialog.show()
        }
        // On confirm, an empty count label does nothing and leaves the dialog open. An empty
        // person field shows a toast and also leaves it open. Otherwise the inventory is synced
        // with state 1 and a timestamp that includes seconds.
        dialog.setClicklistener(object : MyDialog.ClickListenerInterface {
            override fun doConfirm() {
                val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
                val inventory = Inventory()
                inventory.inventoryState = 1 //1:sync     0:save
                // The length check only rules out an empty label; toInt() still needs the text to
                // be an integer, which scanSuccsee and onNewIntent set.
                val length: Int = inventoryCount.text.toString().length
                if (length > 0) {
                    inventory.inventoryCount = inventoryCount.text.toString().toInt()//盘点数
                    inventory.list = mAdapter.list
                    inventory.totalProfitLoss = profitLoss.text.toString()//总盈亏
                    val date = Date()
                    val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")//盘点日期
                    inventory.inventoryTime = format.format(date)
                    val editable = inventoryPer.text
                    if (editable.length == 0) {
                        val toast = Toast.makeText(this@InventoryActivity, "请填写盘点人员", Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        inventory.stockholder = inventoryPer.text.toString() //盘点人
                        System.out.println(inventory)
                        presenter.syncInventory(token, inventory)
                        dialog.dismiss()
                    }
                }
            }

            override fun doCancel() {
                dialog.dismiss()
            }
        })
        // The back dialog's confirm builds the same Inventory but with state 0, a date-only time,
        // and saveInventory. Its cancel closes the screen without saving.
        dialogBack.setClicklistener(object : MyDialog.ClickListenerInterface {
            override fun doConfirm() {
                val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
                val inventory = Inventory()
                inventory.inventoryState = 0 //1:sync     0:save
                val length: Int = inventoryCount.text.toString().length
                if (length > 0) {
                    inventory.inventoryCount = inventoryCount.text.toString().toInt()//盘点数
                    inventory.list = mAdapter.list
                    inventory.totalProfitLoss = profitLoss.text.toString()//总盈亏
                    val date = Date()
                    val format = SimpleDateFormat("yyyy-MM-dd")//盘点日期
                    inventory.inventoryTime = format.format(date)
                    val editable = inventoryPer.text
                    if (editable.length == 0) {
                        val toast = Toast.makeText(this@InventoryActivity, "请填写盘点人员", Toast.LENGTH_SHORT)
                        toast.show()
                    } else {
                        inventory.stockholder = inventoryPer.text.toString() //盘点人
                        System.out.println(inventory)
                        presenter.saveInventory(token, inventory)
                        dialogBack.dismiss()
                    }
                }
            }


            override fun doCancel() {
                dialogBack.dismiss()
                finish()
            }
        })
    }

    /**
     * The back key opens the save prompt and stops there; the prompt's answer saves the count or
     * closes the screen.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key always opens dialogBack and consumes the event, so leaving the screen goes
        // through that dialog's buttons; other keys fall through to super.
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                dialogBack.show()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)

    }

    /**
     * Adds one to the displayed profit/loss, for example "5" becomes "6". The label must already
     * hold an integer, or parseInt throws.
     */
    fun upDataBottomUi() {
        var profitLossText = profitLoss.text.toString()
        var newProfitLoss = Integer.parseInt(profitLossText) + 1
        profitLoss.text = "$newProfitLoss"
    }

    /**
     * Subtracts one from the displayed profit/loss, for example "0" becomes "-1"; the same integer
     * requirement applies.
     */
    fun upDataJBottomUi() {
        var profitLossText = profitLoss.text.toString()
        var newProfitLoss = Integer.parseInt(profitLossText) - 1
        profitLoss.text = "$newProfitLoss"
    }

    /**
     * Scanner options go in a bundle under "SETTING_BUNDLE". The request code passed to
     * startActivityForResult must match the one checked in onActivityResult.
     */
    private fun startCaptureActivityForResult() {
        val intent = Intent(this@InventoryActivity, CaptureActivity::class.java)
        val bundle = Bundle()
        bundle.putBoolean("NEED_BEEP", true)
        bundle.putBoolean("NEED_VIBRATION", true)
        bundle.putBoolean("NEED_EXPOSURE", false)
        bundle.putByte("FLASHLIGHT_MODE", 0.toByte())
        bundle.putByte("ORIENTATION_MODE", 2.toByte())
        bundle.putBoolean("SCAN_AREA_FULL_SCREEN", true)
        bundle.putBoolean("KEY_NEED_SCAN_HINT_TEXT", true)

        intent.putExtra("SETTING_BUNDLE", bundle)
        startActivityForResult(intent, 61680)

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CODE_PERMISSION) {
            // An empty grantResults array, which happens when the request is interrupted, counts
            // as a denial and only shows the toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCaptureActivityForResult()
            } else {
                Toast.makeText(this, "You must agree the camera permission request before you use the code scan function", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 61680) {
            when (resultCode) {
                // Only results whose text starts with "0" go to presenter.sCan with the stored
                // token, and the goods arrive later through scanSuccsee. Any other code shows a
                // toast asking for a correct product code.
                Activity.RESULT_OK -> if (data != null) {
                    if (data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT).startsWith("0")) {
                        val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
                        presenter.sCan(token, data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT))
                    } else {
                        val toast = Toast.makeText(this, "请扫描正确的商品二维码", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                }
                // A cancelled scan is only logged, and only when the capture screen returned data.
                Activity.RESULT_CANCELED -> if (data != null) {
                    Log.e("TAG", data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT))
                }
            }
        }


    }
}
