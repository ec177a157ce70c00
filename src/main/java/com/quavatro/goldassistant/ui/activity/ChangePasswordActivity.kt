/*
 * Lets the user change their password by reading three input fields and the stored token, then
 * handing them to ChangePasswordPresenter when the button is tapped. The presenter answers through
 * the contract callbacks: it marks individual fields with errors, shows a failure message, or
 * reports success. On success the saved token is blanked and the user is sent to LoginActivity in
 * a fresh task.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.Intent
import android.support.v7.widget.Toolbar
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.ChangePasswordContract
import com.quavatro.goldassistant.presenter.ChangePasswordPresenter
import com.quavatro.goldassistant.util.ToolBarManager

class ChangePasswordActivity : BaseActivity(), ToolBarManager, ChangePasswordContract.View {

    private val sharedPreferences by lazy {
        applicationContext.getSharedPreferences("token", Context.MODE_PRIVATE)
    }

    val presenter by lazy {
        ChangePasswordPresenter(this)
    }

    override val toolbar: Toolbar by lazy {
        findViewById<Toolbar>(R.id.toolbar)
    }

    override fun oldPasswordError() {
        findViewById<EditText>(R.id.old_pass).error = getString(R.string.password_error)
    }

    override fun passwordError() {
        findViewById<EditText>(R.id.new_pass).error = getString(R.string.password_error)
    }

    override fun passwordAgainError() {
        findViewById<EditText>(R.id.new_pass_again).error = getString(R.string.pass_again_error)
    }

    override fun changeSuccess() {
        // The token is overwritten with an empty string rather than removed; commit writes
        // synchronously before the next screen starts.
        sharedPreferences.edit().putString("token", "").commit()
        val intent = Intent(this, LoginActivity::class.java)
        // CLEAR_TASK only works together with NEW_TASK, so LoginActivity becomes the only activity
        // in the task.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(intent)
    }

    override fun getLayoutResId(): Int =
        R.layout.activity_change_password

    override fun initData() {
        initChangePasswordToolbar()
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    override fun initListener() {
        val btnChangePassword = findViewById<Button>(R.id.btn_change_password)
        btnChangePassword.setOnClickListener {
            // This reads the same "token" file as sharedPreferences; a missing token becomes an
            // empty string and is passed on unchanged.
            val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
            presenter.changePassword(
                findViewById<EditText>(R.id.old_pass).text.toString().trim(),
                findViewById<EditText>(R.id.new_pass).text.toString().trim(),
                findViewById<EditText>(R.id.new_pass_again).text.toString().trim(),
                token
            )
        }
    }

    override fun changeFailed(msg: String?) {
        // A null message shows no toast at all.
        msg?.let {
            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            toast.show()
        }
    }
}
