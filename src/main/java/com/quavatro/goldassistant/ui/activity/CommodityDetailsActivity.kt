/*
 * Shows one Goods item passed in the launching intent under "pos". It fills the detail fields and
 * loads the product image through Glide. When a bar code is present, it also loads a code image
 * built by RQcode. The toolbar menu either opens the edit screen with the same Goods under "goods"
 * and closes this one, or opens the print screen with it under "print".
 */
package com.quavatro.goldassistant.ui.activity

import android.support.v7.widget.Toolbar
import android.widget.EditText

import com.bumptech.glide.Glide
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.bluetoothPrint.Main
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.util.RQcode
import com.quavatro.goldassistant.util.ToolBarManager

import kotlinx.android.synthetic.main.activity_details_commodity.*
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class CommodityDetailsActivity : BaseActivity() , ToolBarManager{
    override val toolbar: Toolbar by lazy { find(R.id.toolbar) as Toolbar }

    override fun initData() {
        initCommodityDetailsToolBar()

        // The cast throws if the "pos" extra is missing or is not a Goods.
        val commodity = intent.getSerializableExtra("pos") as Goods

        find<EditText>(R.id.goods_name).setText(commodity.goodsName)
        // The price is shown as the number followed by the yuan sign, e.g. 12.5 becomes "12.5¥".
        goods_price.text = commodity.unitPrice.toString()+"¥"
        goods_color.text = commodity.color
        Glide.with(this)
            .load(commodity.imagesPath)
            .into(goods_image)
        goods_counts.text = commodity.goodsCount.toString()
        TotalPrice.text = commodity.totalPrice.toString()+"¥"
        inventoryTime.text = commodity.inventoryTime
        Warehouse_location.text = commodity.storagePath
        goods_remarks.text = commodity.remarks
        val barCode = commodity.barCode
        if (barCode != null) {
            val rQcode = RQcode.getRQcode(barCode)
            Glide.with(this)
                .load(rQcode)
                .into(barcode)
        }
        // 设置toolbar
        toolbar.setNavigationOnClickListener {
            // 返回
            onBackPressed()
        }
        //Menu点击事件
        toolbar.setOnMenuItemClickListener {
            when(it.itemId){
                //编辑
                R.id.edit -> {
                    startActivity<ChangeGoodsDetailsActivity>("goods" to commodity)
                    // Finishing here means going back from the edit screen skips this detail
                    // screen.
                    finish()
                }
                //打印
                R.id.printing ->{
                    startActivity<Main>("print" to commodity)
                }

            }
            // Returning true marks every menu click as handled, including ids not matched above.
            true
        }

    }

    override fun initListener() {}

    override fun getLayoutResId(): Int = R.layout.activity_details_commodity
}
