/*
 * Builds the sales-order screen as four swipeable fragment pages with matching tabs. The tab
 * layout is linked to the view pager, the pager gets an adapter over the fragment list, and then
 * each tab is titled by index. The activity finishes itself whenever it stops.
 */
package com.quavatro.goldassistant.ui.activity

import android.support.v4.app.Fragment
import android.support.v7.widget.Toolbar

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.BannerPagerAdapter
import com.quavatro.goldassistant.ui.fragment.CompleteFragment
import com.quavatro.goldassistant.ui.fragment.FullFragment
import com.quavatro.goldassistant.ui.fragment.PendingDeliveryFragment
import com.quavatro.goldassistant.ui.fragment.PendingPaymentFragment
import com.quavatro.goldassistant.util.ToolBarManager
import kotlinx.android.synthetic.main.activity_order_manager.*

/**
 * 销售单
 */
class OrderManagerActivity : BaseActivity(), ToolBarManager {

    override val toolbar by lazy { findViewById(R.id.toolbar) as Toolbar }
    // Titles are matched to pages by position, so this order must follow the fragment list built
    // in initData.
    private val tabTitle = listOf("全部", "待付款", "待发货", "完成")

    override fun initData() {
        initOrderManagerToolBar()
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setOnMenuItemClickListener { true }
        tabLayout.setupWithViewPager(view_pager)
        //创建Fragment对象
        val list: List<Fragment> = listOf(FullFragment(),
                PendingPaymentFragment(), PendingDeliveryFragment(), CompleteFragment())
        //创建ViewPager的适配器,并给ViewPager赋值
        val adapter = BannerPagerAdapter(supportFragmentManager, list)
        // The tabs are titled only after this line, because getTabAt looks up tabs that come from
        // the pager's pages.
        view_pager.adapter = adapter
        //为ViewPager关联对应的名字
        tabLayout.getTabAt(0)!!.text = tabTitle[0]
        // The !! throws if there are fewer tabs than titles, so adding a title without a fragment
        // crashes here.
        tabLayout.getTabAt(1)!!.text = tabTitle[1]
        tabLayout.getTabAt(2)!!.text = tabTitle[2]
        tabLayout.getTabAt(3)!!.text = tabTitle[3]
    }

    override fun onStop() {
        super.onStop()
        // Once the screen is hidden it is closed, so it does not stay in the back stack.
        finish()
    }

    override fun getLayoutResId(): Int = R.layout.activity_order_manager
}
