/*
 * Caches child-view lookups per parent: get keeps a SparseArray keyed by view id in the parent's
 * tag, so findViewById runs once per id and later calls reuse the stored view.
 */
package com.evdarex.sliao.ui.home.adapter;

import android.util.SparseArray;
import android.view.View;

public class CommonViewHolder {
    public static <T extends View> T get(View v, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) v.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray();
            v.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = v.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
