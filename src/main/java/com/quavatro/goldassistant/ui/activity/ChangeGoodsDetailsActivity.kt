/*
 * Edits an existing goods record handed in through the "goods" intent extra: the form is filled
 * from it, the warehouse list is fetched through the presenter, and an image can be picked or shot
 * through a bottom popup and PictureSelector. The fields warehouse, goodsUnit, id, enterpriseName,
 * goodsNum and file carry state between these callbacks and the submit handler, so initData must
 * run before a submit. On submit a new Goods is built from the form and sent with or without the
 * chosen image file. Presenter callbacks report success, failure, the warehouse list or an expired
 * token, which sends the user back to login.
 */
package com.quavatro.goldassistant.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK
import android.content.Intent.FLAG_ACTIVITY_NEW_TASK
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.ChangeGoodsDetailContract
import com.quavatro.goldassistant.model.Goods
import com.quavatro.goldassistant.presenter.ChangeGoodsDetailsPresenter
import com.quavatro.goldassistant.util.ToolBarManager

import java.io.File

import kotlinx.android.synthetic.main.activity_change_goods_details.*
import org.jetbrains.anko.sdk25.coroutines.onItemSelectedListener
import org.jetbrains.anko.startActivity

class ChangeGoodsDetailsActivity : BaseActivity() , ToolBarManager,ChangeGoodsDetailContract.View{

    override val toolbar by lazy { findViewById(R.id.toolbar) as Toolbar }
    /**
     * Same "token" preferences file that initData and initListener read; tokenPass blanks the
     * token in it.
     */
    private val sharedPreferences by lazy { getSharedPreferences("token", Context.MODE_PRIVATE) }
    /**
     * Set only by the warehouse spinner listener installed in loadWareHouseSuccess, so it stays
     * empty if that list never arrives or nothing is selected.
     */
    var warehouse = ""
    var goodsUnit = ""
    /**
     * -1 means no id was copied from the intent; the submit handler sets goods.id only when this
     * differs from -1.
     */
    var id=-1;
    var enterpriseName=""
    var goodsNum=""
    val presenter by lazy { ChangeGoodsDetailsPresenter(this) }
    /**
     * An empty path gives an empty file name, which the submit handler reads as no new image;
     * onActivityResult replaces it with the picked file.
     */
    var file: File = File("")

