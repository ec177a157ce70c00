/*
 * A customer list row that inflates customer_item_view and shows the customer's name. A
 * first-letter label appears above the name only when the item's showFirstLetter flag is set.
 */
package com.quavatro.goldassistant.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.model.CustomerListItem

class CustomerItemView : RelativeLayout {

    constructor(context: Context?) : super(context) {
        inflate(context, R.layout.customer_item_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.customer_item_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.customer_item_view, this)
    }


    fun setData(data:CustomerListItem){
        // In the false case the label is set to GONE rather than left as it was, so a reused row
        // drops any letter it showed before. GONE also frees the label's space, so the name moves
        // up.
        if (data.showFirstLetter) {
            (findViewById(R.id.fistWord) as TextView).visibility = View.VISIBLE
            (findViewById(R.id.fistWord) as TextView).text = "${data.firstLetter}"
        } else {
            (findViewById(R.id.fistWord) as TextView).visibility = View.GONE
        }
        (findViewById(R.id.customerName) as TextView).text = data.customer.customerName
    }


}
