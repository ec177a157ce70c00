/*
 * Shows a list of Good items as rows with a name, a count and an image, and lets the user raise or
 * lower each count in place. notifyDataSetChanged(list) swaps in the backing list and redraws, and
 * onBindViewHolder hands each row's Good to ViewHolder.setData. setData fills the views, starts a
 * Glide image load and wires the plus and minus listeners. Each click changes the shown count,
 * replaces the list entry with an updated copy and writes the same count to the matching Goods
 * table row through the shared database helper.
 */
package com.quavatro.goldassistant.ui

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
import com.quavatro.goldassistant.ui.activity.PurchaseActivity

import org.jetbrains.anko.db.update

class MainAdapter(val context: PurchaseActivity) : BaseAdapter<MainAdapter.ViewHolder>(context) {
    val db: MyDatabaseOpenHelper
    /**
     * Starts empty, so getItemCount is 0 until the first notifyDataSetChanged(list).
     */
    private var mDataList: List<Good> = ArrayList()

    /**
     * Keeps the caller's list reference itself, so the click handlers later write into that same
     * list.
     */
    override fun notifyDataSetChanged(dataList: List<Good>) {
        mDataList = dataList
        super.notifyDataSetChanged()
    }

    /**
     * Takes a List of Goods rather than Good and does nothing, so calling it leaves the rows
     * unchanged.
     */
    override fun notifyChange(dataList: List<Goods>) {

    }

    override fun getItemCount(): Int = mDataList.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.goods_warehouse_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position])

    }


    /**
     * Declared inner so the click handlers can reach mDataList and db.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var goodName: TextView
        var goodImage: ImageView
        var goodCount: TextView
        var jia: ImageView
        var jian: ImageView

        /**
         * Views are looked up once per inflated row; later rebinds only call setData.
         */
        init {
            goodName = itemView.findViewById(R.id.goodsName) as TextView
            goodImage = itemView.findViewById(R.id.goodsImage) as ImageView
            goodCount = itemView.findViewById(R.id.goodsCount) as TextView
            jia = itemView.findViewById(R.id.plus) as ImageView
            jian = itemView.findViewById(R.id.reduce) as ImageView
        }

        /**
         * Runs on every bind, so each call replaces the row's listeners, and the new ones capture
         * this call's data for the copy and the database keys.
         */
        fun setData(data: Good) {
            goodName.text = data.goodsName
            goodCount.text = data.goodsCount.toString()
            jia.setOnClickListener({
                // The count is read back from the TextView, so repeated clicks build on each
                // other: a shown 3 becomes 4, then 5.
                val i = goodCount.text.toString().toInt()
                goodCount.text = (i + 1).toString()
                // The row's data keeps the new count too, so a rebind shows it.
                (mDataList as MutableList<Good>)[adapterPosition] = data.copy(goodsCount = i + 1)
                // Persist the displayed count for this item of this enterprise
                db.use {
                    // Changes only goodsCount, in rows where both goodsNum and enterpriseName
                    // match; the value is parsed from the text just set, which equals i + 1.
                    val uc = update("Goods",
                                    "goodsCount" to (goodCount.text.toString().toInt()))
                            .whereArgs("(goodsNum = {goodsNum}) and (enterpriseName = {enterpriseName})",
                                       "goodsNum" to data.goodsNum, "enterpriseName" to data.enterpriseName)
                    uc.exec()
                }
            })
            jian.setOnClickListener({
                val i = goodCount.text.toString().toInt()
                // Lowers only from 1 or more: a shown 1 becomes 0, and at 0 nothing changes in the
                // view, the list or the database.
                if (i > 0) {
                    goodCount.text = (i - 1).toString()
                    (mDataList as MutableList<Good>)[adapterPosition] = data.copy(goodsCount = i - 1)
                    db.use {
                        val uc = update("Goods",
                                        "goodsCount" to (goodCount.text.toString().toInt()))
                                .whereArgs("(goodsNum = {goodsNum}) and (enterpriseName = {enterpriseName})",
                                           "goodsNum" to data.goodsNum, "enterpriseName" to data.enterpriseName)
                        uc.exec()
                    }
                }

            })

            // Glide loads the image asynchronously into this row's ImageView.
            Glide.with(itemView.context).load(data.goodsImageUrl).into(goodImage)
        }
    }

    /**
     * Runs after the property initializers and before any row can be bound, so db is set by the
     * time a click handler uses it.
     */
    init {
        db = MyDatabaseOpenHelper.getInstance(context)
    }
}
