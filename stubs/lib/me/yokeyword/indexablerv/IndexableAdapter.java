// Stand-in for me.yokeyword.indexablerv.IndexableAdapter (IndexableRecyclerView library), written from its callers.
// Makes the title (index letter) rows and the content rows that IndexableLayout shows.
package me.yokeyword.indexablerv;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class IndexableAdapter<T extends IndexableEntity> {
    private final List<T> datas = new ArrayList<>();
    private Runnable observer;

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setDatas(List<T> list) {
        datas.clear();
        if (list != null) datas.addAll(list);
        if (observer != null) observer.run();
    }

    List<T> getItems() {
        return datas;
    }

    void setObserver(Runnable observer) {
        this.observer = observer;
    }
}
