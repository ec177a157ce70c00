/*
 * Lists pending inventory records in a swipe-to-refresh RecyclerView and serves as
 * PendingInventoryPresenter's view. initData shows the spinner, requests the first load and wires
 * the adapter. Row clicks either ask the presenter to delete that record or go back to the
 * previous screen. Full loads hand the adapter a whole list, and idle scrolling on the last row
 * asks for more. The presenter reports results, deletions and failures through the callbacks at
 * the top. When it reports the token rejected, the stored token and the app cache are cleared and
 * login opens as a fresh task.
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
import com.quavatro.goldassistant.adapter.MyAdapter
import com.quavatro.goldassistant.adapter.OnItemClickListener
import com.quavatro.goldassistant.contract.PendingInventoryContract
import com.quavatro.goldassistant.model.Inventory
import com.quavatro.goldassistant.presenter.PendingInventoryPresenter
import com.quavatro.goldassistant.ui.activity.LoginActivity

import kotlinx.android.synthetic.main.fragment_pending_inventory.*

class PendingInventoryFragment : BaseFragment(),PendingInventoryContract.View {

    // Stops the spinner raised by initData or by pull to refresh, then hands the full list to the
    // adapter.
    override fun loadSuccess(list: List<Inventory>) {
        swipeRefresh.isRefreshing = false
        mAdapter.updateList(list)

    }

    override fun loadMore(list: List<Inventory>) {
        mAdapter.loadmore(list)
    }

    // Clears the spinner even on failure so the user can pull to retry. A null message shows
    // nothing.
    override fun loadFailed(msg: String?) {
        swipeRefresh.isRefreshing=false
        if (msg!=null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    override fun deleteSuccess(id: Int) {
        // The id of the deleted record comes back, so that record's row is removed wherever the
        // list holds it now, and none if a refresh has already dropped it.
        mAdapter.list.removeAll { it.id == id }
        mAdapter.notifyDataSetChanged()
    }

    override fun tokenPass() {
        sharedPreferences.edit().putString("token", "").commit()
        App.instance.cache.clear()
        // NEW_TASK together with CLEAR_TASK drops every activity in the current task, so login
        // starts on an empty back stack. finish is still called on the host activity afterwards.
        startActivity(Intent(activity, LoginActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        activity!!.finish()
    }

    // A failed delete leaves the list as it is and only shows a message when one is given.
    override fun deleteFailed(msg: String?) {
        if (msg!=null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }

    val presenter by lazy {
        PendingInventoryPresenter(this)
    }
    var list = java.util.ArrayList<Inventory>()

    val mAdapter by lazy {
        MyAdapter()
    }


    private val sharedPreferences by lazy {
        activity!!.getSharedPreferences("token", Context.MODE_PRIVATE)
    }

    override fun initView(): View? {
        return View.inflate(context, R.layout.fragment_pending_inventory, null)
    }

    override fun initData() {
        // The spinner is raised here by hand before the first load, and loadSuccess or loadFailed
        // lowers it.
        swipeRefresh.isRefreshing=true
        val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
        presenter.loadData(token)
        pendingInventoryRecyclerView.layoutManager = LinearLayoutManager(context)


        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(i: Int, view: View) {
                when (view.id) {
                    R.id.inventory_delete -> {
                        // The clicked position indexes the adapter's current list, so the record
                        // id is read at click time.
                        val inventory = mAdapter.list[i]
                        val id = inventory.id
                        // This token is the value captured when initData ran, not reread from
                        // preferences on each click, unlike refresh and load more.
                        presenter.delete(token, id, id)
                    }
                    R.id.goon_inventory -> {
                        //跳转到编辑界面就不用跳了
                        activity!!.onBackPressed()
                    }

                }
            }
        })

        // Pull to refresh rereads the token and requests a full load again.
        swipeRefresh.setOnRefreshListener {
            val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
            presenter.loadData(token)
        }

        pendingInventoryRecyclerView.adapter=mAdapter


        pendingInventoryRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val manager = pendingInventoryRecyclerView.layoutManager
                    // An empty adapter never triggers loadMore, because itemCount must be positive
                    // before positions are compared.
                    if (manager is LinearLayoutManager && mAdapter.itemCount > 0 && manager.findLastVisibleItemPosition() == mAdapter.itemCount - 1) {
                        val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
                        presenter.loadMore(token)
                    }
                }
            }
        })
    }



}
