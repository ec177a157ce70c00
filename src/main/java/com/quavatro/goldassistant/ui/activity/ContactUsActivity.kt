/*
 * Shows the customer-service contact screen. The toolbar's navigation returns to the previous
 * screen, and a caption asks the user to scan the code and add the service account on WeChat.
 */
package com.quavatro.goldassistant.ui.activity

import android.support.v7.widget.Toolbar

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.util.ToolBarManager

import kotlinx.android.synthetic.main.activity_contact_us.*
import org.jetbrains.anko.find

/**
 * 联系客服页面
 */
class ContactUsActivity : BaseActivity() , ToolBarManager {
    override val toolbar: Toolbar by lazy { find(R.id.toolbar) as Toolbar }

    override fun initData() {

        initContactUsToolbar()

        toolbar.setNavigationOnClickListener {
            // 返回
            onBackPressed()
        }
        text.text = "扫一扫\n添加客服微信号"
    }

    override fun initListener() {
        // 长按二维码不做处理
        kefu.setOnLongClickListener{
            // Returning false leaves the long press unconsumed, so default long-click handling
            // still runs.
            false
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_contact_us
}
