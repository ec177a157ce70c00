/*
 * Shows users as UserManagerItemView rows. updateList copies the given users into the adapter's
 * own list and redraws every row.
 */
package com.quavatro.goldassistant.adapter

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.quavatro.goldassistant.model.User
import com.quavatro.goldassistant.view.UserManagerItemView

class UserManagementAdapter : RecyclerView.Adapter<UserManagementAdapter.ViewHolder>() {

    var list = arrayListOf<User>()

    fun updateList(list: List<User>) {
        this.list.clear()
        this.list.addAll(list)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(UserManagerItemView(parent.context))
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val itemView = holder.itemView as UserManagerItemView
        // The whole list and the position are passed, so the item view picks its own entry and can
        // also use its neighbours.
        itemView.setData(list, position)
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
