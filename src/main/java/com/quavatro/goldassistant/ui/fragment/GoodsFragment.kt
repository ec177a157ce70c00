/*
 * Inflates the goods layout as its view and overrides nothing else.
 */
package com.quavatro.goldassistant.ui.fragment

import android.view.View

import com.quavatro.goldassistant.R

class GoodsFragment: BaseFragment(){
    override fun initView(): View? = View.inflate(context, R.layout.fragment_goods, null)
}
