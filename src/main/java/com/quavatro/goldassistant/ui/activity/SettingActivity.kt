/*
 * Settings screen whose click listeners, wired in initListener, open password change and version
 * screens, clear caches and sign out. Sign-out blanks the token in the "token" preferences file
 * that SplashActivity reads, empties App.instance.cache and restarts at LoginActivity.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.Toast
import com.bumptech.glide.Glide
import com.luck.picture.lib.tools.PictureFileUtils
import com.quavatro.goldassistant.App
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.util.ToolBarManager
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

class SettingActivity : BaseActivity() , ToolBarManager{

    /**
     * Lazy, so findViewById runs on first access rather than at construction, when no views exist
     * yet.
     */
    override val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) as Toolbar }

    private val sharedPreferences : SharedPreferences by lazy { applicationContext.getSharedPreferences("token",Context.MODE_PRIVATE) }

    override fun initData() {
        initSettingToolBar()
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun initListener() {
        (findViewById(R.id.changePassword) as RelativeLayout).setOnClickListener { startActivity<ChangePasswordActivity>()}
        (findViewById(R.id.signOut) as Button).setOnClickListener {
            // commit writes synchronously, so the cleared token is persisted before navigation
            // starts.
            sharedPreferences.edit().putString("token","").commit()
            App.instance.cache.clear()
            // CLEAR_TASK with NEW_TASK removes every existing activity in the task, so Back cannot
            // return to signed-in screens.
            startActivity(Intent(this,LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            finish()
        }
        (findViewById(R.id.version) as RelativeLayout).setOnClickListener { startActivity<VersionActivity>()}
        (findViewById(R.id.clearCache) as RelativeLayout).setOnClickListener {
            doAsync {
                // Glide's clearDiskCache must run off the main thread, hence doAsync.
                Glide.get(this@SettingActivity).clearDiskCache()
                PictureFileUtils.deleteCacheDirFile(this@SettingActivity)
            }
            Toast.makeText(this,"清除缓存成功！！",Toast.LENGTH_SHORT).show()
        }
    }

    override fun getLayoutResId(): Int =R.layout.activity_setting

}
