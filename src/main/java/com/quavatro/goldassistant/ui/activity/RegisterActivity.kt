/*
 * Handles registration. It collects the enterprise name, an industry chosen from a fixed list in a
 * spinner, the user name, phone and password, and passes them to presenter.toRegister. The
 * presenter reports back through callbacks: onStartRegister shows progress, the error callbacks
 * mark a single field, success opens LoginActivity, and failure shows a toast.
 */
package com.quavatro.goldassistant.ui.activity

import android.widget.ArrayAdapter

import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.RegisterContract
import com.quavatro.goldassistant.presenter.RegisterPresenter
import kotlinx.android.synthetic.main.activity_register.*

import org.jetbrains.anko.sdk25.coroutines.onItemSelectedListener
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

/**
 * 注册
 */

class RegisterActivity : BaseActivity(), RegisterContract.View {

    private val presenter: RegisterPresenter by lazy {
        RegisterPresenter(this@RegisterActivity)
    }

    override fun getLayoutResId(): Int = R.layout.activity_register

    override fun initData() {}

    override fun initListener() {
        val items = listOf("五金", "服装", "首饰", "电器")
        // Changes only when the spinner reports a selection, and both listener closures share it.
        // If no selection event fires, the empty string is sent.
        var industryString = ""
        val adapter = ArrayAdapter(this@RegisterActivity, android.R.layout.simple_list_item_1, items)
        industry.adapter = adapter

        back.setOnClickListener {
            onBackPressed()
        }
        // The position indexes items directly, so items must stay the same list the adapter was
        // built from.
        industry.onItemSelectedListener {
            onItemSelected { _, _, position, _ ->
                industryString = items[position]
            }
        }
        register.setOnClickListener {
            println(industryString)
            // Fields are read and trimmed at click time, so surrounding spaces never reach the
            // presenter.
            val entry = enterpriseName.text.toString().trim()
            val indus = industryString
            val user = userName.text.toString().trim()
            val phone = phoneNum.text.toString().trim()
            val code = "1234"
            val pass = passWorld.text.toString().trim()
            presenter.toRegister(entry, indus, user, phone, code, pass)
        }
    }

    override fun onStartRegister() {
        showProgress(getString(R.string.onstartregister))
    }

    override fun enterpriseNameError() {
        enterpriseName.error = getString(R.string.enterpriseNameError)
    }

    override fun phoneNumberError() {
        phoneNum.error = getString(R.string.phoneNumberError)
    }

    override fun onUserNameError() {
        userName.error = getString(R.string.username_error)
    }


    override fun onPassWordError() {
        passWorld.error = getString(R.string.password_error)
    }

    /**
     * This closes the progress shown by onStartRegister. finish removes the registration screen,
     * so going back from login does not return to it.
     */
    override fun onRegisterSuccess() {
        dismissProgress()
        startActivity<LoginActivity>()
        finish()
    }

    /**
     * Failure also dismisses the progress, so the form can be edited and sent again.
     */
    override fun onRegisterFiled(msg: String) {
        dismissProgress()
        toast(msg)
    }

}
