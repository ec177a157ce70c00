/*
 * Lists orders from OrderFullPresenter with paging and pull-to-refresh, as that presenter's
 * OrderFullContract view. initData fires a page-1 load, then sets up the list, the idle-scroll
 * check that requests further pages, the refresh gesture and row taps. Presenter callbacks drive
 * the spinner and pass rows to the adapter: onLoadSuccess for page 1 and onLoadMore for later
 * pages. The token is reread from the "token" preferences on every request.
 */
package com.quavatro.goldassistant.ui.fragment

import android.content.Context
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.OrderManagerAdapter
import com.quavatro.goldassistant.contract.OrderFullContract
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.presenter.OrderFullPresenter
import com.quavatro.goldassistant.ui.activity.LoginActivity
import com.quavatro.goldassistant.ui.activity.OrderDetailsActivity

import kotlinx.android.synthetic.main.fragment_full.*
import org.jetbrains.anko.support.v4.startActivity

class FullFragment : BaseFragment(), OrderFullContract.View {
    /**
     * The empty token is committed synchronously before login opens, and the host activity is
     * finished so it leaves the stack.
     */
    override fun tokenInvalid() {
        sharedPreferences.edit().putString("token", "").commit()
        startActivity<LoginActivity>()
        activity!!.finish()
    }

    override fun onLoadMoreOver() {
        Toast.makeText(activity, "我是有底线的！", Toast.LENGTH_SHORT).show()
    }

    override fun onStartLoadData() {
        // Safe call: when the synthetic lookup finds no view because the fragment's view is gone,
        // the spinner update is skipped instead of throwing.
        swipeRefresh?.run {
            isRefreshing = true
        }
    }

    /**
     * The spinner stops on any error, and a toast appears only for a non-null message.
     */
    override fun onLoadError(msg: String?) {
        swipeRefresh?.run {
            isRefreshing = false
        }
        msg?.let {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onLoadSuccess(list: List<Order>) {
        swipeRefresh?.run {
            isRefreshing = false
        }
        mAdapter.updateList(list)
    }

    override fun onLoadMore(list: List<Order>) {
        mAdapter.loadmore(list)
    }

    /**
     * Read lazily on the first tokenInvalid, which needs an attached activity for the !!.
     */
    private val sharedPreferences by lazy { activity!!.getSharedPreferences("token", Context.MODE_PRIVATE) }
    /**
     * Built on the first loadData, holding this fragment as its view.
     */
    val presenter by lazy { OrderFullPresenter(this) }
    val mAdapter by lazy { OrderManagerAdapter() }

    override fun initView(): View? = View.inflate(context, R.layout.fragment_full, null)

    override fun initData() {
        loadData()

        recyclerView.run {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }

        // Load the next page once scrolling stops on the last item
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // A page is requested once scrolling stops, not per frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lm = recyclerView!!.layoutManager
                    if (lm is LinearLayoutManager) {
                        // Example: with 15 rows, the list settles with index 14 last visible, so
                        // 14 == 15 - 1 and the next page is requested.
                        val lastVisibleItemPosition = lm.findLastVisibleItemPosition()
                        // With an empty adapter both sides are -1 (NO_POSITION), so an empty list
                        // asks for no next page.
                        if (mAdapter.itemCount > 0 && lastVisibleItemPosition == mAdapter.itemCount - 1) {
                            val token =
                                activity!!.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
                            presenter.loadMore(token)
                        }
                    }
                }
            }
        })

        // Refreshing reruns loadData, so the list restarts from page 1.
        swipeRefresh.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                loadData()
            }
        })

        mAdapter.setMyListener {
            startActivity<OrderDetailsActivity>("orderId" to it.orderNum.toString())
        }
    }

    /**
     * Reads the token fresh on each call rather than through the lazy sharedPreferences field.
     */
    private fun loadData() {
        val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
        presenter.loadData(token, 1)
    }
}
