/*
 * Runs goods and order searches through SearchPresenter and shows the results in two
 * RecyclerViews, one for goods and one for orders. initData sets up both lists, their click and
 * paging listeners, and then starts any search named by the "query" or "order" intent extras. The
 * toolbar SearchView starts later searches. The presenter answers through the SearchContract.View
 * callbacks below, which fill or append to the adapters. goodsName is state shared by the submit
 * handler, initData and the scroll listener, so that paging asks for more of the last goods query.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.support.v4.view.MenuItemCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.Menu
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.GoodsManagerAdapter
import com.quavatro.goldassistant.adapter.OrderManagerAdapter
import com.quavatro.goldassistant.contract.SearchContract
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.presenter.SearchPresenter
import com.quavatro.goldassistant.util.ToolBarManager

import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class SearchActivity : BaseActivity(), ToolBarManager,SearchContract.View {

    override val toolbar by lazy { find<Toolbar>(R.id.toolbar) }

    /**
     * Goods results adapter: updateList replaces its contents, while loadmore appends a further
     * page.
     */
    val mAdapter by lazy { GoodsManagerAdapter() }
    val orderAdapter by lazy { OrderManagerAdapter() }
    /**
     * Last goods search term, set from the intent extra and on every submit, so an order-number
     * submit also overwrites it before any later paging.
     */
    var goodsName = ""
    override fun tokenPass() {

    }

    /**
     * Lazy, so the presenter is built with this activity as its view on first use.
     */
    val presenter by lazy { SearchPresenter(this) }

    override fun onLoadOrder(list: List<Order>) {
        orderAdapter.updateList(list)
    }

    override fun onLoadMore(list: List<Goods>) {
        mAdapter.loadmore(list)
    }

    override fun onStartSearching() {
        showProgress("搜索中。。")
    }

    override fun onSearchSuccess(list: List<Goods>) {
        mAdapter.updateList(list)
    }

    /**
     * The message is ignored and the hide layout is shown; typing or submitting hides it again.
     */
    override fun onSearchFailed(msg:String?) {
        val hide = find<LinearLayout>(R.id.hide)
        hide.visibility = View.VISIBLE
    }


    /**
     * The searches start only after both lists and the listeners are in place, so their results
     * land in lists that are already set up.
     */
    override fun initData() {
        initSearchToolbar()


        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        find<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))
            adapter = mAdapter
        }
        find<RecyclerView>(R.id.order_recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))
            adapter = orderAdapter
        }

        // Load the next page of goods once the list is scrolled to its last item
        find<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val layoutManager = find<RecyclerView>(R.id.recyclerView).layoutManager
                    if (layoutManager is LinearLayoutManager) {
                        val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                        // The goods list must be non-empty and its last item visible: with 20
                        // items, stopping with position 19 in view requests a page, and an empty
                        // list never does.
                        if (mAdapter.itemCount > 0 && lastVisibleItem == mAdapter.itemCount - 1) {
                            // An empty string is passed as the token when none is stored.
                            val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
                            presenter.searchMore(token,goodsName)
                        }
                    }

                }
            }
        })

        mAdapter.setMyListener {
            // The value the goods adapter hands to its listener goes to the detail screen as
            // "pos".
            startActivity<CommodityDetailsActivity>("pos" to it)
        }
        orderAdapter.setMyListener {
            // The order number is passed as a String under "orderId".
            startActivity<OrderDetailsActivity>("orderId" to it.orderNum.toString())

        }

        find<Button>(R.id.addGood).setOnClickListener {
            startActivity<IncreasedGoodsActivity>()
        }

        val token=getSharedPreferences("token",Context.MODE_PRIVATE).getString("token","")

        // The two extras are checked separately, so an intent carrying both starts both searches;
        // only "query" sets goodsName.
        val goodQuery=intent.getStringExtra("query")
        val orderQuery=intent.getStringExtra("order")
        if (goodQuery != null) {
            goodsName = goodQuery
            presenter.search(token,goodQuery)
        }
        if (orderQuery != null) {
            presenter.searchOrder(token,orderQuery)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // The token is read once when the menu is built, and the submit listener below keeps that
        // value for every query.
        val token=getSharedPreferences("token",Context.MODE_PRIVATE).getString("token","")
        menuInflater.inflate(R.menu.serach_bar,menu)
        val searchView=MenuItemCompat.getActionView(menu?.findItem(R.id.toolbar_search)) as SearchView

        searchView.apply {
            // The view opens expanded and stays un-iconified, with a submit button shown.
            onActionViewExpanded()
            queryHint = "输入商品信息查找..."
            setIconifiedByDefault(false)
            isSubmitButtonEnabled = true
        }
        // The inner text field is looked up by its id so that the text and hint colours can be
        // set.
        val textView = searchView.find<SearchView.SearchAutoComplete>(R.id.search_src_text)
        textView.setTextColor(resources.getColor(R.color.font_color))
        textView.setHintTextColor(resources.getColor(R.color.search_hint_color))
        //设置监听
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null) {
                    goodsName=query
                    // Each query starts from an empty screen, so only its own answer shows.
                    mAdapter.updateList(emptyList())
                    orderAdapter.updateList(emptyList())
                    find<LinearLayout>(R.id.hide).visibility = View.GONE
                    // 13-character queries starting with '1' are searched as order numbers
                    if (query.length==13 && query.first()=='1') {
                        presenter.searchOrder(token,query)
                    }else{
                        presenter.search(token,query)
                    }
                    hideKeyboard()
                }
                // Returning true marks the submission as handled, including a null query, which
                // does nothing.
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (newText != null){
                    val hide = find<LinearLayout>(R.id.hide)
                    hide.visibility = View.GONE
                    // Each change in the text is logged at error level with the tag "TAG".
                    Log.e("TAG","内容："+newText)
                }
                return true
            }
        })
        return super.onCreateOptionsMenu(menu)
    }

    private fun hideKeyboard() {

        val imm = getSystemService(Context.INPUT_METHOD_SERVICE)as InputMethodManager
        // The keyboard is hidden only while the input method is active and the focused view has a
        // window token.
        if (imm.isActive &&  currentFocus!!.windowToken != null) {

            imm.hideSoftInputFromWindow(
                    currentFocus!!.windowToken,InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }

    override fun onFailed(msg: String?) {
        // A null message shows no toast.
        if (msg!= null){
            val toast = Toast.makeText(this,msg, Toast.LENGTH_SHORT)
            toast.show()
        }
    }


    override fun getLayoutResId() = R.layout.activity_search
}
