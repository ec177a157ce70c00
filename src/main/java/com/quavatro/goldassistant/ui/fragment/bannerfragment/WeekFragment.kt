/*
 * Shows the week's order count and total sales for the home banner. initData reads the stored
 * token and asks MainBannerFragmentPresenter for home page data. The presenter replies through
 * show, or through torenewal, which moves to RenewalActivity and finishes the host activity.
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

class WeekFragment : BaseFragment(), MainBannerFragmentContract.WeeksView {

    override fun torenewal() {
        startActivity<RenewalActivity>()
        activity!!.finish()
    }

    override fun initView(): View? {
        return View.inflate(context, R.layout.fragment_week, null)
    }

    override fun initData() {
        val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE)
                .getString("token", "")
        // The token is read on each call, so a token stored since the last load is sent.
        presenter.getHomePagerData(token)
    }

    private val presenter: MainBannerFragmentPresenter by lazy {
        // This fragment goes only into the third constructor slot, and the other three slots are
        // null.
        MainBannerFragmentPresenter(null, null, this, null)
    }

    override fun show(orderCount: Int, totalPrice: Double?) {
        // Skipped once the view is gone (the user left the home tab before the answer came).
        view?.findViewById<TextView>(R.id.week_sales_volume)?.text = totalPrice.toString()
        // Each text is set on its own, so one missing view does not stop the other from being
        // filled.
        view?.findViewById<TextView>(R.id.week_order_quantities)?.text = orderCount.toString()
    }
}
