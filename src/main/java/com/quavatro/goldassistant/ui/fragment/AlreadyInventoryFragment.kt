/*
 * Lists completed inventories in a RecyclerView and acts as the View for
 * AlreadyInventoryPresenter. initData starts the first load with the token saved in
 * SharedPreferences. Pull-to-refresh reloads the list, and stopping on the last item asks for the
 * next page. The presenter calls back to replace or append adapter data or to stop the spinner. If
 * the token is rejected, the callback clears the token and cache and restarts at login, and
 * tapping a row opens its details by id.
 */
package com.quavatro.goldassistant.ui.fragment

import android.content.Context
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast
import com.quavatro.goldassistant.App
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.AlreadyInventoryAdapter
import com.quavatro.goldassistant.contract.AlreadyInventoryContract
import com.quavatro.goldassistant.model.Inventory
import com.quavatro.goldassistant.presenter.AlreadyInventoryPresenter
import com.quavatro.goldassistant.ui.activity.InventorDetailsActivity
import com.quavatro.goldassistant.ui.activity.LoginActivity
import kotlinx.android.synthetic.main.fragment_already_inventory.*
import org.jetbrains.anko.support.v4.startActivity

class AlreadyInventoryFragment : BaseFragment(), AlreadyInventoryContract.View {

    /**
     * Stops the spinner for both the first load and refresh failures; a null message fails without
     * any toast.
     */
    override fun loadFailed(msg: String?) {
        swipeRefresh.isRefreshing=false
        if (msg != null) {
            Toast.makeText(activity, msg,Toast.LENGTH_SHORT).show()
        }

    }


    /**
     * Blanking the saved token makes every later read of it return an empty string. The new-task
     * and clear-task flags drop this screen, so Back cannot return to it.
     */
    override fun tokenPass() {
        sharedPreferences.edit().putString("token", "").commit()
        App.instance.cache.clear()
        startActivity(Intent(activity,LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity!!.finish()    }

    /**
     * Replaces the whole list; it serves both the first load and pull-to-refresh.
     */
    override fun loadSuccess(list: List<Inventory>) {
        swipeRefresh.isRefreshing=false
        mAdapter.updateList(list)
    }

    /**
     * Appends a page and leaves the refresh spinner as it is.
     */
    override fun loadMore(list: List<Inventory>) {
        mAdapter.loadmore(list)
    }

    /**
     * Created on first use, which needs the fragment attached because activity!! throws otherwise.
     */
    private val sharedPreferences by lazy {
        activity!!.getSharedPreferences("token", Context.MODE_PRIVATE)
    }

    val presenter:AlreadyInventoryPresenter by lazy {
        AlreadyInventoryPresenter(this)
    }
    var list = ArrayList<Inventory>()
    val mAdapter by lazy {
        AlreadyInventoryAdapter()
    }
    override fun initView(): View? {

        return View.inflate(context, R.layout.fragment_already_inventory, null)
    }

    override fun initData() {
        // The spinner shows before the request starts; a missing token is sent as an empty string.
        swipeRefresh.isRefreshing = true
        val token = activity!!.getSharedPreferences("token",Context.MODE_PRIVATE).getString("token", "")
        presenter.loadData(token)
        alreadyInventoryRecyclerView.layoutManager = LinearLayoutManager(context)
        alreadyInventoryRecyclerView.adapter = mAdapter
        alreadyInventoryRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                // Load the next page once scrolling stops on the last item
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = alreadyInventoryRecyclerView.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        val i = layoutManager.findLastVisibleItemPosition()
                        // With an empty list, both sides are -1, so an empty list calls no
                        // loadMore.
                        if (mAdapter.itemCount > 0 && i == mAdapter.itemCount -1) {
                            val token = activity!!.getSharedPreferences("token",Context.MODE_PRIVATE).getString("token", "")
                            presenter.loadMore(token)
                        }
                    }
                }
            }
        })
    }

    override fun initListener() {
        swipeRefresh.setOnRefreshListener {
            val token = activity!!.getSharedPreferences("token",Context.MODE_PRIVATE).getString("token", "")
            presenter.loadData(token)
        }
        mAdapter.setMyListener {
            // Each tap sends the tapped Inventory's id under the "ID" extra.
            startActivity<InventorDetailsActivity>("ID" to it.id)
        }
    }

}
