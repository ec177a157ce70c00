/*
 * Shows inventory goods as a scrolling list in which each row can adjust its counted stock. The
 * activity fills the adapter through updateList or loadmore. onBindViewHolder passes each item to
 * ViewHolder.setData, which writes the item's fields into the row and wires up plus and minus
 * buttons. Those buttons change the counted stock and profit/loss both on screen and in the item
 * object itself. They then ask the owning InventoryActivity to refresh its bottom totals, and the
 * activity can read the edited items back through getList.
 */
package com.quavatro.goldassistant.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.model.Inventory_goods
import com.quavatro.goldassistant.ui.activity.InventoryActivity
import com.quavatro.goldassistant.view.InventoryItemView

class InventoryAdapter(val context: InventoryActivity) : RecyclerView.Adapter<InventoryAdapter.ViewHolder>() {

    /**
     * Called with the tapped item when a whole row is clicked; while null, row taps do nothing.
     */
    var listener: ((Inventory_goods) -> Unit)? = null
    /**
     * Returns the live backing list rather than a copy, so items edited by the buttons show their
     * new counts here.
     */
    fun getList(): List<Inventory_goods> = list

    fun setMyListener(listener: (Inventory_goods)->Unit) {
        this.listener = listener
    }

    var list = ArrayList<Inventory_goods>()

    /**
     * Clears the list and copies the new items in, so later changes to the caller's list don't
     * reach the adapter; every row is then redrawn.
     */
    fun updateList(list: List<Inventory_goods>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * Appends a further page of items after the current ones and redraws all rows.
     */
    fun loadmore(list: List<Inventory_goods>) {
        this.list.addAll(list)
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(InventoryItemView(parent.context))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == list.size) {
            return
        }
        val data = list[position]
        val view = holder.itemView as InventoryItemView
        holder.setData(data)
        // Setting a listener replaces the one from an earlier bind, so a recycled row always
        // reports its current item.
        view.setOnClickListener {
            listener?.invoke(data)
        }

    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        /**
         * The button handlers are set again on each bind for the same reason as the row click:
         * each one closes over this data object.
         */
        fun setData(data: Inventory_goods){
            itemView.findViewById<TextView>(R.id.inventoryitemViewGoodNum).text = data.goodsNum
            itemView.findViewById<TextView>(R.id.inventoryitemViewName).text = data.goodsName
            itemView.findViewById<TextView>(R.id.inventoryitemViewGoodscount).text = "${data.existingStock}"
            itemView.findViewById<TextView>(R.id.inventoryitemViewrealGoodsCount).text = "${data.inventoryStock}"
            itemView.findViewById<TextView>(R.id.inventoryitemViewprofitLoss).text =  "${data.profitLoss}"
            Glide.with(itemView.context).load(data.imagePath)
            .into(itemView.findViewById<ImageView>(R.id.inventoryitemViewImage))
            itemView.findViewById<LinearLayout>(R.id.choose_jia).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    // Reads both counts back from the text views that setData filled from the
                    // item; for example, inventoryStock 5 and profitLoss -2 become 6 and -1.
                    val num: Int = itemView.findViewById<TextView>(R.id.inventoryitemViewrealGoodsCount).text.toString().toInt()
                    val profitLossNum: Int = itemView.findViewById<TextView>(R.id.inventoryitemViewprofitLoss).text.toString().toInt()
                    itemView.findViewById<TextView>(R.id.inventoryitemViewrealGoodsCount).text = ""+(num+1)
                    itemView.findViewById<TextView>(R.id.inventoryitemViewprofitLoss).text = ""+(profitLossNum+1)
                    //保存此时的货物变动数
                    data.inventoryStock = itemView.findViewById<TextView>(R.id.inventoryitemViewrealGoodsCount).text.toString().toInt()
                    data.profitLoss = itemView.findViewById<TextView>(R.id.inventoryitemViewprofitLoss).text.toString().toInt()
                    context.upDataBottomUi() //调用Activity的方法更新底部的数字
                }
            })
            itemView.findViewById<LinearLayout>(R.id.choose_jian).setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View?) {
                    var num: Int = itemView.findViewById<TextView>(R.id.inventoryitemViewrealGoodsCount).text.toString().toInt()
                    var profitLossNum: Int = itemView.findViewById<TextView>(R.id.inventoryitemViewprofitLoss).text.toString().toInt()
                    // Counted stock cannot go below zero; at zero a tap changes nothing, updates
                    // no item and requests no refresh.
                    if(num > 0)
                    {
                        itemView.findViewById<TextView>(R.id.inventoryitemViewrealGoodsCount).text = ""+(num-1)
                        itemView.findViewById<TextView>(R.id.inventoryitemViewprofitLoss).text = ""+(profitLossNum-1)
                        //保存此时的货物变动数
                        data.inventoryStock = itemView.findViewById<TextView>(R.id.inventoryitemViewrealGoodsCount).text.toString().toInt()
                        data.profitLoss = itemView.findViewById<TextView>(R.id.inventoryitemViewprofitLoss).text.toString().toInt()
                        // The minus path calls a different activity method from the one the plus
                        // path calls.
                        context.upDataJBottomUi() //调用Activity的方法更新底部的数字
                    }
                }
            })
        }

    }

}
