/*
 * Signs a user in: tapping login passes the trimmed name and password to LoginPresenter, which
 * reports back through the LoginContract.View callbacks here to show field errors, a progress
 * dialog or a toast, or to move to another screen. A token given to savetoken is kept in the
 * private "token" preferences file, and initData jumps straight to MainActivity when a non-empty
 * token is already stored.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.LoginContract
import com.quavatro.goldassistant.presenter.LoginPresenter
import kotlinx.android.synthetic.main.activity_login.*
import org.jetbrains.anko.startActivity

class LoginActivity : BaseActivity(), LoginContract.View{
    private val presenter:LoginPresenter by lazy { LoginPresenter(this) }

    private val sharedPreferences:SharedPreferences by lazy {
        // Lazy because the application context can only be used once the activity is attached, not
        // while it is being constructed.
        applicationContext.getSharedPreferences("token",Context.MODE_PRIVATE)
    }
    override fun onLoggedInSuccess1() {

        dismissProgress()
        //登陆成功跳续费页面
        startActivity<RenewalActivity>()
        finish()
    }

    override fun savetoken(token: String) {
        // commit writes synchronously, so the token is stored before the screen changes.
        sharedPreferences.edit().putString("token",token).commit()
    }

    override fun getLayoutResId(): Int = R.layout.activity_login

    override fun initData() {
        //如果sp中有token跳转Home
        if (sharedPreferences.getString("token","")!=""){
            startActivity<MainActivity>()
            finish()
        }
    }

    override fun initListener() {
        toRegister.setOnClickListener {
            startActivity<RegisterActivity>()
        }

        login.setOnClickListener {
            //获取用户名和密码
            val name = userName.text.toString().trim()
            val pwd = passworld.text.toString().trim()
            presenter.login(name,pwd)
        }
    }

    override fun onUserNameError() {
         userName.error = getString(R.string.username_error)
    }

    override fun onPassWordError() {
        passworld.error = getString(R.string.password_error)
    }

    override fun onStartLogin() {
        showProgress(getString(R.string.logining))
    }

    override fun onLoggedInSuccess() {

        dismissProgress()
        //登陆成功跳主页面
        startActivity<MainActivity>()
        finish()
    }

    override fun onLoggedInFile(msg: String) {
        dismissProgress()
        val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
        toast.show()

    }


}
