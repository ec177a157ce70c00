/*
 * Shows the payment screen. Its toolbar is looked up lazily on first use, and initData sets it up
 * through ToolBarManager and makes its navigation icon act as back.
 */
package com.quavatro.goldassistant.ui.activity

import android.support.v7.widget.Toolbar
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.util.ToolBarManager

class PayActivity : BaseActivity(),ToolBarManager {
    override val toolbar: Toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    override fun getLayoutResId(): Int {
        return R.layout.activity_pay
    }

    override fun initData() {
        initPayToolbar()
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
    }
}
