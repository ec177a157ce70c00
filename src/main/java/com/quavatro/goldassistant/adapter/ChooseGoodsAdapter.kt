/*
 * Lists Goods in ChooseGoodsItemView rows, where updateList swaps in new data and loadmore
 * appends, both redrawing every row. Only the add_goods image inside a row forwards its Goods to
 * the listener set by setMyListener, not a tap elsewhere on the row.
 */
package com.quavatro.goldassistant.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.view.ChooseGoodsItemView

class ChooseGoodsAdapter : RecyclerView.Adapter<ChooseGoodsAdapter.ViewHolder>() {
    var list: ArrayList<Goods> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(ChooseGoodsItemView(parent.context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == list.size) return
        val view = holder.itemView as ChooseGoodsItemView
        val data = list[position]
        view.setData(data)
        // The image is looked up on every bind, and each bind replaces the previous click handler,
        // so only the currently bound item is reported.
        view.findViewById<ImageView>(R.id.add_goods).setOnClickListener {
            listener?.invoke(data)
        }
    }

    class ViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView) {

        }

    }

    fun updateList(list :List<Goods>){
        this.list.clear()
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }
    fun loadmore(list :List<Goods>){
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private var listener: ((Goods) -> Unit)? = null

    fun setMyListener(l: (Goods) -> Unit) {
        listener = l
    }
}
