/*
 * Shows a pull-to-refresh, pageable list of orders supplied by an OrderNoPayPresenter, with this
 * fragment acting as the presenter's view for the start, success, next-page, error, end-of-list
 * and invalid-token callbacks. initData asks for page 1 with the stored token and binds the
 * RecyclerView to the shared adapter. It then asks for the next page when a scroll settles on the
 * last row, reloads on pull-down and opens order details on a row click. Every request reads the
 * token again from the "token" preferences file, and tokenInvalid clears it and sends the user to
 * login.
 */
package com.quavatro.goldassistant.ui.fragment

import android.content.Context
import android.content.SharedPreferences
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
import com.quavatro.goldassistant.presenter.OrderNoPayPresenter
import com.quavatro.goldassistant.ui.activity.LoginActivity
import com.quavatro.goldassistant.ui.activity.OrderDetailsActivity

import org.jetbrains.anko.support.v4.startActivity

class PendingPaymentFragment : BaseFragment(), OrderFullContract.View {

    /**
     * Lazy, so activity is first read on use; activity!! throws if that use comes before the
     * fragment is attached.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        activity!!.getSharedPreferences("token", Context.MODE_PRIVATE)
    }

    /**
     * Called when there is no further page; only a toast is shown and the list is left as it is.
     */
    override fun onLoadMoreOver() {
        Toast.makeText(activity, "我是有底线的！", Toast.LENGTH_SHORT).show()
    }

    override fun tokenInvalid() {
        // commit writes synchronously, so the cleared token is stored before the navigation below
        // begins.
        sharedPreferences.edit().putString("token", "").commit()
        startActivity<LoginActivity>()
        // Finishing the host activity takes it off the back stack, so Back from login does not
        // return to this list.
        activity!!.finish()

    }

    override fun onStartLoadData() {
        // view!! throws if the presenter calls back after the fragment's view is destroyed.
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = true
    }


    override fun onLoadError(msg: String?) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)?.isRefreshing = false
        // A null message only stops the spinner; no toast is shown.
        msg?.let {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onLoadSuccess(list: List<Order>) {
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).run {
            isRefreshing = false
        }
        // loadData always asks for page 1, so this result goes to updateList, while later pages
        // arrive through onLoadMore.
        mAdapter.updateList(list)
    }

    override fun onLoadMore(list: List<Order>) {
        mAdapter.loadmore(list)
    }

    override fun initView(): View? {
        // Inflated with no parent, so the layout's root is not attached to a container here.
        return View.inflate(context, R.layout.fragment_pending_payment, null)
    }

    override fun initData() {
        // Called before the RecyclerView setup below; results still reach the attached list
        // because mAdapter is one lazy instance.
        loadData()
        view!!.findViewById<RecyclerView>(R.id.recyclerView).run {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        view!!.findViewById<RecyclerView>(R.id.recyclerView)
                .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                        // Checked only when scrolling settles, so a single fling leads to at most
                        // one next-page request.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val layoutManager = recyclerView!!.layoutManager
                            if (layoutManager is LinearLayoutManager) {
                                // With an empty adapter, both sides are -1
                                // (findLastVisibleItemPosition returns NO_POSITION), so an empty
                                // list asks for no next page.
                                if (mAdapter.itemCount > 0 && layoutManager.findLastVisibleItemPosition() == mAdapter.itemCount - 1) {
                                    //滑动到底
                                    val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE)
                                            .getString("token", "")
                                    presenter.loadMore(token)
                                }
                            }
                        }
                    }
                })
        view!!.findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            //下拉刷新
            loadData()
        }

        // The order number is formatted as a string and passed as the "orderId" extra.
        mAdapter.setMyListener { order ->
            startActivity<OrderDetailsActivity>("orderId" to "${order.orderNum}")
        }
    }

    private fun loadData() {
        val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE)
                .getString("token", "")
        // A pull-to-refresh also comes here, so refreshing always restarts from page 1.
        presenter.loadData(token,1)
    }

    val presenter: OrderNoPayPresenter by lazy {
        OrderNoPayPresenter(this)
    }
    /**
     * One adapter is shared by the RecyclerView, the load callbacks and the row click listener.
     */
    val mAdapter: OrderManagerAdapter by lazy {
        OrderManagerAdapter()
    }
}
