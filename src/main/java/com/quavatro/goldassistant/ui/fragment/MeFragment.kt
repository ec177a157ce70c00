/*
 * Shows the signed-in user's profile screen. initData reads the stored token and passes it to the
 * presenter, which reports back through loadSuccess (fills in name, enterprise and expiry),
 * loadFailed (shows a toast) or tokenPass (clears the token and goes to login). The menu rows open
 * other screens. Tapping the avatar opens a bottom popup that dims the window and starts
 * PictureSelector's gallery or camera. The pick arrives in onActivityResult, which keeps the first
 * file and shows it in the avatar. The "token" preferences file is shared by initData and
 * tokenPass.
 */
package com.quavatro.goldassistant.ui.fragment

import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.MeFragmentContract
import com.quavatro.goldassistant.model.User
import com.quavatro.goldassistant.presenter.MeFragmentPresenter
import com.quavatro.goldassistant.ui.activity.ContactUsActivity
import com.quavatro.goldassistant.ui.activity.LoginActivity
import com.quavatro.goldassistant.ui.activity.SettingActivity
import com.quavatro.goldassistant.ui.activity.UserManagementActivity
import com.quavatro.goldassistant.ui.activity.WarehouseManagerActivity
import kotlinx.android.synthetic.main.fragment_me.*
import org.jetbrains.anko.support.v4.startActivity
import java.io.File

class MeFragment : BaseFragment(), MeFragmentContract.View {

     /**
      * Built lazily with this fragment as its view, so it first exists when initData calls
      * getUserInfo.
      */
     val presenter by lazy {
        MeFragmentPresenter(this)
    }
    /**
     * The lazy body uses activity!!, so the first access throws if the fragment is not attached.
     */
    private val sharedPreferences by lazy {
        activity!!.applicationContext.getSharedPreferences("token", Context.MODE_PRIVATE)
    }
    override fun loadSuccess(user: User) {
        // The safe calls skip the update when the view is not present at the time of the callback.
        userName?.text =user.userName
        enterpriseName?.text = user.enterpriseName
        retime?.text =user.expiryTime+"到期"
    }

    override fun tokenPass() {
        // This stores an empty string instead of removing the key; initData's default is also "",
        // so both cases read the same. commit writes before the screen changes.
        sharedPreferences.edit().putString("token", "").commit()
        startActivity<LoginActivity>()
        // Finishing the host activity keeps Back from returning to this screen after logout.
        activity!!.finish()
    }

    override fun initView(): View? {
         return View.inflate(context, R.layout.fragment_me, null)
    }

    override fun initListener() {
        setting.setOnClickListener {
            startActivity<SettingActivity>()
        }
        contactUs.setOnClickListener {
            startActivity<ContactUsActivity>()
        }
        Warehouse.setOnClickListener {
            startActivity<WarehouseManagerActivity>()
        }
        userManagement.setOnClickListener {
            startActivity<UserManagementActivity>()
        }
        avatar.setOnClickListener {
            showPop()
        }

    }

    override fun initData() {
        // Same "token" preferences that tokenPass overwrites.
        val token = activity!!.getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
        // With no stored token, this passes "" to the presenter.
        presenter.getUserInfo(token)
    }
    private fun showPop() {
        val view = View.inflate(activity, R.layout.layout_bottom_dialog, null)
        val pop = PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        val tv_album = view.findViewById<View>(R.id.tv_album) as TextView
        val tv_camera = view.findViewById<View>(R.id.tv_camera) as TextView
        val tv_cancel = view.findViewById<View>(R.id.tv_cancel) as TextView
        // The background plus outside-touch and focus lets an outside tap or Back dismiss the
        // popup, and dismissing runs the alpha restore below.
        pop.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        pop.isOutsideTouchable = true
        pop.isFocusable = true
        // Dims the whole window to half opacity while the popup is open; the dismiss listener sets
        // it back to 1.
        val lp = activity!!.window.attributes
        lp.alpha = 0.5f
        activity!!.window.attributes = lp
        pop.setOnDismissListener {
            val lp = activity!!.window.attributes
            lp.alpha = 1f
            activity!!.window.attributes = lp
        }
        pop.animationStyle = R.style.main_menu_photo_anim
        pop.showAtLocation(activity!!.window.decorView, Gravity.BOTTOM, 0, 0)
        // One listener serves all three rows; tv_cancel matches no branch and only dismisses.
        val listener = View.OnClickListener {
            when (it.id) {
                // Both branches use CHOOSE_REQUEST, so onActivityResult handles gallery and camera
                // results the same way.
                R.id.tv_album ->
                    //进入相册
                    PictureSelector.create(this@MeFragment)
                            .openGallery(PictureMimeType.ofImage())
                            .minSelectNum(1)
                            .imageSpanCount(4) // 每行显示个数
                            .selectionMode(PictureConfig.MULTIPLE) // 多选
                            .forResult(PictureConfig.CHOOSE_REQUEST)
                R.id.tv_camera ->
                    //打开相机
                    PictureSelector.create(this@MeFragment)
                            .openCamera(PictureMimeType.ofImage())
                            .forResult(PictureConfig.CHOOSE_REQUEST)
            }
            pop.dismiss()
        }
        tv_album.setOnClickListener(listener)
        tv_camera.setOnClickListener(listener)
        tv_cancel.setOnClickListener(listener)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both checks are needed, so cancelled picks and unrelated request codes are ignored.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            val selectList = PictureSelector.obtainMultipleResult(data)
            // Only the first selected item is used, even when several were chosen in MULTIPLE
            // mode.
            file = File(selectList[0].path)
            Glide.with(this).load(File(selectList[0].path)).into(avatar)

        }
    }
    /**
     * Holds the last picked avatar image and is assigned only in onActivityResult.
     */
    var file: File = File("")

    /**
     * A null message is dropped without any feedback to the user.
     */
    override fun loadFailed(msg: String?) {
        if (msg != null) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show()
        }
    }
}
