/*
 * Runs the home screen: a four-page ViewPager of today, yesterday, week and month fragments kept
 * in step with a RadioGroup, a set of tiles that each open another activity, and a scan icon. The
 * scan icon checks the camera permission, launches a barcode capture screen and routes a
 * 13-character result into SearchActivity. Tapping a radio button moves the pager and swiping the
 * pager checks a button, so the two listeners feed each other. Both onStart and initData look
 * views up through requireView, so they need the inflated view to exist. The permission request
 * and the scanner launch use separate request codes, and the two result callbacks match on them.
 */
package com.quavatro.goldassistant.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast

import com.acker.simplezxing.activity.CaptureActivity
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.BannerPagerAdapter
import com.quavatro.goldassistant.ui.activity.GoodsManagerActivity
import com.quavatro.goldassistant.ui.activity.GoodsWarehouseActivity
import com.quavatro.goldassistant.ui.activity.IncreasedGoodsActivity
import com.quavatro.goldassistant.ui.activity.InventoryActivity
import com.quavatro.goldassistant.ui.activity.InventoryRecordActivity
import com.quavatro.goldassistant.ui.activity.NewOrderActivity
import com.quavatro.goldassistant.ui.activity.OrderManagerActivity
import com.quavatro.goldassistant.ui.activity.OutBoundOrderActivity
import com.quavatro.goldassistant.ui.activity.PurchaseActivity
import com.quavatro.goldassistant.ui.activity.SearchActivity
import com.quavatro.goldassistant.ui.fragment.bannerfragment.MonthFragment
import com.quavatro.goldassistant.ui.fragment.bannerfragment.TodayFragment
import com.quavatro.goldassistant.ui.fragment.bannerfragment.WeekFragment
import com.quavatro.goldassistant.ui.fragment.bannerfragment.YesterdayFragment

import org.jetbrains.anko.support.v4.startActivity

/**
 * Acts as the pager's own page-change listener; of the three callbacks, only onPageSelected does
 * any work.
 */
class MainFragment : BaseFragment(), ViewPager.OnPageChangeListener {
    //管理扫码的权限码
    private val CODE_PERMISSION = 0x1111
    /**
     * Each page is created on first use and then kept, so every later onStart gives the same four
     * instances to a new adapter.
     */
    private val todayFragment by lazy { TodayFragment() }
    private val yesterdayFragment by lazy { YesterdayFragment() }
    private val weekFragment by lazy { WeekFragment() }
    private val monthFragment by lazy { MonthFragment() }

    /**
     * Maps a page index to its radio button and must stay the inverse of the RadioGroup listener
     * in initData; otherwise a swipe would be answered by a jump to some other page. Indexes
     * outside 0 to 3 change nothing.
     */
    override fun onPageSelected(position: Int) {
        when (position) {
            0 -> {
                requireView().findViewById<RadioGroup>(R.id.radioGroup).check(R.id.today)
            }
            1 -> {
                requireView().findViewById<RadioGroup>(R.id.radioGroup).check(R.id.yesterday)
            }
            2 -> {
                requireView().findViewById<RadioGroup>(R.id.radioGroup).check(R.id.week)
            }
            3 -> {
                requireView().findViewById<RadioGroup>(R.id.radioGroup).check(R.id.month)
            }
        }
    }

    /**
     * Required by the listener interface; scroll progress is not used.
     */
    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    /**
     * Inflates with no parent, so the root's layout params are not resolved against a container
     * here.
     */
    override fun initView(): View? {
        return View.inflate(context, R.layout.fragment_main, null)
    }

    /**
     * Runs on every start, so the adapter is rebuilt each time and the pager returns to page 0
     * with today checked, even if another page was showing before.
     */
    override fun onStart() {
        super.onStart()
        // List order fixes the page indexes: 0 today, 1 yesterday, 2 week, 3 month. Both when
        // blocks depend on this order.
        val fragments = ArrayList<Fragment>()
        fragments.add(todayFragment)
        fragments.add(yesterdayFragment)
        fragments.add(weekFragment)
        fragments.add(monthFragment)
        //viewPager设置适配器
        requireView().findViewById<ViewPager>(R.id.viewpager).adapter =
            BannerPagerAdapter(childFragmentManager, fragments)
        //默认展示第一页
        requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 0
        //第一次展示当日的数据 所以需要将其设为选中
        requireView().findViewById<RadioButton>(R.id.today).isChecked = true
        //viewPager添加监听器
        // Removed first: onStart runs again on the same view, and the listener is added only once.
        requireView().findViewById<ViewPager>(R.id.viewpager).removeOnPageChangeListener(this)
        requireView().findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(this)
    }

