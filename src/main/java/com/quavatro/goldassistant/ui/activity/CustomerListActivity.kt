/*
 * Shows either a customer list or a supplier list, chosen by the "type" intent extra, and lets the
 * user search it, refresh it, add an entry or pick one. initData reads a saved token, asks
 * CustomerPresenter to load the list, and wires up the toolbar, pull-to-refresh, the RecyclerView
 * and the search box. The presenter answers through the CustomerContract.View callbacks here,
 * which hand lists to customerAdapter or open AddCustomerActivity. initListener handles item
 * clicks: it caches the chosen name, opens the next screen for the list type and closes this one.
 */
package com.quavatro.goldassistant.ui.activity

import android.app.Activity
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.Toast

import com.quavatro.goldassistant.App
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.CustomerListAdapter
import com.quavatro.goldassistant.contract.CustomerContract
import com.quavatro.goldassistant.model.CustomerListItem
import com.quavatro.goldassistant.presenter.CustomerPresenter
import com.quavatro.goldassistant.util.ToolBarManager

import org.jetbrains.anko.startActivity

class CustomerListActivity : BaseActivity(), ToolBarManager, CustomerContract.View {


    override val toolbar: Toolbar by lazy {
        findViewById(R.id.toolbar) as Toolbar
    }

    val presenter: CustomerPresenter by lazy {
        CustomerPresenter(this)
    }

    val customerAdapter: CustomerListAdapter by lazy {
        CustomerListAdapter()
    }


    //搜索结果
    override fun searchCustomer(list: List<CustomerListItem>) {
        customerAdapter.updateList(list)
    }

    //新增客户
    override fun addCustomer() {
        // Forwards the incoming "type" extra under the key "personType", or -1 when the extra is
        // missing.
        startActivity<AddCustomerActivity>("personType" to intent.getIntExtra("type",-1))
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_customer_list
    }

    //加载成功
    override fun loadCustomerSuccess(list: List<CustomerListItem>) {

        customerAdapter.updateList(list)
        val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        // Stops the spinner that the refresh listener turns on before it reloads.
        refreshLayout.isRefreshing = false
    }

    //加载失败
    override fun loadCustomerFiled() {

    }

    override fun initData() {
        // The default here is -1, while initListener uses 0. Without the extra, no title is set
        // here, but clicks are still handled as on a customer list.
        val type = intent.getIntExtra("type", -1)
        if (type == 0) {
            toolbar.title = "客户列表"
        }
        if (type == 1) {
            toolbar.title = "供应商列表"
        }
        // Falls back to an empty token when none is stored. The refresh listener below captures
        // this value and reuses it instead of reading the preferences again.
        val token = getSharedPreferences("token", Activity.MODE_PRIVATE).getString("token", "")
        presenter.loadCustomer(token,type)
        initCustomerListToolBar()
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        toolbar.setOnMenuItemClickListener {
            //新增客户
            presenter.addCustomer()
            true
        }
        findViewById<SwipeRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            val refreshLayout = findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
            refreshLayout.isRefreshing = true
            // Reloads with the same token and type as the first load, so the result also arrives
            // through loadCustomerSuccess.
            presenter.loadCustomer(token,type)
        }
        val recycler = findViewById<RecyclerView>(R.id.customerRecyclerView)
        recycler.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = customerAdapter
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }

        findViewById<EditText>(R.id.search_edit).addTextChangedListener(object : TextWatcher {
            var temp: CharSequence = ""
            override fun afterTextChanged(editable: Editable?) {
                // The text after this edit is checked, so the limit applies at the 11th character,
                // and the shortened text that the delete below passes back in is left alone.
                if ((editable?.length ?: 0) > 10) {
                    val toast = Toast.makeText(this@CustomerListActivity, "输入的字数超出限制", Toast.LENGTH_SHORT)
                    toast.show()
                    // Removes from one character before the selection start through the selection
                    // end. With the cursor after an 11th character typed at the end, the start is
                    // 11, so delete(10, 11) drops that character.
                    editable?.delete(findViewById<EditText>(R.id.search_edit).selectionStart - 1, findViewById<EditText>(R.id.search_edit).selectionEnd)
                    findViewById<EditText>(R.id.search_edit).setText(editable)
                    findViewById<EditText>(R.id.search_edit).setSelection(findViewById<EditText>(R.id.search_edit).selectionStart)
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                temp = s.toString()
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null) {
                    // Every change is searched. Because this runs before afterTextChanged, an
                    // 11-character text is searched once and then searched again after it is cut
                    // back to 10.
                    presenter.searchCustomer(s)
                }
            }
        })

    }

    override fun initListener() {

        val type = intent.getIntExtra("type", 0)

        //客户列表点击监听
        customerAdapter.setMyListener {
            // The name is cached for both list types; the supplier branch passes only the goods flag
            // back, so PurchaseActivity can only get the name from this cache.
            App.instance.cache.put("cus",it.customer.customerName)
            //0 是客户列表
            if(type == 0){
                // Customer branch: the name goes to NewOrderActivity both as an extra and in the
                // cache.
                startActivity<NewOrderActivity>("cus" to it.customer.customerName)
                finish()
            }
            //1 是供应商列表
            if(type == 1){
                // Passes this activity's own "data" extra on unchanged.
                startActivity<PurchaseActivity>("data" to intent.getSerializableExtra("data"))
                finish()
            }

        }
    }
}
