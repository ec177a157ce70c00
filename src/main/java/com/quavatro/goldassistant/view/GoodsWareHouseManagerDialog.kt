/*
 * Shows a dialog anchored to the bottom of the screen for one Goods item, where the user sets a
 * count, adds it to the matching Goods row in the local database and then opens a follow-up
 * screen. The Goods constructor chains through the three-argument constructor, so the layout and
 * window are set up before it fills the views and wires the buttons. The increase and decrease
 * buttons change the count field, data.goodsCount and the shown total together. Submit closes the
 * dialog, does the database write off the main thread, then picks the next activity from the saved
 * state label and passes it data.
 */
package com.quavatro.goldassistant.view

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.db.MyDatabaseOpenHelper
import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.ui.activity.GoodsWarehouseActivity
import com.quavatro.goldassistant.ui.activity.NewOrderActivity
import com.quavatro.goldassistant.ui.activity.OutBoundOrderActivity
import com.quavatro.goldassistant.ui.activity.PurchaseActivity

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.db.classParser
import org.jetbrains.anko.db.insert
import org.jetbrains.anko.db.parseList
import org.jetbrains.anko.db.select
import org.jetbrains.anko.db.update
import org.jetbrains.anko.startActivity

class GoodsWareHouseManagerDialog:Dialog{
    constructor(context: Context?):this(context,0)
    /**
     * Created lazily, so the preferences are first read inside the submit task; the value read
     * there is also keyed state and defaults to an empty string.
     */
    private val sharedPreferences:SharedPreferences by lazy { getContext().getSharedPreferences("state", Context.MODE_PRIVATE)}
    /**
     * Runs after the base constructor has set the content view, which is what lets each
     * findViewById here find its view.
     */
    constructor(context: Context,data:Goods):this(context){
        Glide.with(context).load(data.imagesPath).into(findViewById(R.id.icon_goods_warehouse)as ImageView)
        findViewById<TextView>(R.id.goodsName_wareHouse).let { it.text=data.goodsName }
        val count = findViewById(R.id.count) as EditText
        findViewById<TextView>(R.id.warehouse_num).let {it.text=data.goodsCount.toString()}
        findViewById<TextView>(R.id.goods_warehouse_item_price).let {
            it.text= data.unitPrice.toString()
        }
        findViewById<TextView>(R.id.goods_warehouse_total_price).let {
            it.text=data.totalPrice.toString()
        }
        findViewById<ImageView>(R.id.close).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })
        // Turns on touch focus and asks for it, so the count field takes typed input after a tap.
        count.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                count.setFocusableInTouchMode(true)
                count.setFocusable(true)
                count.requestFocus()
            }
        })
        // The count as typed, or null, after telling the user, when the field holds no integer.
        fun readCount(): Int? {
            val entered = count.text.toString().toIntOrNull()
            if (entered == null) Toast.makeText(context, R.string.count_error, Toast.LENGTH_SHORT).show()
            return entered
        }
        findViewById<ImageView>(R.id.increase).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // A count text that is no integer is reported and changes nothing. Writing
                // goodsCount back into data means the activity started after submit gets the edited
                // count. With unitPrice 2.5 and count 4, the total shows 10.0.
                var t=readCount() ?: return
                count.setText((t+1).toString())
                val newCount=(t+1)
                data.goodsCount=newCount
                findViewById<TextView>(R.id.goods_warehouse_total_price).let {
                    it.text=(data.unitPrice*newCount).toString()
                }
            }
        })
        findViewById<ImageView>(R.id.decrease).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                var t = readCount() ?: return
                // At zero the tap does nothing, so a count of 0 stays 0; with count 1 and
                // unitPrice 2.5, one tap shows 0 and a total of 0.0.
                if (t!=0){
                count.setText((t-1).toString())
                    val newCount=(t-1)
                    data.goodsCount=newCount
                    findViewById<TextView>(R.id.goods_warehouse_total_price).let {
                        it.text=(data.unitPrice*newCount).toString()
                    }
                }
            }
        })
        findViewById<Button>(R.id.dialog_sub).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Read before dismiss(), so a count that is no integer is reported and the dialog
                // stays open.
                val enteredCount=readCount() ?: return
                dismiss()
                // The database work and the activity start share one background block, so the next
                // screen opens only after the write has finished.
                this@GoodsWareHouseManagerDialog.doAsync {
                    // use hands out the helper's database for this block and releases it
                    // afterwards.
                    MyDatabaseOpenHelper.getInstance(context).use {
                        // Binds goodsNum and enterpriseName into the named placeholders and parses
                        // each returned row into a Good.
                        var list = select("Goods").whereArgs("(goodsNum = {goodsNum}) and (enterpriseName = {enterpriseName})","goodsNum" to data.goodsNum,"enterpriseName" to data.enterpriseName)
                                .parseList(classParser<Good>())
                        if (!list.isEmpty()){
                            for (i in list.indices) {
                                // A row counts only if its goodsName also matches; rows with the
                                // same number and enterprise but another name cause neither an
                                // update nor an insert.
                                if (list[i].goodsNum == data.goodsNum && list[i].enterpriseName==data.enterpriseName && list[i].goodsName==data.goodsName) {
                                    // Adds the entered count to the stored one: a stored 5 and an
                                    // entered 3 give 8.
                                    var newCount=list[i].goodsCount+enteredCount
                                    // The where clause has no goodsName, so this write reaches
                                    // every row with this goodsNum and enterpriseName.
                                    update("Goods",
                                            "enterpriseName" to data.enterpriseName,
                                            "goodsCount" to newCount)
                                            .whereArgs("(goodsNum = {goodsNum}) and (enterpriseName = {enterpriseName})", "goodsNum" to data.goodsNum, "enterpriseName" to data.enterpriseName)
                                            .exec()
                                }
                            }
                        }else{
                            // With no row for this number and enterprise, a new row starts at the
                            // entered count; unitPrice.toInt() drops the fraction, so 2.5 is
                            // stored as 2.
                            insert("Goods", "goodsNum" to data.goodsNum,
                                    "enterpriseName" to data.enterpriseName,
                                    "goodsName" to data.goodsName,
                                    "goodsCount" to enteredCount, "goodsImageUrl" to data.imagesPath,
                                    "unitPrice" to data.unitPrice.toInt()
                                    )
                        }
                    }
                    // Return to the screen matching the saved workflow state
                    var state=sharedPreferences.getString("state","")
                    // The four labels differ, so at most one of these checks fires; an empty or
                    // unknown state starts no activity.
                    if (state == "商品入库"){
                        context.startActivity<GoodsWarehouseActivity>("data" to data)
                    }
                    if (state == "商品出库"){
                        context.startActivity<OutBoundOrderActivity>("data" to data)
                    }

                    if (state == "采购管理"){
                        context.startActivity<PurchaseActivity>("data" to data)
                    }
                    if (state == "新开订单"){
                        context.startActivity<NewOrderActivity>("data" to data)
                    }
                }
            }
        })

    }
    /**
     * Every other constructor reaches this one, which applies the goods_dialog style, sets the
     * layout and pins the window to the bottom at full width, with its height fitting the content.
     */
    constructor(context: Context?, themeResId: Int) : super(context, R.style.goods_dialog) {
        setContentView(R.layout.goods_manager_dialog)
        window!!.setGravity(Gravity.BOTTOM)
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

}