    override fun initData() {
        val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
        // Non-null cast, so the activity must be started with a Goods under "goods".
        val goods = intent.getSerializableExtra("goods") as Goods
        id=goods.id
        enterpriseName=goods.enterpriseName
        goodsNum=goods.goodsNum
        initChangeGoodsDetailToolbar()
        toolbar.setNavigationOnClickListener { onBackPressed() }
        GoodsName.setText(goods.goodsName)
        goodsBarcode.setText(goods.goodsNum)
        Glide.with(this).load(goods.imagesPath).into(ChangeGoodsImage)
        goodsColor.setText(goods.color)
        commoditySpecifications.setText(goods.specifications)
        itemPricing.setText(goods.unitPrice.toString())
        goodsRemark.setText(goods.remarks)
        // The list arrives later in loadWareHouseSuccess, which gives this spinner a new adapter
        // and a listener that replaces the one set below.
        presenter.getWarehouse(token)
        WarehouseSpinner.onItemSelectedListener {
            onItemSelected { adapterView, view, i, l ->
            }
        }



        val goodsUnitList=listOf<String>("大","小","中")
        goodsUnitSpinner.adapter=ArrayAdapter(this,android.R.layout.simple_list_item_1,goodsUnitList)
        // Position i indexes the same list the adapter was built from, so picking position 2
        // stores the third label.
        goodsUnitSpinner.onItemSelectedListener {
            onItemSelected {
                adapterView, view, i, l ->
                goodsUnit=goodsUnitList[i]
            }
        }

    }
    override fun initListener() {
        // The token is captured once here, so the click handler keeps using this value.
        val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
        UploadImage.setOnClickListener {
            showPop()
        }

        submitChanges.setOnClickListener {
            // A fresh Goods is built instead of reusing the intent's object; fields not assigned
            // here keep whatever Goods() starts with.
            val goods=Goods()
            goods.goodsName=GoodsName.text.toString()
            goods.color=goodsColor.text.toString()
            goods.specifications=commoditySpecifications.text.toString()

            goods.storagePath=warehouse
            goods.unit=goodsUnit
            // Blank or non-numeric text gives null, for example "abc", which shows a toast and
            // stops the submit; "12.5" gives 12.5.
            val price=itemPricing.text.toString().toDoubleOrNull()
            if(price==null){
                Toast.makeText(this, R.string.item_pricing_error, Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            goods.unitPrice=price
            goods.remarks=goodsRemark.text.toString()
            goods.enterpriseName=enterpriseName
            goods.goodsNum=goodsNum
            if(id!=-1){
                goods.id=id
            }
            // A non-empty file name means an image was picked, so the call that sends the file is
            // used.
            if(file.name.isNotEmpty()){
                presenter.changeGoods(token,goods,file)
            }else{
                presenter.changeGoodsNoIamge(token,goods)
            }
        }

    }

    override fun getLayoutResId(): Int =R.layout.activity_change_goods_details



    /**
     * Dims the window to alpha 0.5 while the popup is shown; the dismiss listener puts it back to
     * 1.0.
     */
    private fun showPop() {
        val bottomView = View.inflate(this, R.layout.layout_bottom_dialog, null)//获取布局文件
       val mPopWindow = PopupWindow(bottomView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val mAlbum = bottomView.findViewById(R.id.tv_album) as TextView//相册
        val mCamera = bottomView.findViewById(R.id.tv_camera) as TextView//拍照
        val mCancel = bottomView.findViewById(R.id.tv_cancel) as TextView//取消
        mPopWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mPopWindow.isOutsideTouchable = true//设置外部是否可以点击
        mPopWindow.isFocusable = true//设置focusable

        val lp = window.attributes;
        lp.alpha = 0.5f//设置背景透明度
        window.attributes = lp;
        //当popWindow销毁时取消透明度
        mPopWindow.setOnDismissListener {
            val lp = window.attributes;
            lp.alpha = 1.0f
            window.attributes = lp;
        }
        mPopWindow.animationStyle = R.style.main_menu_photo_anim//设置动画
        mPopWindow.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)


        // Album and camera both request PictureConfig.CHOOSE_REQUEST so one onActivityResult
        // branch handles them; cancel matches no branch and only dismisses.
        val onClickListener =  View.OnClickListener { v ->
            when (v.id) {
            //相册
            R.id.tv_album ->
                 PictureSelector.create(this) .openGallery(PictureMimeType.ofImage())//图片
                    .minSelectNum(1)// 最小选择数量 int
                    .imageSpanCount(4)// 每行显示个数 int
                    .selectionMode(PictureConfig.MULTIPLE)// 多选
                    .forResult(PictureConfig.CHOOSE_REQUEST);



            //拍照
            R.id.tv_camera->

                //启动相机拍照
                PictureSelector.create(this) .openCamera(PictureMimeType.ofImage())
                    .forResult(PictureConfig.CHOOSE_REQUEST);


        }
        mPopWindow.dismiss()
    }
    mAlbum.setOnClickListener(onClickListener)
    mCamera.setOnClickListener(onClickListener)
    mCancel.setOnClickListener(onClickListener)
}

override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Results other than RESULT_OK, such as a cancelled picker, leave file and the image
    // unchanged.
    if(resultCode== Activity.RESULT_OK){
        when (requestCode) {
            PictureConfig.CHOOSE_REQUEST -> {
                val list = PictureSelector.obtainMultipleResult(data)
                // Gallery mode allows several picks, but only the first one is used.
                val path=list[0].path
                file=File(path)
                Glide.with(this).load(File(list[0].path)).into(ChangeGoodsImage)
            }
        }
    }
}

    override fun changeSuccess() {
        // After success the goods manager screen is opened and this activity finishes.
        val toast = Toast.makeText(this, "修改成功！", Toast.LENGTH_SHORT)
        toast.show()
        startActivity<GoodsManagerActivity>()
        finish()
    }

    override fun changeFailed(msg: String?) {
        // A null message shows no toast.
        msg?.let {
            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    override fun loadWareHouseSuccess(list: List<String>) {
        val adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, list)
        WarehouseSpinner.adapter = adapter
        WarehouseSpinner.onItemSelectedListener {
            // selectId indexes the list behind the adapter, so the stored name is the one shown.
            onItemSelected { _, _, selectId, _ ->
                warehouse=list[selectId]
            }
        }
    }

    override fun laodWareHouseFailed() {

    }
    override fun tokenPass() {
//存储为空
        sharedPreferences.edit().putString("token","").commit()
        val intent = Intent(this@ChangeGoodsDetailsActivity, LoginActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes the existing activities, so login becomes the only
        // screen.
        intent.flags = FLAG_ACTIVITY_NEW_TASK or FLAG_ACTIVITY_CLEAR_TASK;
        startActivity(intent)
        finish()
    }

}
