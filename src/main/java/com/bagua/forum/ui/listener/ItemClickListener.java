package com.bagua.forum.ui.listener;

/**
 * Row tap callbacks of the list adapters (ProBaseAdapter, BaseAdapter): the adapter position of
 * the tapped or long-pressed row.
 */
public interface ItemClickListener {

    void onItemClick(int position);

    void onLongClick(int position);
}
