/*
 * Password-retrieval screen that serves as the View of RetrievePasswordContract. A tap on the
 * get-code button sends the trimmed phone number and the stored token to the presenter. The
 * presenter reports back through the callbacks here. The get-code button is disabled when a
 * request starts and enabled again on success or failure. Input-error callbacks set an inline
 * error on the matching EditText, and a successful retrieval shows a toast and opens
 * LoginActivity.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.RetrievePasswordContract
import com.quavatro.goldassistant.presenter.RetrievePasswordPresenter
import org.jetbrains.anko.find
import org.jetbrains.anko.startActivity

class RetrievePasswordActivity : BaseActivity(),RetrievePasswordContract.View {
    /**
     * Built on first use with this activity as its view, so the first click creates it.
     */
    val presenter: RetrievePasswordPresenter by lazy {
        RetrievePasswordPresenter(this)
    }

    override fun getVCodeOnFiled() {
        find<Button>(R.id.get_vCode).apply {
            isEnabled = true
        }
        // Re-enabling first lets the user retry after the failure toast.
        Toast.makeText(this@RetrievePasswordActivity,R.string.getVCodeFiled, Toast.LENGTH_SHORT).show()
    }

    override fun getVCodeOnSuccess() {
        find<Button>(R.id.get_vCode).apply {
            isEnabled = true
        }
    }

    /**
     * Blocks repeat taps until getVCodeOnSuccess or getVCodeOnFiled enables the button again.
     */
    override fun onStartGetVCode() {
        find<Button>(R.id.get_vCode).apply {
            isEnabled = false
        }
    }

    override fun passwordDifferenceError() {
        find<EditText>(R.id.input_new_password_again).apply {
            error = this@RetrievePasswordActivity.getString(R.string.input_password_difference_error)
        }
    }

    override fun phoneNumberError() {
        find<EditText>(R.id.input_phonenum).apply {
            error = this@RetrievePasswordActivity.getString(R.string.phoneNumberError)
        }
    }

    override fun vCodeError() {
        find<EditText>(R.id.input_vCode).apply {
            error = this@RetrievePasswordActivity.getString(R.string.verification_code_error)
        }
    }

    override fun passwordError() {
        find<EditText>(R.id.input_new_password).apply {
            error = this@RetrievePasswordActivity.getString(R.string.password_error)
        }
    }

    override fun retrievePasswordOnSuccess() {
        Toast.makeText(this@RetrievePasswordActivity,R.string.retrievePasswordOnSuccess, Toast.LENGTH_SHORT).show()
        startActivity<LoginActivity>()
    }

    override fun initData() {
        find<LinearLayout>(R.id.back).setOnClickListener { onBackPressed() }

        find<Button>(R.id.get_vCode).setOnClickListener {
            // Trimming keeps surrounding spaces out of the number the presenter receives.
            val phoneNum = find<EditText>(R.id.input_phonenum).text.toString().trim()
            // Reads from the private "token" preferences file and falls back to "" when no token
            // is stored.
            val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token","")
            presenter.getVcode(phoneNum,token)
        }
    }

    override fun retrievePasswordOnFiled() {
        // Every retrieval failure reports the same network-error message.
        Toast.makeText(this@RetrievePasswordActivity,R.string.netWorkError, Toast.LENGTH_SHORT).show()
    }

    override fun getLayoutResId() = R.layout.activity_password_retrieve

}
