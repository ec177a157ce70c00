/*
 * Shows a refreshable, paged list of goods loaded by ChooseGoodsPresenter with the token kept in
 * shared preferences, and collects the user's picks for an inventory. The presenter reports back
 * through the view callbacks: onStartLoadData shows the spinner, onLoadSuccess or onLoadError
 * hides it, onLoadMore appends rows, and tokenPass sends the user to login. Tapping a row opens
 * ChooseGoodsDialog, whose confirm updates the picked lists and the running total. Submitting
 * passes the picked Inventory_goods to InventoryActivity.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.ChooseGoodsAdapter
import com.quavatro.goldassistant.contract.ChooseGoodsContract
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.Inventory_goods
import com.quavatro.goldassistant.presenter.ChooseGoodsPresenter
import com.quavatro.goldassistant.util.ToolBarManager
import com.quavatro.goldassistant.widget.ChooseGoodsDialog

import kotlinx.android.synthetic.main.activity_choose_goods.*
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class ChooseGoodsActivity : BaseActivity(),ToolBarManager,ChooseGoodsContract.View{

    override val toolbar by lazy {
        findViewById(R.id.toolbar) as Toolbar
    }
    /**
     * The same "token" preference file is read by loadData and the scroll listener, and
     * overwritten by tokenPass.
     */
    private val sharedPreferences by lazy {
        getSharedPreferences("token", Context.MODE_PRIVATE)
    }

    override fun onStartLoadData() {
        // The spinner stays on until onLoadSuccess or onLoadError clears it; onLoadMore leaves it
        // alone.
        refreshLayout.isRefreshing=true
    }

    override fun onLoadError(msg: String?) {
        refreshLayout.isRefreshing=false
        toast("$msg")
    }

    override fun onLoadSuccess(list: List<Goods>) {
        refreshLayout.isRefreshing=false
        // updateList replaces the rows, while loadmore below appends a further page to them.
        mAdapter.updateList(list)
    }

    override fun onLoadMore(list: List<Goods>) {
        mAdapter.loadmore(list)
    }

    override fun tokenPass() {
        // commit writes synchronously, so the stored token is replaced before the login screen
        // starts.
        sharedPreferences.edit().putString("token","").commit()
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK with NEW_TASK removes the existing activities in the task, so Back from login
        // does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }


    override fun getLayoutResId(): Int {
        return R.layout.activity_choose_goods
    }

    val presenter by lazy {
        ChooseGoodsPresenter(this)
    }

    val mAdapter by lazy {
        ChooseGoodsAdapter()
    }

    /**
     * 物品选了多少件
     */
    var num:Int=0

    /**
     * Names already picked, used only to skip duplicates; iGoods gets one entry per new name, so
     * both lists keep the same size.
     */
    val goodsList = ArrayList<String>()

    val iGoods= ArrayList<Inventory_goods>()

    val list = ArrayList<String>()

    override fun initData() {

        initNewWarehouseToolbar()
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        toolbar.title="选择商品"

        loadData()

        recyclerView.layoutManager=LinearLayoutManager(applicationContext)
        val decoration=DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        recyclerView.addItemDecoration(decoration)
        //列表项点击事件
        mAdapter.setMyListener{
            val dialog by lazy {
                ChooseGoodsDialog(this,it)
            }
            dialog.show()
            dialog.setClicklistener(object :ChooseGoodsDialog.ClickListenerInterface{
                override fun doConfirm(name: String, goods: Inventory_goods,count:Int) {
                    // Example: confirming "A" with count 2 and then "A" with count 3 leaves one
                    // entry, so the labels show 1 product and a total of 5. Only the first goods
                    // object for a name is kept.
                    if(!goodsList.contains(name)){
                        goodsList.add(name)
                        iGoods.add(goods)
                    }
                    num+=count
                    typeCount1.text = "产品数:${goodsList.size}"
                    loss.text = "盈亏:${num}"
                    dialog.dismiss()
                }

            })
        }
        //选择商品提交按钮
        choose_submit.setOnClickListener {
            // With nothing picked, the button does nothing.
            if(!iGoods.isEmpty()){
                startActivity<InventoryActivity>("iGoods" to iGoods)
            }
        }

        recyclerView.adapter = mAdapter

        recyclerView.addOnScrollListener(object :RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if(newState== RecyclerView.SCROLL_STATE_IDLE){
                    val layoutManager=recyclerView.layoutManager
                    // Loads the next page only once scrolling stops with the last adapter row
                    // visible; with an empty list both sides are -1, so an empty list asks for no
                    // more.
                    if(layoutManager is LinearLayoutManager&&mAdapter.itemCount>0&&layoutManager
                                    .findLastVisibleItemPosition()==mAdapter.itemCount-1){
                        val token=getSharedPreferences("token", Context.MODE_PRIVATE).getString("token","")
                        presenter.loadMore(token)
                    }
                }
            }

        })

    }

    private fun loadData(){
        val sharePrefs=getSharedPreferences("token", Context.MODE_PRIVATE)
        val token=sharePrefs.getString("token","")
        // Always asks for page 1, so a pull-to-refresh or restart starts the list over, while
        // presenter.loadMore takes no page number.
        presenter.loadData(token,1)
    }

    override fun initListener() {
        refreshLayout.setOnRefreshListener {
            loadData()
        }
    }

    override fun onRestart() {
        super.onRestart()
        // Reloads the list when the activity comes back from the stopped state.
        loadData()
    }

    override fun onStop() {
        // The activity is finished whenever it stops, so it is not kept behind the screen that
        // covers it.
        finish()
        super.onStop()
    }

    override fun onDestroy() {
       goodsList.clear()
        super.onDestroy()
    }
}
