/*
 * Displays Goods as AddGoodsItemView rows, with updateList replacing the contents and loadmore
 * appending a further page. Both call notifyDataSetChanged, so every visible row is rebound.
 * Tapping a whole row hands its Goods to the callback from setMyListener.
 */
package com.quavatro.goldassistant.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.view.AddGoodsItemView

class GoodsAddAdapter : RecyclerView.Adapter<GoodsAddAdapter.ViewHolder>() {
    var list: ArrayList<Goods> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(AddGoodsItemView(parent.context))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == list.size) return
        val view = holder.itemView as AddGoodsItemView
        val data = list[position]
        view.setData(data)

        view.setOnClickListener {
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
    /**
     * Appends without clearing, so passing the same page twice shows those Goods twice.
     */
    fun loadmore(list :List<Goods>){
        this.list.addAll(list)
        this.notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Stays null until setMyListener is called, and clicks are ignored until then.
     */
    private var listener: ((Goods) -> Unit)? = null

    fun setMyListener(l: (Goods) -> Unit) {
        listener = l
    }
}
