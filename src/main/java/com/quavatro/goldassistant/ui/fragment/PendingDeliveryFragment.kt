/*
 * Shows a swipe-to-refresh, scrollable list of orders loaded through OrderNoDeliverPresenter, and
 * serves as that presenter's view. initData starts the first load and wires up the list. The
 * presenter then reports back through the onLoad callbacks. A full load (first open or pull to
 * refresh) asks for page 1 and hands the whole result to the adapter, while scrolling that settles
 * on the last row asks for more rows, which are appended. The token is read from the "token"
 * shared preferences for each request, and when the presenter reports it invalid it is blanked and
 * the user is sent to login.
 */
package com.quavatro.goldassistant.ui.fragment

import android.content.Context
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.OrderManagerAdapter
import com.quavatro.goldassistant.contract.OrderFullContract
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.presenter.OrderNoDeliverPresenter
import com.quavatro.goldassistant.ui.activity.LoginActivity
import com.quavatro.goldassistant.ui.activity.OrderDetailsActivity

import kotlinx.android.synthetic.main.fragment_pending_delivery.*
import org.jetbrains.anko.support.v4.startActivity

class PendingDeliveryFragment : BaseFragment(), OrderFullContract.View {

    /**
     * Ends the refresh spinner on every failure. A null message fails silently, with no toast.
     */
    override fun onLoadError(msg: String?) {
        swipeRefresh.isRefreshing = false
        if (msg != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Hands the whole result to the adapter's updateList, unlike later pages, which go through
     * loadmore.
     */
    override fun onLoadSuccess(list: List<Order>) {
        swipeRefresh.isRefreshing = false
        mAdapter.updateList(list)
    }

    /**
     * Appended pages leave the refresh spinner alone.
     */
    override fun onLoadMore(list: List<Order>) {
        mAdapter.loadmore(list)
    }

    override fun onStartLoadData() {
        swipeRefresh.isRefreshing = true
    }

    override fun onLoadMoreOver() {
        Toast.makeText(activity, "我是有底线的！", Toast.LENGTH_SHORT).show()
    }


    val mAdapter by lazy {
        OrderManagerAdapter()
    }
    val presenter by lazy {
        OrderNoDeliverPresenter(this)
    }

    private val sharedPreferences by lazy {
        activity!!.getSharedPreferences("token", Context.MODE_PRIVATE)
    }

    /**
     * Blanks the stored token with a synchronous commit before opening login. It then finishes the
     * host activity, so back does not return to it.
     */
    override fun tokenInvalid() {
        sharedPreferences.edit().putString("token", "").commit()
        startActivity<LoginActivity>()
        activity!!.finish()
    }

    override fun initView(): View? {
        return View.inflate(context, R.layout.fragment_pending_delivery, null)
    }

    override fun initData() {

        // The first load is requested before the RecyclerView is set up, and results reach the
        // lazily created mAdapter either way.
        loadData()
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = mAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val manager = recyclerView!!.layoutManager
                    // Fires only when scrolling settles on the last adapter row. With an empty
                    // adapter both sides are -1 (NO_POSITION), so an empty list asks for no more.
                    if (manager is LinearLayoutManager && mAdapter.itemCount > 0 && manager.findLastVisibleItemPosition() == mAdapter.itemCount - 1) {
                        val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
                        presenter.loadMore(token)
                    }
                }
            }
        })
        swipeRefresh.setOnRefreshListener {
            loadData()
        }

        // Tapping an order opens its details, passing the order number as a string extra under
        // "orderId".
        mAdapter.setMyListener {
            startActivity<OrderDetailsActivity>("orderId" to it.orderNum.toString())
        }
    }

    private fun loadData() {
        // An absent token is sent as an empty string, and a full load always starts at page 1.
        val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
        presenter.loadData(token, 1)
    }

}
