/*
 * Base class for screens that supply a layout id and optional initData and initListener hooks,
 * which onCreate calls in a fixed order after tinting the status bar. It also offers a lazily
 * built progress dialog and a toast helper that posts to the UI thread.
 */
package com.quavatro.goldassistant.ui.activity

import android.app.ProgressDialog
import android.graphics.Color
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.Toast

import com.quavatro.goldassistant.util.StatusBarManager

import org.jetbrains.anko.AnkoLogger

abstract class BaseActivity : AppCompatActivity(),AnkoLogger{
    /**
         * 设置布局文件
         */
    abstract fun getLayoutResId(): Int

    /**
     * setContentView runs before both hooks, so subclasses can touch views in them; initData runs
     * before initListener, so loading can start before listeners exist.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StatusBarManager.getInstance().setStatusBar(window, Color.parseColor("#222222"))
        setContentView(getLayoutResId())
        initData()
        initListener()
    }
    //－－－－－－－－－－－－－－－加载提示框基本方法－－－－－－－－－－－－－－－－－
    private val mProgress by lazy {
        ProgressDialog(this)
    }

    //－－－－－－－－－－－－－－－加载提示框基本方法－－－－－－－－－－－－－－－－－
    /**
     * 加载数据显示进度框
     */
    fun showProgress(msg: String) {
        mProgress.setMessage(msg)
        mProgress.show()
    }

    /**
     * 消失进度提示框
     */
    fun dismissProgress() {
        mProgress.dismiss()
    }

    /**
     * Toast提示执行UI线程中的
     */
    fun myToast(msg:String){
        // runOnUiThread lets callbacks on other threads call this; on the UI thread the toast is
        // shown at once.
        runOnUiThread {  Toast.makeText(this, msg,  Toast.LENGTH_SHORT).show()}
    }
    /**
     * 初始化监听
     */
    open fun initListener(){

    }

    /**
     * 初始化数据
     */
    open fun initData(){

    }
}
