package com.evdarex.sliao.ui.mine.adapter;

import com.youth.banner.adapter.BannerImageAdapter;

import java.util.List;

/**
 * A picture banner's adapter: each page a full-size picture; the user binds the picture.
 */
public abstract class MyBannerImageAdapter<T> extends BannerImageAdapter<T> {
    public MyBannerImageAdapter(List<T> datas) {
        super(datas);
    }

    /**
     * The pages' data, in order.
     */
    public List<T> getDatas() {
        return mDatas;
    }
}
