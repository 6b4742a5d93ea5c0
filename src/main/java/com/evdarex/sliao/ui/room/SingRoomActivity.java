/*
 * Runs the screen for a singing game room with six seat views. It binds those views, sends taps to
 * RoomSingViewModel or VoiceRoomRepository, and copies the view model's LiveData values back onto
 * the views. The observers registered in onViewModelCreate write to views and helpers assigned in
 * onViewCreated, so those fields must already be set when the observers fire. onViewModelCreate
 * reads the repository's current room and wires observers only for mode 1 with game id 1; other
 * modes and games are rerouted through RouterUtil.toRoom or reach debugThrow. Dialogs are
 * DialogFragments keyed by tags that share one prefix, and their choices come back through the
 * listener methods this class implements. Rx requests are observed on the main thread, disposed at
 * ON_DESTROY, and usually report failures as a toast.
 */
package com.evdarex.sliao.ui.room;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;

import com.blankj.utilcode.util.ColorUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameSingDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomJoinBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.common.model.ShareRoomBean;
import com.evdarex.sliao.ui.room.helper.RoomLuckyGiftLotteryEffectHelper;
import com.evdarex.sliao.ui.room.helper.RoomMessageHelper;
import com.evdarex.sliao.ui.room.model.RoomSingSeatModel;
import com.evdarex.sliao.ui.room.model.RoomSingViewModel;
import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;
import com.evdarex.sliao.ui.room.model.beans.RoomLuckyGiftLotteryEffect;
import com.evdarex.sliao.ui.room.model.beans.RoomSingResultBean;
import com.evdarex.sliao.ui.room.widget.GameRoomSettingPopup;
import com.evdarex.sliao.ui.room.widget.RoomEmotionDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameModSettingDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameMoreOperationDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameRoomRecommendDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameSingAndGuessOnlineUserDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameSingAndGuessRuleDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameSingNumberManagerDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameSingResultDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameSingSeat;
import com.evdarex.sliao.ui.room.widget.RoomGameSingSettingDialog;
import com.evdarex.sliao.ui.room.widget.RoomGiftRecordDialog;
import com.evdarex.sliao.ui.room.widget.RoomGiftShow;
import com.evdarex.sliao.ui.room.widget.RoomNoticeDialog;
import com.evdarex.sliao.ui.room.widget.RoomSettingPasswordDialog;
import com.evdarex.sliao.ui.room.widget.RoomTextDialog;
import com.evdarex.sliao.ui.room.widget.RoomUserCardDialog;
import com.evdarex.sliao.ui.widget.CommonShareDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialogFragment;
import com.evdarex.sliao.ui.widget.LuckyGiftExplainDialog;
import com.evdarex.sliao.ui.widget.SendGiftDialog2;
import com.evdarex.sliao.ui.widget.SendLuckyGiftDialog2;
import com.evdarex.sliao.ui.widget.announcement.AnnouncementView;
import com.evdarex.sliao.ui.widget.announcement.SystemAnnouncementView;
import com.evdarex.sliao.ui.widget.bean.SendGiftSeatBean;
import com.evdarex.sliao.util.EmotionUtil;
import com.evdarex.sliao.util.EnterRoomHelper;
import com.evdarex.sliao.util.NumToNumImageUtile;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.LifecycleToastViewModelActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SpanUtils;
import com.evdarex.uikit.util.ThrottleClickListener;
import com.evdarex.uikit.view.CircleProgress;

import es.dmoral.toasty.Toasty;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Random;

import razerdp.basepopup.BasePopupWindow;

/**
 * Implements the listener interfaces of the dialogs this screen opens. Each user choice in those
 * dialogs arrives as one of the callback methods further down, where it is turned into a view
 * model or repository request, a route, or another dialog.
 */
