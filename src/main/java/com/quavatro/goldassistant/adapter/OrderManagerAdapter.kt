/*
 * Shows orders as OrderManagerItemView rows from a list held by the adapter. updateList replaces
 * the contents, loadmore appends a further page, and both redraw every row. Clicking a row hands
 * its Order to the listener set through setMyListener.
 */
package com.quavatro.goldassistant.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.view.OrderManagerItemView

class OrderManagerAdapter : RecyclerView.Adapter<OrderManagerAdapter.ViewHolder>() {
    var list = arrayListOf<Order>()
    var listener: ((orderItem: Order) -> Unit)? = null

    /**
     * Copies the entries into the adapter's own list, so later changes to the argument are not
     * shown.
     */
    fun updateList(list: List<Order>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    fun loadmore(list: List<Order>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(OrderManagerItemView(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // A position equal to the list size leaves the row unbound.
        if (position == list.size) {
            return
        }
        val data = list[position]
        val itemView = holder.itemView as OrderManagerItemView
        itemView.setData(data)
        // The listener is read at click time, so one set after binding still gets the click; while
        // it is null, clicks do nothing.
        itemView.setOnClickListener {
            listener?.invoke(data)
        }
    }

    fun setMyListener(listener: (orderItem: Order) -> Unit) {
        this.listener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
