/*
 * Adapts one item layout to a list the adapter owns. setDatas copies the caller's items into that
 * list and asks the view to redraw. getView reuses the recycled view when it is given one, or
 * inflates the layout otherwise, then hands the view and its item to the subclass's convertView.
 */
package com.evdarex.sliao.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid or list adapter of one item layout: convertView binds a bean to its item view.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    private final Context mContext;
    @LayoutRes
    private final int mLayoutId;
    /**
     * The adapter's own list: setDatas copies items into it, so later changes to the caller's list
     * don't show until setDatas is called again.
     */
    private final List<T> mDatas = new ArrayList<>();

    public CommonAdapter(Context context, @LayoutRes int layoutId) {
        mContext = context;
        mLayoutId = layoutId;
    }

    /**
     * Replaces the items and shows them.
     */
    public void setDatas(List<T> datas) {
        mDatas.clear();
        mDatas.addAll(datas);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a null convertView inflates a new view; inflating with the parent but without
        // attaching gives the item the parent's layout params.
        View item = convertView != null ? convertView : LayoutInflater.from(mContext).inflate(mLayoutId, parent, false);
        convertView(item, getItem(position));
        return item;
    }

    protected abstract void convertView(View item, T bean);
}
