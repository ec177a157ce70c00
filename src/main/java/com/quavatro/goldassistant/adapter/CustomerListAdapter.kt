/*
 * Renders CustomerListItem entries as CustomerItemView rows and reports a tapped row's item to an
 * optional listener. updateList clears and refills the list, then redraws all rows, and there is
 * no append path.
 */
package com.quavatro.goldassistant.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.quavatro.goldassistant.model.CustomerListItem
import com.quavatro.goldassistant.view.CustomerItemView

class CustomerListAdapter : RecyclerView.Adapter<CustomerListAdapter.ViewHolder>() {
    var listener: ((CustomerListItem) -> Unit)? =null
    val list :ArrayList<CustomerListItem> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(CustomerItemView(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView as CustomerItemView
        var data = list[position]
        itemView.setData(data)
        // Tapping does nothing while listener is null; either setMyListener or direct assignment
        // to the public listener sets it.
        itemView.setOnClickListener { listener?.let { it(data) } }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    class ViewHolder : RecyclerView.ViewHolder {
        constructor(item:View) : super(item) {

        }

    }

    fun updateList(list :List<CustomerListItem>){
        this.list.clear()
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }

    fun setMyListener(l :(CustomerListItem)->Unit){
        listener = l
    }
}