public class SingRoomActivity extends LifecycleToastViewModelActivity<RoomSingViewModel>
        implements RoomTextDialog.RoomTextDialogListener, RoomEmotionDialog.RoomEmotionDialogListener, SendLuckyGiftDialog2.RoomLuckyGiftDialogListener, SendGiftDialog2.RoomGiftDialogListener, RoomUserCardDialog.RoomUserCardDialogListener,
        CommonWhiteDialogFragment.CommonWhiteDialogFragmentListener, CommonShareDialog.CommonShareDialogListener, RoomGameMoreOperationDialog.RoomMoreGameOperationDialogListener, RoomGameSingSettingDialog.RoomGameSingSettingDialogListener, RoomGameSingResultDialog.RoomGameSingResultDialogListener, RoomGameSingNumberManagerDialog.RoomGameSingNumberManagerDialogListener {
    /**
     * Key for the launch flag. createBundle writes it and initBeforeView reads it back, so both
     * must use this same constant or the flag silently reads as false.
     */
    private static final String ARG_IS_NEW_JOIN = "is_new_join";

    /**
     * Builds the launch extras for this activity. The flag ends up in isNewJoin and is only used
     * when onViewModelCreate reroutes a room this screen does not handle, where it goes into
     * VoiceRoomJoinBean together with the current room.
     */
    public static Bundle createBundle(boolean isNewJoin) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_NEW_JOIN, isNewJoin);
        return bundle;
    }

    /**
     * Every tag starts with the class name, which keeps these tags apart from other fragments in
     * the same FragmentManager. Each show method checks its tag before adding, so the tag is also
     * what stops a second copy of the same dialog from opening on repeated taps.
     */
    private static final String FRAGMENT_TAG_PREFIX = SingRoomActivity.class.getName() + "_";
    private static final String FRAGMENT_TAG_USER_CARD = FRAGMENT_TAG_PREFIX + "user_card";
    private static final String FRAGMENT_TAG_ROOM_TEXT = FRAGMENT_TAG_PREFIX + "send_text";
    private static final String FRAGMENT_TAG_ROOM_EMOTION = FRAGMENT_TAG_PREFIX + "send_emotion";
    private static final String FRAGMENT_TAG_ROOM_GIFT_LUCKY = FRAGMENT_TAG_PREFIX + "send_lucky_gift";
    private static final String FRAGMENT_TAG_ROOM_GIFT = FRAGMENT_TAG_PREFIX + "send_nomal_gift";
    private static final String FRAGMENT_TAG_RECHARGE = FRAGMENT_TAG_PREFIX + "recharge";
    private static final String FRAGMENT_TAG_ROOM_GIFT_LUCKY_EXPLAIN = FRAGMENT_TAG_PREFIX + "room_lucky_explain";
    private static final String FRAGMENT_TAG_FOCUS = FRAGMENT_TAG_PREFIX + "focus_user";
    private static final String FRAGMENT_TAG_SHARE = FRAGMENT_TAG_PREFIX + "share_room";
    private static final String FRAGMENT_TAG_NOTICE = FRAGMENT_TAG_PREFIX + "room_notice";
    private static final String FRAGMENT_TAG_OPRATION = FRAGMENT_TAG_PREFIX + "room_opration";
    private static final String FRAGMENT_TAG_SET_PASSWORD = FRAGMENT_TAG_PREFIX + "setting_password";
    private static final String FRAGMENT_TAG_GIFT_RECORD = FRAGMENT_TAG_PREFIX + "gift_record";
    /**
     * Used both by the seat-count dialog and by showRoomGameSingSettingDialog, so while either of
     * them is attached the other's show method adds nothing.
     */
    private static final String FRAGMENT_TAG_GAME_NUMBER = FRAGMENT_TAG_PREFIX + "game_number";
    private static final String FRAGMENT_TAG_MIC_USE = FRAGMENT_TAG_PREFIX + "user_up_seat";
    /**
     * The close and exit confirmations use separate tags so commonWhiteDialogFragmentConfirmClick
     * can tell which request to send: closeRoom for this tag and leaveRoom(0) for the exit tag.
     */
    private static final String FRAGMENT_TAG_CLOSE_ROOM = FRAGMENT_TAG_PREFIX + "close_room";
    private static final String FRAGMENT_TAG_EXIT_ROOM = FRAGMENT_TAG_PREFIX + "exit_room";
    private static final String FRAGMENT_TAG_GAME_RESULT = FRAGMENT_TAG_PREFIX + "game_result";
    private static final String FRAGMENT_TAG_GAME_RULE = FRAGMENT_TAG_PREFIX + "game_rule";
    private static final String FRAGMENT_TAG_GAME_RECOMMENT_ROOM = FRAGMENT_TAG_PREFIX + "recommend_room";
    private static final String FRAGMENT_TAG_GAME_ONLINE_USER = FRAGMENT_TAG_PREFIX + "online_user";

    /**
     * Bundle key under which showMicUseDialog stores the chosen seat number in the dialog's extra.
     * The confirm handler reads it back with this key to learn which seat to request.
     */
    private static final String COMMON_DIALOG_EXTRA_KEY_CHOSEN_SEAT_NO = "chosen_seat_no";

    /**
     * Renders the chat list and handles its callbacks. It is created in onViewCreated and fed by
     * the show-messages and messages observers in onViewModelCreate, so it must exist before those
     * observers run.
     */
    private RoomMessageHelper mMessageHelper;
    /**
     * Plays lucky-gift draw effects. It pulls the current effect from the view model through its
     * listener and reports the end of each effect back through onLuckyGiftLotteryEffectCompleted.
     */
    private RoomLuckyGiftLotteryEffectHelper mLuckyGiftLotteryEffectHelper;
    /**
     * Launch flag from the intent extras. It is only read when the screen hands the room over to
     * another route.
     */
    private boolean isNewJoin;
    /**
     * Set while the user's own exit or close is sent: the room's end then isn't taken as closed
     * by its owner or as the user being sent out.
     */
    private boolean isExiting;

    private SystemAnnouncementView noticeSACV;
    private AnnouncementView noticeACV;
    private ImageView returnIV;
    private ImageView roomBgIV;
    private TextView roomNameTV;
    private TextView onlineNumbersTV;
    private TextView roomSignTV;
    private TextView roomIdTV;
    private ImageView lockIV;
    private Button noticeBTN;
    private Button gameSettingBTN;
    private TextView sendTextTV;
    private ImageView expressionIV;
    private ImageView giftIV;
    private ImageView micIV;
    private ImageView moreIV;
    private ImageView shareIV;
    private TextView otherRoomTV;

    /**
     * The six seat views in on-screen order. onViewCreated also collects them into
     * roomGameSingSeatList.
     */
    private RoomGameSingSeat seat1RG;
    private RoomGameSingSeat seat2RG;
    private RoomGameSingSeat seat3RG;
    private RoomGameSingSeat seat4RG;
    private RoomGameSingSeat seat5RG;
    private RoomGameSingSeat seat6RG;
    private ImageView gameStartTitleIV;
    private ImageView seatUserStateIV;
    private TextView seatUserStateTV;
    private Button readyBTN;
    private Button invitationBTN;
    private ImageView avatarIV;
    private TextView musicStateTV;
    private ImageView roomMusicStateBgIV;
    private TextView singNameTV;
    private TextView singSongTV;
    private ImageView boardBgIV;
    private TextView musicNumTV;
    private View line1VW;
    private ImageView resultSuccessBgIV;
    private ImageView resultSuccessIV;
    private ImageView resultFailedIV;
    private ImageView resultNoSingIV;
    private ImageView nextIV;
    private ImageView next2IV;
    /**
     * Shows the start countdown as a digit image picked from the remaining milliseconds by the
     * getStartCountdown observer.
     */
    private ImageView gameCountDownIV;
    private ImageView rushCountDownIV;
    private ImageView rushIV;
    /**
     * Ring around the rush button. Its duration and progress come from the getRush observer, and
     * it is stopped whenever the rush button hides.
     */
    private CircleProgress rushCP;
    private ImageView submitIV;
    /**
     * Ring around the submit button. It is driven by getEndSing the same way rushCP is driven by
     * getRush, and it stops when the submit button hides.
     */
    private CircleProgress submitCP;
    private LinearLayout boomLampLL;
    private TextView boomLampPriceTV;
    private ImageView isJieSpotIV;
    private TextView userLrcTV;
    private TextView sysTemLrcTV;
    private ScrollView lrcSL;

    private RoomGiftShow giftRGS;

    /**
     * Seat views in seat-number order: index 0 is seat 1 and index 5 is seat 6. recreateSeats
     * binds model i to entry i, so the order of the adds in onViewCreated is what ties each model
     * to its view.
     */
    private final List<RoomGameSingSeat> roomGameSingSeatList = new ArrayList<>();

    /**
     * Runs before the layout is bound. It reads the launch flag and calls setStatusBarDark with
     * false.
     */
    @Override
    protected void initBeforeView(Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        // getExtras() must not be null, so the activity has to be started with extras such as
        // those from createBundle. A bundle that lacks the key reads as false.
        isNewJoin = getIntent().getExtras().getBoolean(ARG_IS_NEW_JOIN);
        setStatusBarDark(false);
    }

    /**
     * Looks up every view, creates both helpers and sets all click handlers. It registers no
     * LiveData observers; those are added in onViewModelCreate once the room's mode and game are
     * known.
     */
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // Keeps the screen from turning off while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        noticeSACV = findViewById(R.id.sacv_notice);
        noticeACV = findViewById(R.id.acv_notice);
        returnIV = findViewById(R.id.iv_return);
        roomBgIV = findViewById(R.id.iv_room_bg);
        roomNameTV = findViewById(R.id.tv_room_name);
        onlineNumbersTV = findViewById(R.id.tv_online_numbers);
        roomSignTV = findViewById(R.id.tv_room_sign);
        roomIdTV = findViewById(R.id.tv_room_id);
        lockIV = findViewById(R.id.iv_lock);
        noticeBTN = findViewById(R.id.btn_notice);
        gameSettingBTN = findViewById(R.id.btn_game_setting);
        sendTextTV = findViewById(R.id.tv_send_text);
        expressionIV = findViewById(R.id.iv_expression);
        giftIV = findViewById(R.id.iv_gift);
        micIV = findViewById(R.id.iv_mic);
        moreIV = findViewById(R.id.iv_more);
        shareIV = findViewById(R.id.iv_share);
        otherRoomTV = findViewById(R.id.tv_other_room);

        seat1RG = findViewById(R.id.rg_seat_1);
        seat2RG = findViewById(R.id.rg_seat_2);
        seat3RG = findViewById(R.id.rg_seat_3);
        seat4RG = findViewById(R.id.rg_seat_4);
        seat5RG = findViewById(R.id.rg_seat_5);
        seat6RG = findViewById(R.id.rg_seat_6);
        // The seat views are added in seat order, so list position i stands for seat number i + 1,
        // which recreateSeats and its click listeners rely on.
        roomGameSingSeatList.add(seat1RG);
        roomGameSingSeatList.add(seat2RG);
        roomGameSingSeatList.add(seat3RG);
        roomGameSingSeatList.add(seat4RG);
        roomGameSingSeatList.add(seat5RG);
        roomGameSingSeatList.add(seat6RG);

        gameStartTitleIV = findViewById(R.id.iv_game_start_title);
        seatUserStateIV = findViewById(R.id.iv_seat_user_state);
        seatUserStateTV = findViewById(R.id.tv_seat_user_state);
        readyBTN = findViewById(R.id.btn_ready);
        invitationBTN = findViewById(R.id.btn_invitation);
        avatarIV = findViewById(R.id.iv_avatar);
        musicStateTV = findViewById(R.id.tv_music_state);
        roomMusicStateBgIV = findViewById(R.id.iv_room_music_state_bg);
        singNameTV = findViewById(R.id.tv_sing_name);
        singSongTV = findViewById(R.id.tv_sing_song);
        boardBgIV = findViewById(R.id.iv_board_bg);
        musicNumTV = findViewById(R.id.tv_music_num);
        line1VW = findViewById(R.id.vw_line1);
        resultSuccessBgIV = findViewById(R.id.iv_result_success_bg);
        resultSuccessIV = findViewById(R.id.iv_result_success);
        resultFailedIV = findViewById(R.id.iv_result_failed);
        resultNoSingIV = findViewById(R.id.iv_result_no_sing);
        nextIV = findViewById(R.id.iv_next);
        next2IV = findViewById(R.id.iv_next2);
        gameCountDownIV = findViewById(R.id.iv_game_count_down);
        rushCountDownIV = findViewById(R.id.iv_rush_count_down);
        rushIV = findViewById(R.id.iv_rush);
        rushCP = findViewById(R.id.cp_rush);
        submitIV = findViewById(R.id.iv_submit);
        submitCP = findViewById(R.id.cp_submit);
        boomLampLL = findViewById(R.id.ll_boom_lamp);
        boomLampPriceTV = findViewById(R.id.tv_boom_lamp_price);
        isJieSpotIV = findViewById(R.id.iv_is_jie_spot);
        userLrcTV = findViewById(R.id.tv_user_lrc);
        sysTemLrcTV = findViewById(R.id.tv_system_lrc);
        lrcSL = findViewById(R.id.sl_lrc);

        giftRGS = findViewById(R.id.rgs_gift);

        // The helper calls back into the activity for data it does not hold. Collecting the room,
        // GIF completion, length checks and the show-messages flag all go to the view model. A tap
        // on a user in a message opens the same user card as a seat tap, through the one-argument
        // showUserCardDialog.
        mMessageHelper = new RoomMessageHelper(this, new RoomMessageHelper.RoomMessageListener() {
            @Override
            public Single<Boolean> collectRoom() {
                return getViewModel().collectRoom();
            }

            @Override
            public void onGIFEmotionCompleted(long emotionId) {
                getViewModel().onGIFEmotionCompleted(emotionId);
            }

            @Override
            public void checkMessageLength() {
                getViewModel().checkMessageLength();
            }

            @Override
            public boolean getIsShowMessages() {
                return getViewModel().getIsShowMessages().getValue();
            }

            @Override
            public void showUserCardDialog(long userId) {
                SingRoomActivity.this.showUserCardDialog(userId);
            }
        });

        mLuckyGiftLotteryEffectHelper = new RoomLuckyGiftLotteryEffectHelper(this, new RoomLuckyGiftLotteryEffectHelper.RoomLuckyGiftLotteryEffectListener() {
            @Override
            public RoomLuckyGiftLotteryEffect getLuckyGiftLotteryEffect() {
                return getViewModel().getLuckyGiftLotteryEffect().getValue();
            }

            @Override
            public void onEffectComplete() {
                getViewModel().onLuckyGiftLotteryEffectCompleted();
            }
        });

        // Tapping a room link in either announcement banner enters that room through
        // EnterRoomHelper, passing null as the second argument. Both banner types behave the same
        // way.
        noticeSACV.setListener(roomId -> {
            EnterRoomHelper.getInstance().enterRoom(roomId, null, SingRoomActivity.this);
        });
        noticeACV.setListener(roomId -> {
            EnterRoomHelper.getInstance().enterRoom(roomId, null, SingRoomActivity.this);
        });
        // This calls the finish override below, so the return arrow leaves through
        // RouterUtil.finishRoomAndTops rather than the plain Activity finish.
        returnIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                finish();
            }
        });

        // Tapping the online count opens the online-user list in its sing-game state.
        onlineNumbersTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                showRoomGameSingOnlineUserDialog();
            }
        });

        noticeBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                VoiceRoomDetailBean roomDetail = getViewModel().getRoomDetail();
                if (roomDetail == null) {
                    Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
                    return;
                }
                // Every role other than 2 is routed to the notice edit screen with the current
                // notice text. Role 2 instead gets RoomNoticeDialog showing that text.
                if (roomDetail.getMy().getRole() != 2) {
                    RouterUtil.getInstance().toRoomEditNoticeActivity(SingRoomActivity.this, roomDetail.getRoom().getNotice());
                } else {
                    showNoticeDialog(roomDetail.getRoom().getNotice());
                }

            }
        });

        gameSettingBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RoomSingViewModel viewModel = getViewModel();
                VoiceRoomDetailBean roomDetail = viewModel.getRoomDetail();
                if (roomDetail == null) {
                    Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
                    return;
                }
                DetailBean.PlayerBean selfPlayer = viewModel.getSelfPlayer();
                VoiceRoomGameSingDetailBean singDetail = viewModel.getSingDetail();
                // isManager is true for any role other than 2. inGame is true only when the user
                // holds a player entry and the sing detail is in state 1 or 2; a missing sing
                // detail counts as not in game. The popup is anchored to this button.
                showGameRoomSettingPop(gameSettingBTN, roomDetail.getMy().getRole() != 2, roomDetail.getOwner().getUserId(), selfPlayer != null && singDetail != null && (singDetail.getState() == 1 || singDetail.getState() == 2));
            }
        });

        sendTextTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                showTextDialog(null);
            }
        });
        expressionIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                showEmotionDialog();
            }
        });

        giftIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                VoiceRoomGameSingDetailBean singDetail = getViewModel().getSingDetail();
                if (getViewModel().getRoomDetail() == null || singDetail == null) {
                    Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
                    return;
                }
                // Only players with a user become gift targets, and each keeps its seat number.
                // Empty seats are skipped, so with four seats and two of them occupied the dialog
                // receives two entries. Tab 2 opens with no preselected receiver.
                List<DetailBean.PlayerBean> players = singDetail.getPlayers();
                ArrayList<SendGiftSeatBean> list = new ArrayList<>();
                for (DetailBean.PlayerBean bean : players) {
                    if (bean.getUser() != null) {
                        SendGiftSeatBean sendGiftSeatBean = new SendGiftSeatBean();
                        sendGiftSeatBean.setSeatNo(bean.getSeatNo());
                        sendGiftSeatBean.setUser(bean.getUser());
                        list.add(sendGiftSeatBean);
                    }

                }
                showGiftDialog(2, list, null);
            }
        });

        // The mic toggle is left entirely to the view model. The icon then follows getIsMicOn and
        // its visibility follows getIsShowMic.
        micIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                getViewModel().switchMic();
            }
        });

        moreIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                VoiceRoomDetailBean roomDetail = getViewModel().getRoomDetail();
                if (roomDetail == null) {
                    Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
                    return;
                }
                // Roles 0 and 1 get the manager version of the more-actions dialog. The room's
                // password flag is passed along with it, and the dialog's choices come back
                // through the roomMoreOperationDialog callbacks.
                showRoomGameMoreOperationDialog(roomDetail.getMy().getRole() == 0 || roomDetail.getMy().getRole() == 1, roomDetail.getRoom().getHasPassword());
            }
        });
        shareIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                VoiceRoomDetailBean roomDetail = getViewModel().getRoomDetail();
                if (roomDetail == null) {
                    Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
                    return;
                }

                // Builds the share payload from the room's id, cover and name. The owner id goes
                // to the dialog as a separate argument.
                ShareRoomBean bean = new ShareRoomBean();
                bean.setRoomId(roomDetail.getRoom().getId());
                bean.setCover(roomDetail.getRoom().getCover());
                bean.setRoomName(roomDetail.getRoom().getName());
                showShareDialog(bean, roomDetail.getOwner().getUserId());
            }
        });
        otherRoomTV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                // Opens the list of other game rooms. The tag check keeps repeated taps from
                // stacking copies of it.
                showRoomGameRoomRecommendDialog();
            }
        });
        readyBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RoomSingViewModel viewModel = getViewModel();
                if (viewModel.getRoomDetail() == null) {
                    Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
                    return;
                }

                // The three checks run in the same order as btnState, so the request sent always
                // matches the label on the button: join first, then ready, then cancel ready. A
                // null LiveData value counts as false, and if no flag is true the tap sends
                // nothing.
                Boolean isShowJoinGameBtn = viewModel.getIsShowJoinGameBtn().getValue();
                if (isShowJoinGameBtn != null && isShowJoinGameBtn) {
                    // Passes no seat number together with true, unlike a seat tap, which passes
                    // the tapped seat and false. The stream is observed on the main thread and
                    // disposed at ON_DESTROY, so a late reply cannot reach a destroyed activity; a
                    // failure becomes a toast.
                    viewModel.sitDown(null, true)
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(Functions.emptyConsumer(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
                    return;
                }

                Boolean isShowReadyBtn = viewModel.getIsShowReadyBtn().getValue();
                if (isShowReadyBtn != null && isShowReadyBtn) {
                    viewModel.ready()
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(Functions.emptyConsumer(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
                    return;
                }

                Boolean isShowCancelReadyBtn = viewModel.getIsShowCancelReadyBtn().getValue();

                if (isShowCancelReadyBtn != null && isShowCancelReadyBtn) {
                    viewModel.cancelReady()
                            .observeOn(AndroidSchedulers.mainThread())
                            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                            .subscribe(Functions.emptyConsumer(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
                }
            }
        });
        invitationBTN.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                VoiceRoomDetailBean roomDetail = getViewModel().getRoomDetail();

                if (roomDetail == null) {
                    Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
                    return;
                }
                // Builds the same bean and opens the same share dialog as the share button.
                // Because both use one tag, only one share dialog can be open at a time.
                ShareRoomBean bean = new ShareRoomBean();
                bean.setRoomId(roomDetail.getRoom().getId());
                bean.setCover(roomDetail.getRoom().getCover());
                bean.setRoomName(roomDetail.getRoom().getName());
                showShareDialog(bean, roomDetail.getOwner().getUserId());
            }
        });
        rushIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RoomSingViewModel viewModel = getViewModel();

                // Like the other game actions, the rush is not sent when the room detail is
                // missing; a room-not-exist toast shows instead.
                if (viewModel.getRoomDetail() == null) {
                    Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
                    return;
                }
                // Failed rush attempts are ignored silently
                viewModel.reqSing()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(Functions.emptyConsumer(), e -> {
                        });
            }
        });
        submitIV.setOnClickListener(new ThrottleClickListener() {
            @Override
            public void onThrottleClick(View v) {
                RoomSingViewModel viewModel = getViewModel();

                if (viewModel.getRoomDetail() == null) {
                    Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
                    return;
                }
                // Errors from submitResult are shown as a toast, unlike the rush request above.
                viewModel.submitResult()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(Functions.emptyConsumer(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
            }
        });
        // This click uses a plain listener rather than ThrottleClickListener, so each tap sends
        // its own like() request.
        boomLampLL.setOnClickListener(v ->
                getViewModel()
                        .like()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(Functions.emptyConsumer(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e)));

    }

    /**
     * Tells the base class which view model type to create; every getViewModel() call in this
     * class returns this type.
     */
    @Override
    protected Class<RoomSingViewModel> getViewModelClass() {
        return RoomSingViewModel.class;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_sing_room;
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }


    /**
     * Decides whether this screen handles the current room. With no current room in
     * VoiceRoomRepository it shows a closed-room toast and finishes. Mode 0, and mode 1 with game
     * id 2, are handed to RouterUtil.toRoom with the launch flag. Any other mode or game reaches
     * debugThrow. Only mode 1 with game id 1 registers the observers that drive every view below.
     */
    @Override
    protected void onViewModelCreate() {
        super.onViewModelCreate();
        VoiceRoomDetailBean currentRoom = VoiceRoomRepository.getInstance().getCurrentRoom();
        if (currentRoom == null) {
            Toasty.normal(this, R.string.app_room_tip_room_closed).show();
            finish();
            return;
        }
        // Each inner case returns, so mode 1 never falls through into the outer default.
        switch (currentRoom.getMode()) {
            case 0:
                RouterUtil.getInstance().toRoom(this, new VoiceRoomJoinBean(currentRoom, isNewJoin));
                return;
            case 1:
                switch (currentRoom.getGame().getId()) {
                    case 1:
                        // Each seats emission rebinds all seat views and replaces their click
                        // listeners. Every listener reads view model state at tap time, not at
                        // bind time.
                        getViewModel().getSeats().observe(this, list -> SingRoomActivity.this.recreateSeats(list));
                        getViewModel().getIsShowMessages().observe(this, messages -> mMessageHelper.onIsShowMessagesChanged(messages));
                        getViewModel().getMessages().observe(this, roomMessageViewModels -> mMessageHelper.onMessagesChanged(roomMessageViewModels));
                        getViewModel().getLuckyGiftLotteryEffect().observe(this, luckyGiftLotteryEffect -> mLuckyGiftLotteryEffectHelper.onLuckyGiftLotteryEffectChanged(luckyGiftLotteryEffect));

                        getViewModel().getRoomName().observe(this, s -> {
                            roomNameTV.setText(s);
                            roomNameTV.setSelected(true);
                        });
                        // The online count is formatted into a localized string using the default
                        // locale.
                        getViewModel().getOnlineNum().observe(this, num -> onlineNumbersTV.setText(String.format(Locale.getDefault(), getString(R.string.app_room_game_sing_online_number), num)));
                        getViewModel().getRoomId().observe(this, s -> {
                            // A null id means the room is gone. It finishes the screen with a
                            // closed-room toast, except while isExiting is set by a pending close
                            // or exit request.
                            if (s == null && !isExiting) {
                                Toasty.normal(this, R.string.app_room_tip_room_closed).show();
                                finish();
                            }
                            roomIdTV.setText(String.format(Locale.getDefault(), getString(R.string.app_room_game_sing_room_id), s));
                        });
                        // Boolean streams here map true to VISIBLE and false to GONE, so hidden
                        // views take no layout space.
                        getViewModel().getIsShowPassword().observe(this, b -> lockIV.setVisibility(b ? View.VISIBLE : View.GONE));
                        getViewModel().getIsShowGameImage().observe(this, b -> gameStartTitleIV.setVisibility(b ? View.VISIBLE : View.GONE));
                        getViewModel().getIsShowNormalTip().observe(this, b -> {
                            seatUserStateIV.setVisibility(b ? View.VISIBLE : View.GONE);
                            seatUserStateTV.setVisibility(b ? View.VISIBLE : View.GONE);
                        });
                        getViewModel().getNormalTip().observe(this, s -> seatUserStateTV.setText(s));
                        // All three flags control one button, so a change to any of them
                        // recomputes the label and visibility from all three current values.
                        getViewModel().getIsShowJoinGameBtn().observe(this, aBoolean -> btnState());
                        getViewModel().getIsShowReadyBtn().observe(this, aBoolean -> btnState());
                        getViewModel().getIsShowCancelReadyBtn().observe(this, aBoolean -> btnState());
                        getViewModel().getIsShowInviteBtn().observe(this, b -> invitationBTN.setVisibility(b ? View.VISIBLE : View.GONE));
                        getViewModel().getIsShowStartCountdown().observe(this, b -> gameCountDownIV.setVisibility(b ? View.VISIBLE : View.GONE));
                        // Remaining milliseconds are rounded up to whole seconds before the digit
                        // image is picked. For example, 2300 becomes 3, 3000 stays 3, 1 becomes 1
                        // and 0 gives 0, so the 0 image appears only once the time is fully used.
                        getViewModel().getStartCountdown().observe(this, aLong -> ImageUtil.getInstance().loadImageLocal(SingRoomActivity.this, NumToNumImageUtile.getInstance().getSingGameNumIcon((int) Math.ceil((aLong / 1000.0))), gameCountDownIV));
                        getViewModel().getIsShowGameTip().observe(this, b -> {
                            if (b) {
                                roomMusicStateBgIV.setVisibility(View.VISIBLE);
                                musicStateTV.setVisibility(View.VISIBLE);
                                avatarIV.setVisibility(View.VISIBLE);
                            } else {
                                roomMusicStateBgIV.setVisibility(View.GONE);
                                musicStateTV.setVisibility(View.GONE);
                                avatarIV.setVisibility(View.GONE);
                            }
                        });
                        getViewModel().getGameTip().observe(this, gameTipBean -> {
                            // A local resource id takes priority. The URL is loaded as an avatar
                            // only when no resource id is set.
                            if (gameTipBean.getResId() != null) {
                                ImageUtil.getInstance().loadImageLocal(SingRoomActivity.this, gameTipBean.getResId(), avatarIV);
                            } else {
                                ImageUtil.getInstance().loadAvatar(SingRoomActivity.this, gameTipBean.getUrl(), avatarIV);
                            }
                            musicStateTV.setText(gameTipBean.getContent());
                        });
                        // The song name is wrapped in 《 and 》 marks, so a song called Rain shows
                        // as 《Rain》.
                        getViewModel().getSongName().observe(this, s -> singNameTV.setText(String.format(Locale.getDefault(), "《%s》", s)));
                        getViewModel().getSongSinger().observe(this, s -> singSongTV.setText(s));
                        // Builds a two-color counter: the current round in pink, then "/total" in
                        // white. Round 3 of 10 therefore shows a pink 3 followed by a white /10.
                        getViewModel().getSongRound().observe(this, bean -> SpanUtils.with(musicNumTV)
                                .append(String.valueOf(bean.getCurrent()))
                                .setForegroundColor(Color.parseColor("#EB5780"))
                                .append(String.format(Locale.getDefault(), "/%d", bean.getTotal()))
                                .setForegroundColor(Color.parseColor("#FFFFFF"))
                                .create());
                        // Lines are joined by newlines with no trailing newline. [a, b, c] becomes
                        // "a\nb\nc", a single line stays as it is, and an empty list clears the
                        // text.
                        getViewModel().getSongSystemLyrics().observe(this, list -> {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < list.size(); i++) {
                                if (i > 0) {
                                    sb.append("\n");
                                    sb.append(list.get(i));
                                } else {
                                    sb.append(list.get(i));
                                }
                            }
                            sysTemLrcTV.setText(sb);
                        });
                        // Joins lines the same way as the system lyrics, but writes them to the
                        // player's lyric view.
                        getViewModel().getSongPlayerLyrics().observe(this, list -> {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < list.size(); i++) {
                                if (i > 0) {
                                    sb.append("\n");
                                    sb.append(list.get(i));
                                } else {
                                    sb.append(list.get(i));
                                }
                            }
                            userLrcTV.setText(sb);
                        });
                        // The song board's six views always show and hide together.
                        getViewModel().getIsShowSongBoard().observe(this, b -> {
                            if (b) {
                                singNameTV.setVisibility(View.VISIBLE);
                                musicNumTV.setVisibility(View.VISIBLE);
                                singSongTV.setVisibility(View.VISIBLE);
                                line1VW.setVisibility(View.VISIBLE);
                                lrcSL.setVisibility(View.VISIBLE);
                                boardBgIV.setVisibility(View.VISIBLE);
                            } else {
                                singNameTV.setVisibility(View.GONE);
                                musicNumTV.setVisibility(View.GONE);
                                singSongTV.setVisibility(View.GONE);
                                line1VW.setVisibility(View.GONE);
                                lrcSL.setVisibility(View.GONE);
                                boardBgIV.setVisibility(View.GONE);
                            }
                        });
                        // The success background and the success image share one flag.
                        getViewModel().getIsShowSuccessBoard().observe(this, b -> {
                            if (b) {
                                resultSuccessBgIV.setVisibility(View.VISIBLE);
                                resultSuccessIV.setVisibility(View.VISIBLE);
                            } else {
                                resultSuccessBgIV.setVisibility(View.GONE);
                                resultSuccessIV.setVisibility(View.GONE);
                            }
                        });
                        getViewModel().getIsShowFailedBoard().observe(this, b -> resultFailedIV.setVisibility(b ? View.VISIBLE : View.GONE));
                        getViewModel().getIsShowNoSingBoard().observe(this, b -> resultNoSingIV.setVisibility(b ? View.VISIBLE : View.GONE));
                        getViewModel().getIsShowNextBoard().observe(this, b -> {
                            // The drawable in next2IV must be an AnimationDrawable, or this cast
                            // fails. Its frame animation is started when the next board shows and
                            // stopped when it hides, before the visibility is changed.
                            AnimationDrawable ad = (AnimationDrawable) next2IV.getDrawable();
                            if (b) {
                                ad.start();
                            } else {
                                ad.stop();
                            }
                            next2IV.setVisibility(b ? View.VISIBLE : View.GONE);
                            nextIV.setVisibility(b ? View.VISIBLE : View.GONE);
                        });
                        getViewModel().getIsShowRushCountdown().observe(this, b -> rushCountDownIV.setVisibility(b ? View.VISIBLE : View.GONE));
                        // Uses the same rounding as the start countdown: 9500 ms left shows the 10
                        // image, and 500 ms shows the 1 image.
                        getViewModel().getRushCountdown().observe(this, aLong -> ImageUtil.getInstance().loadImageLocal(SingRoomActivity.this, NumToNumImageUtile.getInstance().getSingGameNumIcon((int) Math.ceil((aLong / 1000.0))), rushCountDownIV));
                        getViewModel().getIsShowRushBtn().observe(this, b -> {
                            if (b) {
                                rushIV.setVisibility(View.VISIBLE);
                                rushCP.setVisibility(View.VISIBLE);
                            } else {
                                rushIV.setVisibility(View.GONE);
                                rushCP.setVisibility(View.GONE);
                                // Hiding the rush button also stops its ring. The ring only runs
                                // again through resume() in the getRush observer.
                                rushCP.stop();
                            }
                        });
                        getViewModel().getRush().observe(this, rushBean -> {
                            if (rushBean != null) {
                                // Elapsed time is server time minus the start time, clamped to
                                // 0..duration, and server time keeps it on the same clock as the
                                // start. With duration 10000 and a start 2500 ms ago, progress is
                                // 2500, the ring duration is 10.0 s and the fraction is 0.25, and
                                // resume() continues from that point. A start in the future clamps
                                // to 0.
                                long progress = Math.min(Math.max(CommonRepository.getInstance().getServerTime() - rushBean.getStartTime(), 0), rushBean.getDuration());
                                rushCP.setDuration(rushBean.getDuration() / 1000f);
                                rushCP.setProgress(progress * 1.f / rushBean.getDuration());
                                rushCP.resume();

                            }
                        });
                        getViewModel().getIsShowEndSingBtn().observe(this, b -> {
                            if (b) {
                                submitIV.setVisibility(View.VISIBLE);
                                submitCP.setVisibility(View.VISIBLE);
                            } else {
                                submitIV.setVisibility(View.GONE);
                                submitCP.setVisibility(View.GONE);
                                submitCP.stop();
                            }
                        });
                        getViewModel().getEndSing().observe(this, endSingBean -> {
                            if (endSingBean != null) {
                                // Uses the same clamp as the rush ring. A start 12000 ms ago with
                                // duration 10000 gives progress 10000 and fraction 1.0, so the
                                // ring shows as full.
                                long progress = Math.min(Math.max(CommonRepository.getInstance().getServerTime() - endSingBean.getStartTime(), 0), endSingBean.getDuration());
                                submitCP.setDuration(endSingBean.getDuration() / 1000f);
                                submitCP.setProgress(progress * 1.f / endSingBean.getDuration());
                                submitCP.resume();
                            }
                        });
                        // The lamp button and its price label share one flag.
                        getViewModel().getIsShowBoomBtn().observe(this, aBoolean -> {
                            boomLampLL.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                            boomLampPriceTV.setVisibility(aBoolean ? View.VISIBLE : View.GONE);
                        });
                        getViewModel().getBoomPrice().observe(this, aDouble -> {
                            // A positive price uses the string that embeds the amount. Zero or a
                            // negative price shows the fixed price text instead.
                            if (aDouble > 0) {
                                boomLampPriceTV.setText(String.format(Locale.getDefault(), getString(R.string.app_room_game_sing_boom_price2), aDouble));
                            } else {
                                boomLampPriceTV.setText(R.string.app_room_game_sing_boom_price);
                            }
                        });
                        getViewModel().getIsSendTextOpen().observe(this, aBoolean -> {
                            // When sending text is closed, the button is disabled and its label
                            // switches to the forbidden text. When it is open, the normal send
                            // label returns.
                            sendTextTV.setEnabled(aBoolean);
                            sendTextTV.setText(aBoolean ? R.string.app_room_send_message : R.string.app_room_send_message_Forbidden);
                        });
                        getViewModel().getIsSendExpressOpen().observe(this, aBoolean -> expressionIV.setVisibility(aBoolean ? View.VISIBLE : View.GONE));
                        // The mic icon swaps between two images with the mic state, while
                        // getIsShowMic controls whether the icon shows at all.
                        getViewModel().getIsMicOn().observe(this, aBoolean -> ImageUtil.getInstance().loadImageLocal(SingRoomActivity.this, aBoolean ? R.mipmap.app_room_maike_game : R.mipmap.app_room_maike_game2, micIV));
                        getViewModel().getIsShowMic().observe(this, aBoolean -> micIV.setVisibility(aBoolean ? View.VISIBLE : View.GONE));
                        getViewModel().getResult().observe(this, singResultBean -> {
                            // A null result closes the result dialog. Any other result shows it
                            // only if none is attached yet, so a new result that arrives while the
                            // dialog is open does not replace it.
                            if (singResultBean == null) {
                                hideRoomGameRecordListDialog();
                            } else {
                                showRoomGameRecordListDialog(singResultBean);
                            }
                        });
                        // The lyric line currently playing turns white, and the other line uses
                        // app_color_996f60f4. Each lyric view has its own playing flag.
                        getViewModel().getIsSongSystemLyricsPlaying().observe(this, aBoolean -> sysTemLrcTV.setTextColor(ColorUtils.getColor(aBoolean ? R.color.white : R.color.app_color_996f60f4)));
                        getViewModel().getIsSongPlayerLyricsPlaying().observe(this, aBoolean -> userLrcTV.setTextColor(ColorUtils.getColor(aBoolean ? R.color.white : R.color.app_color_996f60f4)));

                        // Hands the view model's gift model to the gift overlay. After this the
                        // branch returns, so no default case runs.
                        giftRGS.setGiftModel(this,getViewModel().getGiftModel());
                        return;
                    case 2:
                        RouterUtil.getInstance().toRoom(this, new VoiceRoomJoinBean(currentRoom, isNewJoin));
                        return;
                    default:
                        com.evdarex.datacenter.utils.CommonUtil.debugThrow("Wrong RoomMode: " + currentRoom.getMode());
                        return;
                }
            default:
                com.evdarex.datacenter.utils.CommonUtil.debugThrow("Wrong RoomMode: " + currentRoom.getMode());
                return;
        }

    }


    @Override
    protected void onResume() {
        super.onResume();
        // The announcement banners are active only between onResume and onPause. Each active call
        // is paired with a deactive call when the screen leaves the foreground.
        noticeSACV.active();
        noticeACV.active();
    }

    @Override
    protected void onPause() {
        super.onPause();
        noticeSACV.deactive();
        noticeACV.deactive();
    }

    /**
     * Sets readyBTN from three flags in a fixed order: join game, then ready, then cancel ready.
     * The first true flag sets the text and shows the button. If none is true, including while all
     * three are still null, the button is hidden. The click handler checks the same order.
     */
    private void btnState() {
        RoomSingViewModel viewModel = getViewModel();
        Boolean isShowJoinGameBtn = viewModel.getIsShowJoinGameBtn().getValue();
        if (isShowJoinGameBtn != null && isShowJoinGameBtn) {
            readyBTN.setVisibility(View.VISIBLE);
            readyBTN.setText(R.string.app_room_game_sing_game_join_game);
            return;
        }
        Boolean isShowReadyBtn = viewModel.getIsShowReadyBtn().getValue();
        if (isShowReadyBtn != null && isShowReadyBtn) {
            readyBTN.setVisibility(View.VISIBLE);
            readyBTN.setText(R.string.app_room_game_sing_game_ready_game);
            return;
        }
        Boolean isShowCancelReadyBtn = viewModel.getIsShowCancelReadyBtn().getValue();

        if (isShowCancelReadyBtn != null && isShowCancelReadyBtn) {
            readyBTN.setVisibility(View.VISIBLE);
            readyBTN.setText(R.string.app_room_game_sing_game_user_state3);
            return;
        }
        readyBTN.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        // Does not call super.finish(). Every exit from this screen goes through
        // RouterUtil.finishRoomAndTops instead, including the return button, the closed-room path,
        // and a successful close or exit request.
        RouterUtil.getInstance().finishRoomAndTops(this);
    }

    /**
     * models must hold no more than six entries, because each index picks a seat view from
     * roomGameSingSeatList. With fewer entries the remaining views keep their previous model and
     * listener.
     */
    private void recreateSeats(List<RoomSingSeatModel> models) {
        if (roomGameSingSeatList != null) {
            for (int i = 0; i < models.size(); i++) {
                RoomGameSingSeat roomGameSingSeat = roomGameSingSeatList.get(i);
                roomGameSingSeat.bindModel(SingRoomActivity.this, models.get(i));
                // Seat numbers start at 1
                final int seatNo = i + 1;
                roomGameSingSeat.setOnClickListener(new ThrottleClickListener() {
                    @Override
                    public void onThrottleClick(View v) {
                        RoomSingViewModel viewModel = getViewModel();
                        VoiceRoomGameSingDetailBean singDetail = viewModel.getSingDetail();
                        VoiceRoomDetailBean roomDetail = viewModel.getRoomDetail();
                        if (roomDetail == null) {
                            Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
                            return;
                        }
                        // An occupied seat opens the user card. inGame is set only if that user
                        // also appears among the players and the game is in state 1 or 2; the card
                        // also gets the caller's role.
                        DetailBean.PlayerBean playerBean = viewModel.getSeatPlayer(seatNo);
                        if (playerBean != null) {
                            VoiceRoomGameSingDetailBean singDetail1 = getViewModel().getSingDetail();
                            boolean isPlayer = false;
                            for (DetailBean.PlayerBean playerBean1 : singDetail1.getPlayers()) {
                                if (playerBean1.getUser() != null && playerBean1.getUser().getUserId() == playerBean.getUser().getUserId()) {
                                    isPlayer = true;
                                    break;
                                }
                            }

                            showUserCardDialog(playerBean.getUser().getUserId(), roomDetail.getMy().getRole(), isPlayer && (singDetail1.getState() == 1 || singDetail1.getState() == 2));
                        } else {

                            // For an empty seat, a blacklisted user gets a toast and nothing is
                            // sent. A seat number above the current seat count is ignored, so with
                            // 4 seats a tap on seat 5 does nothing. Otherwise a sit-down request
                            // for this seat is sent with false.
                            if (roomDetail.getMy().getIsBlack()) {
                                Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_in_black_list).show();
                                return;
                            }

                            if (seatNo > singDetail.getSeats()) {
                                return;
                            }
                            if (viewModel.getSelfPlayer() == null) {
                                getViewModel().sitDown(seatNo, false)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                                        .subscribe(Functions.emptyConsumer(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
                            } else {
                                getViewModel().sitDown(seatNo, false)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                                        .subscribe(Functions.emptyConsumer(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends chat text through VoiceRoomRepository rather than the view model. Success is ignored
     * and a failure shows a toast.
     */
    private void sendText(String text) {
        VoiceRoomRepository.getInstance().sendText(text)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
    }

    /**
     * This entry point is used by the message list and computes the same in-game flag as a seat
     * tap. The room detail must exist. Before the sing detail loads, the user is not in the game.
     */
    private void showUserCardDialog(long userId) {
        VoiceRoomDetailBean roomDetail = getViewModel().getRoomDetail();
        if (roomDetail == null) {
            Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
            return;
        }
        VoiceRoomGameSingDetailBean singDetail = getViewModel().getSingDetail();
        boolean isPlayer = false;
        // Without the sing detail nobody counts as a player.
        if (singDetail != null) {
            for (DetailBean.PlayerBean playerBean : singDetail.getPlayers()) {
                if (playerBean.getUser() != null && playerBean.getUser().getUserId() == userId) {
                    isPlayer = true;
                    break;
                }
            }
        }
        // A null singDetail leaves isPlayer false, so the && stops before singDetail is read.
        showUserCardDialog(userId, roomDetail.getMy().getRole(), isPlayer && (singDetail.getState() == 1 || singDetail.getState() == 2));
    }

    /**
     * Opens the user card unless one is already attached. showNow commits at once, so a second
     * call right after finds the tag and skips. The card's actions return through the
     * roomUserCardDialog callbacks below.
     */
    private void showUserCardDialog(long userId, int selfRole, boolean inGame) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_USER_CARD) == null) {
            RoomUserCardDialog.newInstance(userId, false, selfRole, false, true, inGame)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_USER_CARD);
        }
    }

    /**
     * Does nothing when no card is attached, so callbacks can call it whether or not the card is
     * still open.
     */
    private void hideUserCardDialog() {
        RoomUserCardDialog dialog = (RoomUserCardDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_USER_CARD);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the card first, then opens the gift dialog on tab 3 aimed at this user, with no seat
     * list.
     */
    @Override
    public void roomUserCardDialogGift(long userId) {
        hideUserCardDialog();
        showGiftDialog(3, null, userId);
    }

    /**
     * The mic and chat ban and unban actions only close the card here; this activity sends no
     * request for them.
     */
    @Override
    public void roomUserCardDialogMicBan(long userId) {
        hideUserCardDialog();
    }

    @Override
    public void roomUserCardDialogMicUnban(long userId) {
        hideUserCardDialog();
    }

    /**
     * Seat kicks go through the view model's kick, while roomUserCardDialogRoomKick below uses
     * VoiceRoomRepository.roomKick instead.
     */
    @Override
    public void roomUserCardDialogMicKick(long userId) {
        hideUserCardDialog();
        getViewModel().kick(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
    }

    @Override
    public void roomUserCardDialogChatBan(long userId) {
        hideUserCardDialog();
    }

    @Override
    public void roomUserCardDialogChatUnban(long userId) {
        hideUserCardDialog();
    }

    @Override
    public void roomUserCardDialogRoomKick(long userId) {
        hideUserCardDialog();
        VoiceRoomRepository.getInstance().roomKick(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
    }

    @Override
    public void roomUserCardDialogItTa(String nickname) {
        // When sending text is open, the text dialog opens with the nickname and then the card
        // closes. Otherwise a forbidden-message toast shows and the card stays open.
        if (getViewModel().getIsSendTextOpen().getValue()) {
            showTextDialog(nickname);
            RoomUserCardDialog dialog = (RoomUserCardDialog) (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_USER_CARD));
            if (dialog != null)
                dialog.dismiss();
        } else {
            Toasty.normal(SingRoomActivity.this, R.string.app_room_user_card_forbidden_send_massage).show();
        }
    }

    @Override
    public void roomUserCardDialogFocus() {
        // Asks for confirmation in a CommonWhiteDialogFragment. On confirm, the open user card is
        // marked focused.
        showFocusDialog();
    }

    /**
     * A null nickname opens an empty input, as the send-text button does. A nickname comes from
     * the card's mention action.
     */
    private void showTextDialog(String nickname) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_TEXT) == null) {
            RoomTextDialog.newInstance(nickname).showNow(getSupportFragmentManager(), FRAGMENT_TAG_ROOM_TEXT);
        }
    }

    private void hideTextDialog() {
        RoomTextDialog dialog = (RoomTextDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_TEXT);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The input dialog is closed before the text is sent. The send does not wait on the dismissal.
     */
    @Override
    public void roomTextDialogInput(String text) {
        hideTextDialog();
        sendText(text);
    }

    private void showEmotionDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_EMOTION) == null) {
            RoomEmotionDialog.newInstance().showNow(getSupportFragmentManager(), FRAGMENT_TAG_ROOM_EMOTION);
        }
    }

    /**
     * Does nothing when the emotion picker is not attached.
     */
    private void hideEmotionDialog() {
        RoomEmotionDialog dialog = (RoomEmotionDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_EMOTION);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void roomEmotionDialogEmotionClicked(long emotionGroupId) {
        hideEmotionDialog();
        // Picks one emotion at random from the tapped group. The group must exist and hold at
        // least one id: requireNonNull throws for a missing group, and nextInt throws for a zero
        // length. With 4 ids, nextInt(4) picks an index from 0 to 3.
        long[] emotions = Objects.requireNonNull(EmotionUtil.getGroup(emotionGroupId)).getEmotions();
        VoiceRoomRepository.getInstance().sendEmotion(emotions[new Random().nextInt(emotions.length)])
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
    }

    private void showLuckyGiftDialog(ArrayList<SendGiftSeatBean> seats) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_GIFT_LUCKY) == null) {
            SendLuckyGiftDialog2.newInstance(false, seats, null, 0, true)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_ROOM_GIFT_LUCKY);
        }
    }

    private void hideLuckyGiftDialog() {
        SendLuckyGiftDialog2 dialog = (SendLuckyGiftDialog2) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_GIFT_LUCKY);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void giftLuckyDialogNotEnoughMoney() {
        showRechargeDialog();
    }

    @Override
    public void giftLuckyDialogExplain() {
        showLuckyGiftExplainDialog();
    }

    /**
     * Serves both gift dialogs' not-enough-money callbacks. Confirming it routes to the recharge
     * screen in commonWhiteDialogFragmentConfirmClick.
     */
    protected void showRechargeDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_RECHARGE) == null) {
            CommonWhiteDialogFragment.newInstance(
                    getString(R.string.app_room_please_recharge),
                    getString(R.string.app_room_please_recharge_context),
                    getString(R.string.app_room_please_recharge_confirm),
                    null,
                    null).showNow(getSupportFragmentManager(), FRAGMENT_TAG_RECHARGE);
        }
    }

    /**
     * Confirming this dialog calls setFocused on the user card, if that card is still open.
     */
    private void showFocusDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_FOCUS) == null) {
            CommonWhiteDialogFragment.newInstance(
                    getString(R.string.app_room_please_recharge),
                    getString(R.string.app_mine_focus_no),
                    null,
                    null,
                    null).showNow(getSupportFragmentManager(), FRAGMENT_TAG_FOCUS);
        }
    }

    private void showMicUseDialog(int seatNo) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MIC_USE) == null) {
            // The seat number travels in the dialog's own extra rather than in a field, so the
            // confirm handler reads it from the dialog itself.
            Bundle extra = new Bundle();
            extra.putInt(COMMON_DIALOG_EXTRA_KEY_CHOSEN_SEAT_NO, seatNo);
            CommonWhiteDialogFragment.newInstance(
                    getString(R.string.app_room_dialog_mic_use_title),
                    getString(R.string.app_room_dialog_mic_use_content),
                    null,
                    null,
                    extra).showNow(getSupportFragmentManager(), FRAGMENT_TAG_MIC_USE);
        }
    }

    /**
     * Uses the same title as the exit confirmation but different content. The tag alone decides
     * which request runs on confirm.
     */
    private void showCloseRoomDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CLOSE_ROOM) == null) {
            CommonWhiteDialogFragment.newInstance(
                    getString(R.string.app_room_dialog_close_room_title),
                    getString(R.string.app_room_dialog_close_room_content),
                    null,
                    null,
                    null).showNow(getSupportFragmentManager(), FRAGMENT_TAG_CLOSE_ROOM);
        }
    }

    private void showExitRoomDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_EXIT_ROOM) == null) {
            CommonWhiteDialogFragment.newInstance(
                    getString(R.string.app_room_dialog_close_room_title),
                    getString(R.string.app_room_dialog_exit_room_content),
                    null,
                    null,
                    null).showNow(getSupportFragmentManager(), FRAGMENT_TAG_EXIT_ROOM);
        }
    }

    /**
     * Cancel sends nothing for any tag. isExiting stays unchanged because it is only set on
     * confirm.
     */
    @Override
    public void commonWhiteDialogFragmentCancelClick(CommonWhiteDialogFragment dialog) {

    }

    /**
     * Dispatches on the tag the dialog was shown with. Every CommonWhiteDialogFragment this
     * activity shows needs a branch here; an unknown tag throws an Error.
     */
    @Override
    public void commonWhiteDialogFragmentConfirmClick(CommonWhiteDialogFragment dialog) {
        String tag = dialog.getTag();
        if (tag.equals(FRAGMENT_TAG_RECHARGE)) {
            RouterUtil.getInstance().toMineRecharge(this);
        } else if (tag.equals(FRAGMENT_TAG_FOCUS)) {
            // Marks the open user card as focused if it is still attached. If it was closed in the
            // meantime, nothing happens.
            RoomUserCardDialog fragment = (RoomUserCardDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_USER_CARD);
            if (fragment != null) {
                fragment.setFocused();
            }
        } else if (tag.equals(FRAGMENT_TAG_MIC_USE)) {
            // showMicUseDialog sets this extra. requireNonNull throws if the dialog carries none.
            Bundle extra = Objects.requireNonNull(dialog.getExtra());
            int chosenSeatNo = extra.getInt(COMMON_DIALOG_EXTRA_KEY_CHOSEN_SEAT_NO);
            getViewModel().sitDown(chosenSeatNo, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(Functions.emptyConsumer(), e -> CommonUtil.toastThrowable(this, e));
        } else if (tag.equals(FRAGMENT_TAG_CLOSE_ROOM)) {
            // isExiting is set before the request so the room-id observer does not treat the
            // resulting null id as the room being closed from outside. On failure it is cleared
            // again, so a later real close is still reported. On success finish runs.
            isExiting = true;
            VoiceRoomRepository.getInstance().closeRoom()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(aBoolean -> finish(), e -> {
                        isExiting = false;
                        CommonUtil.toastThrowable(SingRoomActivity.this, e);
                    });
        } else if (tag.equals(FRAGMENT_TAG_EXIT_ROOM)) {
            isExiting = true;
            // Uses the same guard as closing. leaveRoom is called with 0.
            VoiceRoomRepository.getInstance().leaveRoom(0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(aBoolean -> finish(), e -> {
                        isExiting = false;
                        CommonUtil.toastThrowable(this, e);
                    });
        } else {
            throw new Error("Wrong common white dialog tag: " + tag);
        }
    }

    private void showLuckyGiftExplainDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_GIFT_LUCKY_EXPLAIN) == null) {
            LuckyGiftExplainDialog.newInstance()
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_ROOM_GIFT_LUCKY_EXPLAIN);
        }
    }

    /**
     * tab picks the dialog's page. seatList and giveTo may be null: the gift button passes seats
     * and no receiver, while the user card passes a receiver and no seats.
     */
    private void showGiftDialog(int tab, ArrayList<SendGiftSeatBean> seatList, Long giveTo) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_GIFT) == null) {
            SendGiftDialog2.newInstance(tab, seatList, giveTo, true)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_ROOM_GIFT);
        }
    }

    @Override
    public void giftDialogNotEnoughMoney() {
        showRechargeDialog();
    }

    /**
     * Nothing happens on this screen after a successful send.
     */
    @Override
    public void giftDialogSendSuccess(RoomGiftKnapsackListBean bean) {

    }

    private void showShareDialog(ShareRoomBean shareRoomBean, long ownerId) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SHARE) == null) {
            CommonShareDialog.newInstance(false, CommonShareDialog.TYPE_ROOM, shareRoomBean, ownerId, false)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_SHARE);
        }
    }

    /**
     * Sends the owner id held by the share dialog to the report route.
     */
    @Override
    public void commonShareDialogReport(CommonShareDialog dialog) {
        RouterUtil.getInstance().toReport(this, dialog.getOwnerId());
    }

    /**
     * Party exit and close from the share dialog do nothing here. This screen exits through the
     * settings popup, the settings dialog and the result dialog instead.
     */
    @Override
    public void commonShareDialogPartyExit(CommonShareDialog dialog) {

    }

    @Override
    public void commonShareDialogPartyClose(CommonShareDialog dialog) {

    }

    private void showNoticeDialog(String content) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_NOTICE) == null) {
            RoomNoticeDialog.newInstance(content).showNow(getSupportFragmentManager(), FRAGMENT_TAG_NOTICE);
        }
    }

    /**
     * isManager and hasPd are passed to the dialog. Its choices return through the
     * roomMoreOperationDialog callbacks below.
     */
    private void showRoomGameMoreOperationDialog(boolean isManager, boolean hasPd) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_OPRATION) == null) {
            RoomGameMoreOperationDialog.newInstance(isManager, hasPd)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_OPRATION);
        }
    }

    /**
     * Needs the room detail before opening the password dialog. Without it, a room-not-exist toast
     * shows instead.
     */
    @Override
    public void roomMoreOperationDialogSetPassword() {
        if (getViewModel().getRoomDetail() == null) {
            Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
            return;
        }
        showSettingPasswordDialog();
    }

    @Override
    public void roomMoreOperationDialogClearPassword() {
        if (getViewModel().getRoomDetail() == null) {
            Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
            return;
        }
        // Every argument except the last is null, and the last is an empty string. On success a
        // setting-successful toast shows; on failure an error toast shows.
        VoiceRoomRepository.getInstance()
                .updateRoom(null, null, null, null, null, null, null, "")
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(voiceRoomBean -> Toasty.normal(this, R.string.app_room_dialog_setting_successful).show(), e -> CommonUtil.toastThrowable(this, e));
    }

    /**
     * Opens the gift record only when the room detail exists, using the same room-not-exist toast
     * as the other actions.
     */
    @Override
    public void roomMoreOperationDialogGiftRecord() {
        if (getViewModel().getRoomDetail() == null) {
            Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
            return;
        }
        showGiftRecordDialog();
    }

    @Override
    public void roomMoreOperationDialogGameMod() {
        showRoomGameModSettingDialog();
    }

    @Override
    public void roomMoreOperationDialogGameNumber() {
        showRoomGameSingNumberManagerDialog();
    }

    private void showSettingPasswordDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SET_PASSWORD) == null) {
            RoomSettingPasswordDialog.newInstance().showNow(getSupportFragmentManager(), FRAGMENT_TAG_SET_PASSWORD);
        }
    }

    private void showGiftRecordDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GIFT_RECORD) == null) {
            RoomGiftRecordDialog.newInstance().showNow(getSupportFragmentManager(), FRAGMENT_TAG_GIFT_RECORD);
        }
    }

    /**
     * Unlike the fragment dialogs, a new plain dialog is built on every call with no tag check,
     * preset to mode 0. Confirm sends changeMode and dismisses only on success; a failure leaves
     * it open with a toast.
     */
    private void showRoomGameModSettingDialog() {
        RoomGameModSettingDialog dialog = new RoomGameModSettingDialog(this);
        dialog.setMode(0);
        dialog.setListener(new RoomGameModSettingDialog.RoomGameModSettingDialogListener() {
            @Override
            public void onCancel(RoomGameModSettingDialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void onConfirm(RoomGameModSettingDialog dialog, int mode, Integer game) {
                VoiceRoomRepository.getInstance().changeMode(mode, game)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(o -> dialog.dismiss(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
            }
        });
        dialog.show();
    }

    private void showRoomGameSingNumberManagerDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GAME_NUMBER) == null) {
            RoomGameSingNumberManagerDialog.newInstance().showNow(getSupportFragmentManager(), FRAGMENT_TAG_GAME_NUMBER);
        }
    }

    @Override
    public void roomGameSingNumberManagerDialogSetNum(RoomGameSingNumberManagerDialog dialog, int seats) {
        // The dialog is dismissed only when modifySeats succeeds. On error it stays open and a
        // toast shows.
        getViewModel().modifySeats(seats)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(voiceRoomGameSingDetailBean -> dialog.dismiss(), e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
    }

    /**
     * Shows the result dialog only when none is attached, so repeated non-null results keep the
     * first dialog open.
     */
    private void showRoomGameRecordListDialog(RoomSingResultBean bean) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GAME_RESULT) == null) {
            RoomGameSingResultDialog.newInstance(bean).showNow(getSupportFragmentManager(), FRAGMENT_TAG_GAME_RESULT);
        }
    }

    private void hideRoomGameRecordListDialog() {
        RoomGameSingResultDialog dialog = (RoomGameSingResultDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GAME_RESULT);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void roomGameSingResultDialogUser(RoomGameSingResultDialog dialog, long userId) {
        // The dialog is closed first, then the view model is told it was dismissed, and then the
        // user's home screen opens.
        hideRoomGameRecordListDialog();
        getViewModel().onResultDialogDismissed();
        RouterUtil.getInstance().toUserHomeActivity(this, userId);
    }

    @Override
    public void roomGameSingResultDialogPartyExit(RoomGameSingResultDialog dialog) {
        // Leaving from the result dialog still goes through the exit confirmation, and the result
        // dialog is not closed here.
        showExitRoomDialog();
    }

    @Override
    public void roomGameSingResultDialogContinue(RoomGameSingResultDialog dialog) {
        // Both this and the user tap pair closing the dialog with onResultDialogDismissed.
        hideRoomGameRecordListDialog();
        getViewModel().onResultDialogDismissed();
    }

    private void showRoomGameSingRuleDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GAME_RULE) == null) {
            // The rule text comes from a string resource. Both settings entry points open this
            // same dialog.
            RoomGameSingAndGuessRuleDialog.newInstance(getString(R.string.app_room_game_sing_dialog_game_center_context))
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_GAME_RULE);
        }
    }

    private void showRoomGameRoomRecommendDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GAME_RECOMMENT_ROOM) == null) {
            RoomGameRoomRecommendDialog.newInstance()
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_GAME_RECOMMENT_ROOM);
        }
    }

    private void showRoomGameSingOnlineUserDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GAME_ONLINE_USER) == null) {
            RoomGameSingAndGuessOnlineUserDialog.newInstance(RoomGameSingAndGuessOnlineUserDialog.SHARE_DIALOG_STATE_SING)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_GAME_ONLINE_USER);
        }
    }

    /**
     * A new popup is built on every tap with no tag check. Its callbacks repeat the
     * RoomGameSingSettingDialog ones, plus stand-up, which only this popup offers.
     */
    private void showGameRoomSettingPop(View view, boolean isManager, Long ownerId, boolean inGame) {
        GameRoomSettingPopup gameRoomSettingPopup = new GameRoomSettingPopup(this, isManager, ownerId, inGame);
        gameRoomSettingPopup.setRoomGameSingSettingListener(new GameRoomSettingPopup.RoomGameSingSettingListener() {
            @Override
            public void roomGameSingSettingReport(Long userId) {
                RouterUtil.getInstance().toReport(SingRoomActivity.this, userId);
            }


            @Override
            public void roomGameSingSettingDialogClose() {
                showCloseRoomDialog();
            }


            @Override
            public void roomGameSingSettingPartyExit() {
                showExitRoomDialog();
            }

            @Override
            public void roomGameSingSettingPartyRule() {
                showRoomGameSingRuleDialog();
            }

            @Override
            public void roomGameSingSettingUpSeat() {
                // A successful stand-up result is ignored here; errors show a toast.
                getViewModel().standUp()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(SingRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(voiceRoomGameSingDetailBean -> {                    }, e -> CommonUtil.toastThrowable(SingRoomActivity.this, e));
            }

            @Override
            public void roomGameSingSettingDialogRoomSetting() {
                VoiceRoomDetailBean roomDetail = getViewModel().getRoomDetail();
                if (roomDetail == null) {
                    Toasty.normal(SingRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
                    return;
                }
                // Passes whether the room type is 2, along with the cover, role, name, description
                // and mic-use type, to the room setting route.
                RouterUtil.getInstance().toRoomSetting(
                        SingRoomActivity.this,
                        roomDetail.getRoom().getType() == 2,
                        roomDetail.getRoom().getCover(),
                        roomDetail.getMy().getRole(),
                        roomDetail.getRoom().getName(),
                        roomDetail.getRoom().getDesc(),
                        roomDetail.getRoom().getMicUseType(),
                        true);
            }
        });
        gameRoomSettingPopup.setBlurBackgroundEnable(false);
        // The popup is anchored below the settings button, centered horizontally, with background
        // blur turned off.
        gameRoomSettingPopup.setPopupGravity(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        gameRoomSettingPopup.showPopupWindow(view);
    }

    private void showRoomGameSingSettingDialog(boolean isManager, Long ownerId) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GAME_NUMBER) == null) {
            RoomGameSingSettingDialog.newInstance(ownerId, isManager).showNow(getSupportFragmentManager(), FRAGMENT_TAG_GAME_NUMBER);
        }
    }

    @Override
    public void roomGameSingSettingDialogReport(Long userId) {
        RouterUtil.getInstance().toReport(this, userId);
    }

    @Override
    public void roomGameSingSettingDialogClose(RoomGameSingSettingDialog dialog) {
        showCloseRoomDialog();
    }

    @Override
    public void roomGameSingSettingDialogPartyExit(RoomGameSingSettingDialog dialog) {
        showExitRoomDialog();
    }

    @Override
    public void roomGameSingSettingDialogPartyRule(RoomGameSingSettingDialog dialog) {
        showRoomGameSingRuleDialog();
    }

    /**
     * Applies the same check and arguments as the popup's room-setting action. A missing room
     * detail shows a toast and stops.
     */
    @Override
    public void roomGameSingSettingDialogRoomSetting(RoomGameSingSettingDialog dialog) {
        VoiceRoomDetailBean roomDetail = getViewModel().getRoomDetail();
        if (roomDetail == null) {
            Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
            return;
        }
        RouterUtil.getInstance().toRoomSetting(
                SingRoomActivity.this,
                roomDetail.getRoom().getType() == 2,
                roomDetail.getRoom().getCover(),
                roomDetail.getMy().getRole(),
                roomDetail.getRoom().getName(),
                roomDetail.getRoom().getDesc(),
                roomDetail.getRoom().getMicUseType(),
                true);
    }
}
