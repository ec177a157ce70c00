/*
 * Shows a summary after goods are stored: today's date and how many rows the Goods table holds,
 * read on a background thread and then posted to the views. onStop empties that table, so the
 * count shows the rows present when initData ran.
 */
package com.quavatro.goldassistant.ui.activity

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.db.MyDatabaseOpenHelper
import com.quavatro.goldassistant.model.Good
import kotlinx.android.synthetic.main.activity_warehouse_success.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import java.text.SimpleDateFormat
import java.util.Date

class WarehouseSuccessActivity : BaseActivity() {


    override fun initListener() {
        // Finishing here keeps this summary out of the back stack, so Back from the next warehouse
        // screen does not return to it.
        Continue_warehouse.setOnClickListener {
            startActivity<GoodsWarehouseActivity>()
            finish()
        }
        goods_warehouse_success_back.setOnClickListener {
            onBackPressed()
        }
    }

    override fun onStop() {
        super.onStop()
        val db = MyDatabaseOpenHelper.getInstance(applicationContext)
        // Empty the Goods table once this screen is left
        doAsync {
            db.use {
                delete("Goods")
            }
        }
    }

    override fun initData() {

        val db = MyDatabaseOpenHelper.getInstance(applicationContext)
        doAsync {
            db.use {
                // Every Goods row is parsed into a Good, but only the list size is shown, so an
                // empty table displays 0.
                val array = select("Goods").exec { parseList(classParser<Good>()) as ArrayList<Good> }
                val now = Date()
                val dateFormat =  SimpleDateFormat("yyyy-MM-dd")
                val time = dateFormat.format(now)
                // Views may only be changed on the UI thread, so the results are handed back here.
                uiThread {
                    storagetime.text = time
                    storagetype.text = "${array.size}种"
                }
            }
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_warehouse_success

}
