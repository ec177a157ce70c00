/*
 * An inventory list row that inflates goods_add_item into itself and fills it from one Goods: a
 * Glide-loaded image, the name, the code, the unit and total prices ending in ¥, and the stock
 * text 库存N个. Tapping the goods_add icon opens a GoodsWareHouseManagerDialog for that same Goods.
 * setData must run after construction, and each call sets every field again.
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

class AddGoodsItemView : RelativeLayout {

    /**
     * Each constructor inflates the same layout, so the ids used in setData exist whichever
     * constructor runs.
     */
    constructor(context: Context?) : super(context) {
        inflate(context, R.layout.goods_add_item, this)

    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.goods_add_item, this)
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        inflate(context, R.layout.goods_add_item, this)
    }


    fun setData(data: Goods) {

        // This lazy local creates the dialog on the first tap only and reuses it on later taps. A
        // new setData call builds a new lazy for the new Goods, which the new listener captures.
        val goodsWareHouseDialog by lazy { GoodsWareHouseManagerDialog(context, data) }
        Glide.with(this).load(data.imagesPath)
            .into(findViewById(R.id.goods_icon) as ImageView)
        (findViewById(R.id.goods_name_) as TextView).text = data.goodsName
        (findViewById(R.id.goods_code_) as TextView).text = data.goodsNum
        (findViewById(R.id.goods_price_) as TextView).text = "${data.unitPrice}¥"
        (findViewById(R.id.goods_count_price) as TextView).text = "${data.totalPrice}¥"
        (findViewById(R.id.goods_count_) as TextView).text = "库存${data.goodsCount}个"
        (findViewById(R.id.goods_add) as ImageView).setOnClickListener {
            goodsWareHouseDialog.show()

        }
    }

}
