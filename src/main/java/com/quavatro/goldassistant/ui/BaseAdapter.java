package com.quavatro.goldassistant.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.quavatro.goldassistant.model.Good;
import com.quavatro.goldassistant.model.Goods;

import java.util.List;

/**
 * List adapter base with one data setter for cart rows (Good) and one for server goods (Goods).
 */
public abstract class BaseAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected LayoutInflater inflater;

    public BaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public abstract void notifyDataSetChanged(List<Good> dataList);

    public abstract void notifyChange(List<Goods> dataList);
}
