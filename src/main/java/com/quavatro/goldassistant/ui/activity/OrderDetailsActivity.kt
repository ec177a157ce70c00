/*
 * Shows the details of one sales order: the order's header fields and a list of its goods.
 * initData reads the order id from the launching intent and a saved token, attaches the
 * RecyclerView to the adapter, and then asks the presenter for the detail. The View callbacks
 * handle the results: parseData fills the header, loadSuccess fills the goods list, and loadFailed
 * shows a message.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.PurchaseDetailAdapter
import com.quavatro.goldassistant.contract.OrderDetailsContract
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.Order
import com.quavatro.goldassistant.presenter.OrderDetailsPresenter
import com.quavatro.goldassistant.util.ToolBarManager
import kotlinx.android.synthetic.main.activity_order_details.*
import org.jetbrains.anko.toast

/**
 * 销售订单详情
 */
class OrderDetailsActivity : BaseActivity(), OrderDetailsContract.View, ToolBarManager {
    override val toolbar by lazy { findViewById(R.id.toolbar) as Toolbar }
    /**
     * Created on first access, which happens when initData assigns it to recyclerView. loadSuccess
     * later pushes goods into this same instance.
     */
    val mAdapter by lazy { PurchaseDetailAdapter(this) }

    val presenter by lazy { OrderDetailsPresenter(this) }

    override fun parseData(pur: Order) {
        purchase_num.text = pur.orderNum.toString()
        purchase_man.text = pur.customer
        purchase_time.text = pur.time
        // Counts the entries in the order's goods list, not the quantities inside them. For
        // example, three goods lines show "3".
        typeCount.text = pur.list.size.toString()
        purchaseTotalPrice.text = pur.totalPrice.toString()
        PayAmount.text = pur.realTotalPrice.toString()
        purchasePayType.text = pur.payType
        purchase_BarCode.text = pur.barCode
    }

    override fun loadSuccess(data: ArrayList<Goods>) {
        mAdapter.notifyChange(data)
    }

    override fun initData() {
        initOrderDetailsToolBar()
        toolbar.setNavigationOnClickListener { onBackPressed() }

        // getStringExtra gives null when the launcher did not put "orderId", and that null is
        // passed on to the presenter unchanged.
        val orderId = intent.getStringExtra("orderId")
        //token
        val preferences = getSharedPreferences("token", Context.MODE_PRIVATE)
        // When nothing was saved under this key, the default is returned instead of null.
        val token = preferences.getString("token", "")

        with(recyclerView) { setHasFixedSize(true) }
        with(recyclerView) {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            addItemDecoration(DividerItemDecoration(context, LinearLayoutManager.VERTICAL))
        }

        // The request is sent only after the adapter is attached, so a later loadSuccess has a
        // bound list to update.
        presenter.detail(token, orderId)

        // Menu item clicks are reported as handled but do nothing.
        toolbar.setOnMenuItemClickListener { true }
    }

    override fun loadFailed(msg: String?) {
        // A null message shows no toast.
        msg?.let {
            toast(it)
        }
    }

    override fun getLayoutResId(): Int = R.layout.activity_order_details
}
