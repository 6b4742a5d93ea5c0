/*
 * Profile screen for the user whose id arrives in the launch extras. It binds its views, then
 * starts independent repository requests whose results land on the main thread and fill the photo
 * banner, basic info, follow state, fan counts, voice intro, gift wall and current room. Every
 * subscription is tied to the activity lifecycle through AutoDispose, so results that arrive after
 * that scope ends are dropped. Whether the viewer is looking at their own profile decides which
 * controls appear: an edit button for self, or the follow, more and bottom chat/gift bar for
 * others. Taps are dispatched by view id in onThrottleClick, and dialog results come back through
 * the gift and confirm-dialog listener methods.
 */
package com.evdarex.sliao.ui.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.StringUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.Utils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.base.user.photo.beans.ListBean;
import com.evdarex.datacenter.http.modules.base.user.voice.beans.InfoBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.OwnBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.UserRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.UserGiftWallInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.manager.CertifyDialogManager;
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationInfo;
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationManager;
import com.evdarex.sliao.ui.mine.adapter.MyBannerImageAdapter;
import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;
import com.evdarex.sliao.ui.widget.CommonWhiteDialogFragment;
import com.evdarex.sliao.ui.widget.MyScrollView;
import com.evdarex.sliao.ui.widget.ReportSharePopup;
import com.evdarex.sliao.ui.widget.SendGiftDialog2;
import com.evdarex.sliao.ui.widget.SharePopupWindow;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.sliao.util.ImageViewUtil;
import com.evdarex.sliao.util.NumToNumImageUtile;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.sliao.util.ShareUtil;
import com.evdarex.third.Third;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.GlideEngine;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.youth.banner.Banner;
import com.youth.banner.config.IndicatorConfig;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import es.dmoral.toasty.Toasty;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import pl.droidsonroids.gif.GifImageView;

public class UserHomeActivity extends BaseActivity implements ThrottleClickListener, SendGiftDialog2.RoomGiftDialogListener, CommonWhiteDialogFragment.CommonWhiteDialogFragmentListener {
    /**
     * Extras key written by createBundle and read in initBeforeView; both sides must use this same
     * key.
     */
    private static final String EXT_USER_ID = "userId";
    /**
     * These tags identify the shown dialog fragments. They stop a second copy from opening while
     * one is attached, and commonWhiteDialogFragmentConfirmClick uses them to tell which dialog
     * was confirmed.
     */
    private static final String FRAGMENT_TAG_SEND_GIFT = "send_gift";
    private static final String FRAGMENT_TAG_RECHARGE = "recharge";
    private static final String FRAGMENT_TAG_FOCUS = "focus";//关注
    /**
     * Boolean result extra key; when the edit screen returns true under it with RESULT_OK,
     * onActivityResult reloads the profile.
     */
    public static final String USEREDIT = "userEdit";//编辑返回
    /**
     * Request code passed to the edit screen and matched again in onActivityResult.
     */
    private static final int USER_EDIT = 100;

    /**
     * Id of the profile owner, read once before the views are built and used by every request and
     * by the chat, report and gift actions.
     */
    private long userId;
    /**
     * True while the viewer follows this user. It is set from the server in getUserInfo and
     * flipped by focusUser only after a successful request, and it decides whether a tap on the
     * follow button asks for confirmation first.
     */
    private boolean isFocus;
    private ImageView mIVAdd;
    //banner图片适配器
    private MyBannerImageAdapter<ListBean.PhotoBean> mBannerAdapter;
    private TextView mTvNickname;
    private TextView mTvId;
    private ImageView mIvWealthLevel;
    private ImageView mIvCharmcLevel;
    private TextView mTvFamilyName;
    private TextView mTVFocus;
    private LinearLayout mLLFocus;
    private TextView mGenderTV;
    private TextView mAgeTV;
    private TextView mLocationTV;
    private TextView mTvFansNum;
    private TextView mTvFocusNum;
    private LinearLayout mLLItemPartyCollection;
    private ImageView mIvParty;
    private TextView mTvPartyName;
    private TextView mTvRoomId;
    private Button mBtnLookMore;
    private RecyclerView mRvMyRoom;
    private RecyclerView mRvRedGift;
    private Button mBtnChat;
    private Button mBtnSendGift;
    private ImageView mIvBack;
    private ImageView mIvMore;
    private Button mBTNEditInfo;
    private LinearLayout mLlBottom;
    private LinearLayout mLlRooms;
    private TextView mTvSign;
    private MyScrollView mSScroll;
    private Banner<ListBean.PhotoBean, MyBannerImageAdapter<ListBean.PhotoBean>> mPicBn;
    //语音认证
    private TextView mTvVoiceIdentify;
    private ImageView mIvEdPlay;
    private GifImageView voiceGIV;
    private LinearLayout mLlVoice;
    /**
     * Stays null until getVoiceIdentifyInfo returns; the voice tap is ignored until then because
     * voicePlay reads its url.
     */
    private InfoBean.UserBean voiceIdentifyInfo;
    /**
     * Created lazily by voicePlay and set back to null by onStop, so after the screen returns from
     * the background the next tap builds and prepares a new player.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Set only by the prepared callback and reset whenever a new player is made; voicePlay will
     * neither start nor pause until it is true.
     */
    private boolean voicePrepared;

