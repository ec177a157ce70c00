/*
 * Binds a list of Stoarge records to RecyclerView rows that show name, manager and remark. Taps on
 * each row's change and delete buttons go to one OnItemClickListener as the row's adapter position
 * plus the tapped view. The adapter owns its list: updateList copies the given entries in and
 * redraws every row, and getList returns that same internal list rather than a copy. The listener
 * is looked up at click time, so it can be set before or after rows are created.
 */
package com.quavatro.goldassistant.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavatro.goldassistant.R;
import com.quavatro.goldassistant.model.Stoarge;

import java.util.ArrayList;
import java.util.List;

/**
 * Warehouse rows with a change and a delete button, reported through OnItemClickListener.
 */
public class WarehouseManagerAdapter extends RecyclerView.Adapter<WarehouseManagerAdapter.ViewHolder> {
    /**
     * Filled in place by updateList and never reassigned, so a reference taken from getList stays
     * the one the rows read.
     */
    private List<Stoarge> list = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public void updateList(List<Stoarge> list) {
        // Clearing before copying replaces the content instead of appending to it; a null argument
        // makes addAll throw NullPointerException after the clear.
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.warehouse_manager_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Stoarge stoarge = list.get(position);
        holder.name.setText(stoarge.getStoargeName());
        holder.manager.setText(stoarge.getManager());
        holder.remark.setText(stoarge.getRemark());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public List<Stoarge> getList() {
        return list;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        TextView manager;
        TextView remark;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.warehouse_name);
            manager = (TextView) itemView.findViewById(R.id.warehouse_manager);
            remark = (TextView) itemView.findViewById(R.id.warehouse_remark);
            // Both buttons report through the same onClick; the listener tells them apart by the
            // view it receives.
            itemView.findViewById(R.id.warehouse_change).setOnClickListener(this);
            itemView.findViewById(R.id.warehouse_delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getAdapterPosition gives the row's current index into the list, and can be
                // RecyclerView.NO_POSITION while a full data change is still being laid out.
                mOnItemClickListener.onItemClick(getAdapterPosition(), v);
            }
        }
    }
}
