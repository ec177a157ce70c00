/*
 * Shows a paged list of goods with pull-to-refresh and opens IncreasedGoodsActivity to add more.
 * The inherited onCreate runs initData before initListener, so the first page request starts
 * before the list gets its adapter. Both steps use the same lazy adapter instance, so early
 * results still land in it. Presenter results come back through the GoodsAddContract.View
 * callbacks, which stop the spinner and pass rows to the adapter.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Toast

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.GoodsAddAdapter
import com.quavatro.goldassistant.contract.GoodsAddContract
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.presenter.GoodsAddPresenter

import kotlinx.android.synthetic.main.activity_add_goods.*

import org.jetbrains.anko.startActivity

/**
 * 添加宝贝
 */
class AddGoodsActivity : BaseActivity(), GoodsAddContract.View {
    val presenter by lazy { GoodsAddPresenter(this) }
    val adapter by lazy { GoodsAddAdapter() }
    /**
     * initData stores the received state string under key "state" in this file, which is separate
     * from the "token" file read for requests.
     */
    private val sharedPreferences by lazy {
        this.applicationContext.getSharedPreferences("state", Context.MODE_PRIVATE)
    }

    /**
     * Clears the stored token to an empty string and opens LoginActivity; NEW_TASK together with
     * CLEAR_TASK removes every existing activity from the task, so Back cannot return here.
     */
    override fun tokenPass() {
        getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("token", "").commit()
        val intent= Intent(this, LoginActivity::class.java)
        intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        this.finish()
    }

    override fun onStartLoadData() {
        refreshLayout.isRefreshing=true
    }

    override fun onLoadError(msg: String?) {
        refreshLayout.isRefreshing=false
        //接口异常
        val toast=Toast.makeText(this,""+msg,Toast.LENGTH_SHORT)
        toast.show()
    }

    /**
     * The first page goes to updateList, while onLoadMore passes later pages to loadmore and
     * leaves the spinner as it is.
     */
    override fun onLoadSuccess(list: List<Goods>) {
        refreshLayout.isRefreshing=false
        adapter.updateList(list)
    }

    override fun onLoadMore(list: List<Goods>) {
        adapter.loadmore(list)
    }

    override fun initData() {
        // getStringExtra returns null when the caller sent no "state" extra, and that null is
        // shown and stored without a check.
        val state=intent.getStringExtra("state")
        boundState.text=state
        sharedPreferences.edit().putString("state",state).commit()
        loadData()
    }

    /**
     * Always asks for page 1, so pull-to-refresh and onRestart both start paging over; a missing
     * token is read as an empty string.
     */
    private fun loadData() {
        val preferences=getSharedPreferences("token",Context.MODE_PRIVATE)
        val token:String=preferences.getString("token","")
        presenter.loadData(token,1)
    }

    override fun initListener() {
        goods_add_back.setOnClickListener{onBackPressed()}
        goods_add_recyclerView.layoutManager=LinearLayoutManager(applicationContext)
        val decoration=DividerItemDecoration(this, DividerItemDecoration.VERTICAL)
        goods_add_recyclerView.addItemDecoration(decoration)
        goods_add_recyclerView.adapter=adapter
        refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN)
        refreshLayout.setOnRefreshListener {
            loadData()
        }
        add.setOnClickListener {
            startActivity<IncreasedGoodsActivity>()
        }
        // Load-more fires only when scrolling stops with the last adapter row visible; for
        // example, with 20 rows lastPos must be 19.
        goods_add_recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                if (newState== RecyclerView.SCROLL_STATE_IDLE){
                    val lm=goods_add_recyclerView.layoutManager
                    if (lm is LinearLayoutManager){
                        val lastPos=lm.findLastVisibleItemPosition()
                        // On an empty list itemCount-1 is -1, which equals NO_POSITION, so the
                        // list must hold rows before loadMore fires.
                        if (adapter.itemCount>0&&lastPos==adapter.itemCount-1){
                            val preferences=getSharedPreferences("token",Context.MODE_PRIVATE)
                            val token:String=preferences.getString("token","")
                            presenter.loadMore(token)
                        }
                    }
                }

            }
        })
    }
    override fun getLayoutResId(): Int {
        return R.layout.activity_add_goods
    }

    override fun onRestart() {
        super.onRestart()
        loadData()
    }

    override fun onStop() {
        finish()
        super.onStop()
    }
}
