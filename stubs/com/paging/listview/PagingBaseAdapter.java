/*
 * Stand-in for PagingBaseAdapter of the PagingListView library (com.paging.listview), which no
 * registry here serves: a list adapter over a growing list of items, which PagingListView appends
 * each loaded page to.
 */
package com.paging.listview;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class PagingBaseAdapter<T> extends BaseAdapter {

    protected List<T> items = new ArrayList<>();

    public void addMoreItems(List<T> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void removeAllItems() {
        items.clear();
        notifyDataSetChanged();
    }
}
