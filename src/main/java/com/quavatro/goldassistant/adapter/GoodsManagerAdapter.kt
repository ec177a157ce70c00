/*
 * Binds Goods to GoodsManagerItemView rows and forwards a row tap to a listener, which may be set
 * either through setMyListener or directly, since the field is public. The public list is the
 * single source for both getItemCount and binding; updateList resets it and loadmore extends it.
 */
package com.quavatro.goldassistant.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.view.GoodsManagerItemView

class GoodsManagerAdapter : RecyclerView.Adapter<GoodsManagerAdapter.ViewHolder>() {
     var list: ArrayList<Goods> = ArrayList()
     var listener: ((Goods) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(GoodsManagerItemView(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == list.size){
            return
        }
        val data = list.get(position)
        val v = holder.itemView as GoodsManagerItemView
        v.setData(data)
        v.setOnClickListener { listener?.invoke(data) }
    }



    class ViewHolder : RecyclerView.ViewHolder {
        constructor(itemView: View) : super(itemView) {

        }

    }

    fun setMyListener(l:(Goods)->Unit){
        listener = l
    }

    /**
     * Clearing before adding means an empty input leaves an empty list and a blank view after the
     * refresh.
     */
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

}
