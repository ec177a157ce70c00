/*
 * Shows the details of one purchase order. initData reads the order id from the launching intent
 * and the saved token, sets up the goods list, then asks the presenter for the order. The
 * presenter answers through three callbacks: loadSuccess fills the list with goods, parseData
 * fills the header fields from the Purchase, and loadFailed shows an error message.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.Toolbar

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.PurchaseDetailAdapter
import com.quavatro.goldassistant.contract.PurchaseDetailContract
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.model.Purchase
import com.quavatro.goldassistant.presenter.PurchaseDetailPresenter
import com.quavatro.goldassistant.util.ToolBarManager
import kotlinx.android.synthetic.main.activity_purchase_detail.*
import org.jetbrains.anko.find
import org.jetbrains.anko.toast

/*
 * 采购单详情
 */
class PurchaseDetailActivity : BaseActivity(), PurchaseDetailContract.View, ToolBarManager {
    /**
     * Created lazily on first access, which happens when the list is set up in initData, so later
     * loadSuccess calls refill this same attached adapter.
     */
    val mAdapter: PurchaseDetailAdapter by lazy { PurchaseDetailAdapter(this) }
    val presenter: PurchaseDetailPresenter by lazy { PurchaseDetailPresenter(this) }
    override fun getLayoutResId(): Int = R.layout.activity_purchase_detail
    override val toolbar: Toolbar by lazy { find<Toolbar>(R.id.toolbar) }
    override fun initData() {
        initPaymentDetailToolBar()
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // If the token was never saved, it falls back to an empty string and is still passed to
        // the presenter.
        val orderId = intent.getStringExtra("orderId")
        val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
        // The list must be fully configured before presenter.detail runs, so results delivered
        // through the callbacks reach an attached adapter.
        recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        presenter.detail(token, orderId)
    }

    //成功加载回调
    override fun loadSuccess(data: ArrayList<Goods>) {
        mAdapter.notifyChange(data)

    }

    /**
     * A null message is ignored silently, so nothing is shown.
     */
    override fun loadFailed(msg: String?) {
        if (msg != null) {
            toast(msg)
        }

    }

    override fun parseData(pur: Purchase) {
        purchase_num.text = pur.purchaseNum.toString()
        purchase_man.text = pur.applicant
        purchase_time.text = pur.purchaseTime
        // This is the number of entries in pur.list, not the total quantity of goods.
        typeCount.text = pur.list.size.toString()
        purchaseTotalPrice.text = pur.totalPrice.toString()
        PayAmount.text = pur.realTotalPrice.toString()
        purchasePayType.text = pur.payType
    }
}