    private LinearLayout mTopOperationLL;//顶部操作栏布局
    private View mStatusVM;//占位view
    private TextView mTopNicknameTV;//顶部昵称
    /**
     * Both heights stay zero unless the status bar dimension resource is found in initBeforeView.
     */
    private int recyclerHeight;
    private int stickTopHeight;
    private ImageView mOpenVoiceIV;
    /**
     * Room list adapter; tapping a row enters that room.
     */
    private BaseQuickAdapter<OwnBean.RoomBean, BaseViewHolder> mTaRoomAdapter;
    /**
     * Gift wall adapter; each wall request replaces its whole list.
     */
    private BaseQuickAdapter<UserGiftWallInfoBean.GiftBean, BaseViewHolder> mSendGiftSettingAdapter;

    /**
     * Builds the extras for launching this screen. The caller must put this bundle into the
     * intent, because initBeforeView requires non-null extras.
     */
    @NonNull
    public static Bundle createBundle(long userId) {
        Bundle bundle = new Bundle();
        bundle.putLong(EXT_USER_ID, userId);
        return bundle;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_user_home;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // requireNonNull throws when the intent has no extras at all; if the extras lack the key,
        // getLong yields 0.
        userId = Objects.requireNonNull(getIntent().getExtras()).getLong(EXT_USER_ID);
        // Looks up the system status bar height by resource name. A zero id means it was not
        // found, and both heights then keep their default of zero.
        int statusBarHeightId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (statusBarHeightId > 0) {
            // Example at density 3 with a 72px status bar: dp2px(40) is 120, so stickTopHeight is
            // 192. On a 2340px-tall screen, recyclerHeight is 2340 - 192 + 30 = 2178.
            stickTopHeight = getResources().getDimensionPixelSize(statusBarHeightId) + SizeUtils.dp2px(40f);
            recyclerHeight = getResources().getDisplayMetrics().heightPixels - stickTopHeight + SizeUtils.dp2px(10f);
        }
    }

