/*
 * Shows Inventory records in a RecyclerView, one AlreadyInventoryItemView per row, from a list
 * that updateList replaces and loadmore extends, each followed by a full refresh. A tap on a row
 * passes that row's Inventory to the callback registered through setMyListener, if one is set.
 */
package com.quavatro.goldassistant.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.quavatro.goldassistant.model.Inventory
import com.quavatro.goldassistant.view.AlreadyInventoryItemView

class AlreadyInventoryAdapter : RecyclerView.Adapter<AlreadyInventoryAdapter.ViewHolder>() {
    var list: ArrayList<Inventory> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(AlreadyInventoryItemView(parent.context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == list.size) return
        val view = holder.itemView as AlreadyInventoryItemView
        val data = list[position]
        view.setData(data)

        // The click handler captures the bound item, so a recycled view reports whatever it was
        // last bound to.
        view.setOnClickListener {
            listener?.invoke(data)
        }
    }

    class ViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView) {

        }

    }

    fun updateList(list :List<Inventory>){
        this.list.clear()
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }
    fun loadmore(list :List<Inventory>){
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    private var listener: ((Inventory) -> Unit)? = null

    fun setMyListener(l: (Inventory) -> Unit) {
        listener = l
    }
}
