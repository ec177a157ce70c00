/*
 * Shows the goods item passed in the intent as a QR code built from its bar code, plus its name
 * and its specifications joined to its color. The print button captures the printView layout as a
 * bitmap and scales it. If no Bluetooth printer address is stored, it sends the user to printer
 * search. Otherwise a background task checks for a paired printer, encodes the image through
 * PrintPic and adds the bytes to PrintQueue.
 */
package com.quavatro.goldassistant.ui.activity

import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import android.support.v7.widget.Toolbar

import com.bumptech.glide.Glide
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.bluetoothPrint.Main
import com.quavatro.goldassistant.bluetoothPrint.SearchBluetoothActivity
import com.quavatro.goldassistant.bluetoothPrint.base.AppInfo
import com.quavatro.goldassistant.bluetoothPrint.print.GPrinterCommand
import com.quavatro.goldassistant.bluetoothPrint.print.PrintPic
import com.quavatro.goldassistant.bluetoothPrint.print.PrintQueue
import com.quavatro.goldassistant.bluetoothPrint.print.PrintUtil
import com.quavatro.goldassistant.bluetoothPrint.util.ToastUtil
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.util.RQcode
import com.quavatro.goldassistant.util.ToolBarManager

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class IncreasedGoodsSuccess : BaseActivity(), ToolBarManager {

    /**
     * Because of lazy, findViewById runs on first access, so the toolbar must not be used before
     * the layout is inflated.
     */
    override val toolbar by lazy { findViewById(R.id.toolbar) as Toolbar }


    override fun initData() {
        initIncreasedGoodsSuccessToolbar()
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val intent = getIntent()
        // The cast throws if the "goods" extra is missing or is not a Goods, so callers must
        // always supply it.
        val goods = intent.getSerializableExtra("goods") as Goods
        val barCode = goods.barCode

        val qrCode = RQcode.getRQcode(barCode)
        Glide.with(this).load(qrCode).into(findViewById(R.id.success_goods_icon1) as ImageView)
        findViewById<TextView>(R.id.success_name).apply { text = goods.goodsName }
        // For example, specifications "18K" and color "gold" show as "18K;gold".
        findViewById<TextView>(R.id.success_type).apply { text = goods.specifications + ";" + goods.color }
        findViewById<View>(R.id.successPrint).apply {
            setOnClickListener {
                //打印布局转图片
                val bitmap = Main.getCacheBitmapFromView(this@IncreasedGoodsSuccess.findViewById(R.id.printView) as LinearLayout)
                var resizedBitmap = Main.resizeImage(bitmap, 400, 220);

                // An empty or null address means no printer has been chosen; this click prints
                // nothing and only opens the search screen.
                if (TextUtils.isEmpty(AppInfo.btAddress)) {
                    ToastUtil.showToast(this@IncreasedGoodsSuccess, "请链接打印机...")
                    startActivity(Intent(this@IncreasedGoodsSuccess, SearchBluetoothActivity::class.java))
                } else {
                    // The paired-printer check and the image encoding run off the main thread.
                    doAsync {
                        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
                        if (PrintUtil.isBondPrinter(this@IncreasedGoodsSuccess, bluetoothAdapter)) {
                            val pg = PrintPic.getInstance()
                            // The bitmap is handed to PrintPic before it is recycled; reversing
                            // these steps would pass in a recycled bitmap.
                            pg.init(resizedBitmap)
                            resizedBitmap?.let {
                                if (!it.isRecycled) {
                                    it.recycle()
                                }
                                // Clearing the reference keeps later code in this block from
                                // touching the recycled bitmap, which is why resizedBitmap is a var.
                                resizedBitmap = null
                            }

                            // printDraw returns the encoded image bytes that are logged and queued
                            // below.
                            val data = pg.printDraw()
                            val list = java.util.ArrayList<Any>()
                            list.add(GPrinterCommand.reset)
                            list.add(GPrinterCommand.print)
                            list.add(GPrinterCommand.bold_cancel)
                            list.add(GPrinterCommand.text_big_size)
                            list.add(data)
                            Log.e("BtService", "image bytes size is :" + data.size)
                            list.add(GPrinterCommand.print)
                            // Only the image bytes are added to PrintQueue.
                            PrintQueue.getQueue(applicationContext).add(data)
                            list.add(GPrinterCommand.print)
                            list.add(GPrinterCommand.print)
                        } else {
                            // A Toast has to be shown from the UI thread, so the message switches
                            // back from the background task.
                            uiThread {
                                val toast = Toast.makeText(this@IncreasedGoodsSuccess, "请检查蓝牙链接！", Toast.LENGTH_SHORT)
                                //显示toast信息
                                toast.show()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun initListener() {
        // Calling finish removes this screen, so pressing back from the new add-goods screen does
        // not return here.
        findViewById<View>(R.id.goOninster).setOnClickListener { startActivity<IncreasedGoodsActivity>();finish() }
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_increased_goods_success
    }

}
