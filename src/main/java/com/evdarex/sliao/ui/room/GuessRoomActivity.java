/*
 * Drives a room screen for a turn-based guessing game: it shows up to six seats, the active
 * player, the topic and tip, countdowns, join and ready buttons, likes and result dialogs, and it
 * forwards user actions to the server. onViewCreated looks up the views and wires click handlers.
 * onViewModelCreate reads the current room from VoiceRoomRepository and then does one of two
 * things: it hands off to another room screen, or it observes many RoomGuessViewModel LiveData
 * values that drive visibility, text, ConstraintSet layout changes and tagged dialogs. Actions go
 * to the view model or the repository as Rx streams, and the dialogs report back through the
 * listener interfaces this activity implements.
 */
package com.evdarex.sliao.ui.room;

import android.os.Bundle;
import android.transition.ChangeBounds;
import android.transition.Transition;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Group;
import androidx.lifecycle.Lifecycle;

import io.github.florent37.shapeofview.shapes.CircleView;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameGuessDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomJoinBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.common.model.ShareRoomBean;
import com.evdarex.sliao.ui.room.helper.RoomLuckyGiftLotteryEffectHelper;
import com.evdarex.sliao.ui.room.helper.RoomMessageHelper;
import com.evdarex.sliao.ui.room.model.RoomGuessSeatModel;
import com.evdarex.sliao.ui.room.model.RoomGuessViewModel;
import com.evdarex.sliao.ui.room.model.beans.RoomGiftKnapsackListBean;
import com.evdarex.sliao.ui.room.model.beans.RoomLuckyGiftLotteryEffect;
import com.evdarex.sliao.ui.room.widget.GameRoomSettingPopup;
import com.evdarex.sliao.ui.room.widget.RoomEmotionDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameGuessPlayerSeat;
import com.evdarex.sliao.ui.room.widget.RoomGameGuessResultDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameGuessSettlementDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameModSettingDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameMoreOperationDialog;
import com.evdarex.sliao.ui.room.widget.RoomGamePlayGuessSeat;
import com.evdarex.sliao.ui.room.widget.RoomGameSingAndGuessOnlineUserDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameSingAndGuessRuleDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameSingNumberManagerDialog;
import com.evdarex.sliao.ui.room.widget.RoomGiftRecordDialog;
import com.evdarex.sliao.ui.room.widget.RoomGiftShow;
import com.evdarex.sliao.ui.room.widget.RoomNoticeDialog;
import com.evdarex.sliao.ui.room.widget.RoomSettingPasswordDialog;
import com.evdarex.sliao.ui.room.widget.RoomTextDialog;
import com.evdarex.sliao.ui.room.widget.RoomUserCardDialog;
import com.evdarex.sliao.ui.widget.CommonShareDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialogFragment;
import com.evdarex.sliao.ui.widget.SendGiftDialog2;
import com.evdarex.sliao.ui.widget.announcement.AnnouncementView;
import com.evdarex.sliao.ui.widget.announcement.SystemAnnouncementView;
import com.evdarex.sliao.ui.widget.bean.SendGiftSeatBean;
import com.evdarex.sliao.util.EmotionUtil;
import com.evdarex.sliao.util.NumToNumImageUtile;
import com.evdarex.sliao.util.RouterUtil;
import com.evdarex.uikit.activity.LifecycleToastViewModelActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ImageUtil;
import com.evdarex.uikit.util.SizeUtils;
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
 * Hosts the room and is the listener for its dialogs: the user card, gift, text, emotion, confirm,
 * more-operations, seat-count and share dialogs all call back into the methods below. Every Rx
 * call here is observed on the main thread, so its success and error handlers can touch views.
 * Each is also bound to ON_DESTROY through AutoDispose, so a reply that arrives after the activity
 * is gone is dropped, and each failure is shown as a toast through CommonUtil.toastThrowable.
 */
public class GuessRoomActivity extends LifecycleToastViewModelActivity<RoomGuessViewModel> implements RoomUserCardDialog.RoomUserCardDialogListener, SendGiftDialog2.RoomGiftDialogListener, RoomTextDialog.RoomTextDialogListener, CommonWhiteDialogFragment.CommonWhiteDialogFragmentListener, RoomEmotionDialog.RoomEmotionDialogListener, RoomGameMoreOperationDialog.RoomMoreGameOperationDialogListener, RoomGameSingNumberManagerDialog.RoomGameSingNumberManagerDialogListener, CommonShareDialog.CommonShareDialogListener {
    /**
     * Intent extra key written by createBundle and read back in initBeforeView.
     */
    private static final String ARG_IS_NEW_JOIN = "is_new_join";

    /**
     * The class name is prefixed so these tags stay distinct from other fragments in the same
     * FragmentManager. Each dialog kind has exactly one tag. The tag serves as a single-instance
     * guard before showing, as the handle for dismissing, and as the switch key in
     * commonWhiteDialogFragmentConfirmClick.
     */
    private static final String FRAGMENT_TAG_PREFIX = GuessRoomActivity.class.getName() + "_";
    private static final String FRAGMENT_TAG_USER_CARD = FRAGMENT_TAG_PREFIX + "user_card";
    private static final String FRAGMENT_TAG_ROOM_GIFT = FRAGMENT_TAG_PREFIX + "send_nomal_gift";
    private static final String FRAGMENT_TAG_ROOM_TEXT = FRAGMENT_TAG_PREFIX + "send_text";
    private static final String FRAGMENT_TAG_RECHARGE = FRAGMENT_TAG_PREFIX + "recharge";
    private static final String FRAGMENT_TAG_FOCUS = FRAGMENT_TAG_PREFIX + "focus_user";
    private static final String FRAGMENT_TAG_MIC_USE = FRAGMENT_TAG_PREFIX + "user_up_seat";
    private static final String FRAGMENT_TAG_CLOSE_ROOM = FRAGMENT_TAG_PREFIX + "close_room";
    private static final String FRAGMENT_TAG_EXIT_ROOM = FRAGMENT_TAG_PREFIX + "exit_room";
    private static final String FRAGMENT_TAG_GAME_ONLINE_USER = FRAGMENT_TAG_PREFIX + "online_user";
    private static final String FRAGMENT_TAG_NOTICE = FRAGMENT_TAG_PREFIX + "room_notice";
    private static final String FRAGMENT_TAG_GAME_RULE = FRAGMENT_TAG_PREFIX + "game_rule";
    private static final String FRAGMENT_TAG_ROOM_EMOTION = FRAGMENT_TAG_PREFIX + "send_emotion";
    private static final String FRAGMENT_TAG_OPRATION = FRAGMENT_TAG_PREFIX + "room_opration";
    private static final String FRAGMENT_TAG_SET_PASSWORD = FRAGMENT_TAG_PREFIX + "setting_password";
    private static final String FRAGMENT_TAG_GIFT_RECORD = FRAGMENT_TAG_PREFIX + "gift_record";
    private static final String FRAGMENT_TAG_GAME_NUMBER = FRAGMENT_TAG_PREFIX + "game_number";
    private static final String FRAGMENT_TAG_SHARE = FRAGMENT_TAG_PREFIX + "share_room";
    private static final String FRAGMENT_TAG_GUESS_RESULT = FRAGMENT_TAG_PREFIX + "guess_result";
    private static final String FRAGMENT_TAG_GUESS_SETTLEMENT = FRAGMENT_TAG_PREFIX + "guess_settlement";

    /**
     * Bundle key that carries the tapped seat number from showMicUseDialog to the confirm handler,
     * which reads it back with getInt.
     */
    private static final String COMMON_DIALOG_EXTRA_KEY_CHOSEN_SEAT_NO = "chosen_seat_no";

