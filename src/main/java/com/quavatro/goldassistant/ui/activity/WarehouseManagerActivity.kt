/*
 * Lists warehouse records (Stoarge) in a RecyclerView and lets the user open one in
 * NewWarehouseActivity or delete it after a confirmation dialog. Data flows through
 * WarehouseManagerPresenter, which reports back to this view through loadSuccess, loadFailed,
 * deleteSuccess and deleteFailed. The token stored under "token" in the "token" preferences is
 * passed with each load and delete request.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.OnItemClickListener
import com.quavatro.goldassistant.adapter.WarehouseManagerAdapter
import com.quavatro.goldassistant.contract.WarehouseManagerContract
import com.quavatro.goldassistant.model.Stoarge
import com.quavatro.goldassistant.presenter.WarehouseManagerPresenter
import com.quavatro.goldassistant.util.ToolBarManager
import com.quavatro.goldassistant.widget.MyDialog

import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class WarehouseManagerActivity : BaseActivity(), ToolBarManager,WarehouseManagerContract.View {
    override val toolbar: Toolbar by lazy { findViewById<View>(R.id.toolbar) as Toolbar }

    /**
     * One dialog is reused for every row, and each delete tap sets a new click listener bound to
     * the tapped position.
     */
    val dialog: MyDialog by lazy { MyDialog(this, "确认删除", "是否删除此仓库信息", "确认", "取消") }

    val list = ArrayList<Stoarge>()
    override fun loadSuccess(list: List<Stoarge>) {
        mAdapter.updateList(list)
    }

    override fun loadFailed(msg: String) {
        toast(msg)
    }


    override fun initData() {
        // Falls back to an empty string when no token has been saved.
        val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
        presenter.loadData(token)


        initWarehouseManagerToolbar()
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }


        findViewById<RecyclerView>(R.id.wareghouseRecyclerView).layoutManager = LinearLayoutManager(this)

        mAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(position: Int, view: View) {
                when (view.getId()) {
                    // Sends the tapped row's record to NewWarehouseActivity under the key
                    // "Stoarge".
                    R.id.warehouse_change ->{startActivity<NewWarehouseActivity>("Stoarge" to mAdapter.list[position])}
                    R.id.warehouse_delete -> {
                        dialog.show()
                        dialog.setClicklistener(object : MyDialog.ClickListenerInterface {
                            override fun doConfirm() {

                                dialog.dismiss()

                                // The position goes to the presenter so deleteSuccess can remove
                                // the same row once the delete succeeds.
                                presenter.deleteWarehouse(mAdapter.list[position].id, token, position)
                            }

                            override fun doCancel() {
                                dialog.dismiss()
                            }

                        })
                    }
                    else -> {}
                }
            }
        })


        findViewById<RecyclerView>(R.id.wareghouseRecyclerView).adapter = mAdapter

        // Any menu item opens NewWarehouseActivity with no record passed.
        toolbar.setOnMenuItemClickListener {
            startActivity<NewWarehouseActivity>()
            true
        }

    }



    override fun deleteSuccess(position:Int) {
        // Drops the deleted row, then redraws the whole list.
        mAdapter.list.removeAt(position)
        mAdapter.notifyDataSetChanged()
    }

    override fun deleteFailed(msg: String?) {
        msg?.let { toast(it) }
    }

    /**
     * Reloads the list whenever the screen returns, for example after NewWarehouseActivity closes,
     * so changes made there appear here.
     */
    override fun onResume() {
        super.onResume()

        val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
        presenter.loadData(token)

    }


    /**
     * Lazy, so it is built on first use, after the activity exists.
     */
    val mAdapter by lazy { WarehouseManagerAdapter() }

    override fun tokenPass() {

    }

    val presenter by lazy { WarehouseManagerPresenter(this) }


    override fun getLayoutResId() = R.layout.activity_warehouse_manager
}
