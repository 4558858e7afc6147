/*
 * Caches child view lookups for a list row in a SparseArray kept in the row's tag, so findViewById
 * runs once per id per row. The row's tag must be free or hold this cache.
 */
package com.melbetra.forest.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * ListView优化用缓存适配器
 */
public class ViewHolder {
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            // A null result is stored too, but because get then returns null, the next call looks
            // it up again.
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
