/*
 * A row that inflates already_inventory_item_view and shows one Inventory record in four
 * TextViews: its time, total profit or loss, bar code and stockholder. It only binds data and sets
 * no listeners. Callers build the view and then call setData for each record.
 */
package com.quavatro.goldassistant.view

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout
import android.widget.TextView

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.model.Inventory

class AlreadyInventoryItemView : RelativeLayout {

    constructor(context: Context?) : super(context) {
        inflate(context, R.layout.already_inventory_item_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.already_inventory_item_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.already_inventory_item_view, this)
    }

    /**
     * The string templates turn profit or loss and bar code into their toString text. A null value
     * would read "null".
     */
    fun setData(data: Inventory) {

        (findViewById(R.id.alreadyinventorytime) as TextView).text = data.inventoryTime

        (findViewById(R.id.alreadyprofitLoss) as TextView).text = "${data.totalProfitLoss}"
        (findViewById(R.id.alreadyCode) as TextView).text = "${data.barCode}"
        (findViewById(R.id.alreadyPerson) as TextView).text = data.stockholder


    }


}
