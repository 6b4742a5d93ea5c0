/*
 * Shows the caller's own list with one item layout. The adapter keeps the list it is given rather
 * than a copy, so the caller's changes show after notifyDataSetChanged. getView reuses a recycled
 * view or inflates a new one, then passes it with its item to the subclass's convertView.
 */
package com.evdarex.sliao.ui.party.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;

import java.util.List;

/**
 * A grid adapter over a given list and one item layout: convertView binds an item to its view.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context mContext;
    private final List<T> mData;
    @LayoutRes
    private final int mLayoutId;

    public CommonAdapter(Context context, List<T> data, @LayoutRes int layoutId) {
        mContext = context;
        mData = data;
        mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an item's id changes when it moves.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        convertView(view, getItem(position));
        return view;
    }

    protected abstract void convertView(View convertView, T item);
}