    private ConstraintLayout rootRoomCL;
    private SystemAnnouncementView noticeSACV;
    private AnnouncementView noticeACV;
    private ImageView returnIV;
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
    private ImageView gameStateBgIV;
    private TextView gameStateTitleTV;
    private ImageView gameTitleIV;
    private ImageView gameSmallTitleIV;
    private ImageView gameCountDownIV;
    private TextView downCountTV;
    /**
     * Shows the current player's seat. It is bound once to viewModel.getPlaySeat() and shown or
     * hidden by getIsShowPlaySeat.
     */
    private RoomGameGuessPlayerSeat playerSeatRPS;
    private RoomGamePlayGuessSeat seat1RPGS;
    private RoomGamePlayGuessSeat seat2RPGS;
    private RoomGamePlayGuessSeat seat3RPGS;
    private RoomGamePlayGuessSeat seat4RPGS;
    private RoomGamePlayGuessSeat seat5RPGS;
    private RoomGamePlayGuessSeat seat6RPGS;
    private ConstraintLayout fabulousCL;
    private TextView fabulousPriceTV;
    private TextView playTimeTV;
    private CircleProgress playTimeCP;
    private Group topicGP;
    private TextView gameTopicContextTV;
    private Group tipGP;
    private TextView gameTipContextTV;
    private TextView changeWordTV;
    private TextView nextPlayUserTV;
    private CircleView avatarCLV;
    private ImageView avatarIV;
    private Group nextPlayUserGP;
    private ConstraintLayout seatsCL;

    private Button invitationBTN;
    private Button readyBTN;
    private TextView gamePlayTipTV;

    /**
     * Receives the view model's gift model in onViewModelCreate and plays gift effects from it.
     */
    private RoomGiftShow giftRGS;

    /**
     * Bridges the message list UI to the view model. Both helpers are created in onViewCreated,
     * because the observers registered in onViewModelCreate call them.
     */
    private RoomMessageHelper mMessageHelper;
    private RoomLuckyGiftLotteryEffectHelper mLuckyGiftLotteryEffectHelper;
    /**
     * Taken from the launching intent and passed on unchanged in VoiceRoomJoinBean when this
     * screen hands the room to another screen.
     */
    private boolean isNewJoin;
    /**
     * Set while the user's own exit or close is sent: the room's end then isn't taken as closed
     * by its owner or as the user being sent out.
     */
    private boolean isExiting;

    // 房间里所有座位控件的列表
    private final List<RoomGamePlayGuessSeat> roomGameGuessSeatList = new ArrayList<>(6);
    /**
     * Created lazily by getTransition() and then reused for every later seat-position layout
     * change.
     */
    private Transition transition;

    /**
     * Builds the extras this activity expects. initBeforeView reads them through
     * getIntent().getExtras() without a null check, so the activity must be started with a bundle
     * like this one.
     */
    public static Bundle createBundle(boolean isNewJoin){
        Bundle bundle = new Bundle();
        bundle.putBoolean(ARG_IS_NEW_JOIN, isNewJoin);
        return bundle;
    }

    /**
     * Reads the join flag before any view exists. getBoolean returns false when the key is missing
     * but the extras bundle itself is present.
     */
    @Override
    protected void initBeforeView(@Nullable Bundle savedInstanceState) {
        super.initBeforeView(savedInstanceState);
        isNewJoin = getIntent().getExtras().getBoolean(ARG_IS_NEW_JOIN);
        setStatusBarDark(false);
    }

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        // Keeps the display awake for as long as this window is visible, because countdowns and
        // the game state change without any touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        rootRoomCL = findViewById(R.id.cl_root_room);
        noticeSACV = findViewById(R.id.sacv_notice);
        noticeACV = findViewById(R.id.acv_notice);
        returnIV = findViewById(R.id.iv_return);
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
        giftRGS = findViewById(R.id.rgs_gift);

