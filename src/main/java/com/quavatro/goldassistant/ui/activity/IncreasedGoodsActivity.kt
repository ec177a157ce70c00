/*
 * Collects a new goods item's fields, a picked image and a warehouse, and hands them to
 * IncreasedGoodsPresenter for submission. initListener wires the unit spinner, the image and
 * submit buttons and the warehouse dialog, and asks the presenter for warehouses with the stored
 * token; onResume asks again, so the location spinner is rebuilt on each return. The presenter
 * answers through the View callbacks: loadWareHouseSuccess fills the location spinner,
 * newWareHouser shows the dialog, field errors mark EditTexts, and the upload callbacks drive the
 * progress indicator and navigation. The spinner listeners write unit and loc, and
 * onActivityResult writes file; the submit handler reads all three.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Spinner
import android.widget.TextView

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.IncreasedGoodsContract
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.presenter.IncreasedGoodsPresenter
import com.quavatro.goldassistant.util.ToolBarManager
import com.quavatro.goldassistant.widget.MyDialog

import java.io.File

import org.jetbrains.anko.sdk25.coroutines.onItemSelectedListener
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class IncreasedGoodsActivity : BaseActivity(), IncreasedGoodsContract.View,ToolBarManager{

    /**
     * Created on first use; shown by newWareHouser, with its two buttons wired in initListener.
     */
    val dialog:MyDialog by lazy { MyDialog(this,"提示","暂无仓库，是否新增仓库","确认","取消") }
    override val toolbar: Toolbar by lazy { findViewById<View>(R.id.toolbar) as Toolbar }
    /**
     * Set by onActivityResult to the path of the first picked image; while it is null, submit only
     * shows a toast.
     */
    var file: File? = null
    private val selectList = ArrayList<LocalMedia>()

    override fun newWareHouser() {
        dialog.show()
    }

    override fun goodsRemarksError() {

    }

    /**
     * Each call installs a new adapter and listener; the listener captures this strList, so a
     * selected position maps to the list on screen, e.g. ["A","B"] with position 1 sets loc to
     * "B".
     */
    override fun loadWareHouseSuccess(strList: ArrayList<String>) {
        val locAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, strList)
        findViewById<Spinner>(R.id.locSpinner).adapter = locAdapter
        findViewById<Spinner>(R.id.locSpinner).onItemSelectedListener {
            onItemSelected { _, _, i, _ ->
                loc = strList[i]
            }
        }
    }
    override fun tokenPass() {

    }

    /**
     * The toolbar comes from ToolBarManager; its navigation icon behaves like the back key.
     */
    override fun initData() {
        initIncreasedGoodsToolBar()
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun goodsNameError() {
        findViewById<EditText>(R.id.Commodity_name).error = getString(R.string.Commodity_name_error)
    }

    override fun goodsBarcodeError() {
        findViewById<EditText>(R.id.barcode).error = getString(R.string.Commodity_barcode_error)
    }
    override fun uploadImageError(msg: String) {
        dismissProgress()
        toast(msg)
    }

    override fun uploadImageing() {
        showProgress("提交中...")
    }

    /**
     * The created goods goes to IncreasedGoodsSuccess as the "goods" extra, and finishing removes
     * the filled form from the back stack.
     */
    override fun uploadImageSuccess(goods:Goods) {
        dismissProgress()
        startActivity<IncreasedGoodsSuccess>("goods" to goods)
        finish()
    }

    override fun goodsColorError() {
        findViewById<EditText>(R.id.Commodity_color).error = getString(R.string.Commodity_color_error)
    }

    override fun goodsItemPriceError() {
        findViewById<EditText>(R.id.item_pricing).error = getString(R.string.item_pricing_error)
    }

    override fun getLayoutResId() = R.layout.activity_increased_goods

    /**
     * unit and loc are only written by the spinner listeners and stay "" until a selection event
     * arrives.
     */
    var unit:String = ""
    var loc:String =""
    var Specifications  = ""
    var goodsBarcode = ""
    val presenter:IncreasedGoodsPresenter by lazy { IncreasedGoodsPresenter(this) }
    override fun initListener() {
        // A missing token yields "", which is passed on unchanged.
        val token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "")
        //获取单位
        val unitList = listOf("个","双", "箱", "盒")
        val unitAdapter = ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, unitList)
        findViewById<Spinner>(R.id.unitSpinner).adapter = unitAdapter
        this.presenter.getWarehouse(token)
        findViewById<Spinner>(R.id.unitSpinner).onItemSelectedListener {
            onItemSelected { _, _, i, _ ->
                unit = unitList[i]
            }
        }

        //上传图片的点击事件
        findViewById<Button>(R.id.btn_upload_image).setOnClickListener {
            hideKeyboard()
            showPop()

        }
        //提交表单的点击事件
        findViewById<Button>(R.id.submit).setOnClickListener {

            // Every field is trimmed except price, which is read as typed.
            val goodsName = findViewById<EditText>(R.id.Commodity_name).text.toString().trim()
            /*无货号，填写条形码*/
            goodsBarcode = findViewById<EditText>(R.id.barcode).text.toString().trim()
            /*无型号，填写规格*/
            Specifications = findViewById<EditText>(R.id.commodity_Specifications).text.toString().trim()
            val goodsColor = findViewById<EditText>(R.id.Commodity_color).text.toString().trim()
            val price = findViewById<EditText>(R.id.item_pricing).text.toString()
            val remarks = findViewById<EditText>(R.id.goodsRemark).text.toString().trim()
            if(file==null){
                toast("请上传张商品图片吧！")
            }else{
                // file is a mutable property, so Kotlin cannot smart-cast it after the null check
                // and the non-null assertion is needed.
                if(goodsBarcode!=null) presenter.submitMsg(token,goodsName,goodsBarcode,goodsColor,unit,loc,Specifications,price,remarks,file!!)
            }
        }
        dialog.setClicklistener(object : MyDialog.ClickListenerInterface{
            // Cancelling without creating a warehouse falls back to a single fixed entry, so loc
            // still gets a value when it is selected.
            override fun doCancel() {
                val locList = listOf("默认仓库1")
                val locAdapter = ArrayAdapter<String>(this@IncreasedGoodsActivity, android.R.layout.simple_list_item_1, locList)
                findViewById<Spinner>(R.id.locSpinner).adapter = locAdapter
                findViewById<Spinner>(R.id.locSpinner).onItemSelectedListener {
                    onItemSelected { _, _, i, _ ->
                        loc = locList[i]
                    }
                }
                dialog.dismiss()
            }

            // After NewWarehouseActivity closes, onResume fetches the warehouses again, so a newly
            // created one appears in the spinner.
            override fun doConfirm() {
                dialog.dismiss()
                startActivity<NewWarehouseActivity>()

            }

        })
        // Touching outside the dialog does not close it.
        dialog.setCanceledOnTouchOutside(false)
    }

    /**
     * The token is read again here rather than cached, so the latest stored value is used on every
     * resume.
     */
    override fun onResume() {
        val token = getSharedPreferences("token", MODE_PRIVATE).getString("token", "")
        this.presenter.getWarehouse(token)
        super.onResume()
    }
    //显示底部选择照片来源的弹窗
    private fun showPop() {
        val bottomView = View.inflate(this, R.layout.layout_bottom_dialog, null)
        // The popup is full width and content height.
        val mPopWindow = PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val albumBtn = bottomView.findViewById<View>(R.id.tv_album) as TextView
        val cameraBtn = bottomView.findViewById<View>(R.id.tv_camera) as TextView
        val cancelBtn = bottomView.findViewById<View>(R.id.tv_cancel) as TextView

        mPopWindow.isOutsideTouchable = true
        // Together with the transparent background drawable set next, this lets outside touches
        // and the back key close the popup.
        mPopWindow.isFocusable = true
        //设置窗口外部的背景色
        mPopWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Dims the whole activity to half opacity while the popup is open; the dismiss listener
        // restores it to 1, whichever way the popup closes.
        val lp = window.attributes
        lp.alpha = 0.5f
        window.attributes = lp
        //popWindow消失监听
        mPopWindow.setOnDismissListener {
            val lp = window.attributes
            lp.alpha = 1f
            window?.attributes = lp
        }
        mPopWindow.animationStyle = R.style.main_menu_photo_anim
        mPopWindow.showAtLocation(
                window.decorView,
                Gravity.BOTTOM, 0, 0)

        // One listener serves all three buttons; cancel matches no branch and only reaches the
        // dismiss.
        val clickListener = View.OnClickListener {
            when (it.id) {
                // Multiple selection is allowed here, but onActivityResult keeps only the first
                // picked item.
                R.id.tv_album -> {
                    //相册
                    PictureSelector.create(this)
                            .openGallery(PictureMimeType.ofImage())
                            .minSelectNum(1)
                            .imageSpanCount(4)
                            .selectionMode(PictureConfig.MULTIPLE)
                            .forResult(PictureConfig.CHOOSE_REQUEST)
                }
                R.id.tv_camera -> {
                    //拍照
                    PictureSelector.create(this)
                            .openCamera(PictureMimeType.ofImage())
                            .forResult(PictureConfig.CHOOSE_REQUEST)


                }
            }
            mPopWindow.dismiss()
        }
        albumBtn.setOnClickListener(clickListener)
        cameraBtn.setOnClickListener(clickListener)
        cancelBtn.setOnClickListener(clickListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Album and camera both use CHOOSE_REQUEST, so this one branch handles either source.
        if(resultCode == RESULT_OK){
            if(requestCode == PictureConfig.CHOOSE_REQUEST){
                //图片选择完成
                val result = PictureSelector.obtainMultipleResult(data)
                // Only the first entry of the result is used, for both the upload file and the
                // preview.
                file = File(result[0].path)
                Glide.with(this).load(File(result[0].path)).into(findViewById<ImageView>(R.id.upload_goods_image))
            }

        }
    }

    override fun changeFailed(message: String?) {

    }

    /**
     * Runs before the photo popup opens, so the keyboard does not stay up under the bottom sheet.
     */
    private fun hideKeyboard() {
        val imm = this.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (imm.isActive) {
            if (this.currentFocus!!.windowToken != null) {
                imm.hideSoftInputFromWindow(this.currentFocus!!.windowToken,
                        InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }
}
