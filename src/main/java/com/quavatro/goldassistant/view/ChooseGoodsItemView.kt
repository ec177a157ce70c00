/*
 * A goods-picking row that inflates choose_goods_item_view and fills it from a Goods: name,
 * number, unit and total price as bare numbers, the stock count followed by 个, and a Glide-loaded
 * image. It binds data only and sets no click handling.
 */
package com.quavatro.goldassistant.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.model.Goods

class ChooseGoodsItemView : RelativeLayout {

    constructor(context: Context?) : super(context) {
        inflate(context, R.layout.choose_goods_item_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.choose_goods_item_view, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.choose_goods_item_view, this)

    }

    /**
     * Each call overwrites all six fields, so a reused row keeps no data from its earlier item.
     */
    fun setData(data: Goods) {
        with(data) {
            (findViewById(R.id.goodsNames) as TextView).text = this.goodsName
            (findViewById(R.id.goodsBarcodes) as TextView).text = this.goodsNum
            (findViewById(R.id.goodsUnitprice) as TextView).text = "${this.unitPrice}"
            (findViewById(R.id.goodsTotalprice) as TextView).text = "${this.totalPrice}"
            (findViewById(R.id.goodsCountss) as TextView).text = "${this.goodsCount}个"
            // Glide.with gets a Context here instead of the View, so the request follows the
            // lifecycle of that Context and not of this row.
            Glide.with(context).load(this.imagesPath)
                    .into(findViewById(R.id.goodsImages) as ImageView)
        }
    }

}
