/*
 * Pager adapter over a fixed list of prebuilt views. instantiateItem adds the view at a position
 * to the container and returns that same view as the page key. As a result, isViewFromObject is an
 * identity check, and destroyItem removes the view by position.
 */
package com.evdarex.sliao.ui.find.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> mViewList;
    private Context mContext;

    public ViewPagerAdapter(List<View> viewList,Context context) {
        mViewList = viewList;
        mContext = context;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return super.getItemPosition(object);
    }

    //销毁Item
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Skipped for an empty list, since get(position) would throw.
        if (mViewList.size() > 0){
            container.removeView(mViewList.get(position));
        }
    }

    //初始化item  相当于BaseAdapter中的getView
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = mViewList.get(position);
        container.addView(view);
        return view;
    }


    //获取数量
    @Override
    public int getCount() {
        // A null list counts as no pages.
        return mViewList == null ? 0 : mViewList.size();
    }

    //判断instantiateItem中之后生成的view和当前view是否一致  固定写法
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
