/*
 * Shows the bill layout by inflating it, with no data loading or listeners.
 */
package com.quavatro.goldassistant.ui.fragment

import android.view.View
import com.quavatro.goldassistant.R

class BillFragment : BaseFragment() {

    override fun initView(): View? {

        return View.inflate(context, R.layout.fragment_bill, null)
    }

}
