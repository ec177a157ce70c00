/*
 * Hosts two tabs. The position of each child of main_bottom_bar picks the fragment at the same
 * index in fragments, which is swapped into R.id.content, and initData shows the first tab.
 */
package com.quavatro.goldassistant.ui.activity

import android.support.v4.app.Fragment
import android.view.View
import android.view.ViewGroup
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.ui.fragment.MainFragment
import com.quavatro.goldassistant.ui.fragment.MeFragment
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(){
    // These instances are created once per activity and reused on every switch. A bar with more
    // children than this list throws IndexOutOfBoundsException when an extra child is tapped.
    private val fragments:List<Fragment> = listOf(
            MainFragment(),
            MeFragment()
    )

    override fun getLayoutResId(): Int = R.layout.activity_main

    override fun initListener() {

        for (index in 0 until main_bottom_bar.childCount) {
            main_bottom_bar.getChildAt(index).setOnClickListener {
                changeIndex(index)

            }
        }
    }

    override fun initData() {
        changeIndex(0)
    }

    // For example, index 1 disables the second bar child, re-enables the first and shows
    // MeFragment. Disabling the current tab keeps it from being tapped again.
    private fun changeIndex(index:Int){
        for (i in 0 until main_bottom_bar.childCount) {
            val child = main_bottom_bar.getChildAt(i)
            if (i == index){
                //禁止点击
                setEnable(child,false)
            }else{
                setEnable(child,true)
            }
        }
        //替换Fragment
        supportFragmentManager.beginTransaction()
                .replace(R.id.content,fragments[index])
                .commit()
    }
    //修改 LinearLayout 里面控件的是否可用
    private fun setEnable(child:View,isEnabled: Boolean){
        child.isEnabled = isEnabled
        // Only direct children are toggled, so views nested deeper keep their own enabled state.
        if (child is ViewGroup){
            for (i in 0 until child.childCount) {  //如果是viewgroup 修改子级view是否可用
                child.getChildAt(i).isEnabled = isEnabled

            }
        }

    }
}
