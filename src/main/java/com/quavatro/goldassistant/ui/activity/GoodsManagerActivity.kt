/*
 * Activity that shows a goods list in a RecyclerView and acts as the view for
 * GoodsManagerPresenter. loadData reads the saved token and asks the presenter for the first page.
 * It runs on initData, on every onResume and on pull-to-refresh. The presenter reports back
 * through onStartLoadData, onLoadSuccess and onLoadError, which drive the refresh spinner and the
 * adapter. Stopping the scroll on the last item asks the presenter for the next page, which
 * arrives in onLoadMore. tokenPass wipes the token and sends the user to LoginActivity.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Toast

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.GoodsManagerAdapter
import com.quavatro.goldassistant.contract.GoodsManagerContract
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.presenter.GoodsManagerPresenter

import kotlinx.android.synthetic.main.activity_manager_goods.*
import org.jetbrains.anko.startActivity

class GoodsManagerActivity : BaseActivity(), GoodsManagerContract.View {


    override fun tokenPass() {
        // Stores an empty string rather than removing the key; loadData also falls back to "" when
        // the key is missing, so both cases give the same token. commit writes synchronously, so
        // the value is already stored before LoginActivity starts.
        sharedPreferences.edit().putString("token", "").commit()
        val intent = Intent(this@GoodsManagerActivity, LoginActivity::class.java)
        // Clearing the task removes this screen from the back stack, so pressing back on the login
        // screen cannot return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    /**
     * 开始加载数据
     */
    override fun onStartLoadData() {
        refreshLayout.isRefreshing=true
    }

    /**
     * 加载错误信息
     */
    override fun onLoadError(msg: String?) {
        refreshLayout.isRefreshing=false
        // The string concatenation keeps a null msg from failing; it is shown as the text null.
        Toast.makeText(this,""+msg,Toast.LENGTH_SHORT).show()
    }

    /**
     * 加载数据成功
     */
    override fun onLoadSuccess(list: List<Goods>) {
        refreshLayout.isRefreshing = false
        adapter.updateList(list)
    }

    override fun onLoadMoreOver() {
    }

    /**
     * 更多数据
     */
    override fun onLoadMore(list: List<Goods>) {
        // Answers presenter.loadMore, which only the scroll listener triggers.
        adapter.loadmore(list)
    }

    override fun getLayoutResId(): Int = R.layout.activity_manager_goods


    private val sharedPreferences:SharedPreferences by lazy {
        getSharedPreferences("token",Context.MODE_PRIVATE)
    }


    override fun initData() {
        loadData()
    }

    /**
     * 首次加载
     */
    private fun loadData(){
        // Reads the same preferences file that tokenPass clears.
        val token = getSharedPreferences("token",Context.MODE_PRIVATE).getString("token","")
        presenter.loadData(token)
    }




    override fun initListener() {

        add.setOnClickListener {
            startActivity<IncreasedGoodsActivity>()
        }

        search_bar.setOnClickListener {
            startActivity<SearchActivity>()
        }

        goods_manager_back.setOnClickListener {
            onBackPressed()
        }

        goods_manager_recyclerView.layoutManager=LinearLayoutManager(applicationContext)
        goods_manager_recyclerView.addItemDecoration(DividerItemDecoration(this,DividerItemDecoration.VERTICAL))
        // Accessing the lazy adapter here creates it, and the same instance later receives the
        // loaded data.
        goods_manager_recyclerView.adapter=adapter


        //下拉刷新
        refreshLayout.setColorSchemeColors(Color.RED, Color.BLUE, Color.GREEN)
        refreshLayout.setOnRefreshListener {
            loadData()
        }

        adapter.setMyListener {
            startActivity<CommodityDetailsActivity>("pos" to it)
        }




        goods_manager_recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = goods_manager_recyclerView.layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        //获取最后一个可见的ItemPosition
                        val lastPosition = layoutManager.findLastVisibleItemPosition()
                        val totalItemCount = adapter.itemCount

                        // 判断是否滑动到最后
                        if (totalItemCount > 0 && lastPosition == totalItemCount - 1) {
                            val token = getSharedPreferences("token",Context.MODE_PRIVATE).getString("token","")
                            presenter.loadMore(token)
                        }
                    }
                }
            }
        })

    }

    /**
     * 初始化presenter
     */
    val presenter: GoodsManagerPresenter by lazy {
        GoodsManagerPresenter(this)
    }

    val adapter:GoodsManagerAdapter by lazy{
        GoodsManagerAdapter()
    }

    override fun onResume() {
        super.onResume()
        // Returning from the add, search or detail screens reloads the first page.
        loadData()
    }




}
