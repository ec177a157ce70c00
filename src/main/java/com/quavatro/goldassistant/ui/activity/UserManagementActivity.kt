/*
 * Shows the list of users for the stored login token and lets the user open a new-user screen from
 * the toolbar menu. initData sets up the toolbar and list, reads the token and asks the presenter
 * for users. The presenter answers through the View callbacks below: a list refreshes the adapter,
 * a message becomes a toast, and tokenPass clears the token and returns to login. The list is
 * requested again whenever the activity restarts.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.adapter.UserManagementAdapter
import com.quavatro.goldassistant.contract.UserManagementContract
import com.quavatro.goldassistant.model.User
import com.quavatro.goldassistant.presenter.UserManagementPresenter
import com.quavatro.goldassistant.util.ToolBarManager
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

class UserManagementActivity : BaseActivity(), ToolBarManager, UserManagementContract.View {

    /**
     * Uses the same "token" preferences file and key that initData and onRestart read.
     */
    private val sharedPreferences by lazy {
        applicationContext.getSharedPreferences("token", Context.MODE_PRIVATE)
    }
    override val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) as Toolbar }
    val mAdapter by lazy { UserManagementAdapter() }
    val presenter by lazy { UserManagementPresenter(this) }

    override fun getLayoutResId() = R.layout.activity_user_management

    override fun tokenPass() {
        // commit writes synchronously, so the cleared token is stored before LoginActivity starts.
        sharedPreferences.edit().putString("token", "").commit()
        startActivity<LoginActivity>()
        // Finishing removes this screen from the back stack, so Back from login cannot return
        // here.
        finish()
    }

    override fun loadSuccess(list: List<User>) {
        mAdapter.updateList(list)
    }

    override fun loadFailed(msg: String?) {
        // A null message shows no toast.
        msg?.apply {
            toast(msg)
        }
    }

    override fun initData() {
        initUserManagermentToolbar()
        toolbar.apply {
            setNavigationOnClickListener {
                onBackPressed()
            }
            // Any menu item opens NewUserActivity; returning true marks the click as handled.
            setOnMenuItemClickListener {
                startActivity<NewUserActivity>()
                return@setOnMenuItemClickListener true
            }
        }
        var recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
            addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
        }
        // Falls back to an empty string when no token is stored.
        val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
        presenter.getUser(token)
    }

    /**
     * initData does not run again on restart, so the token is read here again.
     */
    override fun onRestart() {
        super.onRestart()
        //重新加载用户数据
        val token = getSharedPreferences("token", Context.MODE_PRIVATE).getString("token", "")
        presenter.getUser(token)
    }
}
