/*
 * Shows a list of Good records as warehouse rows, each with plus and reduce buttons that change
 * that item's count. A tap updates the shown text, swaps a copy with the new count into the
 * adapter's list, and writes the count to the Goods table row matched by goodsNum and
 * enterpriseName. The list arrives through notifyDataSetChanged(dataList), which replaces it and
 * redraws every row; notifyChange does nothing here. One database helper per adapter is shared by
 * all rows, which is why ViewHolder is an inner class.
 */
package com.quavatro.goldassistant.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.db.MyDatabaseOpenHelper
import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.ui.BaseAdapter
import org.jetbrains.anko.db.update
import java.util.ArrayList

class MainAdapter(context: Context) : BaseAdapter<MainAdapter.ViewHolder>(context) {
    val context = context
    /**
     * Used by every row's click handlers through the inner ViewHolder.
     */
    val db: MyDatabaseOpenHelper = MyDatabaseOpenHelper.getInstance(context)
    private var mDataList: List<Good> = ArrayList()
    /**
     * Keeps the caller's list without copying it, and the click handlers write new entries into it
     * by position, so the caller's list changes as well.
     */
    override fun notifyDataSetChanged(dataList: List<Good>){
        mDataList = dataList
        super.notifyDataSetChanged()
    }
    /**
     * The Goods-based hook is left empty because this adapter only shows Good items.
     */
    override fun notifyChange(dataList: MutableList<Goods>) {
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.goods_warehouse_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position indexes straight into the list from the last notifyDataSetChanged call.
        holder.setData(mDataList[position])
    }

    /**
     * Inner so that the click handlers can reach mDataList and db.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var goodName: TextView = itemView.findViewById(R.id.goodsName)
        var goodImage: ImageView = itemView.findViewById(R.id.goodsImage)
        var goodCount: TextView = itemView.findViewById(R.id.goodsCount)
        var jia: ImageView = itemView.findViewById(R.id.plus)
        var jian: ImageView = itemView.findViewById(R.id.reduce)

        /**
         * Runs on every bind, and setOnClickListener replaces the listener from an earlier bind,
         * so a recycled row only acts on the Good it now shows; data.copy keeps every field except
         * goodsCount.
         */
        fun setData(data: Good){
            goodName.text = data.goodsName
            goodCount.text = data.goodsCount.toString()

            jia.setOnClickListener {
                // Reads the shown count, so repeated taps build on the text; the new count is kept
                // in the row's data too, so a rebind shows it.
                var count = goodCount.text.toString().toInt() + 1
                goodCount.text = count.toString()
                (mDataList as MutableList<Good>)[adapterPosition] = data.copy(goodsCount = count)
                db.use {
                    // The saved value is read back from the text just set, so the database matches
                    // the screen.
                    update("Goods", "goodsCount" to goodCount.text.toString().toInt())
                        .whereArgs("(goodsNum = {goodsNum}) and (enterpriseName = {enterpriseName})",
                            "goodsNum" to data.goodsNum,
                            "enterpriseName" to data.enterpriseName).exec()
                }
            }
            // Stops at zero: at 1 a tap shows and saves 0, and at 0 a tap changes nothing and
            // writes nothing.
            jian.setOnClickListener {
                var count = goodCount.text.toString().toInt()
                if (count > 0) {
                    count--
                    goodCount.text = count.toString()
                    (mDataList as MutableList<Good>)[adapterPosition] = data.copy(goodsCount = count)
                    db.use {
                        update("Goods", "goodsCount" to goodCount.text.toString().toInt())
                            .whereArgs("(goodsNum = {goodsNum}) and (enterpriseName = {enterpriseName})",
                                "goodsNum" to data.goodsNum,
                                "enterpriseName" to data.enterpriseName).exec()
                    }
                }
            }

            // The image is loaded on each bind from the Good's goodsImageUrl.
            Glide.with(itemView.context)
                .load(data.goodsImageUrl)
                .into(this.goodImage)
        }
    }
}
