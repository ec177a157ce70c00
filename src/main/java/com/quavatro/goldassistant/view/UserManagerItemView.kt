/*
 * Shows one user as a list row: the type and user name of the item at the given position, plus a
 * change button. Tapping the button opens ChangeUserMsgActivity with that user passed under the
 * key "data".
 */
package com.quavatro.goldassistant.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.model.User
import com.quavatro.goldassistant.ui.activity.ChangeUserMsgActivity

import java.util.ArrayList

import kotlinx.android.synthetic.main.user_manager_item_view.view.*

import org.jetbrains.anko.startActivity

class UserManagerItemView : RelativeLayout {


    constructor(context: Context?) : super(context) {
        View.inflate(getContext(),R.layout.user_manager_item_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(),R.layout.user_manager_item_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(),R.layout.user_manager_item_view, this)
    }

    /**
     * position must be a valid index into data. The click listener reads data[position] when
     * tapped, not at bind time, so it sees the list as it is at that moment.
     */
    fun setData(data:ArrayList<User>,position:Int){
        userType.text=data[position].type
        userName1.text=data[position].userName
        change.setOnClickListener {
            context.startActivity<ChangeUserMsgActivity>("data" to data[position])
        }
    }

}
