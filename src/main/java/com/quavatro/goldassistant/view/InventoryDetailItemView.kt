/*
 * Draws one row of an inventory detail list. Each constructor inflates the same layout into the
 * view itself, so the child views exist before setData runs. setData then copies the name,
 * barcode, existing stock, counted stock and profit/loss into the text fields and hands the image
 * path to Glide.
 */
package com.quavatro.goldassistant.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.model.Inventory_goods

class InventoryDetailItemView:RelativeLayout{
    constructor(context: Context?) : super(context){
        View.inflate(context, R.layout.inventory_detail_item_view,this)
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.inventory_detail_item_view,this)
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.inventory_detail_item_view,this)
    }
    /**
     * Overwrites every field on each call, so a row that is bound again shows only the new item's
     * values; the numbers are shown through toString().
     */
    public fun setData(data:Inventory_goods){
        findViewById<TextView>(R.id.inventorygoodsNames).let {
            it.text=data.goodsName
        }
        findViewById<TextView>(R.id.inventorygoodsBarcodes).let {
            it.text=data.goodsNum
        }
        findViewById<TextView>(R.id.inventorygoodsCount).let {
            it.text=data.existingStock.toString()
        }
        findViewById<TextView>(R.id.inventoryGoodsRealCount).let {
            it.text=data.inventoryStock.toString()
        }
        findViewById<TextView>(R.id.profitLossNum).let {
            it.text=data.profitLoss.toString()
        }
        Glide.with(context).load(data.imagePath).into(findViewById(R.id.inventoryGoodsImages) as ImageView)
    }
}
