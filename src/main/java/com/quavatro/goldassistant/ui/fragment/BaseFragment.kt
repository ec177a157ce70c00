package com.quavatro.goldassistant.ui.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return initView()
    }

    // The view is attached to the fragment by now, so both may use it.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initListener()
    }

    /**
     * The fragment's view; only called while the view exists.
     */
    fun requireView(): View = view!!

    /**
     * 初始化布局
     */
    abstract fun initView(): View?

    /**
     * 初始化数据
     */
    open fun initData() {

    }

    /**
     * 初始化监听
     */
    open fun initListener() {

    }
}
