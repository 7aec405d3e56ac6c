// Stand-in for cn.bingoogolapple.baseadapter.BGAViewHolderHelper (BGABaseAdapter library), written from its callers.
package cn.bingoogolapple.baseadapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BGAViewHolderHelper {
    private final ViewGroup parent;
    private final View itemView;
    private final BGARecyclerViewAdapter<?> adapter;
    RecyclerView.ViewHolder holder;

    BGAViewHolderHelper(ViewGroup parent, View itemView, BGARecyclerViewAdapter<?> adapter) {
        this.parent = parent;
        this.itemView = itemView;
        this.adapter = adapter;
    }

    /** Sends clicks on the child with this id to the adapter's item-child click listener. */
    public void setItemChildClickListener(int viewId) {
        View child = itemView.findViewById(viewId);
        if (child == null) return;
        child.setOnClickListener(v -> {
            BGAOnItemChildClickListener l = adapter.itemChildClickListener;
            int position = holder != null ? holder.getAdapterPosition() : RecyclerView.NO_POSITION;
            if (l != null && position != RecyclerView.NO_POSITION) l.onItemChildClick(parent, v, position);
        });
    }

    /**
     * Returns nothing in this stub, unlike the library's setText and setVisibility, which return
     * the helper so that calls can be chained.
     */
    public void setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
    }

    public void setVisibility(int viewId, int visibility) {
        itemView.findViewById(viewId).setVisibility(visibility);
    }
}
