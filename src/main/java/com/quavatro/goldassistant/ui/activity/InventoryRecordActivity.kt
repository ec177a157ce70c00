/*
 * Hosts a two-tab pager that shows the pending and the completed inventory fragments. initData
 * links the TabLayout to the ViewPager, sets the pager adapter and then sets the tab titles, and
 * initListener wires the toolbar's back button.
 */
package com.quavatro.goldassistant.ui.activity

import android.support.design.widget.TabLayout
import android.support.v7.widget.Toolbar
import android.support.v4.view.ViewPager
import android.view.View

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.BannerPagerAdapter
import com.quavatro.goldassistant.ui.fragment.AlreadyInventoryFragment
import com.quavatro.goldassistant.ui.fragment.PendingInventoryFragment
import com.quavatro.goldassistant.util.ToolBarManager

class InventoryRecordActivity : BaseActivity(), ToolBarManager {

    override fun getLayoutResId(): Int {
        return R.layout.activity_inventory_record
    }

    override val toolbar: Toolbar by lazy {
        findViewById<View>(R.id.toolbar) as Toolbar
    }

    /**
     * Index 0 is the pending tab and index 1 the completed tab, matching the order of mFragments.
     */
    private val tabTitle = listOf("待盘点", "已盘点")

    override fun initData() {
        //加载标题栏
        initInventoryRecordToolbar()

        //关联TabLayout与ViewPager
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))

        //数据源
        val mFragments = listOf(PendingInventoryFragment(), AlreadyInventoryFragment())

        //加载适配器
        val pagerAdapter = BannerPagerAdapter(supportFragmentManager, mFragments)
        findViewById<ViewPager>(R.id.viewPager).adapter = pagerAdapter

        // The tabs exist only after the adapter is set, because setupWithViewPager builds them
        // from the adapter. The titles are written last so the adapter's rebuild doesn't replace
        // them, and getTabAt would return null if this ran before the adapter was set.
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(0)!!.text = tabTitle[0]
        findViewById<TabLayout>(R.id.tabLayout).getTabAt(1)!!.text = tabTitle[1]
    }

    override fun initListener() {
        //标题栏返回按钮
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

}
