/*
 * Shows the signed-in user's profile page: avatar, nickname, ID, wealth and charm level badges,
 * fan and follow counts, and a menu of entries that open other screens. onViewCreated binds every
 * view and registers this fragment as the click listener for each entry, and onThrottleClick
 * routes each click by view id. Every onResume runs getSelfInfo, which starts five independent
 * requests that each fill their own views. The first of them stores the user in mTUser, which the
 * header, copy, match-record and contract clicks need and ignore until it is set.
 */
package com.evdarex.sliao.ui.mine;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.Utils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.guild.common.beans.IdsBean;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.widget.SharePopupWindow;
import com.evdarex.sliao.util.NumToNumImageUtile;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.sliao.util.ShareUtil;
import com.evdarex.third.Third;
import com.evdarex.uikit.Fragment.BaseFragment;
import com.evdarex.uikit.util.ClipboardUtils;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import es.dmoral.toasty.Toasty;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class MineFragment extends BaseFragment implements ThrottleClickListener {

    private FrameLayout mUserInfoFL;
    private LinearLayout mLlFans;
    private LinearLayout mLlAboutUs;
    private LinearLayout mLlRecommendUs;
    private LinearLayout mLlFollow;
    private LinearLayout mLlMyParty;
    private LinearLayout mLlMyWallet;
    private LinearLayout mLlMyKnapsack;
    private LinearLayout mLlMyGrade;
    private LinearLayout mLlAuthentication;
    private LinearLayout mLlContract;
    private ImageButton mSettingIBTN;
    private ImageView mIvAvatar;
    private TextView mTvNickname;
    private TextView mTvId;
    private LinearLayout mLlCopy;
    private ImageView mIvWealthLevel;
    private ImageView mIvCharmcLevel;
    private TextView mTvFansNum;
    private TextView mTvFocusNum;
    private TextView mTvAuthentication;
    private ImageView mIvAuthentication;
    private LinearLayout mLlMatchRecord;
    private LinearLayout mLlCustomer;
    private LinearLayout mLlMyDressMall;

    /**
     * Set by the first request in getSelfInfo and replaced on every refresh; it stays null until
     * that request succeeds, so clicks that need the user id, chat number or gender do nothing
     * before then.
     */
    private TUser mTUser;

    /**
     * Passes no arguments; everything the page shows is fetched from the repositories once the
     * view is resumed.
     */
    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_fragment_mine;
    }

    @Override
    protected View getStatusBar() {
        return findViewById(R.id.vw_status);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Each cast assumes the view type declared for that id in app_fragment_mine; a mismatch
        // throws ClassCastException here, before any listener is set.
        mUserInfoFL = (FrameLayout) findViewById(R.id.fl_user_info);
        mLlFans = (LinearLayout) findViewById(R.id.ll_fans);
        mLlFollow = (LinearLayout) findViewById(R.id.ll_follow);
        mLlMyParty = (LinearLayout) findViewById(R.id.ll_my_party);
        mLlMyDressMall = (LinearLayout) findViewById(R.id.ll_my_dress_mall);
        mLlMyWallet = (LinearLayout) findViewById(R.id.ll_my_wallet);
        mLlMyKnapsack = (LinearLayout) findViewById(R.id.ll_my_knapsack);
        mLlMyGrade = (LinearLayout) findViewById(R.id.ll_my_grade);
        mLlAuthentication = (LinearLayout) findViewById(R.id.ll_authentication);
        mLlContract = (LinearLayout) findViewById(R.id.ll_contract);
        mSettingIBTN = (ImageButton) findViewById(R.id.ibtn_setting);
        mIvAvatar = (ImageView) findViewById(R.id.iv_avatar);
        mTvNickname = (TextView) findViewById(R.id.tv_nickname);
        mTvId = (TextView) findViewById(R.id.tv_id);
        mLlCopy = (LinearLayout) findViewById(R.id.ll_copy);
        mIvWealthLevel = (ImageView) findViewById(R.id.iv_wealth_level);
        mIvCharmcLevel = (ImageView) findViewById(R.id.iv_charmc_level);
        mTvFansNum = (TextView) findViewById(R.id.tv_fans_num);
        mTvFocusNum = (TextView) findViewById(R.id.tv_focus_num);
        mTvAuthentication = (TextView) findViewById(R.id.tv_authentication);
        mIvAuthentication = (ImageView) findViewById(R.id.iv_authentication);
        mLlAboutUs = (LinearLayout) findViewById(R.id.ll_about_us);
        mLlRecommendUs = (LinearLayout) findViewById(R.id.ll_recommend_us);
        mLlMatchRecord = (LinearLayout) findViewById(R.id.ll_match_record);
        mLlCustomer = (LinearLayout) findViewById(R.id.ll_customer);

        // Read only once, when the view is created, so a later change to the local config takes
        // effect only after the view is recreated.
        mLlRecommendUs.setVisibility(DataCenter.getInstance().getLocalConfig().getEnableThirdShare() ? View.VISIBLE : View.GONE);

        // Each clickable entry needs both a registration here and a case in onThrottleClick; a
        // view registered without a case falls into the default branch and does nothing.
        mUserInfoFL.setOnClickListener(this);
        mLlFans.setOnClickListener(this);
        mLlFollow.setOnClickListener(this);
        mLlMyParty.setOnClickListener(this);
        mLlMyWallet.setOnClickListener(this);
        mLlMyKnapsack.setOnClickListener(this);
        mLlMyGrade.setOnClickListener(this);
        mLlAuthentication.setOnClickListener(this);
        mLlContract.setOnClickListener(this);
        mSettingIBTN.setOnClickListener(this);
        mLlCopy.setOnClickListener(this);
        mLlAboutUs.setOnClickListener(this);
        mLlRecommendUs.setOnClickListener(this);
        mLlMatchRecord.setOnClickListener(this);
        mLlCustomer.setOnClickListener(this);
        mLlMyDressMall.setOnClickListener(this);
    }

    @Override
    public void onThrottleClick(View v) {
        // Branches on the clicked view's id, so every case label must match an id registered in
        // onViewCreated.
        switch (v.getId()) {
            case R.id.fl_user_info:
                // Returns before navigating while the profile request has not yet succeeded, since
                // the user id is not known.
                if (mTUser == null) {
                    return;
                }
                RouterUtil.getInstance().toUserHomeActivity(getActivity(), mTUser.getUserId());
                break;
            case R.id.ll_fans:
                // The fans entry passes 0 and the follow entry passes 1 to the same route; the two
                // entries differ only in this number.
                RouterUtil.getInstance().toFansFollow(getActivity(), 0);
                break;
            case R.id.ll_follow:
                RouterUtil.getInstance().toFansFollow(getActivity(), 1);
                break;
            case R.id.ll_my_party:
                RouterUtil.getInstance().toMyParty(getActivity());
                break;
            case R.id.ll_my_wallet:
                RouterUtil.getInstance().toMyWallet(getActivity());
                break;
            case R.id.ll_my_knapsack:
                RouterUtil.getInstance().toMyBackpack(getActivity());
                break;
            case R.id.ll_my_grade:
                RouterUtil.getInstance().toMyLevel(getActivity());
                break;
            case R.id.ll_authentication:
                RouterUtil.getInstance().toAuthentication(getActivity());
                break;
            case R.id.ll_contract:
                // The contract entry does not navigate directly; judgment first looks up the
                // user's guild and opens its details or shows a toast.
                judgment();
                break;
            case R.id.ibtn_setting:
                RouterUtil.getInstance().toSetting(getActivity());
                break;
            case R.id.ll_copy:
                if (mTUser == null) {
                    return;
                }
                ClipboardUtils.copyText(TextUtils.isEmpty(mTUser.getChatNo()) ? Long.toString(mTUser.getUserId()) : mTUser.getChatNo());
                // The copied value matches the header: the chat number when set, otherwise the
                // numeric user id.
                Toasty.normal(requireContext(), R.string.app_mine_copy_text).show();
                break;
            case R.id.ll_about_us:
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached, while the getActivity calls in the other cases pass null in that
                // state.
                RouterUtil.getInstance().toAboutUs(requireActivity());
                break;
            case R.id.ll_recommend_us:
                recomendUs();
                break;
            case R.id.ll_match_record:
                if (mTUser == null) {
                    return;
                }
                // Passes the gender of the last loaded user, so the value can lag behind a change
                // made since the last resume.
                RouterUtil.getInstance().toMatchRecord(getActivity(),mTUser.getGender());
                break;
            case R.id.ll_customer:
                RouterUtil.getInstance().toCustomer(getActivity());
                break;
            case R.id.ll_my_dress_mall:
                RouterUtil.getInstance().toDressUpMall(requireActivity());
                break;
            default:
                break;
        }
    }

    /**
     * Builds the share popup with four targets, each sharing the app through its own ShareUtil
     * call. Success is ignored. Failure shows the returned message in a toast built with the
     * application context rather than requireContext, so it does not throw if the fragment has
     * detached by the time the callback runs.
     */
    private void recomendUs() {
        SharePopupWindow sharePopupWindow = new SharePopupWindow(requireContext());
        sharePopupWindow.setListener(new SharePopupWindow.SharePopupListener() {
            @Override
            public void wxFriendItem() {
                ShareUtil.shareApp2WeChatSession(new Third.ShareListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Toasty.normal(Utils.getApp(), message).show();
                    }
                });
            }

            @Override
            public void wxCircleItem() {
                ShareUtil.shareApp2WeChatTimeLine(new Third.ShareListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Toasty.normal(Utils.getApp(), message).show();
                    }
                });
            }

            @Override
            public void qqFriendItem() {
                ShareUtil.shareApp2QQ(new Third.ShareListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Toasty.normal(Utils.getApp(), message).show();
                    }
                });
            }

            @Override
            public void qqZoneItem() {
                ShareUtil.shareApp2QZone(new Third.ShareListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed(int code, String message) {
                        Toasty.normal(Utils.getApp(), message).show();
                    }
                });
            }
        });
        // Shown only after the listener is set, so a tap on any target reaches the handlers above.
        sharePopupWindow.showPopupWindow();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the fetches on every resume, so values changed in screens opened from here show
        // when the user returns. AutoDispose subscriptions started in onResume are disposed at the
        // matching onPause, which drops responses that arrive while the page is paused.
        getSelfInfo();
    }

    /**
     * 界面跳转
     */
    private void judgment() {
        // Queries the guild ids for a list holding only this user's id, then opens the family
        // details when the first entry has a guild id. Otherwise it shows the no-family toast. A
        // request failure is shown as a toast.
        if (this.mTUser == null) {
            return;
        }
        long userId = mTUser.getUserId();
        VoiceRepository.getInstance()
                .getUserGuildId(Collections.singletonList(userId))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> {
                    // Only the first element is checked, since the query held a single user id.
                    List<IdsBean.IdBean> idBeans = Arrays.asList(bean.getIds());
                    if (idBeans.get(0).getGuildId() != null) {
                        IdsBean.IdBean idBean = idBeans.get(0);
                        RouterUtil.getInstance().toFamilyDetails(requireActivity(), idBean.getGuildId(), mTUser.getUserId());
                    } else {
                        Toasty.normal(requireContext(), R.string.app_mine_has_no_family).show();
                    }
                }, throwable -> {
                    CommonUtil.toastThrowable(requireContext(), throwable);
                });
    }

    /**
     * Starts five separate subscriptions whose order of completion is not fixed. Each fills only
     * its own views and has its own error toast, so one network outage can show up to five toasts.
     */
    private void getSelfInfo() {
        //基础信息
        SelfRepository.getInstance().getSelfUserInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(tUser -> {
                    this.mTUser = tUser;
                    ImageUtil.getInstance().loadAvatar(requireContext(), tUser.getPortrait(), mIvAvatar);
                    mTvNickname.setText(tUser.getNickName());
                    // Shows the chat number when set, otherwise the numeric user id; for example
                    // an empty chat number with user id 1024 gives 1024 in the app_mine_id format.
                    mTvId.setText(String.format(Locale.getDefault(), getString(R.string.app_mine_id),
                            TextUtils.isEmpty(tUser.getChatNo()) ? String.valueOf(tUser.getUserId()) : tUser.getChatNo()));
                }, throwable -> CommonUtil.toastThrowable(requireContext(), throwable));

        //是否认证
        SelfRepository.getInstance().getSelfUserInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(r -> {
                    // Only the certified case changes the views, hiding the arrow and disabling
                    // the entry; an uncertified result leaves the views as they are.
                    if (r.getIsCertified()) {
                        mTvAuthentication.setText(getString(R.string.app_mine_already_authentication));
                        mIvAuthentication.setVisibility(View.GONE);
                        mLlAuthentication.setClickable(false);
                    }
                }, throwable -> {
                    CommonUtil.toastThrowable(requireContext(), throwable);
                });

        //财富等级
        SelfRepository.getInstance().getSelfLevelInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(levelInfo -> {
                    // The numeric level is mapped by NumToNumImageUtile to a local icon resource,
                    // so the badge needs no image download.
                    ImageUtil.getInstance().loadImageLocal(requireContext(), NumToNumImageUtile.getInstance().getWealthLevelIcon(levelInfo.getLevel()), mIvWealthLevel);
                }, throwable -> {
                    CommonUtil.toastThrowable(requireContext(), throwable);
                });

        //魅力等级
        SelfRepository.getInstance().getSelfCharmLevelInfoFromServer()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(levelInfo -> {
                    // Same path as the wealth badge, using the charm-level mapping.
                    ImageUtil.getInstance().loadImageLocal(requireContext(), NumToNumImageUtile.getInstance().getCharmLevelIcon(levelInfo.getLevel()), mIvCharmcLevel);
                }, throwable -> {
                    CommonUtil.toastThrowable(requireContext(), throwable);
                });

        //关注信息
        SelfRepository.getInstance().getSelfFocusInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(focusInfoBean -> {
                    // Counts are shown as plain decimal numbers with no abbreviation.
                    mTvFansNum.setText(String.valueOf(focusInfoBean.getFansNum()));
                    mTvFocusNum.setText(String.valueOf(focusInfoBean.getFocusNum()));
                }, throwable -> {
                    CommonUtil.toastThrowable(requireContext(), throwable);
                });
    }
}
