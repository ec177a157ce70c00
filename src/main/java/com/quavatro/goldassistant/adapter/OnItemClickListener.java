/*
 * Callback that receives the clicked row's adapter position and view.
 */
package com.quavatro.goldassistant.adapter;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(int position,View v);
}
