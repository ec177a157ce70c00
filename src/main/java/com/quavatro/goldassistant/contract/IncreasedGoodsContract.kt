/*
 * Creates a goods record: submitMsg takes a token, every field as text and an image File, and
 * getWarehouse loads names by token. The view gets per-field errors and upload start, success and
 * error callbacks, where success carries the Goods. Warehouse names arrive as an ArrayList of
 * strings.
 */
package com.quavatro.goldassistant.contract

import com.quavatro.goldassistant.model.Goods

import java.io.File
import java.util.ArrayList

interface IncreasedGoodsContract {
    interface IncreasedGoodsPresenter : BasePresenter {
        fun submitMsg(token: String, goodsName: String, goodsBarcode: String, goodsColor: String, goodsType: String, loc: String, specifications: String, unitPrice: String, goodsRemarks: String, file: File)
        fun getWarehouse(token: String)
    }

    interface View {
        fun uploadImageing()
        fun uploadImageSuccess(goods: Goods)
        fun uploadImageError(msg: String)
        fun changeFailed(message: String?)
        fun goodsNameError()
        fun goodsBarcodeError()
        fun newWareHouser()
        fun goodsColorError()
        fun goodsItemPriceError()
        fun goodsRemarksError()
        fun tokenPass()
        fun loadWareHouseSuccess(strList: ArrayList<String>);
    }
}