    override fun initData() {
        // Each tile opens one activity with no extras, through Anko's startActivity for support
        // fragments.
        requireView().findViewById<FrameLayout>(R.id.new_pandian).setOnClickListener { startActivity<InventoryActivity>() }
        requireView().findViewById<FrameLayout>(R.id.inventory).setOnClickListener { startActivity<InventoryRecordActivity>() }
        requireView().findViewById<FrameLayout>(R.id.new_order).setOnClickListener { startActivity<NewOrderActivity>() }
        requireView().findViewById<FrameLayout>(R.id.increase_order).setOnClickListener { startActivity<IncreasedGoodsActivity>() }
        requireView().findViewById<FrameLayout>(R.id.Commodity_management).setOnClickListener { startActivity<GoodsManagerActivity>() }
        // Turns a checked id into a page index; for example, checking R.id.week sets currentItem
        // to 2. Any other id leaves the pager where it is.
        requireView().findViewById<RadioGroup>(R.id.radioGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.today -> {
                    requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 0
                }
                R.id.yesterday -> {
                    requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 1
                }
                R.id.week -> {
                    requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 2
                }
                R.id.month -> {
                    requireView().findViewById<ViewPager>(R.id.viewpager).currentItem = 3
                }
            }

        }
        requireView().findViewById<FrameLayout>(R.id.Order_management)
            .setOnClickListener { startActivity<OrderManagerActivity>() }
        requireView().findViewById<TextView>(R.id.search_bar)
            .setOnClickListener { startActivity<SearchActivity>() }
        requireView().findViewById<FrameLayout>(R.id.warehouse_receipt)
            .setOnClickListener { startActivity<GoodsWarehouseActivity>() }

        // If the fragment has no context, the let yields null, which does not equal
        // PERMISSION_GRANTED, so that case is treated as missing permission.
        requireView().findViewById<ImageView>(R.id.scan).setOnClickListener {
            //检测是否有扫码的权限
            var hasPermission =
                context?.let { it1 ->
                    ContextCompat.checkSelfPermission(
                        it1,
                        Manifest.permission.CAMERA
                    )
                } == PackageManager.PERMISSION_GRANTED
            if (hasPermission) {
                //有 那么调用扫码的方法
                startCaptureActivityForResult()
            } else {
                //缺少扫码的权限 从设备中获取
                // The fragment's own request, so the answer reaches onRequestPermissionsResult below.
                requestPermissions(arrayOf(Manifest.permission.CAMERA), CODE_PERMISSION)
            }
        }
        requireView().findViewById<FrameLayout>(R.id.purchase)
            .setOnClickListener { startActivity<PurchaseActivity>() }
        requireView().findViewById<FrameLayout>(R.id.outbound_order)
            .setOnClickListener { startActivity<OutBoundOrderActivity>() }
    }


    /**
     * 在此开启扫码功能
     */
    private fun startCaptureActivityForResult() {
        //扫码功能为此处
        val intent = Intent(activity, CaptureActivity::class.java)
        // Settings that CaptureActivity reads from the "SETTING_BUNDLE" extra: beep and vibration
        // on, exposure off, a full-screen scan area and the hint text shown.
        val bundle = Bundle()
        bundle.putBoolean("NEED_BEEP", true)
        bundle.putBoolean("NEED_VIBRATION", true)
        bundle.putBoolean("NEED_EXPOSURE", false)
        bundle.putByte("FLASHLIGHT_MODE", 0)
        bundle.putByte("ORIENTATION_MODE", 2)
        bundle.putBoolean("SCAN_AREA_FULL_SCREEN", true)
        bundle.putBoolean("KEY_NEED_SCAN_HINT_TEXT", true)
        intent.putExtra("SETTING_BUNDLE", bundle);
        // onActivityResult matches this same request code to pick out the scanner's answer.
        startActivityForResult(intent, 0xF0F0);
    }

    //相机权限申请的回调
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Calls super first so the base class still sees every result before this code filters on
        // its own code.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CODE_PERMISSION) {
            // An empty result array counts as a refusal, so the scanner opens only when the single
            // CAMERA entry was granted; any other outcome shows the toast.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCaptureActivityForResult()
            } else {
                Toast.makeText(activity, "在使用代码扫描功能之前，您必须同意相机请求权限。", Toast.LENGTH_SHORT).show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with other request codes are left to super only.
        if (requestCode == 0xF0F0) {
            //根据扫码返回的结果
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // Only a non-empty scan result goes on to the length and first-character
                    // checks.
                    if (data?.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT)!!.isNotEmpty()) {
                        //13位的码按首字符区分：0开头按query查询，1开头按订单查询
                        if (data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT).length == 13) {
                            // For example, "0123456789012" opens SearchActivity with the extra
                            // "query", and "1123456789012" opens it with "order". A 13-character
                            // code that starts with any other character is dropped without notice,
                            // as is any code of a different length.
                            when (data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT).first()) {
                                '0' -> {
                                    startActivity<SearchActivity>("query" to data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT))
                                }
                                '1' -> {
                                    startActivity<SearchActivity>(
                                        "order" to data.getStringExtra(
                                            CaptureActivity.EXTRA_SCAN_RESULT
                                        )
                                    )
                                }
                            }
                        }
                    }
                }
                // On cancel, any result string the scanner still returned is logged under the tag
                // "TAG".
                Activity.RESULT_CANCELED -> {
                    if (data != null) {
                        Log.e("TAG", data.getStringExtra(CaptureActivity.EXTRA_SCAN_RESULT))
                    }
                }
            }
        }
    }
}
