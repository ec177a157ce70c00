/*
 * Shows the details of one inventory record. initData reads the record ID from the intent and the
 * saved token, attaches the adapter to the RecyclerView and asks the presenter to load. The
 * presenter answers through one of three callbacks: loadSuccess fills the header fields and the
 * list, loadFailed shows a toast, and tokenPass clears the saved token and restarts the app at
 * LoginActivity.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.SharedPreferences
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.InventoryDetailAdapter
import com.quavatro.goldassistant.contract.InventorDetailsContract
import com.quavatro.goldassistant.model.Inventory
import com.quavatro.goldassistant.presenter.InventoryDetailsPresenter
import com.quavatro.goldassistant.util.ToolBarManager

class InventorDetailsActivity : BaseActivity(), ToolBarManager, InventorDetailsContract.View {

    override fun getLayoutResId(): Int {
        return R.layout.activity_inventory_details
    }

    /**
     * This is the same "token" preferences file that initData reads, and tokenPass clears it to
     * log the user out.
     */
    private val sharedPreferences: SharedPreferences by lazy {
        getSharedPreferences("token", Context.MODE_PRIVATE)
    }

    //获取标题栏
    override val toolbar: Toolbar by lazy {
        findViewById<View>(R.id.toolbar) as Toolbar
    }
    //获取presenter
    val presenter by lazy {
        InventoryDetailsPresenter(this)
    }

    val adapter by lazy {
        InventoryDetailAdapter()
    }

    override fun loadSuccess(inventory: Inventory) {
        //盘点时间
        findViewById<TextView>(R.id.inventory_time).text = inventory.inventoryTime
        //盘点单号
        findViewById<TextView>(R.id.inventory_num).text = inventory.barCode
        //盘点方
        findViewById<TextView>(R.id.inventory_man).text = inventory.stockholder

        //展示列表
        val list = inventory.list
        adapter.updateList(list)
    }

    override fun initData() {
        super.initData()
        //加载标题栏
        initInventoryDetailToolbar()
        //标题栏返回按钮
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // If the extra is missing, -1 goes to the presenter unchanged.
        val id = intent.getIntExtra("ID", -1)
        // If no token is saved, this is an empty string, the same value tokenPass writes when it
        // logs the user out.
        val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")

        //设置列表布局
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // The adapter is attached before loadData, so that loadSuccess only has to call updateList
        // on a list that is already shown.
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        //加载数据
        presenter.loadData(token, id)
    }

    override fun loadFailed(msg: String?) {
        // A null message shows nothing.
        msg ?: return
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    override fun tokenPass() {
        // commit() writes to disk synchronously, so the token is cleared before this activity
        // finishes.
        sharedPreferences.edit().putString("token", "").commit()
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK together with NEW_TASK removes the existing activities, so pressing Back on
        // the login screen can't return to this page.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }
}
