/*
 * Shows the renewal screen, makes the toolbar's navigation icon act as back, and opens the payment
 * screen when the yearly buy button is tapped.
 */
package com.quavatro.goldassistant.ui.activity

import android.support.v7.widget.Toolbar
import android.widget.Button
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.util.ToolBarManager
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class  RenewalActivity : BaseActivity(), ToolBarManager
{
    // The lazy delegate defers the view lookup until first access.
    override val toolbar: Toolbar by lazy{find<Toolbar>(R.id.toolbar)}

    override fun initData()
    {
        initRenewalToolbar()
        toolbar.setNavigationOnClickListener { onBackPressed() }

        find<Button>(R.id.buyYear).setOnClickListener {
            // Starts PayActivity through Anko with the Int extra "type" set to 699.
            startActivity<PayActivity>("type" to 699)
        }
    }

    override fun getLayoutResId(): Int
    {
        return R.layout.activity_renewal
    }

}
