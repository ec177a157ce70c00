/*
 * Shows Goods records read-only in the warehouse item layout, with name, count and an image from
 * imagesPath. Data arrives through notifyChange, which keeps the given list and redraws every row.
 * The Good-based notifyDataSetChanged hook is empty, so Good lists never reach the screen.
 * ViewHolder is nested rather than inner because it needs no adapter state.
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
import com.quavatro.goldassistant.model.Good
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.ui.BaseAdapter
import java.util.ArrayList

class PurchaseDetailAdapter(context: Context) : BaseAdapter<PurchaseDetailAdapter.ViewHolder>(context) {

    private var mDataList: List<Goods> = ArrayList()
    override fun notifyChange(dataList: MutableList<Goods>) {
        // The list is stored without copying, so later edits by the caller appear on the next
        // redraw.
        mDataList = dataList
        super.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mDataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.goods_warehouse_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.setData(mDataList[position])
    }

    /**
     * Does nothing, so the list shown stays the one from notifyChange.
     */
    override fun notifyDataSetChanged(dataList: MutableList<Good>?) {
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private var goodName: TextView = itemView.findViewById(R.id.goodsName)
        var goodImage: ImageView = itemView.findViewById(R.id.goodsImage)
        var goodCount: TextView = itemView.findViewById(R.id.goodsCount)

        /**
         * Only name, count and image are filled in; the layout's plus and reduce views get no
         * listeners here.
         */
        fun setData(data: Goods){
            goodName.text = data.goodsName
            goodCount.text = data.goodsCount.toString()
            Glide.with(itemView.context)
                .load(data.imagesPath)
                .into(this.goodImage)
        }
    }
}