        gameStateBgIV = findViewById(R.id.iv_game_state_bg);
        gameStateTitleTV = findViewById(R.id.tv_game_state_title);
        gameTitleIV=findViewById(R.id.iv_game_title);
        gameSmallTitleIV=findViewById(R.id.iv_small_game_title);
        gameCountDownIV = findViewById(R.id.iv_game_count_down);
        downCountTV = findViewById(R.id.tv_down_count);
        playerSeatRPS = findViewById(R.id.rps_player_seat);
        seat1RPGS = findViewById(R.id.rpgs_seat1);
        seat2RPGS = findViewById(R.id.rpgs_seat2);
        seat3RPGS = findViewById(R.id.rpgs_seat3);
        seat4RPGS = findViewById(R.id.rpgs_seat4);
        seat5RPGS = findViewById(R.id.rpgs_seat5);
        seat6RPGS = findViewById(R.id.rpgs_seat6);
        // The order added here fixes the seat numbers. recreateSeats binds list index i to the
        // seat model at index i and treats it as seat number i + 1, so seat1RPGS is seat 1.
        roomGameGuessSeatList.add(seat1RPGS);
        roomGameGuessSeatList.add(seat2RPGS);
        roomGameGuessSeatList.add(seat3RPGS);
        roomGameGuessSeatList.add(seat4RPGS);
        roomGameGuessSeatList.add(seat5RPGS);
        roomGameGuessSeatList.add(seat6RPGS);
        fabulousPriceTV = findViewById(R.id.tv_fabulous_price);
        fabulousCL = findViewById(R.id.cl_fabulous);
        playTimeTV = findViewById(R.id.tv_play_time);
        playTimeCP = findViewById(R.id.cp_play_time);
        topicGP = findViewById(R.id.gp_topic);
        gameTopicContextTV = findViewById(R.id.tv_game_topic_context);
        tipGP = findViewById(R.id.gp_tip);
        gameTipContextTV = findViewById(R.id.tv_game_tip_context);
        changeWordTV = findViewById(R.id.tv_change_word);
        nextPlayUserTV = findViewById(R.id.tv_next_play_user);
        avatarCLV = findViewById(R.id.clv_avatar);
        avatarIV = findViewById(R.id.iv_avatar);
        nextPlayUserGP = findViewById(R.id.gp_next_play_user);
        seatsCL = findViewById(R.id.cl_seats);
        readyBTN = findViewById(R.id.btn_ready);
        invitationBTN = findViewById(R.id.btn_invitation);
        gamePlayTipTV = findViewById(R.id.tv_game_play_tip);
        // Each callback forwards to the view model, except showUserCardDialog, which goes through
        // this activity's own user card flow. getIsShowMessages unboxes the LiveData value
        // directly.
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
                GuessRoomActivity.this.showUserCardDialog(userId);
            }
        });
        // The helper pulls the current effect from the view model and reports completion back, so
        // the view model can move on to the next effect.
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

        // finish() is overridden below, so this return button goes through RouterUtil instead of
        // the plain Activity finish.
        returnIV.setOnClickListener((ThrottleClickListener) v -> finish());
        onlineNumbersTV.setOnClickListener((ThrottleClickListener) v -> showRoomGameGuessOnlineUserDialog());
        // Most buttons check getRoomDetail() first: until the room detail is loaded, they toast
        // that the room does not exist and do nothing else.
        noticeBTN.setOnClickListener((ThrottleClickListener) v -> {
            VoiceRoomDetailBean detail = getViewModel().getRoomDetail();
            if (detail == null) {
                Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
                return;
            }
            // A role other than 2 opens the notice edit page with the current notice text. Role 2
            // only sees the notice in RoomNoticeDialog.
            if (detail.getMy().getRole() != 2) {
                //跳转公告编辑页面
                RouterUtil.getInstance().toRoomEditNoticeActivity(this,detail.getRoom().getNotice());
            } else {
                showNoticeDialog(detail.getRoom().getNotice());
            }
        });
        // The settings popup receives three values: whether the user's role is other than 2, the
        // owner id, and an isPlaying flag.
        gameSettingBTN.setOnClickListener((ThrottleClickListener) v -> {
            RoomGuessViewModel viewModel = getViewModel();
            VoiceRoomDetailBean detail = viewModel.getRoomDetail();
            if (detail == null) {
                Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
                return;
            }
            DetailBean.PlayerBean myPlayer = viewModel.getSelfPlayer();
            VoiceRoomGameGuessDetailBean mGameDetailBean = viewModel.getGuessDetail();
            // isPlaying is true only when the user holds a player entry, the guess detail is
            // loaded, and the game state is 1 or 2. For example, state 1 with a self player gives
            // true, while state 0 or no self player gives false.
            boolean isPlaying = (myPlayer!=null&&mGameDetailBean!=null)&&(mGameDetailBean.getState()== 1||mGameDetailBean.getState()==2);
            showGameRoomSettingPop(gameSettingBTN, detail.getMy().getRole() != 2, detail.getOwner().getUserId(),isPlaying);
        });
        sendTextTV.setOnClickListener((ThrottleClickListener) v -> showTextDialog(null));
        expressionIV.setOnClickListener((ThrottleClickListener) v -> showEmotionDialog());
        // Offers the seated users as gift targets. Seat numbers come from the player beans, not
        // from list positions.
        giftIV.setOnClickListener((ThrottleClickListener) v -> {
            RoomGuessViewModel viewModel = getViewModel();
            VoiceRoomGameGuessDetailBean detailBean = viewModel.getGuessDetail();
            VoiceRoomDetailBean roomDetail = viewModel.getRoomDetail();
            if (roomDetail==null){
                Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
                return;
            }
            // Before the guess detail loads, the target list is empty and the dialog still opens.
            List<DetailBean.PlayerBean> seats = detailBean != null ? detailBean.getPlayers() : new ArrayList<DetailBean.PlayerBean>();
            ArrayList<SendGiftSeatBean> giftSeatBeanArrayList=new ArrayList<>();
            for (DetailBean.PlayerBean bean:seats){
                // Players without a user are skipped, so empty seats never appear as gift targets.
                if (bean.getUser()!=null){
                    SendGiftSeatBean sendGiftSeatBean=new SendGiftSeatBean();
                    sendGiftSeatBean.setSeatNo(bean.getSeatNo());
                    sendGiftSeatBean.setUser(bean.getUser());
                    giftSeatBeanArrayList.add(sendGiftSeatBean);
                }
            }
            // Mode 2 opens the dialog with a seat list and no single user. The user card path uses
            // mode 3 with a user id instead.
            showGiftDialog(2,giftSeatBeanArrayList,null);
        });
        micIV.setOnClickListener((ThrottleClickListener) v -> getViewModel().switchMic());
        moreIV.setOnClickListener((ThrottleClickListener) v -> {
            VoiceRoomDetailBean detail = getViewModel().getRoomDetail();
            if (detail == null) {
                Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
                return;
            }
            // The game-mode option is offered for roles 0 and 1. The password flag lets the dialog
            // show set or clear options to match.
            showRoomGameMoreOperationDialog(detail.getMy().getRole() == 0 || detail.getMy().getRole() == 1, detail.getRoom().getHasPassword());
        });
        // The invitation button below builds the same share payload: room id, cover and name, plus
        // the owner id used for reporting.
        shareIV.setOnClickListener((ThrottleClickListener) v -> {
            VoiceRoomDetailBean detail = getViewModel().getRoomDetail();
            if (detail == null) {
                Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
                return;
            }
            ShareRoomBean shareRoom=new ShareRoomBean();
            shareRoom.setRoomId(detail.getRoom().getId());
            shareRoom.setCover(detail.getRoom().getCover());
            shareRoom.setRoomName(detail.getRoom().getName());
            showShareDialog(shareRoom,detail.getOwner().getUserId());
        });
        invitationBTN.setOnClickListener((ThrottleClickListener) v -> {
            VoiceRoomDetailBean detail = getViewModel().getRoomDetail();
            if (detail == null) {
                Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
                return;
            }
            ShareRoomBean shareRoom=new ShareRoomBean();
            shareRoom.setRoomId(detail.getRoom().getId());
            shareRoom.setCover(detail.getRoom().getCover());
            shareRoom.setRoomName(detail.getRoom().getName());
            showShareDialog(shareRoom,detail.getOwner().getUserId());
        });
        // Checks the three button states in the same order as btnState, so the action always
        // matches the visible label: join, then ready, then cancel ready. Each branch returns, so
        // one click triggers at most one request.
        readyBTN.setOnClickListener((ThrottleClickListener) v -> {
            RoomGuessViewModel viewModel = getViewModel();
            if (viewModel.getRoomDetail() == null) {
                Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
                return;
            }
            Boolean showJoin = viewModel.getIsShowJoinGameBtn().getValue();
            if (showJoin != null && showJoin) {
                // Joins without choosing a seat: the seat argument is null and the flag is true,
                // unlike a seat tap, which passes the seat number and false.
                viewModel.sitDown(null, true)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(
                                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(Functions.emptyConsumer(),
                                throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable));
                return;
            }
            Boolean showReady = viewModel.getIsShowReadyBtn().getValue();
            if (showReady != null && showReady) {
                viewModel.ready()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(
                                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(Functions.emptyConsumer(),
                                throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable));
                return;
            }
            Boolean showCancelReady = viewModel.getIsShowCancelReadyBtn().getValue();
            if (showCancelReady != null && showCancelReady) {
                viewModel.cancelReady()
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(
                                AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(Functions.emptyConsumer(),
                                throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable));
            }
        });
        // Sends a like to the view model. The price shown on this control is set by the
        // getLikePrice observer.
        fabulousCL.setOnClickListener(v -> getViewModel().like()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(),
                        throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable))
        );
        // Requests a new word through the view model. The control is shown only while
        // getIsShowPass is true.
        changeWordTV.setOnClickListener((ThrottleClickListener) v -> getViewModel().pass()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(),
                        throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable))
        );
    }

    /**
     * Tells the base activity which view model class to create for getViewModel().
     */
    @Override
    protected Class<RoomGuessViewModel> getViewModelClass() {
        return RoomGuessViewModel.class;
    }

    /**
     * Runs once the view model exists. If the repository has no current room, it toasts that the
     * room is closed and finishes, so no observers are registered.
     */
    @Override
    protected void onViewModelCreate() {
        super.onViewModelCreate();
        VoiceRoomDetailBean mVoiceRoomDetailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
        if (mVoiceRoomDetailBean == null) {
            Toasty.normal(this, R.string.app_room_tip_room_closed).show();
            finish();
            return;
        }
        // Mode 0, and mode 1 with game id 1, both hand the room to another screen through
        // RouterUtil.toRoom. Only mode 1 with game id 2 binds the observers below. Any other value
        // goes to debugThrow.
        switch (mVoiceRoomDetailBean.getMode()) {
            case 0:
                RouterUtil.getInstance().toRoom(this, new VoiceRoomJoinBean(mVoiceRoomDetailBean, isNewJoin));
                break;
            case 1:
                switch (mVoiceRoomDetailBean.getGame().getId()){
                    case 1:
                        RouterUtil.getInstance().toRoom(this, new VoiceRoomJoinBean(mVoiceRoomDetailBean, isNewJoin));
                        break;
                    case 2:
                        RoomGuessViewModel viewModel = getViewModel();
                        // Each emission of the seat list rebinds every seat view and replaces its
                        // click listener. See recreateSeats.
                        viewModel.getSeats().observe(this,list -> recreateSeats(list));
                        viewModel.getIsShowMessages().observe(this,isShowMessages -> mMessageHelper.onIsShowMessagesChanged(isShowMessages));
                        viewModel.getMessages().observe(this,messages -> mMessageHelper.onMessagesChanged(messages));
                        viewModel.getLuckyGiftLotteryEffect().observe(this, effect -> mLuckyGiftLotteryEffectHelper.onLuckyGiftLotteryEffectChanged(effect));
                        viewModel.getRoomName().observe(this, roomName -> {
                            roomNameTV.setText(roomName);
                            roomNameTV.setSelected(true);
                        });
                        // The online count is placed into a localized format string with the
                        // device locale.
                        viewModel.getOnlineNum().observe(this, onlineNum -> onlineNumbersTV.setText(String.format(Locale.getDefault(),getString(R.string.app_room_game_sing_online_number),onlineNum)));
                        // A null room id means the room has ended. isExiting keeps this screen
                        // from showing the closed toast while the user's own close or exit request
                        // is running, because that request's success handler calls finish()
                        // itself.
                        viewModel.getRoomId().observe(this, roomId -> {
                            if (roomId == null && !isExiting) {
                                Toasty.normal(this, R.string.app_room_tip_room_closed).show();
                                finish();
                            }
                            roomIdTV.setText(String.format(Locale.getDefault(),getString(R.string.app_room_game_sing_room_id),roomId));
                        });
                        viewModel.getIsShowPassword().observe(this,isShowPassword -> lockIV.setVisibility(isShowPassword?View.VISIBLE:View.GONE));
                        viewModel.getIsSendTextOpen().observe(this,isSendTextOpen -> {
                            sendTextTV.setEnabled(isSendTextOpen);
                            sendTextTV.setText(isSendTextOpen?R.string.app_room_send_message:R.string.app_room_send_message_Forbidden);});
                        viewModel.getIsSendExpressOpen().observe(this,isSendExpressOpen -> expressionIV.setVisibility(isSendExpressOpen?View.VISIBLE:View.GONE));
                        // Swaps the mic icon between two local images depending on whether the mic
                        // is on. The separate getIsShowMic observer below controls whether the
                        // icon is visible at all.
                        viewModel.getIsMicOn().observe(this,isMicOn -> ImageUtil.getInstance().loadImageLocal(this,isMicOn?R.mipmap.app_room_maike_game:R.mipmap.app_room_maike_game2,micIV));
                        viewModel.getIsShowMic().observe(this,isShowMic -> micIV.setVisibility(isShowMic?View.VISIBLE:View.GONE));
                        // Hands the gift model to the gift view, which observes it with this
                        // activity as the lifecycle owner.
                        giftRGS.setGiftModel(this,viewModel.getGiftModel());
                        // Starts from a clone of the current constraints, so only the title margin
                        // and size change. BIG puts the title 111dp from the top at 244x61dp,
                        // SMALL puts it 72dp from the top at 145x35.5dp, and NONE only hides it.
                        viewModel.getGameImageState().observe(this,state -> {
                            ConstraintSet constraintSet = new ConstraintSet();
                            constraintSet.clone(rootRoomCL);
                            switch (state) {
                                case RoomGuessViewModel.GAME_IMAGE_STATE_NONE:
                                    gameTitleIV.setVisibility(View.GONE);
                                    break;
                                case RoomGuessViewModel.GAME_IMAGE_STATE_BIG:
                                    gameTitleIV.setVisibility(View.VISIBLE);
                                    constraintSet.setMargin(R.id.iv_game_title, ConstraintSet.TOP, SizeUtils.dp2px(111f));
                                    constraintSet.constrainWidth(R.id.iv_game_title, SizeUtils.dp2px(244f));
                                    constraintSet.constrainHeight(R.id.iv_game_title, SizeUtils.dp2px(61f));
                                    break;
                                case RoomGuessViewModel.GAME_IMAGE_STATE_SMALL:
                                    gameTitleIV.setVisibility(View.VISIBLE);
                                    constraintSet.setMargin(R.id.iv_game_title, ConstraintSet.TOP, SizeUtils.dp2px(72f));
                                    constraintSet.constrainWidth(R.id.iv_game_title, SizeUtils.dp2px(145f));
                                    constraintSet.constrainHeight(R.id.iv_game_title, SizeUtils.dp2px(35.5f));
                                    break;
                            }
                            // Uses the transition field directly. It stays null until
                            // getTransition() first runs, and with a null transition
                            // TransitionManager uses its default transition.
                            TransitionManager.beginDelayedTransition(rootRoomCL,transition);
                            constraintSet.applyTo(rootRoomCL);
                        });
                        viewModel.getIsShowNormalTip().observe(this,isShowNormalTip -> {
                            gameStateTitleTV.setVisibility(isShowNormalTip?View.VISIBLE:View.GONE);
                            gameStateBgIV.setVisibility(isShowNormalTip?View.VISIBLE:View.GONE);
                        });
                        viewModel.getNormalTip().observe(this,normalTip -> gameStateTitleTV.setText(normalTip));
                        //下面三个状态共用readyBTN，任一变化都统一刷新按钮
                        viewModel.getIsShowJoinGameBtn().observe(this, isShowJoinGameBtn -> btnState());
                        viewModel.getIsShowReadyBtn().observe(this, isShowReadyBtn -> btnState());
                        viewModel.getIsShowCancelReadyBtn().observe(this, isShowCancelReadyBtn -> btnState());
                        // INVISIBLE rather than GONE keeps the invitation button's space in the
                        // layout. The idle seat layout anchors both the seats and the message area
                        // to this button.
                        viewModel.getIsShowInviteBtn().observe(this, isShowInviteBtn -> invitationBTN.setVisibility(isShowInviteBtn?View.VISIBLE:View.INVISIBLE));
                        viewModel.getIsShowStartCountdown().observe(this, isShowStartCountdown -> gameCountDownIV.setVisibility(isShowStartCountdown?View.VISIBLE:View.GONE));
                        // The countdown arrives in milliseconds and is rounded up to whole seconds
                        // before the digit icon is chosen. For example, 2300 ms gives ceil(2.3) =
                        // 3, so the "3" image shows until the value drops to 2000 ms.
                        viewModel.getStartCountdown().observe(this, startCountdown -> {
                            int icon = NumToNumImageUtile.getInstance().getGuessGameNumIcon((int)Math.ceil((double)startCountdown/1000));
                            ImageUtil.getInstance().loadImageLocal(this,icon,gameCountDownIV);
                        });
                        // A non-null ready player fills in the avatar and nickname of the next
                        // player and shows that group. Null hides the group.
                        viewModel.getReadyPlayer().observe(this, readyPlayer -> {
                            if (readyPlayer!=null){
                                ImageUtil.getInstance().loadAvatar(this,readyPlayer.getPortrait(),avatarIV);
                                nextPlayUserTV.setText(readyPlayer.getNickName());
                                nextPlayUserGP.setVisibility(View.VISIBLE);
                            }else {
                                nextPlayUserGP.setVisibility(View.GONE);
                            }
                        });
                        viewModel.getIsShowPlayTip().observe(this,isShowPlayTip -> gamePlayTipTV.setVisibility(isShowPlayTip?View.VISIBLE:View.GONE));
                        viewModel.getPlayTip().observe(this,playTip -> gamePlayTipTV.setText(playTip));
                        viewModel.getIsShowTotalPlayCountdown().observe(this,isShowTotalPlayCountdown -> downCountTV.setVisibility(isShowTotalPlayCountdown?View.VISIBLE:View.GONE));
                        // Milliseconds are rounded up to seconds with an "s" suffix. For example,
                        // 59001 ms shows as "60s" and 0 ms shows as "0s".
                        viewModel.getTotalPlayCountdown().observe(this,totalPlayCountdown -> downCountTV.setText(String.format(Locale.getDefault(),"%ds",(int)Math.ceil((double)totalPlayCountdown/1000))));
                        viewModel.getIsShowPlaySeat().observe(this,isShowPlaySeat -> playerSeatRPS.setVisibility(isShowPlaySeat?View.VISIBLE:View.GONE));
                        // The player seat view observes the play-seat model itself. This activity
                        // only controls its visibility.
                        playerSeatRPS.bindModel(this,viewModel.getPlaySeat());
                        viewModel.getIsShowLikeBtn().observe(this,isShowLikeBtn -> fabulousCL.setVisibility(isShowLikeBtn?View.VISIBLE:View.GONE));
                        // Null, zero or a negative price shows a fixed label. Otherwise the price
                        // is formatted with no decimals and the 钻 suffix, so 12.6 shows as "13钻".
                        viewModel.getLikePrice().observe(this,likePrice -> {
                            if(likePrice == null || likePrice <= 0) {
                                fabulousPriceTV.setText(R.string.app_room_game_sing_boom_price);
                            } else {
                                fabulousPriceTV.setText(String.format(Locale.getDefault(), "%.0f钻", likePrice));
                            }
                        });
                        // When hidden, the circle progress is stopped before it is hidden. Showing
                        // it again does not restart it: the restart comes from the countdown-info
                        // observer's resume().
                        viewModel.getIsShowOncePlayCountdown().observe(this, isShow -> {
                            if(isShow) {
                                playTimeCP.setVisibility(View.VISIBLE);
                                playTimeTV.setVisibility(View.VISIBLE);
                            } else {
                                playTimeTV.setVisibility(View.GONE);
                                playTimeCP.stop();
                                playTimeCP.setVisibility(View.GONE);
                            }
                        });
                        // The per-turn seconds label rounds up the same way: 4100 ms shows as "5".
                        viewModel.getOncePlayCountdown().observe(this, countdown -> {
                            playTimeTV.setText(String.valueOf((int) Math.ceil(countdown / 1000.0)));
                        });
                        // Syncs the circle to server time. The elapsed time is clamped to the
                        // range 0 to duration. For example, a 30000 ms duration that started 10000
                        // ms ago gives setDuration(30f) and progress 0.333. A start time in the
                        // future gives 0, and one older than the duration gives 1.
                        viewModel.getOncePlayCountdownInfo().observe(this, countdownInfo -> {
                            if(countdownInfo != null) {
                                long currentTime = CommonRepository.getInstance().getServerTime();
                                long past = Math.min(Math.max(currentTime - countdownInfo.getStartTime(), 0), countdownInfo.getDuration());
                                playTimeCP.setDuration(countdownInfo.getDuration() / 1000f);
                                playTimeCP.setProgress(1f * past / countdownInfo.getDuration());
                                playTimeCP.resume();
                            }
                        });
                        viewModel.getIsShowTopic().observe(this, isShowTopic -> topicGP.setVisibility(isShowTopic?View.VISIBLE:View.GONE));
                        viewModel.getTopic().observe(this, topic -> {
                            gameTopicContextTV.setText(topic);
                        });
                        viewModel.getIsShowGameTip().observe(this, isShowGameTip -> {
                            tipGP.setVisibility(isShowGameTip?View.VISIBLE:View.GONE);
                        });
                        viewModel.getGameTip().observe(this, gameTip -> gameTipContextTV.setText(gameTip));
                        viewModel.getIsShowPass().observe(this, isShowPass -> {
                            changeWordTV.setVisibility(isShowPass?View.VISIBLE:View.GONE);
                        });
                        // In the idle state the seats sit between the game title and the
                        // invitation button, and the message area sits between the invitation
                        // button and the send box. In the playing state the seats hang 10dp above
                        // the send box, and the message area runs from 321dp below the status bar
                        // down to the seats.
                        viewModel.getSeatPosition().observe(this, seatPosition -> {
                            ConstraintSet constraintSet = new ConstraintSet();
                            constraintSet.clone(rootRoomCL);
                            switch (seatPosition) {
                                case RoomGuessViewModel.SEAT_POSITION_IDLE:
                                    constraintSet.connect(R.id.cl_seats, ConstraintSet.TOP, R.id.iv_game_title, ConstraintSet.BOTTOM);
                                    constraintSet.connect(R.id.cl_seats, ConstraintSet.BOTTOM, R.id.btn_invitation, ConstraintSet.TOP);
                                    constraintSet.connect(R.id.fl_message, ConstraintSet.TOP, R.id.btn_invitation, ConstraintSet.BOTTOM,SizeUtils.dp2px(8.5f));
                                    constraintSet.connect(R.id.fl_message, ConstraintSet.BOTTOM, R.id.tv_send_text,ConstraintSet.TOP,SizeUtils.dp2px(8.5f));
                                    break;
                                case RoomGuessViewModel.SEAT_POSITION_PLAYING:
                                    constraintSet.clear(R.id.cl_seats,ConstraintSet.TOP);
                                    constraintSet.connect(R.id.cl_seats, ConstraintSet.BOTTOM, R.id.tv_send_text, ConstraintSet.TOP, SizeUtils.dp2px(10f));
                                    constraintSet.connect(R.id.fl_message, ConstraintSet.TOP, R.id.vw_status, ConstraintSet.BOTTOM,SizeUtils.dp2px(321f));
                                    constraintSet.connect(R.id.fl_message, ConstraintSet.BOTTOM, R.id.cl_seats,ConstraintSet.TOP,SizeUtils.dp2px(8.5f));
                                    break;
                            }
                            TransitionManager.beginDelayedTransition(rootRoomCL,getTransition());
                            constraintSet.applyTo(rootRoomCL);
                        });
                        // All three flags feed one method, so the dialog reflects their combined
                        // state whichever flag changed last.
                        viewModel.getIsShowSuccess().observe(this, isShowSuccess -> updateGuessResultDialog());
                        viewModel.getIsShowFailed().observe(this, isShowFailed -> updateGuessResultDialog());
                        viewModel.getIsShowPlayEnd().observe(this, isShowPlayEnd -> updateGuessResultDialog());
                        // The settlement dialog is open exactly while a result is present:
                        // non-null shows it, null dismisses it.
                        viewModel.getResult().observe(this, result -> {
                            if(result != null) {
                                showRoomGameGuessSettlementDialog();
                            } else {
                                hideRoomGameGuessSettlementDialog();
                            }
                        });
                        break;
                    default:
                        com.evdarex.datacenter.utils.CommonUtil.debugThrow("Wrong RoomMode: " + mVoiceRoomDetailBean.getMode());
                }
                break;
            default:
                com.evdarex.datacenter.utils.CommonUtil.debugThrow("Wrong RoomMode: " + mVoiceRoomDetailBean.getMode());
        }
    }


    /**
     * Creates the ChangeBounds transition on first use and caches it, so every seat-position
     * change shares one instance and one listener. Only the start and end callbacks do anything:
     * they write log lines.
     */
    private Transition getTransition() {
        if (transition == null) {
            transition = new ChangeBounds();
            transition.addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                    Log.e("测试:","开始了");
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    Log.e("测试:","结束了");
                }

                @Override
                public void onTransitionCancel(Transition transition) {

                }

                @Override
                public void onTransitionPause(Transition transition) {

                }

                @Override
                public void onTransitionResume(Transition transition) {

                }
            });
        }
        return transition;
    }

    /**
     * Picks the single button state for readyBTN by priority: join, then ready, then cancel ready.
     * For example, if both join and ready are true, the button reads join. The click handler in
     * onViewCreated checks the same order.
     */
    private void btnState(){
        RoomGuessViewModel viewModel = getViewModel();
        Boolean showJoin = viewModel.getIsShowJoinGameBtn().getValue();
        if (showJoin != null && showJoin) {
            readyBTN.setVisibility(View.VISIBLE);
            readyBTN.setText(R.string.app_room_game_sing_game_join_game);
            return;
        }
        Boolean showReady = viewModel.getIsShowReadyBtn().getValue();
        if (showReady != null && showReady) {
            readyBTN.setVisibility(View.VISIBLE);
            readyBTN.setText(R.string.app_room_game_sing_game_ready_game);
            return;
        }
        Boolean showCancelReady = viewModel.getIsShowCancelReadyBtn().getValue();
        if (showCancelReady != null && showCancelReady) {
            readyBTN.setVisibility(View.VISIBLE);
            readyBTN.setText(R.string.app_room_game_sing_game_user_state3);
            return;
        }
        // All three flags are false or not yet set, so the button is removed from the layout.
        readyBTN.setVisibility(View.GONE);
    }

    /**
     * Maps the three result flags to one dialog state by priority: success, then failed, then end.
     * If none is set, the dialog is dismissed. A dialog that is already open is kept as it is,
     * because showRoomGameGuessResultDialog only creates one when none is tagged.
     */
    private void updateGuessResultDialog(){
        RoomGuessViewModel viewModel = getViewModel();
        Boolean showSuccess = viewModel.getIsShowSuccess().getValue();
        if (showSuccess != null && showSuccess) {
            showRoomGameGuessResultDialog(RoomGameGuessResultDialog.SHARE_DIALOG_STATE_SUCCESS);
            return;
        }
        Boolean showFailed = viewModel.getIsShowFailed().getValue();
        if (showFailed != null && showFailed) {
            showRoomGameGuessResultDialog(RoomGameGuessResultDialog.SHARE_DIALOG_STATE_FAILE);
            return;
        }
        Boolean showPlayEnd = viewModel.getIsShowPlayEnd().getValue();
        if (showPlayEnd != null && showPlayEnd) {
            showRoomGameGuessResultDialog(RoomGameGuessResultDialog.SHARE_DIALOG_STATE_END);
            return;
        }
        hideRoomGameGuessResultDialog();
    }

    /**
     * Every finish() call in this class goes through RouterUtil.finishRoomAndTops instead of
     * Activity.finish, including the return button, the room-closed paths and a successful close
     * or exit.
     */
    @Override
    public void finish() {
        RouterUtil.getInstance().finishRoomAndTops(this);
    }

    /**
     * The announcement views are active only while the screen is in the foreground, and are turned
     * off again in onPause.
     */
    @Override
    protected void onResume() {
        super.onResume();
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
     * The seat model list must not be longer than the six seat views, because index i is looked up
     * in roomGameGuessSeatList. A shorter list leaves the remaining views unchanged.
     */
    private void recreateSeats(List<RoomGuessSeatModel> seatModelList) {
        if(roomGameGuessSeatList != null) {
            for(int i = 0; i < seatModelList.size(); i ++) {
                RoomGamePlayGuessSeat roomGameGuessSeat = roomGameGuessSeatList.get(i);
                roomGameGuessSeat.bindModel(this, seatModelList.get(i));
                // Fixed per iteration so that each listener captures its own seat number. Index 0
                // becomes seat 1.
                int seatNo = i + 1;
                // Setting the listener again on each emission replaces the previous one, so a seat
                // view has only one listener at a time.
                roomGameGuessSeat.setOnClickListener((ThrottleClickListener) v -> {
                    RoomGuessViewModel viewModel = getViewModel();
                    VoiceRoomGameGuessDetailBean guessDetailBean = viewModel.getGuessDetail();
                    VoiceRoomDetailBean detail = viewModel.getRoomDetail();
                    if (detail == null) {
                        Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
                        return;
                    }
                    // An occupied seat opens the user card instead of sitting down. Tapping your
                    // own seat follows the same path.
                    DetailBean.PlayerBean playerBean = viewModel.getSeatPlayer(seatNo);
                    if(playerBean != null) {
                        VoiceRoomGameGuessDetailBean mGuessDetail = getViewModel().getGuessDetail();
                        boolean isPlay = false;
                        // isPlay is true when some player shares the tapped user's id. Combined
                        // with state 1 or 2, it makes up the isPlaying flag passed to the card.
                        for (DetailBean.PlayerBean player:mGuessDetail.getPlayers()){
                            if(player.getUser()!=null){
                                if (player.getUser().getUserId() == playerBean.getUser().getUserId()){
                                    isPlay=true;
                                    break;
                                }
                            }
                        }
                        boolean isPlaying = isPlay&&(mGuessDetail.getState()==1||mGuessDetail.getState()==2);
                        showUserCardDialog(playerBean.getUser().getUserId(), detail.getMy().getRole(),isPlaying);
                        return;
                    }
                    // A blacklisted user cannot take an empty seat and only gets a toast.
                    if (detail.getMy().getIsBlack()) {
                        Toasty.normal(this, R.string.app_room_tip_in_black_list).show();
                        return;
                    }
                    // Seats beyond the game's configured seat count are ignored. With 4 seats
                    // configured, tapping seat 5 does nothing.
                    if(seatNo > guessDetailBean.getSeats()) {
                        return;
                    }
                    // Whether or not the user already holds a seat, the tap requests that seat
                    // number through sitDown with the flag false.
                    if(viewModel.getSelfPlayer() == null){
                        getViewModel().sitDown(seatNo, false)
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(
                                        AndroidLifecycleScopeProvider.from(GuessRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                                .subscribe(Functions.emptyConsumer(),
                                        throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable));
                    }else {
                        getViewModel().sitDown(seatNo, false)
                                .observeOn(AndroidSchedulers.mainThread())
                                .as(AutoDispose.autoDisposable(
                                        AndroidLifecycleScopeProvider.from(GuessRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                                .subscribe(Functions.emptyConsumer(),
                                        throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable));
                    }
                });
            }
        }
    }

    /**
     * Sends the text through the repository, not the view model. The message list updates through
     * the view model's messages observer.
     */
    private void sendText(String text) {
        VoiceRoomRepository.getInstance().sendText(text)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(),
                        throwable -> CommonUtil.toastThrowable(this,throwable));
    }

    /**
     * Used by the message helper when a name in the chat is tapped. It works out the role and
     * isPlaying, then opens the tagged card.
     */
    private void showUserCardDialog(long userId) {
        VoiceRoomDetailBean detail = getViewModel().getRoomDetail();
        if (detail == null) {
            Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
            return;
        }
        VoiceRoomGameGuessDetailBean mGuessDetail = getViewModel().getGuessDetail();
        boolean isPlay = false;
        // A user counts as playing only if one of the players carries that user id. Players with a
        // null user are skipped, so empty slots never match, and before the guess detail loads
        // nobody plays.
        if (mGuessDetail != null) {
            for (DetailBean.PlayerBean player:mGuessDetail.getPlayers()){
                if(player.getUser()!=null){
                    if (player.getUser().getUserId() == userId){
                        isPlay=true;
                        break;
                    }
                }
            }
        }
        // When isPlay is false, && short-circuits, so getState() is not called. This is what makes
        // a null guess detail harmless here.
        boolean isPlaying = isPlay&&(mGuessDetail.getState()==1||mGuessDetail.getState()==2);
        showUserCardDialog(userId, detail.getMy().getRole(),isPlaying);
    }

    /**
     * Opens the card only if none is already shown. showNow commits the fragment at once, so an
     * immediate second call finds the tag and does nothing.
     */
    private void showUserCardDialog(long userId, int myRole,boolean isPlaying) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_USER_CARD) == null) {
            RoomUserCardDialog.newInstance(userId, false, myRole, false, true,isPlaying)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_USER_CARD);
        }
    }

    /**
     * Dismisses the card if it is open. A missing card is not an error.
     */
    private void hideUserCardDialog() {
        RoomUserCardDialog dialog = (RoomUserCardDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_USER_CARD);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the card before the gift dialog opens, in mode 3 aimed at that one user with no seat
     * list.
     */
    @Override
    public void roomUserCardDialogGift(long userId) {
        hideUserCardDialog();
        showGiftDialog(3,null,userId);
    }

    /**
     * Mic ban and unban, and chat ban and unban, only close the card here; this activity sends no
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
     * Seat kicks go through the view model, while the room kick below goes straight to the
     * repository.
     */
    @Override
    public void roomUserCardDialogMicKick(long userId) {
        hideUserCardDialog();
        getViewModel().kick(userId)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(),
                        throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable));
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
                .as(AutoDispose.autoDisposable(
                        AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(),
                        throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable));
    }

    /**
     * Opens the text dialog with the card user's nickname only when sending text is allowed, and
     * closes the card afterwards. When sending is not allowed, the card stays open and a toast
     * explains why.
     */
    @Override
    public void roomUserCardDialogItTa(String nickName) {
        Boolean isOpen = getViewModel().getIsSendTextOpen().getValue();
        if(isOpen){
            showTextDialog(nickName);
            RoomUserCardDialog dialog = (RoomUserCardDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_USER_CARD);
            if (dialog != null) {
                dialog.dismiss();
            }
        }else {
            Toasty.normal(this,R.string.app_room_user_card_forbidden_send_massage).show();
        }

    }

    /**
     * Asks for confirmation first. On confirm, commonWhiteDialogFragmentConfirmClick marks the
     * open card as focused.
     */
    @Override
    public void roomUserCardDialogFocus() {
        showFocusDialog();
    }

    /**
     * Takes either a seat list (mode 2 from the gift button) or a single user id (mode 3 from the
     * card). The argument that does not apply is null.
     */
    private void showGiftDialog(int mode, ArrayList<SendGiftSeatBean> seatList, Long userId) {
        if(getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_GIFT) == null) {
            SendGiftDialog2.newInstance(mode,seatList,userId,true)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_ROOM_GIFT);
        }
    }

    /**
     * When the gift dialog reports too little balance, this shows the recharge prompt. Its confirm
     * button opens the recharge page.
     */
    @Override
    public void giftDialogNotEnoughMoney() {
        showRechargeDialog();
    }

    @Override
    public void giftDialogSendSuccess(RoomGiftKnapsackListBean bean) {

    }

    /**
     * A null nickname opens a plain text dialog. A nickname comes from the user card path.
     */
    private void showTextDialog(String nickName) {
        if(getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_TEXT) == null) {
            RoomTextDialog.newInstance(nickName)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_ROOM_TEXT);
        }
    }

    private void hideTextDialog() {
        RoomTextDialog dialog = (RoomTextDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_TEXT);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the input dialog before sending, so it is gone even if the send fails and a toast
     * appears.
     */
    @Override
    public void roomTextDialogInput(String content) {
        hideTextDialog();
        sendText(content);
    }

    /**
     * Like the other confirm dialogs here, this one is told apart on confirm only by its fragment
     * tag.
     */
    protected void showRechargeDialog() {//请充值
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_RECHARGE) == null) {
            CommonWhiteDialogFragment.newInstance(
                    getString(R.string.app_room_please_recharge),
                    getString(R.string.app_room_please_recharge_context),
                    getString(R.string.app_room_please_recharge_confirm),
                    null,
                    null
            ).showNow(getSupportFragmentManager(), FRAGMENT_TAG_RECHARGE);
        }
    }

    /**
     * Shows the focus prompt. On confirm it calls setFocused on the user card, if one is still
     * open.
     */
    private void showFocusDialog(){
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_FOCUS) == null) {
            CommonWhiteDialogFragment.newInstance(
                    getString(R.string.app_room_please_recharge),
                    getString(R.string.app_mine_focus_no),
                    null,
                    null,
                    null
            ).showNow(getSupportFragmentManager(), FRAGMENT_TAG_FOCUS);
        }
    }

    /**
     * Stores the seat number in the dialog's extra bundle, because the confirm callback only
     * receives the dialog and has to read the seat back from it.
     */
    private void showMicUseDialog(int seatNo) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_MIC_USE) == null) {
            Bundle extra = new Bundle();
            extra.putInt(COMMON_DIALOG_EXTRA_KEY_CHOSEN_SEAT_NO, seatNo);
            CommonWhiteDialogFragment.newInstance(
                    getString(R.string.app_room_dialog_mic_use_title),
                    getString(R.string.app_room_dialog_mic_use_content),
                    null,
                    null,
                    extra
            ).showNow(getSupportFragmentManager(), FRAGMENT_TAG_MIC_USE);
        }
    }

    /**
     * Both the close and exit dialogs reuse the close-room title. Only their content text and tag
     * differ, and the tag picks the request sent on confirm.
     */
    private void showCloseRoomDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CLOSE_ROOM) == null) {
            CommonWhiteDialogFragment.newInstance(
                    getString(R.string.app_room_dialog_close_room_title),
                    getString(R.string.app_room_dialog_close_room_content),
                    null,
                    null,
                    null
            ).showNow(getSupportFragmentManager(), FRAGMENT_TAG_CLOSE_ROOM);
        }
    }

    private void showExitRoomDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_EXIT_ROOM) == null) {
            CommonWhiteDialogFragment.newInstance(
                    getString(R.string.app_room_dialog_close_room_title),
                    getString(R.string.app_room_dialog_exit_room_content),
                    null,
                    null,
                    null
            ).showNow(getSupportFragmentManager(), FRAGMENT_TAG_EXIT_ROOM);
        }
    }

    /**
     * Dispatches on the dialog's tag. Each branch matches one show method above. Any tag not
     * listed throws an Error, so a new confirm dialog needs a branch here.
     */
    @Override
    public void commonWhiteDialogFragmentConfirmClick(CommonWhiteDialogFragment target) {
        String tag = target.getTag();
        if(tag.equals(FRAGMENT_TAG_RECHARGE)) {
            RouterUtil.getInstance().toMineRecharge(this);
        }else if(tag.equals(FRAGMENT_TAG_FOCUS)) {
            RoomUserCardDialog dialog = (RoomUserCardDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_USER_CARD);
            if (dialog != null) {
                dialog.setFocused();
            }
        }else if(tag.equals(FRAGMENT_TAG_MIC_USE)) {
            // requireNonNull turns a dialog without the extra bundle into an immediate exception
            // instead of sitting down at seat 0.
            int no = Objects.requireNonNull(target.getExtra()).getInt(COMMON_DIALOG_EXTRA_KEY_CHOSEN_SEAT_NO);
            getViewModel().sitDown(no, false)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(GuessRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(Functions.emptyConsumer(),
                            throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable));
        }else if(tag.equals(FRAGMENT_TAG_CLOSE_ROOM)) {
            // Set before the request so that the room id turning null during the close is not
            // treated as the room ending on its own. On success the screen finishes.
            isExiting = true;
            VoiceRoomRepository.getInstance().closeRoom()
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                    .subscribe(b -> finish(), throwable -> {
                        // Cleared on failure so that a later real closure of the room is noticed
                        // again.
                        isExiting = false;
                        CommonUtil.toastThrowable(GuessRoomActivity.this, throwable);
                    });
        }else if(tag.equals(FRAGMENT_TAG_EXIT_ROOM)){
            // Same pattern as close: the flag is set before leaveRoom(0) and cleared on error.
            isExiting = true;
            VoiceRoomRepository.getInstance().leaveRoom(0)
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this,Lifecycle.Event.ON_DESTROY)))
                    .subscribe(optional-> finish(),throwable -> {
                        isExiting = false;
                        CommonUtil.toastThrowable(GuessRoomActivity.this,throwable);
                    });
        }else {
            throw new Error("Wrong common white dialog tag: " + tag);
        }
    }

    /**
     * Cancel needs no handling for any tag; the dialog dismisses itself.
     */
    @Override
    public void commonWhiteDialogFragmentCancelClick(CommonWhiteDialogFragment target) {

    }

    /**
     * Opens the online user list in the guess state.
     */
    private void showRoomGameGuessOnlineUserDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GAME_ONLINE_USER) == null) {
            RoomGameSingAndGuessOnlineUserDialog.newInstance(RoomGameSingAndGuessOnlineUserDialog.SHARE_DIALOG_STATE_GUESS)
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_GAME_ONLINE_USER);
        }
    }

    private void showNoticeDialog(String content) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_NOTICE) == null) {
            RoomNoticeDialog.newInstance(content).showNow(getSupportFragmentManager(), FRAGMENT_TAG_NOTICE);
        }
    }

    /**
     * A new popup is built on every tap; there is no tag guard for it. It opens below the settings
     * button, centered horizontally on it.
     */
    private void showGameRoomSettingPop(View anchor, boolean isSelfRoomManager, Long roomManagerId, boolean isPlaying) {
        GameRoomSettingPopup mGameRoomSettingPopup = new GameRoomSettingPopup(this, isSelfRoomManager, roomManagerId,isPlaying);
        mGameRoomSettingPopup.setRoomGameSingSettingListener(new GameRoomSettingPopup.RoomGameSingSettingListener() {
            @Override
            public void roomGameSingSettingReport(Long userId) {
                RouterUtil.getInstance().toReport(GuessRoomActivity.this, userId);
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
                showRoomGameGuessRuleDialog();
            }

            @Override
            public void roomGameSingSettingUpSeat() {
                // Standing up has nothing to do on success. The seat views update through the view
                // model's observers.
                getViewModel().standUp().observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(GuessRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(optional -> {
                        }, throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable));
            }

            @Override
            public void roomGameSingSettingDialogRoomSetting() {
                VoiceRoomDetailBean detail = getViewModel().getRoomDetail();
                if (detail == null) {
                    Toasty.normal(GuessRoomActivity.this, R.string.app_room_tip_room_not_exist).show();
                    return;
                }
                // The first room-setting flag is true when the room type is 2. The other values
                // come straight from the loaded room detail.
                RouterUtil.getInstance().toRoomSetting(GuessRoomActivity.this, detail.getRoom().getType() == 2, detail.getRoom().getCover(), detail.getMy().getRole(), detail.getRoom().getName(), detail.getRoom().getDesc(), detail.getRoom().getMicUseType(), true);
            }
        });
        // Turns off the blurred backdrop, then anchors the popup below the anchor view, centered
        // horizontally.
        mGameRoomSettingPopup.setBlurBackgroundEnable(false);
        mGameRoomSettingPopup.setPopupGravity(BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mGameRoomSettingPopup.showPopupWindow(anchor);
    }

    private void showRoomGameGuessRuleDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GAME_RULE) == null) {
            RoomGameSingAndGuessRuleDialog.newInstance(getString(R.string.app_room_game_guess_dialog_game_center_context))
                    .showNow(getSupportFragmentManager(), FRAGMENT_TAG_GAME_RULE);
        }
    }

    private void showEmotionDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_EMOTION) == null) {
            RoomEmotionDialog.newInstance().showNow(getSupportFragmentManager(), FRAGMENT_TAG_ROOM_EMOTION);
        }
    }

    private void hideEmotionDialog() {
        RoomEmotionDialog dialog = (RoomEmotionDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_ROOM_EMOTION);
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Closes the picker and then sends one emotion chosen at random from the group. An unknown
     * group id throws from requireNonNull.
     */
    @Override
    public void roomEmotionDialogEmotionClicked(long groupId) {
        hideEmotionDialog();
        long[] emotions = Objects.requireNonNull(EmotionUtil.getGroup(groupId)).getEmotions();
        // nextInt(length) picks an index from 0 to length - 1, so a group of 4 sends one of its 4
        // ids. The group must not be empty.
        VoiceRoomRepository.getInstance().sendEmotion(emotions[new Random().nextInt(emotions.length)])
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(Functions.emptyConsumer(),
                        throwable -> CommonUtil.toastThrowable(this, throwable));
    }

    /**
     * Only one more-operations dialog can be open at a time.
     */
    private void showRoomGameMoreOperationDialog(boolean showGameMode, boolean hasPassword) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_OPRATION) == null) {
            RoomGameMoreOperationDialog.newInstance(showGameMode, hasPassword).showNow(getSupportFragmentManager(), FRAGMENT_TAG_OPRATION);
        }
    }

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
        // Every argument to updateRoom is null except the last one, an empty string. On success a
        // settings-saved toast shows.
        VoiceRoomRepository.getInstance().updateRoom(null,null,null,null,null,null,null,"")
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(optional -> Toasty.normal(this, R.string.app_room_dialog_setting_successful).show(),
                        throwable -> CommonUtil.toastThrowable(this, throwable));
    }

    @Override
    public void roomMoreOperationDialogGiftRecord() {
        if (getViewModel().getRoomDetail() == null) {
            Toasty.normal(this, R.string.app_room_tip_room_not_exist).show();
            return;
        }
        showGiftRecordDialog();
    }

    /**
     * Game mode and seat count need no loaded room detail, unlike password and gift record.
     */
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
     * The state is fixed when the dialog is created. A later call with another state while it is
     * open has no effect.
     */
    private void showRoomGameGuessResultDialog(int state) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GUESS_RESULT) == null) {
            RoomGameGuessResultDialog.newInstance(state).showNow(getSupportFragmentManager(), FRAGMENT_TAG_GUESS_RESULT);
        }
    }

    private void hideRoomGameGuessResultDialog() {
        RoomGameGuessResultDialog dialog = (RoomGameGuessResultDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GUESS_RESULT);
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Shown and hidden only by the result observer in onViewModelCreate.
     */
    private void showRoomGameGuessSettlementDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GUESS_SETTLEMENT) == null) {
            RoomGameGuessSettlementDialog.newInstance().showNow(getSupportFragmentManager(), FRAGMENT_TAG_GUESS_SETTLEMENT);
        }
    }

    private void hideRoomGameGuessSettlementDialog() {
        RoomGameGuessSettlementDialog dialog = (RoomGameGuessSettlementDialog) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GUESS_SETTLEMENT);
        if(dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * A plain dialog, not a fragment: it is not tracked by tag, and each call creates a new one.
     * setMode(1) is applied before the dialog is shown.
     */
    private void showRoomGameModSettingDialog() {
        RoomGameModSettingDialog dialog = new RoomGameModSettingDialog(this);
        dialog.setMode(1);
        dialog.setListener(new RoomGameModSettingDialog.RoomGameModSettingDialogListener(){
            @Override
            public void onCancel(RoomGameModSettingDialog dialog) {
                dialog.dismiss();
            }

            // The dialog closes only when the mode change succeeds. On failure it stays open and a
            // toast shows the error.
            @Override
            public void onConfirm(RoomGameModSettingDialog dialog, int mode, Integer modeValue) {
                VoiceRoomRepository.getInstance().changeMode(mode, modeValue)
                        .observeOn(AndroidSchedulers.mainThread())
                        .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(GuessRoomActivity.this, Lifecycle.Event.ON_DESTROY)))
                        .subscribe(optional -> dialog.dismiss(),
                                throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable));
            }
        });
        dialog.show();
    }

    private void showRoomGameSingNumberManagerDialog() {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GAME_NUMBER) == null) {
            RoomGameSingNumberManagerDialog.newInstance().showNow(getSupportFragmentManager(), FRAGMENT_TAG_GAME_NUMBER);
        }
    }

    /**
     * Same rule as the mode dialog: it is dismissed only after modifySeats succeeds.
     */
    @Override
    public void roomGameSingNumberManagerDialogSetNum(RoomGameSingNumberManagerDialog dialog, int seatNum) {
        getViewModel().modifySeats(seatNum)
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(optional -> dialog.dismiss(),
                        throwable -> CommonUtil.toastThrowable(GuessRoomActivity.this, throwable));
    }

    /**
     * The owner id is stored in the dialog so that the report callback can read it back.
     */
    private void showShareDialog(ShareRoomBean shareRoom,long ownerId) {
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_SHARE) == null) {
            CommonShareDialog.newInstance(false,CommonShareDialog.TYPE_ROOM,shareRoom,ownerId,false)
                    .showNow(getSupportFragmentManager(),FRAGMENT_TAG_SHARE);
        }
    }

    /**
     * Reports the room owner using the id that was passed when the share dialog was created.
     */
    @Override
    public void commonShareDialogReport(CommonShareDialog dialog) {
        RouterUtil.getInstance().toReport(this, dialog.getOwnerId());
    }

    /**
     * Exit and close from the share dialog are not handled on this screen.
     */
    @Override
    public void commonShareDialogPartyExit(CommonShareDialog dialog) {

    }

    @Override
    public void commonShareDialogPartyClose(CommonShareDialog dialog) {

    }

    /**
     * The layout must contain every id looked up in onViewCreated, and also fl_message and
     * vw_status, which the ConstraintSet changes refer to.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_guess_room;
    }

    /**
     * Names the status bar spacer view for the base activity. The playing seat layout also
     * measures the message area from it.
     */
    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }
}
