package com.valtavia.wxl.oneusemall.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bagua.forum.ui.listener.ItemClickListener;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over the list the screen hands in. updateData/updateDataClear change that
 * same list in place, so screens can index their own list in click callbacks. Row taps go to the
 * ItemClickListener set with getListener.
 */
public abstract class ProBaseAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected ArrayList<T> list;
    protected LayoutInflater inflater;
    protected ItemClickListener listener;

    public ProBaseAdapter(Context context, ArrayList<T> list) {
        this.context = context;
        this.list = list;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return context;
    }

    public ArrayList<T> getList() {
        return list;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    /**
     * Sets the row tap listener.
     */
    public void getListener(ItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends the rows.
     */
    public void updateData(List<T> data) {
        list.addAll(new ArrayList<>(data));
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows; data may be the adapter's own list.
     */
    public void updateDataClear(List<T> data) {
        ArrayList<T> copy = new ArrayList<>(data);
        list.clear();
        list.addAll(copy);
        notifyDataSetChanged();
    }

    /**
     * Screen width in px.
     */
    public int getW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * A price with two decimals, e.g. 12.5f gives "12.50".
     */
    public String floatToString(float value) {
        return new DecimalFormat("0.00").format(value);
    }

    public abstract RecyclerView.ViewHolder onCreateView(ViewGroup parent, int viewType);

    /**
     * Partial update of a row, for notifyItemChanged(position, payload).
     */
    public abstract void onUpdateHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads);

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final RecyclerView.ViewHolder holder = onCreateView(parent, viewType);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onItemClick(position);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    listener.onLongClick(position);
                    return true;
                }
                return false;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            onUpdateHolder(holder, position, payloads);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
