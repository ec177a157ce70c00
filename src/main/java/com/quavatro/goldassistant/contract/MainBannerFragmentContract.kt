/*
 * The presenter returns HomePager data for a token directly, not through a callback. Four views,
 * named for today, yesterday, weeks and month, each declare the same torenewal and show pair, and
 * show's totalPrice may be null.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.HomePager

interface MainBannerFragmentContract {
    interface TodayFragmentPresenter : BasePresenter {
        fun getHomePagerData(token: String): List<HomePager>
    }

    interface TodayView {
        fun torenewal()

        fun show(orderCount: Int, totalPrice: Double?)
    }

    interface YesterdayView {
        fun torenewal()

        fun show(orderCount: Int, totalPrice: Double?)
    }

    interface WeeksView {
        fun torenewal()

        fun show(orderCount: Int, totalPrice: Double?)
    }

    interface MonthView {
        fun torenewal()
        fun show(orderCount: Int, totalPrice: Double?)
    }
}
