/*
 * Pages through a fixed list of fragments, so both the page count and each page come straight from
 * that list.
 */
package com.quavatro.goldassistant.adapter

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

class BannerPagerAdapter(var fm: FragmentManager, var lsit: List<Fragment>) :
        FragmentPagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return lsit[position]
    }

    override fun getCount(): Int {
        return lsit.size
    }


}
