/*
 * Base adapter for lists of PathMap rows that keeps the caller's list and an inflater made from
 * the given context; subclasses supply getView. A null list shows as zero rows, and each row's id
 * is its position.
 */
package com.melbetra.forest.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.melbetra.forest.utils.PathMap;

import java.util.List;

/**
 * Base of the lists of platform records: holds the rows by reference, so a caller that changes
 * the list only needs to notify the adapter. Subclasses build the row views.
 */
public abstract class VTBaseAdapter extends BaseAdapter {

    protected final LayoutInflater layoutInflater;
    /**
     * The reference is final, so the list can't be swapped; callers change it in place and then
     * notify.
     */
    protected final List<PathMap> datas;

    public VTBaseAdapter(Context context, List<PathMap> data) {
        this.layoutInflater = LayoutInflater.from(context);
        this.datas = data;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public PathMap getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
