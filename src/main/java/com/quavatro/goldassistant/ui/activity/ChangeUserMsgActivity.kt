/*
 * Shows a User passed in the launching Intent for editing, filling the name and phone fields and
 * offering a spinner of three role labels. initData then builds a new User from the form values.
 * The presenter is created lazily with this activity as its view, and tokenPass clears the stored
 * token and restarts at login.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.Toolbar
import android.widget.ArrayAdapter
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.changeUserMsgContract
import com.quavatro.goldassistant.model.User
import com.quavatro.goldassistant.presenter.changeUserPresenter
import com.quavatro.goldassistant.util.ToolBarManager
import kotlinx.android.synthetic.main.activity_change_user_msg.*
import org.jetbrains.anko.find
import org.jetbrains.anko.sdk25.coroutines.onItemSelectedListener

class ChangeUserMsgActivity : BaseActivity(),ToolBarManager,changeUserMsgContract.View {

    override fun changSuccess() {
    }

    override fun changFailed() {
    }

    private val sharedPreferences:SharedPreferences by lazy {
        getSharedPreferences("token",Context.MODE_PRIVATE)
    }

    val presenter:changeUserPresenter by lazy {
        changeUserPresenter(this)
    }

    /**
     * Holds the role label last picked in the spinner and stays empty until a selection is
     * reported.
     */
    var permission:String=""

    override fun tokenPass() {
        sharedPreferences.edit().putString("token","").commit()
        val intent=Intent(this, LoginActivity::class.java)
        // Combining NEW_TASK with CLEAR_TASK removes every activity in the task, so Back cannot
        // return here once the token is cleared.
        intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun initData() {
        // The cast throws if the "data" extra is absent or is not a User.
        val user=intent.getSerializableExtra("data") as User
        initChangeUserMsgToolbar()
        toolbar.setNavigationOnClickListener { onBackPressed() }
        val permissionList= listOf<String>("库管员","业务员","采购员")
        val adapter= ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,permissionList)
        changePermission.adapter=adapter
        // Stores the label at the chosen position, so index 1 stores the second label.
        changePermission.onItemSelectedListener {
            onItemSelected { adapterView, view, i, l ->
                permission= permissionList[i]
            }
        }
        changeUser.setText(user.userName)
        changePhoneNumber.setText(user.phoneNumber)
        // puser copies the id and reads each field once, when initData runs, so it holds the
        // values shown at setup.
        val puser=User()
        puser.id=user.id
        puser.userName=changeUser.text.toString()
        val password=ChangePassWorld.text.toString()
        val passwordAgain=ChangePassWorldAgain.text.toString()
        // The password is set only when both entries match; otherwise passWord keeps the value
        // User() gives it.
        if (password==passwordAgain){
            puser.passWord=passwordAgain
        }
        // type takes permission as it stands at this point in initData.
        puser.type= permission
        puser.phoneNumber=changePhoneNumber.text.toString()

    }

    override fun getLayoutResId(): Int = R.layout.activity_change_user_msg

    override val toolbar: Toolbar by lazy {
        find<Toolbar>(R.id.toolbar)
    }
}
