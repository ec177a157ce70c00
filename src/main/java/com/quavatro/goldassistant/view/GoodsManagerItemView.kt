/*
 * A goods management row that inflates goods_manager_item and binds a Goods to it: a Glide image,
 * the name, the number, the unit and total prices without a currency sign, and the stock text
 * 库存N个. It uses the same view ids as AddGoodsItemView but sets no click handler.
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

class GoodsManagerItemView : RelativeLayout {
    constructor(context: Context?) : super(context) {
        inflate(context, R.layout.goods_manager_item, this)
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.goods_manager_item, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.goods_manager_item, this)
    }

    fun setData(data: Goods) {
        // Glide loads the image asynchronously, so the icon changes after setData returns. A later
        // load into the same ImageView replaces the earlier request.
        Glide.with(this).load(data.imagesPath)
            .into(findViewById(R.id.goods_icon) as ImageView)
        (findViewById(R.id.goods_name_) as TextView).text = data.goodsName
        (findViewById(R.id.goods_code_) as TextView).text = data.goodsNum
        (findViewById(R.id.goods_price_) as TextView).text = "${data.unitPrice}"
        (findViewById(R.id.goods_count_price) as TextView).text = "${data.totalPrice}"
        (findViewById(R.id.goods_count_) as TextView).text = "库存${data.goodsCount}个"


    }

}