    @Override
    protected void onViewCreated(@Nullable Bundle instanceState) {
        // Views are looked up first. The adapters created below must exist before the requests at
        // the end of this method fire, because their callbacks write into them.
        super.onViewCreated(instanceState);
        mTvNickname = findViewById(R.id.tv_nickname);
        mTvId = findViewById(R.id.tv_id);
        mIvWealthLevel = findViewById(R.id.iv_wealth_level);
        mIvCharmcLevel = findViewById(R.id.iv_charmc_level);
        mTvFamilyName = findViewById(R.id.tv_family_name);
        mTVFocus = findViewById(R.id.tv_focus);
        mLLFocus = findViewById(R.id.ll_focus);
        mIVAdd = findViewById(R.id.iv_add);
        mGenderTV = findViewById(R.id.tv_gender);
        mAgeTV = findViewById(R.id.tv_age);
        mLocationTV = findViewById(R.id.tv_location);
        mTvFansNum = findViewById(R.id.tv_fans_num);
        mTvFocusNum = findViewById(R.id.tv_focus_num);
        mLlVoice = findViewById(R.id.ll_voice);
        mCvRoom = findViewById(R.id.cv_room);
        mLLItemPartyCollection = findViewById(R.id.ll_item_party_collection);
        mIvParty = findViewById(R.id.iv_party);
        mTvPartyName = findViewById(R.id.tv_party_name);
        mTvRoomId = findViewById(R.id.tv_room_id);
        mBtnLookMore = findViewById(R.id.btn_look_more);
        mRvMyRoom = findViewById(R.id.rv_my_room);
        mRvRedGift = findViewById(R.id.rv_red_gift);
        mBtnChat = findViewById(R.id.btn_chat);
        mBtnSendGift = findViewById(R.id.btn_send_gift);
        mIvBack = findViewById(R.id.iv_back);
        mIvMore = findViewById(R.id.iv_more);
        mBTNEditInfo = findViewById(R.id.btn_edit_info);
        mLlBottom = findViewById(R.id.ll_bottom);
        mLlRooms = findViewById(R.id.ll_room);
        mTvSign = findViewById(R.id.tv_sign);
        mSScroll = findViewById(R.id.ssl_scroll);
        mPicBn = findViewById(R.id.bn_world);
        mTvVoiceIdentify = findViewById(R.id.tv_voice_identify);
        mIvEdPlay = findViewById(R.id.iv_ed_play);
        voiceGIV = findViewById(R.id.giv_voice);
        mTopOperationLL = findViewById(R.id.ll_top_operation);
        mStatusVM = findViewById(R.id.vw_status);
        mTopNicknameTV = findViewById(R.id.tv_top_nickname);
        mOpenVoiceIV = findViewById(R.id.iv_open_voice);
        // The activity is the click listener for these views, and onThrottleClick dispatches on
        // their ids.
        mIvBack.setOnClickListener(this);
        mIvMore.setOnClickListener(this);
        mBTNEditInfo.setOnClickListener(this);
        mLLFocus.setOnClickListener(this);
        mBtnChat.setOnClickListener(this);
        mBtnSendGift.setOnClickListener(this);
        mLlVoice.setOnClickListener(this);


        LinearLayoutManager myRoomLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvMyRoom.setLayoutManager(myRoomLayoutManager);
        mTaRoomAdapter = new BaseQuickAdapter<OwnBean.RoomBean, BaseViewHolder>(R.layout.app_item_ta_room) {
            @Override
            protected void convert(BaseViewHolder holder, OwnBean.RoomBean item) {
                // Each room row loads its cover at 54dp square with the default placeholder. The
                // room number shows the lucky number when there is one, else the numeric room id;
                // for example, an empty lucky number with id 1024 puts "1024" into the format
                // string.
                ImageUtil.getInstance().loadImage(UserHomeActivity.this, item.getCover(), holder.getView(R.id.iv_party), R.mipmap.app_today_star_moren, SizeUtils.dp2px(54f), SizeUtils.dp2px(54f));
                holder.setText(R.id.tv_party_name, item.getName());
                holder.setText(R.id.tv_room_id, String.format(Locale.getDefault(), getString(R.string.app_my_party_room_num), TextUtils.isEmpty(item.getLuckyNo()) ? String.valueOf(item.getId()) : item.getLuckyNo()));
            }
        };
        mTaRoomAdapter.setOnItemClickListener((adapter, view, position) -> {
            // Enters the tapped room; getItem(position) reads from the adapter's current list.
            EnterRoomHelper.getInstance().enterRoom(mTaRoomAdapter.getItem(position).getId(), null, UserHomeActivity.this);
        });
        mRvMyRoom.setAdapter(mTaRoomAdapter);
        mBtnLookMore.setOnClickListener(view -> {
            // isShown is false when the list or any ancestor is hidden, so a tap on a hidden list
            // opens it and switches the button text to the collapse label.
            if (mRvMyRoom.isShown()) {
                mRvMyRoom.setVisibility(View.GONE);
                mBtnLookMore.setText(R.string.app_user_home_room_look_more);
            } else {
                mRvMyRoom.setVisibility(View.VISIBLE);
                mBtnLookMore.setText(R.string.app_user_home_room_look_no);
            }
        });


        // The gift wall is a four-column grid filled by getUserGiftWallInfo.
        mRvRedGift.setLayoutManager(new GridLayoutManager(this, 4));
        mSendGiftSettingAdapter = new BaseQuickAdapter<UserGiftWallInfoBean.GiftBean, BaseViewHolder>(R.layout.app_item_gift_wall) {
            @Override
            protected void convert(BaseViewHolder holder, UserGiftWallInfoBean.GiftBean item) {
                ImageView imageView = holder.getView(R.id.iv_gift);
                // Entries without a gift object are left unbound.
                if (null == item.getGift()) {
                    return;
                }
                holder.setText(R.id.tv_gift_name, item.getGift().getName());
                holder.setText(R.id.tv_gift_num, String.format(Locale.getDefault(), "x%d", item.getNum()));
                ImageUtil.getInstance().loadImage(getContext(), item.getGift().getIcon(), imageView, 0);
                // A count of zero marks a gift the user has not received: the icon is greyed and
                // faded to 30%, and the count is hidden. The else branch must restore all four of
                // these properties, because holders are reused for other rows.
                if (item.getNum() == 0) {
                    ImageViewUtil.setImageFilter(imageView, ImageViewUtil.FILTER_GREY);
                    imageView.setAlpha(0.3f);
                    holder.setTextColor(R.id.tv_gift_name, Color.parseColor("#999999"));
                    holder.setVisible(R.id.tv_gift_num, false);
                } else {
                    ImageViewUtil.setImageFilter(imageView, ImageViewUtil.FILTER_NONE);
                    imageView.setAlpha(1.0f);
                    holder.setTextColor(R.id.tv_gift_name, Color.parseColor("#333333"));
                    holder.setVisible(R.id.tv_gift_num, true);
                }
            }
        };
        mRvRedGift.setAdapter(mSendGiftSettingAdapter);

        // initBanner also starts the banner request. getUserInfo and getUserCurrentRoomBaseInfo
        // run independently, so their results can arrive in any order.
        initBanner();
        getUserInfo();
        getUserCurrentRoomBaseInfo();
    }

