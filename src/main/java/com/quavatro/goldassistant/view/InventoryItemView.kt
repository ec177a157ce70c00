/*
 * Holds a fixed inventory list row: each constructor inflates inventory_item_view into this
 * RelativeLayout, and no code here puts data into it.
 */
package com.quavatro.goldassistant.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.quavatro.goldassistant.R

class InventoryItemView:RelativeLayout{
    constructor(context: Context?) : super(context){
        View.inflate(context, R.layout.inventory_item_view,this)
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.inventory_item_view,this)
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.inventory_item_view,this)
    }
}
