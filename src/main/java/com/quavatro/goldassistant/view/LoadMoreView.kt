/*
 * Shows the view_loadmore layout as a self-contained view: each of the three constructors inflates
 * it into this RelativeLayout, so code or XML can create it, and it adds no behavior of its own.
 */
package com.quavatro.goldassistant.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import com.quavatro.goldassistant.R

class LoadMoreView:RelativeLayout{
    constructor(context: Context?) : super(context){
        View.inflate(context, R.layout.view_loadmore,this)
    }
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(context, R.layout.view_loadmore,this)
    }
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.view_loadmore,this)
    }


}