    private void getUserCurrentRoomBaseInfo() {
        // Asks for the room the user is in now; the result is an optional that is empty when the
        // user is not in a room.
        VoiceRepository.getInstance().getUserCurrentRoomBaseInfo(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(optional -> {
                    if (!optional.isPresent()){
                        // INVISIBLE rather than GONE keeps the row's space in the layout.
                        mLlRooms.setVisibility(View.INVISIBLE);
                    }else {
                        mLlRooms.setVisibility(View.VISIBLE);
                        mTvFamilyName.setText(optional.get().getName());
                        // Selecting the TextView is what lets marquee-ellipsized text scroll, and
                        // it is done only once the text already has a layout.
                        if (mTvFamilyName.getLayout() != null){
                            mTvFamilyName.setSelected(true);
                        }
                        // A tap enters the room from this response; each reload sets a new
                        // listener with the newer room.
                        mLlRooms.setOnClickListener(v->{
                            EnterRoomHelper.getInstance().enterRoom(optional.get().getId(),null,UserHomeActivity.this);
                        });
                    }
                },throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    @Override
    public void onThrottleClick(View v) {
        switch (v.getId()) {
            case R.id.iv_more:
                showMorePop(v);
                break;
            case R.id.btn_edit_info:
                RouterUtil.getInstance().toUserEditInformation(this, USER_EDIT);
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_voice:
                // Voice info has not loaded yet, so there is nothing to play.
                if (voiceIdentifyInfo == null) {
                    return;
                }
                voicePlay();
                break;
            case R.id.ll_focus:
                // When already following, the confirm dialog calls focusUser on confirm, so
                // unfollowing takes two taps while following takes one.
                if (isFocus) {
                    showFocusDialog();
                    break;
                }
                focusUser();
                break;
            case R.id.btn_chat:
                // Looks for an existing conversation with this user by id.
                boolean chat = false;
                for (ConversationInfo conversation : ConversationManager.getInstance().getConversations()) {
                    if (conversation.getId() == userId) {
                        chat = true;
                        break;
                    }
                }
                // Only a new conversation needs certification. With an existing conversation, the
                // chat opens even for an uncertified user; without one, an uncertified user gets
                // the certify dialog and no chat.
                if (!chat) {
                    if (!SelfRepository.getInstance().getSelfUserInfoFromLocal().getIsCertified()) {//未认证的用户
                        CertifyDialogManager.getInstance().showDialog(this);
                        return;
                    }
                }
                RouterUtil.getInstance().toPrivateChat(this, userId);
                break;
            case R.id.btn_send_gift:
                this.showSendGiftDialog();
                break;
            default:
                break;
        }
    }

    private void focusUser() {
        // The second argument is 1 when the viewer currently follows and 0 otherwise, so the same
        // call follows or unfollows depending on isFocus.
        SelfRepository.getInstance()
                .focus(userId, isFocus ? 1 : 0)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(success -> {
                    // A false result leaves isFocus and the button unchanged. Only success flips
                    // the state, and only a new follow shows a toast.
                    if (success) {
                        isFocus = !isFocus;
                        if (isFocus) {
                            mLLFocus.setSelected(true);
                            mTVFocus.setText(R.string.app_mine_focus_cancel);
                            mIVAdd.setVisibility(View.GONE);
                            Toasty.normal(this, R.string.app_mine_focus_successful).show();
                        } else {
                            mLLFocus.setSelected(false);
                            mTVFocus.setText(R.string.app_mine_focus_to);
                            mIVAdd.setVisibility(View.VISIBLE);
                        }
                    }
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    private void renderingView(TUser info) {
        // The chat and gift bar shows only when the profile belongs to someone else.
        if (SelfRepository.getInstance().getSelfInfoFromLocal().getUserId() != info.getUserId()) {
            mLlBottom.setVisibility(View.VISIBLE);
        } else {
            mLlBottom.setVisibility(View.GONE);
        }
        //性别
        if (info.getGender() == 0) {
            mGenderTV.setText(R.string.app_login_set_sex_nv);
            mGenderTV.setSelected(true);
            mLlVoice.setBackgroundResource(R.drawable.app_solid_fffe909a_corners_15dp);
        } else if (info.getGender() == 1) {
            mGenderTV.setText(R.string.app_login_set_sex_nan);
            mGenderTV.setSelected(false);
            mLlVoice.setBackgroundResource(R.drawable.app_solid_ff88bcf3_corners_15dp);
        } else {
            mGenderTV.setVisibility(View.GONE);
        }
        //计算年龄
        long dayTime = 24 * 60 * 60 * 1000L;
        if (info.getBirthday()!=null){
            // dayTime is 86,400,000 ms, so age is the number of whole days since the birthday
            // divided by 365, both as integer divisions. A birthday 10,000 days ago gives 10000 /
            // 365 = 27. A null birthday hides the field.
            int age = (int) ((TimeUtils.getNowMills() - info.getBirthday()) / dayTime);
            mAgeTV.setText(String.format(Locale.getDefault(), getString(R.string.app_user_home_room_age), (age / 365)));
        }else {
            mAgeTV.setVisibility(View.GONE);
        }
        //计算距离
        if (info.getUserId() == Objects.requireNonNull(SelfRepository.getInstance().getSelfInfoFromLocal()).getUserId()) {
            mLocationTV.setVisibility(View.GONE);
            mCvRoom.setVisibility(View.GONE);
        } else {
            //获取距离
            UserRepository.getInstance()
                    .getUserDistance(Collections.singletonList(info.getUserId()))
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                    .subscribe(bean -> {
                        // A null or zero distance hides the field. Above 1000, the value is
                        // divided by 1000 and goes into the first format string, so 2500.0 becomes
                        // 2.5; otherwise the raw value goes into the second string.
                        if (bean.getUsers()[0].getDistance() != null && bean.getUsers()[0].getDistance() != 0.0) {
                            mLocationTV.setVisibility(View.VISIBLE);
                            mLocationTV.setText(bean.getUsers()[0].getDistance() > 1000
                                    ? String.format(Locale.getDefault(), getString(R.string.app_user_home_room_location), bean.getUsers()[0].getDistance() / 1000)
                                    : String.format(Locale.getDefault(), getString(R.string.app_user_home_room_location2), bean.getUsers()[0].getDistance()));
                        } else {
                            mLocationTV.setVisibility(View.GONE);
                        }
                    }, throwable -> {
                        CommonUtil.toastThrowable(this, throwable);
                    });
        }
        mTvNickname.setText(info.getNickName());
        // The nickname also goes to the top bar title.
        mTopNicknameTV.setText(info.getNickName());
        // Shows the chat number when it is set, else the numeric user id.
        mTvId.setText(String.format(Locale.getDefault(), getString(R.string.app_mine_id), TextUtils.isEmpty(info.getChatNo()) ? String.valueOf(info.getUserId()) : info.getChatNo()));

        // The level icons are local resources chosen from the charm and wealth levels.
        ImageUtil.getInstance().loadImageLocal(this, NumToNumImageUtile.getInstance().getCharmLevelIcon(info.getCharmLvl()), mIvCharmcLevel);
        ImageUtil.getInstance().loadImageLocal(this, NumToNumImageUtile.getInstance().getWealthLevelIcon(info.getLevel()), mIvWealthLevel);

        mTvSign.setText(TextUtils.isEmpty(info.getSign()) ? getString(R.string.app_user_home_sign_no) : info.getSign());
        // The gift wall reloads each time the basic info is rendered, including after an edit.
        getUserGiftWallInfo();
    }

    private void getUserGiftWallInfo() {
        // Also called after a gift is sent, so the counts refresh.
        UserRepository.getInstance().userGiftWallInfo(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(userGiftWallInfoBean -> {
                    List<UserGiftWallInfoBean.GiftBean> list = userGiftWallInfoBean.getGifts();

                    // setList replaces the whole wall with the server's list.
                    mSendGiftSettingAdapter.setList(list);
                }, throwable -> {
                    CommonUtil.toastThrowable(this, throwable);
                });
    }

    /**
     * Fills the single room card with a room's cover, name and number, using the same lucky-number
     * fallback as the room list, and makes a tap on the card enter that room.
     */
    private void intMyRoomUI(OwnBean.RoomBean item) {
        mLLItemPartyCollection.setOnClickListener(v->{
            EnterRoomHelper.getInstance().enterRoom(item.getId(), null, this);
        });
        ImageUtil.getInstance().loadImage(this, item.getCover(), mIvParty, R.mipmap.app_today_star_moren, SizeUtils.dp2px(54f), SizeUtils.dp2px(54f));
        mTvPartyName.setText(item.getName());
        mTvRoomId.setText(String.format(Locale.getDefault(), getString(R.string.app_my_party_room_num), TextUtils.isEmpty(item.getLuckyNo()) ? String.valueOf(item.getId()) : item.getLuckyNo()));
    }

    private void getBannerInfo() {
        // zip waits for both the photo list and the user info. If either request fails, the error
        // is toasted and the banner keeps its old data.
        Single.zip(UserRepository.getInstance().userPhotoList(userId),
                UserRepository.getInstance().getUserInfoFromServer(userId),
                (listBean, userBeans) -> new Object[]{listBean, userBeans})
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(objects -> {
                    // The portrait is the first slide, followed by the photos in server order. A
                    // portrait plus three photos gives four slides, with the portrait at position
                    // 0.
                    List<ListBean.PhotoBean> list = new ArrayList<>();
                    ListBean.PhotoBean photoBean = new ListBean.PhotoBean();
                    photoBean.setUrl(((TUser) objects[1]).getPortrait());
                    list.add(photoBean);
                    list.addAll(Arrays.asList(((ListBean) objects[0]).getPhotos()));
                    mBannerAdapter.setDatas(list);
                }, throwable -> CommonUtil.toastThrowable(this, throwable));
    }

    private void initBanner() {
        mPicBn
                .addBannerLifecycleObserver(this)//添加生命周期观察者
                .setOrientation(0)
                .setIndicator(new CircleIndicator(this))
                .setIndicatorNormalColor(Color.parseColor("#80FFFFFF"))
                .setIndicatorSelectedColor(Color.parseColor("#FFFFFFFF"))
                .setIndicatorGravity(1)
                .setIndicatorMargins(new IndicatorConfig.Margins(0, 0, 0, SizeUtils.dp2px(28)))
                .setIndicatorWidth(SizeUtils.dp2px(4), SizeUtils.dp2px(4));

        // The adapter starts empty; getBannerInfo, called at the end of this method, supplies the
        // slides.
        mBannerAdapter = new MyBannerImageAdapter<ListBean.PhotoBean>(new ArrayList<>()) {
            @Override
            public void onBindView(BannerImageHolder holder, ListBean.PhotoBean data, int position, int size) {
                // Each slide is center-cropped and requested at the 375x306dp banner size.
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

                ImageUtil.getInstance().loadImage(UserHomeActivity.this, data.getUrl(), holder.imageView, R.mipmap.app_banner_moren, SizeUtils.dp2px(375f), SizeUtils.dp2px(306f));
            }
        };
        mBannerAdapter.setOnBannerListener(((data, position) -> {
            // A slide without a url, such as an empty portrait, does not open the viewer.
            if (TextUtils.isEmpty(data.getUrl())) {
                return;
            }
            //点击放大查看图片
            List<LocalMedia> selectList = new ArrayList<>();
            List<ListBean.PhotoBean> datas = mBannerAdapter.getDatas();
            if (datas.size() > 0) {
                //循环遍历图片集合，添加到LocalMedia
                for (int i = 0; i < datas.size(); i++) {
                    LocalMedia localMedia = new LocalMedia();
                    // Path and compressed path both point at the same full url, built with width
                    // and height 0, and the item is flagged as compressed.
                    localMedia.setPath(ImageUtil.getInstance().buildImageFullUrl(datas.get(i).getUrl(), 0, 0));
                    localMedia.setCompressPath(ImageUtil.getInstance().buildImageFullUrl(datas.get(i).getUrl(), 0, 0));
                    localMedia.setCompressed(true);
                    localMedia.setId(datas.get(i).getId());
                    selectList.add(localMedia);
                }
                // The preview opens at the tapped position. This lines up because selectList is
                // built from the adapter's data in the same order.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .maxSelectNum(datas.size())
                        .minSelectNum(1)
                        .isCamera(false)
                        .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                        .isNotPreviewDownload(true)
                        .imageEngine(GlideEngine.createGlideEngine())
                        .openExternalPreview(position, selectList);
            }

        }));
        // The click listener is attached to the adapter before the adapter goes to the banner;
        // getBannerInfo then fills it.
        mPicBn.setAdapter(mBannerAdapter, true);
        getBannerInfo();
    }

    @SuppressLint("CheckResult")
    private void getUserInfo() {
        getVoiceIdentifyInfo();

        //关注信息
        SelfRepository.getInstance().getSelfUserInfoPreferLocal()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(selfUserInfoBean -> {
                    // On one's own profile only the edit button appears; the follow-state request
                    // is skipped, and the more and follow controls keep their layout state.
                    if (selfUserInfoBean.getUserId() == userId) {
                        mBTNEditInfo.setVisibility(View.VISIBLE);
                    } else {
                        // Only one id is sent, so only the first focus entry is read.
                        SelfRepository.getInstance().isFocus(Collections.singletonList(userId))
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                                .subscribe(bean -> {
                                    isFocus = bean.getFocuses()[0].getIsFocus();
                                    if (isFocus) {
                                        mTVFocus.setText(R.string.app_mine_focus_cancel);
                                        mLLFocus.setSelected(true);
                                        mIVAdd.setVisibility(View.GONE);
                                    } else {
                                        mTVFocus.setText(R.string.app_mine_focus_to);
                                        mLLFocus.setSelected(false);
                                        mIVAdd.setVisibility(View.VISIBLE);
                                    }
                                }, throwable -> CommonUtil.toastThrowable(this, throwable));
                        // These controls are shown right away, before the follow state arrives;
                        // until then the label and isFocus keep their earlier values.
                        mIvMore.setVisibility(View.VISIBLE);
                        mLLFocus.setVisibility(View.VISIBLE);
                    }
                }, throwable -> CommonUtil.toastThrowable(this, throwable));

        //基本信息
        UserRepository.getInstance().getUserInfoFromServer(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(info -> {
                    // renderingView also triggers the gift wall reload.
                    renderingView(info);
                }, throwable -> CommonUtil.toastThrowable(this, throwable));
        UserRepository.getInstance().getFocusInfo(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> {
                    mTvFansNum.setText(String.valueOf(bean.getFansNum()));//粉丝数
                    mTvFocusNum.setText(String.valueOf(bean.getFocusNum()));//关注数
                }, throwable -> CommonUtil.toastThrowable(this, throwable));
    }

    private void getVoiceIdentifyInfo() {
        // Requests voice data for this single user, and only the first entry is used.
        VoiceRepository.getInstance().getVoiceIdentifyInfo(Collections.singletonList(userId))
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
                .subscribe(bean -> {
                    voiceIdentifyInfo = Arrays.asList(bean.getUsers()).get(0);
                    // An empty url hides the voice chip so it cannot be tapped. Otherwise the
                    // duration in milliseconds is shown in whole seconds: 15300 shows 15″.
                    if (StringUtils.isEmpty(voiceIdentifyInfo.getUrl())) {
                        mLlVoice.setVisibility(View.GONE);
                    } else {
                        mTvVoiceIdentify.setText(String.format(Locale.getDefault(), "%d″", voiceIdentifyInfo.getDuration() / 1000L));
                        mLlVoice.setVisibility(View.VISIBLE);
                    }
                }, throwable -> CommonUtil.toastThrowable(this, throwable));
    }

    private void voicePlay() {
        // The icon's background must be an AnimationDrawable. It is read fresh on each call,
        // because the completion listener swaps in a new one.
        AnimationDrawable animationDrawable = (AnimationDrawable) mOpenVoiceIV.getBackground();
        // The player is built and prepared only once, then reused on later taps until onStop
        // drops it. It prepares in the background, so a slow network can't freeze the screen;
        // once ready it calls this method again to start, and taps until then do nothing.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            voicePrepared = false;
            String voicePath = voiceIdentifyInfo.getUrl();
            // The stored url is relative and is joined to the file server base url from the
            // locally cached api config; that config must exist, or requireNonNull throws.
            String fullPath = com.evdarex.datacenter.utils.CommonUtil.buildUrl(Objects.requireNonNull(CommonRepository.getInstance().getApiConfigFromLocal()).getFileServerUrl(), voicePath);
            try {
                mediaPlayer.setDataSource(fullPath);
                mediaPlayer.setOnPreparedListener(mp -> {
                    voicePrepared = true;
                    voicePlay();
                });
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }
            // Returning false from the error listener lets the player go on to call the completion
            // listener, which resets the icon.
            mediaPlayer.setOnErrorListener((mp, what, extra) -> false);
            // On completion, the animation stops and the icon gets a new animation drawable.
            mediaPlayer.setOnCompletionListener(mp -> {
                animationDrawable.stop();
                mOpenVoiceIV.setBackground(null);
                mOpenVoiceIV.setBackgroundResource(R.drawable.app_voice_open_anim);
            });
            // The first tap only prepares; playback starts from the prepared callback.
            return;
        }
        if (!voicePrepared) {
            return;
        }
        // A tap while playing pauses. A tap while paused or finished restarts from the beginning
        // because of seekTo(0), so playback never resumes mid-clip.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            animationDrawable.stop();
        } else {
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            animationDrawable.start();
        }
    }

    private void showMorePop(View v) {
        // The popup offers report and share, and each choice dismisses it.
        ReportSharePopup reportSharePopup = new ReportSharePopup(this);
        reportSharePopup.setListener(new ReportSharePopup.ReportShareListener() {
            @Override
            public void clickReportItem() {
                reportSharePopup.dismiss();
                // Report opens the report screen for this user.
                RouterUtil.getInstance().toReport(UserHomeActivity.this, userId);
            }

            @Override
            public void clickShareItem() {
                share();
                reportSharePopup.dismiss();
            }
        });
        reportSharePopup.showPopupWindow(v);
    }

    /**
     * Shares the app, not this profile, to the chosen target. Success needs no action, and a
     * failure toasts its message through the application context.
     */
    private void share() {
        SharePopupWindow sharePopupWindow = new SharePopupWindow(this);
        sharePopupWindow.setListener(new SharePopupWindow.SharePopupListener() {
            @Override
            public void wxFriendItem() {
                ShareUtil.shareApp2WeChatSession(new Third.ShareListener() {
                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailed(int code, String msg) {
                        Toasty.normal(Utils.getApp(), msg).show();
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
                    public void onFailed(int code, String msg) {
                        Toasty.normal(Utils.getApp(), msg).show();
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
                    public void onFailed(int code, String msg) {
                        Toasty.normal(Utils.getApp(), msg).show();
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
                    public void onFailed(int code, String msg) {
                        Toasty.normal(Utils.getApp(), msg).show();
                    }
                });
            }
        });
        sharePopupWindow.showPopupWindow();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends playback: a playing clip is paused and the icon reset, then the
        // player is released and cleared, so the next tap prepares a new one.
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mOpenVoiceIV.setBackground(null);
                mOpenVoiceIV.setBackgroundResource(R.drawable.app_voice_open_anim);
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onDestroyView() {
        super.onDestroyView();
        // Only a player still referenced at this point is released. One that onStop has released
        // is already cleared.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mOpenVoiceIV.setBackground(null);
            mOpenVoiceIV.setBackgroundResource(R.drawable.app_voice_open_anim);
        }
    }


    private void showSendGiftDialog() {
        // The tag lookup keeps a second dialog from opening on repeated taps. showNow attaches the
        // fragment at once, so the next lookup already finds it.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SEND_GIFT) == null) {
            SendGiftDialog2.newInstance(1, null, userId, false)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_SEND_GIFT);
        }
    }

    @Override
    public void giftDialogNotEnoughMoney() {
        // Called when the gift dialog finds the balance too low; it offers a recharge.
        showRechargeDialog();
    }

    @Override
    public void giftDialogSendSuccess(RoomGiftKnapsackListBean bean) {
        // A sent gift refreshes the gift wall counts.
        getUserGiftWallInfo();
    }

    private void showRechargeDialog() {
        // The confirm button of this dialog leads to the recharge screen through
        // commonWhiteDialogFragmentConfirmClick.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_RECHARGE) == null) {
            CommonWhiteDialogFragment
                    .newInstance(
                            getString(R.string.app_room_please_recharge),
                            getString(R.string.app_room_please_recharge_context),
                            getString(R.string.app_room_please_recharge_confirm),
                            null,
                            null
                    )
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_RECHARGE);
        }
    }

    private void showFocusDialog() {
        // Confirmation before unfollowing; its confirm button reaches focusUser through the tag
        // check in commonWhiteDialogFragmentConfirmClick.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_FOCUS) == null) {
            CommonWhiteDialogFragment.newInstance(getString(R.string.app_room_please_recharge),
                    getString(R.string.app_mine_focus_no), null, null, null)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_FOCUS);
        }
    }

    /**
     * Room card, hidden by renderingView on one's own profile.
     */
    private CardView mCvRoom;

    @Override
    public void commonWhiteDialogFragmentConfirmClick(CommonWhiteDialogFragment fragment) {
        String tag = fragment.getTag();
        // Dispatches on the tag the dialog was shown with. Any other tag throws, so a new dialog
        // shown with this activity as its listener needs its own branch here.
        if (FRAGMENT_TAG_RECHARGE.equals(tag)) {
            RouterUtil.getInstance().toMineRecharge(this);
        } else if (FRAGMENT_TAG_FOCUS.equals(tag)) {
            focusUser();
        } else {
            throw new Error("Wrong common white dialog tag: " + tag);
        }
    }

    @Override
    public void commonWhiteDialogFragmentCancelClick(CommonWhiteDialogFragment fragment) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the edit request is acted on, and its extra must be true
        // for the profile and current room to reload.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case USER_EDIT:
                boolean isEdit = data.getBooleanExtra(USEREDIT, false);
                if (isEdit) {
                    getUserInfo();
                    getUserCurrentRoomBaseInfo();
                }
                break;
        }
    }
}
