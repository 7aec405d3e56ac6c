// Stand-in for cn.bingoogolapple.baseadapter.BGARecyclerViewAdapter (BGABaseAdapter library), written from its callers.
// Rows are inflated from the item layout given to the constructor and filled by fillData.
package cn.bingoogolapple.baseadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BGARecyclerViewAdapter<M> extends RecyclerView.Adapter<BGARecyclerViewAdapter.Holder> {
    private final int itemLayoutId;
    private final List<M> data = new ArrayList<>();
    BGAOnItemChildClickListener itemChildClickListener;

    public static class Holder extends RecyclerView.ViewHolder {
        final BGAViewHolderHelper helper;

        Holder(View itemView, BGAViewHolderHelper helper) {
            super(itemView);
            this.helper = helper;
            helper.holder = this;
        }
    }

    public BGARecyclerViewAdapter(RecyclerView recyclerView, int itemLayoutId) {
        // The recyclerView argument is ignored here, but the library keeps it and takes its
        // context from it. In this stub, rows get their context from the parent passed to
        // onCreateViewHolder.
        this.itemLayoutId = itemLayoutId;
    }

    /** Registers the children whose clicks go to the item-child click listener. */
    protected void setItemChildListener(BGAViewHolderHelper helper, int viewType) {
    }

    protected abstract void fillData(BGAViewHolderHelper helper, int position, M model);

    public void setOnItemChildClickListener(BGAOnItemChildClickListener listener) {
        itemChildClickListener = listener;
    }

    public M getItem(int position) {
        return data.get(position);
    }

    public void setData(List<M> list) {
        data.clear();
        if (list != null) data.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
        Holder holder = new Holder(itemView, new BGAViewHolderHelper(parent, itemView, this));
        setItemChildListener(holder.helper, viewType);
        return holder;
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        fillData(holder.helper, position, getItem(position));
    }
}
