/*
 * Shows the month's order count and total sales for the home banner. initData reads the stored
 * token and asks MainBannerFragmentPresenter for home page data. The presenter answers through
 * show, or through torenewal, which opens RenewalActivity and closes the host activity.
 */
package com.quavatro.goldassistant.ui.fragment.bannerfragment

import android.content.Context
import android.view.View
import android.widget.TextView

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.MainBannerFragmentContract
import com.quavatro.goldassistant.presenter.MainBannerFragmentPresenter
import com.quavatro.goldassistant.ui.activity.RenewalActivity
import com.quavatro.goldassistant.ui.fragment.BaseFragment

import org.jetbrains.anko.support.v4.startActivity

class MonthFragment : BaseFragment(), MainBannerFragmentContract.MonthView {

    override fun torenewal() {
        startActivity<RenewalActivity>()
        activity!!.finish()
    }

    override fun initView(): View? {
        return View.inflate(context, R.layout.fragment_month, null)
    }

    private val presenter: MainBannerFragmentPresenter by lazy {
        // This fragment is passed only in the fourth constructor slot, and the other three slots
        // stay null.
        MainBannerFragmentPresenter(null, null, null, this)
    }

    override fun initData() {
        val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE)
                .getString("token", "")
        presenter.getHomePagerData(token)
    }

    override fun show(orderCount: Int, totalPrice: Double?) {
        // toString on a null totalPrice gives the text "null", and a missing view leaves both
        // texts unset.
        view?.findViewById<TextView>(R.id.month_sales_volume)?.text = totalPrice.toString()
        view?.findViewById<TextView>(R.id.month_order_quantities)?.text = orderCount.toString()
    }
}
