/*
 * Backs a RecyclerView of Inventory records, one row per record showing time, total profit/loss,
 * bar code and stockholder. Each row has two buttons, and both report clicks with the row's
 * adapter position. The adapter keeps its own list: updateList replaces its contents, loadmore
 * appends to it, and both then refresh every row. Each holder copies the click listener when it is
 * created, so setOnItemClickListener must be called before rows are created.
 */
package com.quavatro.goldassistant.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.quavatro.goldassistant.R;
import com.quavatro.goldassistant.model.Inventory;

import java.util.ArrayList;
import java.util.List;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
    private List<Inventory> list = new ArrayList<>();

    /**
     * Clearing and refilling keeps the same list object, so a reference obtained from getList
     * stays current.
     */
    public void updateList(List<Inventory> list) {
        this.list.clear();
        this.list.addAll(list);
        notifyDataSetChanged();
    }

    public void loadmore(List<Inventory> list) {
        this.list.addAll(list);
        // Rebinds every row, not only the appended range.
        notifyDataSetChanged();
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inventory_record_item_view, parent, false);
        MyViewHolder myViewHolder =  new MyViewHolder(view);
        // The holder keeps this reference, so a listener set later never reaches holders that
        // already exist.
        myViewHolder.mOnItemClickListener = mOnItemClickListener;
        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Inventory in=list.get(position);
        holder.time.setText(in.getInventoryTime());
        // Appending "" yields a String whatever the getter returns, so the String overload of
        // setText is used and never the int resource-id overload.
        holder.profit.setText(in.getTotalProfitLoss()+"");
        holder.code.setText(in.getBarCode()+"");
        holder.propreson.setText(in.getStockholder());
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    /**
     * Returns the live internal list; changes made through it show only after a notify call.
     */
    public List<Inventory> getList() {
        return list;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView time;
        TextView profit;
        TextView propreson;
        TextView code;
        Button goon_inventory;
        Button inventory_delete;
        OnItemClickListener mOnItemClickListener;
        public MyViewHolder(View itemView) {
            super(itemView);
            time = (TextView) itemView.findViewById(R.id.inventorytimeP);
            profit = (TextView) itemView.findViewById(R.id.profit);
            propreson = (TextView) itemView.findViewById(R.id.pendingPerson);
            code = (TextView) itemView.findViewById(R.id.pendingCode);
            goon_inventory=(Button) itemView.findViewById(R.id.goon_inventory);
            inventory_delete=(Button)itemView.findViewById(R.id.inventory_delete);
            goon_inventory.setOnClickListener(this);
            inventory_delete.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Both buttons share this handler, and the listener tells them apart by the view's id.
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the row has no
            // current adapter position.
            if(mOnItemClickListener != null){
                mOnItemClickListener.onItemClick(getAdapterPosition(),v);
            }
        }
    }

}
