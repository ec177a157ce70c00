/*
 * Screen for entering a new customer or supplier record: it collects the form fields, hands them
 * to AddCustomerPresenter, and reacts to the presenter's callbacks. initData reads the
 * "personType" extra into type and sets the toolbar title, while initListener fills the gender
 * spinner and wires the save button. Results come back through addSuccess, addFailed, the
 * field-error methods, or tokenPass, which wipes the stored token and cache and restarts at login.
 */
package com.quavatro.goldassistant.ui.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.support.v7.widget.Toolbar
import android.widget.ArrayAdapter
import android.widget.Toast
import com.quavatro.goldassistant.App
import com.quavatro.goldassistant.R
import com.quavatro.goldassistant.contract.AddCustomerContract
import com.quavatro.goldassistant.presenter.AddCustomerPresenter
import com.quavatro.goldassistant.util.ToolBarManager
import kotlinx.android.synthetic.main.activity_add_customer.*
import org.jetbrains.anko.sdk25.coroutines.onItemSelectedListener

class AddCustomerActivity : BaseActivity(),ToolBarManager,AddCustomerContract.View{
    override fun phoneError() {
        phone.error=getString(R.string.phoneNumberError)
    }

    override fun nameError() {
        name.error="用户名不能为空"
    }


    override val toolbar: Toolbar by lazy { findViewById(R.id.toolbar) as Toolbar }

    /**
     * Stays -1 when the extra is absent; only 0 and 1 set a title, but any value is passed on to
     * saveCustomer.
     */
    var type:Int=-1
    private val sharedPreferences: SharedPreferences by lazy { getSharedPreferences("token",Context.MODE_PRIVATE) }
    override fun tokenPass() {
        sharedPreferences.edit().putString("token","").commit()
        App.instance.cache.clear()
        val intent=Intent(this,LoginActivity::class.java)
        // Clearing the task removes every earlier screen, so Back from login cannot return here
        // after the token is erased.
        intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    override fun getLayoutResId()=R.layout.activity_add_customer

    override fun addSuccess(msg: String) {
        val toast=Toast.makeText(this,msg,Toast.LENGTH_SHORT)
        toast.show()
        finish()
    }

    override fun initData() {
        type= intent.getIntExtra("personType",-1)
        initAddCustomerToolBar()
        if (type==0) toolbar.title="新建客户"
        if (type==1) toolbar.title="新建供应商"
        toolbar.setNavigationOnClickListener { onBackPressed() }
    }

    val presenter:AddCustomerPresenter by lazy { AddCustomerPresenter(this) }
    /**
     * Empty until the spinner reports a selection, and sent as-is otherwise.
     */
    var gender:String=""
    override fun initListener() {
        val list= listOf("男","女","保密")
        var adapter=ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,list)
        sex.adapter=adapter
        sex.onItemSelectedListener{
            onItemSelected { _, view, position, _ ->
                gender=list.get(position)
            }
        }
        saveCustomer.setOnClickListener {
            // Read again on every click from the same preferences file; an empty string is sent
            // when no token is stored.
            val token=getSharedPreferences("token",Context.MODE_PRIVATE).getString("token","")
            val name=name.text.toString().trim()
            val phone=phone.text.toString().trim()
            val birthday=birthday.text.toString().trim()
            val cardNum=cardNum.text.toString().trim()
            val remark=remark.text.toString().trim()
            presenter.saveCustomer(token,name,phone,gender,birthday,cardNum,remark,type)
        }
    }

    /**
     * A null message shows nothing, and the screen stays open either way so the user can retry.
     */
    override fun addFailed(msg: String?) {
        if (msg!=null) {
            val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

}
