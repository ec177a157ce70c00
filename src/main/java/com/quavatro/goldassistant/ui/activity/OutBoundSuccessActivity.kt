/*
 * Shows the result screen after goods leave stock. initData reads every row of the Goods table on
 * a background thread, then fills in today's date and the number of goods entries on the UI
 * thread. The Goods table is emptied asynchronously when the user continues to a new outbound
 * order and again whenever the activity stops, so the next order starts from an empty list.
 */
package com.quavatro.goldassistant.ui.activity

import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.db.MyDatabaseOpenHelper
import com.quavatro.goldassistant.model.Good
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.delete
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread
import java.text.SimpleDateFormat
import java.util.Date

class OutBoundSuccessActivity : BaseActivity() {
    override fun getLayoutResId(): Int {
        return R.layout.activity_outbound_success
    }

    override fun initListener() {

        findViewById<LinearLayout>(R.id.goodsOutbound_success_back).setOnClickListener {
            onBackPressed()
        }

        findViewById<Button>(R.id.Continue_goodsOutbound).setOnClickListener {
            // Clear the outbound goods before starting a new order
            val db = MyDatabaseOpenHelper.getInstance(applicationContext)
            doAsync { db.use { delete("Goods") } }
            startActivity<OutBoundOrderActivity>()
            finish()
        }
    }

    override fun onStop() {
        super.onStop()
        val db = MyDatabaseOpenHelper.getInstance(applicationContext)
        // Runs on every stop, including the one after finish(), so leaving this screen by any
        // route clears the goods list.
        doAsync { db.use { delete("Goods") } }
    }

    override fun initData() {
        val db = MyDatabaseOpenHelper.getInstance(applicationContext)
        doAsync {
            db.use {
                val list = select("Goods").exec { parseList(classParser<Good>()) as ArrayList<Good> }
                val date = Date()
                val format = SimpleDateFormat("yyyy-MM-dd").format(date)
                uiThread {
                    // The yyyy-MM-dd text holds no % specifiers, so String.format returns it
                    // unchanged.
                    findViewById<TextView>(R.id.goodsOutboundtime).text = String.format(format, date)
                    findViewById<TextView>(R.id.goodsOutboundtype).text = list.size.toString() + "种"
                }
            }
        }
    }
}
