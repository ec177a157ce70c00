/*
 * Shows inventory goods read-only. Each row is an InventoryDetailItemView that fills itself from
 * its item through setData and has no click handling. updateList replaces the items and loadmore
 * appends a further page, and both redraw every row.
 */
package com.quavatro.goldassistant.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import com.quavatro.goldassistant.model.Inventory_goods
import com.quavatro.goldassistant.view.InventoryDetailItemView

class InventoryDetailAdapter(): RecyclerView.Adapter<InventoryDetailAdapter.ViewHolder>() {

    var list = ArrayList<Inventory_goods>()

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(InventoryDetailItemView(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == list.size) {
            return
        }

        val data = list[position]
        val view = holder.itemView as InventoryDetailItemView
        view.setData(data)
    }

    fun updateList(list: List<Inventory_goods>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun loadmore(list: List<Inventory_goods>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Holds only the row view; binding calls the view's own setData directly.
     */
    class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)


}
