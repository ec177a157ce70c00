/*
 * Fetches home page order summaries for a token and sends each period's order count and total
 * price to up to four optional views. getHomePagerData posts the token to HOMEPAGERURL in the
 * background. A state 1 reply with data is parsed into HomePager items, cached under bannerList
 * and passed to parseBannerData. A network failure replays the cached bannerList instead.
 * parseBannerData sends each item to a view by its time field, and every view call is posted to
 * the main thread through ThreadUtil.
 */
package com.quavatro.goldassistant.presenter

import com.quavatro.goldassistant.App
import com.quavatro.goldassistant.contract.MainBannerFragmentContract
import com.quavatro.goldassistant.extentions.HOMEPAGERURL
import com.quavatro.goldassistant.model.HomePager
import com.quavatro.goldassistant.model.JsonResult
import com.quavatro.goldassistant.net.ThreadUtil
import com.quavatro.goldassistant.util.HttpUtils
import com.quavatro.goldassistant.util.JSONUtils
import com.quavatro.goldassistant.util.MCallback
import okhttp3.Call
import okhttp3.Response
import org.jetbrains.anko.doAsync
import org.json.JSONObject
import java.io.IOException

/**
 * Each view is nullable, and the safe calls skip any null one, so the presenter can serve any
 * subset of the four views.
 */
class MainBannerFragmentPresenter(
    val todayview: MainBannerFragmentContract.TodayView?,
    val yesterdayView: MainBannerFragmentContract.YesterdayView?,
    val weeksView: MainBannerFragmentContract.WeeksView?,
    val monthView: MainBannerFragmentContract.MonthView?
) : MainBannerFragmentContract.TodayFragmentPresenter {


    override fun getHomePagerData(token: String): List<HomePager> {
        // The callback reassigns list. It stays empty unless a state 1 reply carries data.
        var list = listOf<HomePager>()
        val json = JSONObject()
        json.put("token", token)

        doAsync {
            HttpUtils.postAsyncHttp(
                HOMEPAGERURL,
                json.toString(),
                object : MCallback() {
                    override fun onFailure(call: Call?, e: IOException?) {
                        super.onFailure(call, e)
                        // On failure, the data cached by the last state 1 reply is parsed and
                        // shown through the same parseBannerData path.
                        parseBannerData(JSONUtils.getJsonToList(App.instance.cache.getAsString("bannerList"), HomePager::class.java))
                    }

                    override fun onResponse(call: Call?, response: Response?) {
                        super.onResponse(call, response)
                        var jsonString = response?.body()?.string()
                        var cache = App.instance.cache

                        // Only a body that begins with { is parsed. Any other body updates no
                        // view.
                        if (jsonString!!.startsWith("{")) {
                            val jsonResult =
                                JSONUtils.getJsonToBean(jsonString, JsonResult::class.java)
                            if (jsonResult.state == 1) {
                                if (jsonResult.data != null) {
                                    list = JSONUtils.getJsonToList(
                                        jsonResult.data.toString(),
                                        HomePager::class.java
                                    )
                                    // The raw data string is cached with 60 as the third argument.
                                    // The failure path parses this same string back.
                                    cache.put("bannerList", jsonResult.data.toString(), 60)
                                }

                            }
                            // State 30 calls torenewal on every non-null view on the main thread.
                            // list is still empty in this case, so the parseBannerData call below
                            // shows nothing.
                            if (jsonResult.state == 30) {
                                ThreadUtil.runOnMainThread(Runnable {
                                    todayview?.torenewal()
                                    yesterdayView?.torenewal()
                                    weeksView?.torenewal()
                                    monthView?.torenewal()
                                })
                            }
                            // This runs for every state, but it only updates views when a state 1
                            // reply with data has filled list.
                            parseBannerData(list)
                        }
                    }
                })
        }

        // the request runs asynchronously, so this is still the initial empty list
        return list
    }


    /**
     * Each item is tested against all four time values separately. An item whose time is none of
     * today, week, yesterday or month is ignored. Two items with the same time both call show on
     * that view, and the later item is posted last. For example, the items [month, today] post
     * monthView.show and then todayview.show.
     */
    fun parseBannerData(list: List<HomePager>) {
        val size = list.size
        for (i in 0 until size) {
            if (list.get(i).time == "today") {
                // The item's values are copied into locals before posting, so the Runnable shows
                // them later on the main thread.
                val count = list.get(i).orderCount
                val totalPrice = list.get(i).totalPrice
                ThreadUtil.runOnMainThread(Runnable {
                    todayview?.show(count, totalPrice)
                })
            }
            if (list.get(i).time == "week") {
                val weeklyCount = list.get(i).orderCount
                val weeklyTotalPrice = list.get(i).totalPrice
                ThreadUtil.runOnMainThread(Runnable {
                    weeksView?.show(weeklyCount, weeklyTotalPrice)
                })
            }
            if (list.get(i).time == "yesterday") {
                val count = list.get(i).orderCount
                val totalPrice = list.get(i).totalPrice
                ThreadUtil.runOnMainThread(Runnable {
                    yesterdayView?.show(count, totalPrice)
                })
            }
            if (list.get(i).time == "month") {
               val monthCount = list.get(i).orderCount
               val MonthTotalPrice = list.get(i).totalPrice
                ThreadUtil.runOnMainThread(Runnable {
                    monthView?.show(monthCount , MonthTotalPrice)
                })
            }
        }
    }


}
