/*
 * Shows today's order count and total sales for the home banner. initData reads the stored token
 * and asks MainBannerFragmentPresenter for home page data. The answer comes back through show, or
 * through torenewal, which opens RenewalActivity and finishes the host activity.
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

class TodayFragment : BaseFragment(), MainBannerFragmentContract.TodayView {

    override fun torenewal() {
        startActivity<RenewalActivity>()
        activity!!.finish()
    }

    override fun initView(): View? {
        return View.inflate(context, R.layout.fragment_today, null)
    }

    private val presenter: MainBannerFragmentPresenter by lazy {
        // This fragment is passed only as the first constructor argument, and the other three are
        // null.
        MainBannerFragmentPresenter(this, null, null, null)
    }

    override fun initData() {
        val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE)
                .getString("token", "")
        // The token is read from preferences on each call, so a token stored since the last load
        // is used.
        presenter.getHomePagerData(token)
    }

    override fun show(orderCount: Int, totalPrice: Double?) {
        // The texts are set only if the view and its sales view exist; a missing order-count view
        // is skipped on its own.
        view?.findViewById<TextView>(R.id.today_sales_volume)?.let {
            // Inside let the view was just found, so view!! does not throw here; a null totalPrice
            // is shown as "null".
            view!!.findViewById<TextView>(R.id.today_sales_volume)?.text = totalPrice.toString()
            view!!.findViewById<TextView>(R.id.today_order_quantities)?.text = orderCount.toString()
        }
    }

}
