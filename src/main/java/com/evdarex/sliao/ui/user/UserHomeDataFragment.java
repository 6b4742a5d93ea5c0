/*
 * Shows a user's profile details: age derived from the birthday, certification status, distance
 * from the viewer, and a four-column gift wall. The user is passed through the arguments bundle
 * and read in onCreate. onViewCreated fills the locally known fields, then starts a distance
 * request (skipped when the profile is the viewer's own) and a gift-wall request.
 * refreshGiftWallInfo lets the host reload only the wall; each load replaces the list.
 */
package com.evdarex.sliao.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.beans.UserGiftWallInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.util.ImageViewUtil;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class UserHomeDataFragment extends BaseFragment {
    private static final String ARG_USER = "user";

    private TUser mTUser;
    private TextView mTvAge;
    private TextView mTvIsErtified;
    private TextView mTvLocation;
    private RecyclerView mRvRedGift;
    private BaseQuickAdapter<UserGiftWallInfoBean.GiftBean, BaseViewHolder> mSendGiftSettingAdapter;

    /**
     * Same contract as the other profile tabs: the user travels as a Parcelable, and onCreate
     * reads it back with requireArguments.
     */
    public static UserHomeDataFragment newInstance(TUser user) {
        UserHomeDataFragment fragment = new UserHomeDataFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_USER, user);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTUser = requireArguments().getParcelable(ARG_USER);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_user_home_data;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTvAge = findViewById(R.id.tv_age);
        mTvIsErtified = findViewById(R.id.tv_is_ertified);
        mTvLocation = findViewById(R.id.tv_location);
        mRvRedGift = findViewById(R.id.rv_red_gift);

        // The gift adapter must exist before getGiftWallInfo runs below, since its callback calls
        // setList on it.
        initRv();

        if (mTUser.getBirthday() == null) {
            mTvAge.setText(R.string.app_user_home_age_empty);
        } else {
            long nowMills = TimeUtils.getNowMills();
            // Age is the millisecond gap divided by 86,400,000 per day, then whole 365-day years,
            // ignoring leap days. For example, a birthday 9,500 days ago gives 9500 / 365 = 26.
            int day = (int) ((nowMills - mTUser.getBirthday()) / (24 * 60 * 60 * 1000L));
            int age = day / 365;
            mTvAge.setText(String.valueOf(age));
        }

        mTvIsErtified.setText(mTUser.getIsCertified() ? R.string.app_user_home_age_certified_already : R.string.app_user_home_age_certified_already_no);

        // If no local self info is stored, requireNonNull throws NullPointerException. On the
        // viewer's own profile, distance is meaningless, so a placeholder is shown and no request
        // is made.
        if (mTUser.getUserId() == Objects.requireNonNull(SelfRepository.getInstance().getSelfInfoFromLocal()).getUserId()) {
            mTvLocation.setText("--");
        } else {
            // Only one id is sent, so only the first returned entry is read; an empty reply falls
            // back to the placeholder.
            UserRepository.getInstance().getUserDistance(Collections.singletonList(mTUser.getUserId()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(bean -> {
                        if (bean.getUsers().length == 0) {
                            mTvLocation.setText("--");
                        } else {
                            // Distances above 1000 show as kilometres with two decimals, for
                            // example 1534 gives "1.53km". Otherwise the metres are truncated, so
                            // 987.6 gives "987m" and exactly 1000 gives "1000m". The decimal
                            // separator follows the default locale.
                            mTvLocation.setText(bean.getUsers()[0].getDistance() > (float)1000.0
                                    ? String.format(Locale.getDefault(), "%.2fkm", bean.getUsers()[0].getDistance() / 1000)
                                    : String.format(Locale.getDefault(), "%dm", (int)(double)bean.getUsers()[0].getDistance()));
                        }
                    }, e -> {
                        CommonUtil.toastThrowable(requireContext(), e);
                    });
        }

        getGiftWallInfo();

    }

    /**
     * 获取礼物墙
     */
    private void getGiftWallInfo() {
        // setList replaces the adapter's contents, so repeated loads through refreshGiftWallInfo
        // do not duplicate rows. The list comes straight from the reply.
        UserRepository.getInstance().userGiftWallInfo(mTUser.getUserId())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> {
                    List<UserGiftWallInfoBean.GiftBean> data = bean.getGifts();
                    mSendGiftSettingAdapter.setList(data);
                }, e -> {
                    CommonUtil.toastThrowable(getContext(), e);
                });
    }

    private void initRv() {
        // Four gifts per row.
        GridLayoutManager manager = new GridLayoutManager(getContext(), 4);
        mRvRedGift.setLayoutManager(manager);

        mSendGiftSettingAdapter = new BaseQuickAdapter<UserGiftWallInfoBean.GiftBean, BaseViewHolder>(R.layout.app_item_gift_wall) {
            @Override
            protected void convert(BaseViewHolder holder, UserGiftWallInfoBean.GiftBean item) {
                ImageView ivGift = holder.getView(R.id.iv_gift);
                // A row without a gift is cleared and gets none of the bindings below.
                if (item.getGift() == null) {
                    holder.setText(R.id.tv_gift_name, "");
                    holder.setText(R.id.tv_gift_num, "");
                    ivGift.setImageDrawable(null);
                    ImageViewUtil.setImageFilter(ivGift, ImageViewUtil.FILTER_NONE);
                    ivGift.setAlpha(1.0f);
                    return;
                }

                holder.setText(R.id.tv_gift_name, item.getGift().getName());
                // The count is rendered with an "x" prefix, for example 3 becomes "x3".
                holder.setText(R.id.tv_gift_num, String.format(Locale.getDefault(), "x%d", item.getNum()));
                ImageUtil.getInstance().loadImage(getContext(), item.getGift().getIcon(), ivGift, 0);

                // A zero count marks a gift not yet received: grey filter, 0.3 alpha, grey name
                // and hidden count. The other branch restores every one of these explicitly,
                // because recycled holders can still carry a previous row's greyed state.
                if (item.getNum() == 0) {
                    ImageViewUtil.setImageFilter(ivGift, ImageViewUtil.FILTER_GREY);
                    ivGift.setAlpha((float) 0.3);
                    holder.setTextColor(R.id.tv_gift_name, Color.parseColor("#999999"));
                    holder.setVisible(R.id.tv_gift_num, false);
                } else {
                    ImageViewUtil.setImageFilter(ivGift, ImageViewUtil.FILTER_NONE);
                    ivGift.setAlpha(1.0f);
                    holder.setTextColor(R.id.tv_gift_name, Color.parseColor("#333333"));
                    holder.setVisible(R.id.tv_gift_num, true);
                }
            }
        };

        mRvRedGift.setAdapter(mSendGiftSettingAdapter);
    }

    /**
     * Public entry point for the host to reload the wall alone. It reruns the same request, whose
     * result replaces the current list.
     */
    public void refreshGiftWallInfo() {
        getGiftWallInfo();
    }
}
