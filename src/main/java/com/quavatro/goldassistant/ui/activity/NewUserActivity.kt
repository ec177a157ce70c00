/*
 * Collects a new user's username, password, repeated password, phone number and a spinner-chosen
 * role, and passes them with the stored token to NewUserPresenter. The presenter answers through
 * the view callbacks. A field error puts inline error text on the matching EditText, a failure
 * message shows a toast, success closes the screen, and tokenPass clears the token and returns to
 * login. The "token" preferences file and the permission field carry the shared state.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.Toolbar
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.NewUserContract
import com.quavatro.goldassistant.presenter.NewUserPresenter
import com.quavatro.goldassistant.util.ToolBarManager
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onItemSelectedListener

class NewUserActivity : BaseActivity(), ToolBarManager,NewUserContract.View {

    private val sharedPreferences by lazy { applicationContext.getSharedPreferences("token",Context.MODE_PRIVATE) }

    val presenter by lazy { NewUserPresenter(this) }
    override val toolbar: Toolbar by lazy { find<Toolbar>(R.id.toolbar) }
    var permission = ""
    /**
     * Blanks the stored token, then starts LoginActivity with NEW_TASK and CLEAR_TASK so the back
     * stack is emptied and the user cannot navigate back here.
     */
    override fun tokenPass() {
        sharedPreferences.edit().putString("token","").commit()
        val intent:Intent = Intent(this@NewUserActivity,LoginActivity::class.java)
        intent.flags =Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun userError() {
        val text = find<EditText>(R.id.user)
        text.error =getString(R.string.username_error)
    }

    override fun passwordError() {
        val text = find<EditText>(R.id.passWorld)
        text.error =getString(R.string.password_error)
    }

    override fun passwordAgainError() {
        val text = find<EditText>(R.id.passWorldAgain)
        text.error =getString(R.string.pass_again_error)
    }

    override fun phoneNumError() {
        val text = find<EditText>(R.id.phoneNumber)
        text.error =getString(R.string.phoneNumberError)
    }

    override fun newUserSuccess() {
        finish()
    }

    override fun getLayoutResId(): Int = R.layout.activity_new_user

    override fun initData() {
        initNewUserToolbar()
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        // The role labels are passed to the presenter as shown, so their text is what gets
        // submitted.
        val list = listOf("库管员","业务员","采购员")
        val adapter = ArrayAdapter(this,android.R.layout.simple_list_item_1,list)
        find<Spinner>(R.id.permission).adapter = adapter

        // Keeps permission in step with the spinner. It stays "" until a selection event fires.
        find<Spinner>(R.id.permission).onItemSelectedListener{
            onItemSelected{_,_,p,_ ->
                permission = list[p]
            }
        }
    }

    override fun initListener() {
        val submit = find<Button>(R.id.submit)
        submit.setOnClickListener {
            println(123)
            // Reads the same "token" file as the lazy sharedPreferences field, with "" when no
            // token is saved.
            val token = getSharedPreferences("token",Context.MODE_PRIVATE).getString("token","")
            val usernameEdit = find<EditText>(R.id.user)
            val passEdit = find<EditText>(R.id.passWorld)
            val passAgainEdit = find<EditText>(R.id.passWorldAgain)
            val phoneNumEdit = find<EditText>(R.id.phoneNumber)

            // Each value is trimmed, so a field of only spaces reaches the presenter as "".
            val username = usernameEdit.text.toString().trim()
            val pass = passEdit.text.toString().trim()
            val passAgain = passAgainEdit.text.toString().trim()
            val phone = phoneNumEdit.text.toString().trim()

            presenter.newUser(username,pass,passAgain,permission,phone,token)
        }
    }

    /**
     * A null message shows nothing.
     */
    override fun newUserFailed(msg: String?) {
        msg?.let {
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show()
        }
    }
}
