/*
 * Shows an order count and a sales total from the presenter in two TextViews. initData reads the
 * saved token and passes it to getHomePagerData. The YesterdayView callbacks either fill in the
 * numbers through show or, through torenewal, open RenewalActivity and close the host activity.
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

class YesterdayFragment : BaseFragment(), MainBannerFragmentContract.YesterdayView {
    /**
     * Lazy, so the presenter is built on its first use in initData; this fragment is its only
     * non-null constructor argument.
     */
    private val presenter by lazy { MainBannerFragmentPresenter(null, this, null, null) }
    /**
     * 续费服务
     */
    override fun torenewal() {
        startActivity<RenewalActivity>()
        // Finishing after the start removes the host activity from the back stack, so Back from
        // RenewalActivity does not return to it.
        activity!!.finish()
    }

    override fun initView(): View? {
        // Inflated with no parent, so no container layout params are applied to the root of
        // fragment_yesterday.
        return View.inflate(context, R.layout.fragment_yesterday, null)
    }

    override fun initData() {
        // The token is read from a private preferences file named "token" under the key "token",
        // with a default when nothing is stored.
        val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token",
            "")
       presenter.getHomePagerData(token)
    }

    override fun show(orderCount: Int, totalPrice: Double?) {
        (view?.findViewById(R.id.yesterday_sales_volume)as TextView?)?.text = totalPrice.toString()
        (view?.findViewById(R.id.yesterday_order_quantities)as TextView?)?.text = orderCount.toString()
    }


}
