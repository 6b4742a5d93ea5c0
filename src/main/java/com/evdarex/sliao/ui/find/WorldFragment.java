/*
 * Shows two entry tiles above an image banner with a row of page dots. Tapping smallWorldRL joins
 * a chat session through WorldChatUtil and opens it, and tapping activePartyRL routes to the party
 * screen. initView wires the views and calls initData, whose banner list passes through setBanner
 * into banner(), which builds the adapter and adds one dot per banner to indexLL. The page
 * listener and banner() share curIndex so the selected dot follows the visible page. Every
 * subscription is disposed on the fragment's ON_DESTROY event through AutoDispose.
 */
package com.evdarex.sliao.ui.find;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.lifecycle.Lifecycle;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.base.base.common.beans.BannersBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.sliao.util.WorldChatUtil;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.youth.banner.Banner;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.listener.OnPageChangeListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.List;

public class WorldFragment extends BaseFragment {

    private RelativeLayout smallWorldRL, activePartyRL;
    private List<BannersBean.BannerBean> mBanners;
    /**
     * Index of the dot currently drawn as selected; it starts at 0 so banner() marks the first
     * dot, and the page listener moves it on each scroll.
     */
    private int curIndex = 0;
    private Banner<BannersBean.BannerBean,BannerImageAdapter<BannersBean.BannerBean>> worldBN;
    private BannerImageAdapter<BannersBean.BannerBean> mBannerAdapter;
    private LinearLayout indexLL;

    public static WorldFragment newInstance() {
        return new WorldFragment();
    }

    @Override
    protected View getStatusBar() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_world;
    }

    @Override
    protected void initView() {
        super.initView();
        smallWorldRL = findViewById(R.id.rl_small_world);
        activePartyRL = findViewById(R.id.rl_active_party);
        worldBN = findViewById(R.id.bn_world);
        indexLL = findViewById(R.id.ll_index);
        // The join runs only when the throttled click fires; the session id from joinWorldChat
        // reaches the chat screen on the main thread, and any error becomes a toast.
        smallWorldRL.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                WorldChatUtil.joinWorldChat()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(WorldFragment.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(sessionId -> {
                            RouterUtil.getInstance().toWorldChat(requireActivity(), sessionId);
                        }, e -> {
                            CommonUtil.toastThrowable(requireContext(), e);
                        });
            }
        });
        activePartyRL.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RouterUtil.getInstance().toPartyWorld(getActivity());
            }
        });
        // 0 = horizontal
        worldBN.addBannerLifecycleObserver(this)
                .setOrientation(0);
        worldBN.addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Clears the dot at curIndex, marks the dot at position, then stores position,
                // e.g. scrolling from page 0 to 1 clears dot 0 and marks dot 1; this relies on
                // banner() having added one dot per banner.
                indexLL.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_banner_dot_normal);
                indexLL.getChildAt(position).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_banner_dot_selected);
                curIndex = position;
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        initData();
    }

    /**
     * Builds the adapter over mBanners, so setBanner must assign the list first. Each item loads
     * its image with a placeholder, and a tap opens the item's url in a web page, while an empty
     * or null url does nothing.
     */
    private void banner() {
        mBannerAdapter = new BannerImageAdapter<BannersBean.BannerBean>(mBanners) {
            @Override
            public void onBindView(BannerImageHolder holder, BannersBean.BannerBean data, int position, int size) {
                //数据绑定
                ImageUtil.getInstance().loadImage(holder.itemView.getContext(), data.getImage(), holder.imageView, R.mipmap.app_banner_moren);
            }

        };
        mBannerAdapter.setOnBannerListener((OnBannerListener<BannersBean.BannerBean>) (data, position) -> {
            if (TextUtils.isEmpty(data.getUrl())) {
                return;
            }
            RouterUtil.getInstance().toWeb(getActivity(), data.getUrl());
        });
        worldBN.setAdapter(mBannerAdapter,true);
        // One dot per banner, added after the adapter is set. With no banners there is no dot to
        // mark.
        for (int i = 0; i < mBanners.size(); i++) {
            indexLL.addView(View.inflate(getContext(), R.layout.app_include_banner_dot, null));
        }
        // The guard keeps getChildAt from returning null when fewer than curIndex + 1 dots were
        // added.
        if (indexLL.getChildCount() > curIndex) {
            indexLL.getChildAt(curIndex).findViewById(R.id.v_dot).setBackgroundResource(R.drawable.app_banner_dot_selected);
        }
    }

    private void initData() {
        // Requests the banners with argument 1; the returned array is wrapped as a list and handed
        // to setBanner on the main thread, and a failure only shows a toast, leaving the banner
        // empty.
        CommonRepository.getInstance().getBanners(1)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bannersBean -> {
                    setBanner(Arrays.asList(bannersBean.getBanners()));
                }, e -> {
                    CommonUtil.toastThrowable(requireContext(), e);
                });
    }

    private void setBanner(List<BannersBean.BannerBean> mBanners) {
        this.mBanners = mBanners;
        banner();
    }
}
