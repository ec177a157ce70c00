/*
 * Shows a version screen whose toolbar's navigation button goes back.
 */
package com.quavatro.goldassistant.ui.activity

import android.support.v7.widget.Toolbar
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.util.ToolBarManager

class VersionActivity : BaseActivity(), ToolBarManager {

    override fun getLayoutResId() = R.layout.activity_version

    override val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) as Toolbar }

    override fun initData() {
        // Sets up the toolbar before its navigation listener is attached.
        initVersionToolBar()
        toolbar.apply {
            setNavigationOnClickListener {
                onBackPressed()
            }
        }
    }
}
