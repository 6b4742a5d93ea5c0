/*
 * Drives the UI of a sing game inside a voice room from snapshots of game detail supplied by
 * VoiceRoomGameSingRepository. Each snapshot arrives at construction or through the repository
 * event bus, and updateSingDetail handles it: it stops every running timer, stores the snapshot,
 * and recomputes every observable value the view reads from the state number, the players, the
 * singer and the server clock. Between snapshots, CountDownTimers keep countdowns, tip text and
 * delayed buttons current. A java.util.Timer ticks once a second to turn speaking user ids,
 * collected from audio events, into per-seat flags. updateSingDetail needs the LiveData fields and
 * seat models created in initProperties, and clearInternal tears down the timers, subscriptions
 * and event bus registration.
 */
package com.evdarex.sliao.ui.room.model;

import android.os.CountDownTimer;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.VoiceRoomAudioStateChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameSingChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameSingIsSubmitStateChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameSingLikeInfoUpdatedEvent;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.CancelReadyBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.KickBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.LikeBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.ModifySeatsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.ReadyBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.ReqSingBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.StandUpBean;
import com.evdarex.datacenter.proxy.beans.SelfInfo;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRoomGameSingRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameSingDetailBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.beans.RoomSingEndBean;
import com.evdarex.sliao.ui.room.model.beans.RoomSingGameTipBean;
import com.evdarex.sliao.ui.room.model.beans.RoomSingResultBean;
import com.evdarex.sliao.ui.room.model.beans.RoomSingRoundBean;
import com.evdarex.sliao.ui.room.model.beans.RoomSingRushBean;
import com.evdarex.uikit.lifecycle.DiffMutableLiveData;
import com.evdarex.uikit.lifecycle.HoldMutableLiveData;
import com.evdarex.uikit.util.CommonUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RoomSingViewModel extends BaseRoomViewModel {
    private DiffMutableLiveData<Boolean> isShowGameImage;
    private DiffMutableLiveData<Boolean> isShowNormalTip;
    private DiffMutableLiveData<String> normalTip;
    private DiffMutableLiveData<Boolean> isShowJoinGameBtn;
    private DiffMutableLiveData<Boolean> isShowReadyBtn;
    private DiffMutableLiveData<Boolean> isShowCancelReadyBtn;
    private DiffMutableLiveData<Boolean> isShowInviteBtn;
    private DiffMutableLiveData<Boolean> isShowStartCountdown;
    private DiffMutableLiveData<Long> startCountdown;
    private DiffMutableLiveData<Boolean> isShowGameTip;
    private MutableLiveData<RoomSingGameTipBean> gameTip;
    private DiffMutableLiveData<Boolean> isShowSongBoard;
    private DiffMutableLiveData<String> songName;
    private DiffMutableLiveData<String> songSinger;
    private DiffMutableLiveData<RoomSingRoundBean> songRound;
    private MutableLiveData<List<String>> songSystemLyrics;
    private MutableLiveData<List<String>> songPlayerLyrics;
    private DiffMutableLiveData<Boolean> isSongSystemLyricsPlaying;
    private DiffMutableLiveData<Boolean> isSongPlayerLyricsPlaying;
    private DiffMutableLiveData<Boolean> isShowSuccessBoard;
    private DiffMutableLiveData<Boolean> isShowFailedBoard;
    private DiffMutableLiveData<Boolean> isShowNoSingBoard;
    private DiffMutableLiveData<Boolean> isShowNextBoard;
    private DiffMutableLiveData<Boolean> isShowChangeRoom;
    /**
     * Fed from rushCountdown in initProperties, so it is recomputed through
     * updateIsShowRushCountdown each time rushCountdown emits.
     */
    private MediatorLiveData<Boolean> isShowRushCountdown;
    private DiffMutableLiveData<Long> rushCountdown;
    private DiffMutableLiveData<Boolean> isShowRushBtn;
    private DiffMutableLiveData<RoomSingRushBean> rush;
    private DiffMutableLiveData<Boolean> isShowBoomBtn;
    private DiffMutableLiveData<Double> boomPrice;
    private DiffMutableLiveData<Boolean> isShowEndSingBtn;
    private DiffMutableLiveData<RoomSingEndBean> endSing;
    private DiffMutableLiveData<RoomSingResultBean> result;
    private DiffMutableLiveData<Boolean> isShowMic;
    private DiffMutableLiveData<Boolean> isMicOn;
    /**
     * Holds one fixed list of mDisplaySeatNum seat models built in initProperties; later updates
     * write into each model's own LiveData instead of posting a new list, and the list is read
     * back through getPostValue.
     */
    private HoldMutableLiveData<List<RoomSingSeatModel>> seats;
    /**
     * Each countdown field is null when that timer is not running; its stop method cancels it and
     * sets it to null, and onFinish also sets its own field to null.
     */
    private CountDownTimer mReadyCountdownTimer;
    private CountDownTimer mResultCountdownTimer;
    private CountDownTimer mStartCountdownTimer;
    private CountDownTimer mRushCountdownTimer;
    private CountDownTimer mAutoSubmitCountdownTimer;
    private CountDownTimer mBoomTimer;
    /**
     * Number of seat models shown; seat numbers 1..mDisplaySeatNum map to index seatNo - 1 in the
     * per-seat arrays of updateSeats and updateIsSpeaking.
     */
    private int mDisplaySeatNum;
    /**
     * Speaking user ids gathered from audio events since the last speaking tick; updateIsSpeaking
     * swaps in a fresh list each time, so an id only marks a seat for one tick.
     */
    private List<Long> mSpeakingUIds;
    /**
     * Single timer thread for the speaking task; clearInternal cancels it, after which it can no
     * longer schedule tasks.
     */
    private Timer mTimer;
    private TimerTask mIsSpeakingTimerTask;
    private CompositeDisposable mDisposable;
    /**
     * Latest game snapshot, null until the first one arrives; most update methods dereference it
     * unchecked and are reached only from updateSingDetail or from event handlers that check it
     * first.
     */
    private VoiceRoomGameSingDetailBean mSingDetail;

    /**
     * Applies the repository's cached snapshot right away when one exists, then registers on the
     * event bus so later snapshots reach onVoiceRoomGameSingChanged.
     */
    public RoomSingViewModel() {
        final VoiceRoomGameSingDetailBean bean = VoiceRoomGameSingRepository.getInstance().getDetail();
        if (bean != null)
            updateSingDetail(bean);
        VoiceRoomGameSingRepository.getInstance().getEventBus().register(this);
    }

    /**
     * Creates every observable, the six seat models numbered 1 to 6, the speaking list, the timer
     * and the subscription container. startCountdown starts at 0L so that
     * updateIsShowStartCountdown has a value to compare with 0.
     */
    @Override
    protected void initProperties() {
        super.initProperties();
        isShowGameImage = new DiffMutableLiveData<>();
        isShowNormalTip = new DiffMutableLiveData<>();
        normalTip = new DiffMutableLiveData<>();
        isShowJoinGameBtn = new DiffMutableLiveData<>();
        isShowReadyBtn = new DiffMutableLiveData<>();
        isShowCancelReadyBtn = new DiffMutableLiveData<>();
        isShowInviteBtn = new DiffMutableLiveData<>();
        isShowStartCountdown = new DiffMutableLiveData<>();
        startCountdown = new DiffMutableLiveData<>(0L);
        isShowGameTip = new DiffMutableLiveData<>();
        gameTip = new MutableLiveData<>();
        isShowSongBoard = new DiffMutableLiveData<>();
        songName = new DiffMutableLiveData<>();
        songSinger = new DiffMutableLiveData<>();
        songRound = new DiffMutableLiveData<>();
        songSystemLyrics = new MutableLiveData<>();
        songPlayerLyrics = new MutableLiveData<>();
        isSongSystemLyricsPlaying = new DiffMutableLiveData<>();
        isSongPlayerLyricsPlaying = new DiffMutableLiveData<>();
        isShowSuccessBoard = new DiffMutableLiveData<>();
        isShowFailedBoard = new DiffMutableLiveData<>();
        isShowNoSingBoard = new DiffMutableLiveData<>();
        isShowNextBoard = new DiffMutableLiveData<>();
        isShowChangeRoom = new DiffMutableLiveData<>();
        isShowRushCountdown = new MediatorLiveData<>();
        rushCountdown = new DiffMutableLiveData<>();
        isShowRushBtn = new DiffMutableLiveData<>();
        rush = new DiffMutableLiveData<>();
        isShowBoomBtn = new DiffMutableLiveData<>();
        boomPrice = new DiffMutableLiveData<>();
        isShowEndSingBtn = new DiffMutableLiveData<>();
        endSing = new DiffMutableLiveData<>();
        result = new DiffMutableLiveData<>();
        isShowMic = new DiffMutableLiveData<>();
        isMicOn = new DiffMutableLiveData<>();
        seats = new HoldMutableLiveData<>();
        mDisplaySeatNum = 6;
        mSpeakingUIds = new ArrayList<>();
        mTimer = new Timer();
        mDisposable = new CompositeDisposable();
        final List<RoomSingSeatModel> tmp = new ArrayList<>(mDisplaySeatNum);
        for (int i = 0; i < mDisplaySeatNum; i++) {
            final RoomSingSeatModel seatModel = new RoomSingSeatModel();
            seatModel.getSeatNo().postDiffValue(i + 1);
            tmp.add(seatModel);
        }
        seats.postValue(tmp);
        // Ties rush countdown visibility to rushCountdown values; the emitted value itself is
        // ignored and re-read inside updateIsShowRushCountdown.
        isShowRushCountdown.addSource(rushCountdown, closeTime -> updateIsShowRushCountdown());
    }

    /**
     * Releases the seat models first, then cancels the speaking timer and every countdown,
     * disposes pending repository calls so no callback reaches a cleared model, and finally leaves
     * the event bus.
     */
    @Override
    protected void clearInternal() {
        super.clearInternal();
        final List<RoomSingSeatModel> models = seats.getPostValue();
        if (models != null) {
            for (RoomSingSeatModel model : models)
                model.clear();
        }
        mTimer.cancel();
        stopReadyCountdownTimer();
        stopResultCountdownTimer();
        stopStartCountdownTimer();
        stopRushCountdownTimer();
        stopAutoSubmitCountdownTimer();
        stopBoomTimer();
        mDisposable.dispose();
        VoiceRoomGameSingRepository.getInstance().getEventBus().unregister(this);
    }

    /**
     * Passes the resume to each seat model through active().
     */
    @Override
    protected void onResume() {
        super.onResume();
        final List<RoomSingSeatModel> models = seats.getPostValue();
        if (models != null) {
            for (RoomSingSeatModel model : models)
                model.active();
        }
    }

    /**
     * Passes the pause to each seat model through deactive().
     */
    @Override
    protected void onPause() {
        super.onPause();
        final List<RoomSingSeatModel> models = seats.getPostValue();
        if (models != null) {
            for (RoomSingSeatModel model : models)
                model.deactive();
        }
    }

    public DiffMutableLiveData<Boolean> getIsShowGameImage() {
        return isShowGameImage;
    }

    public DiffMutableLiveData<Boolean> getIsShowNormalTip() {
        return isShowNormalTip;
    }

    public DiffMutableLiveData<String> getNormalTip() {
        return normalTip;
    }

    public DiffMutableLiveData<Boolean> getIsShowJoinGameBtn() {
        return isShowJoinGameBtn;
    }

    public DiffMutableLiveData<Boolean> getIsShowReadyBtn() {
        return isShowReadyBtn;
    }

    public DiffMutableLiveData<Boolean> getIsShowCancelReadyBtn() {
        return isShowCancelReadyBtn;
    }

    public DiffMutableLiveData<Boolean> getIsShowInviteBtn() {
        return isShowInviteBtn;
    }

    public DiffMutableLiveData<Boolean> getIsShowStartCountdown() {
        return isShowStartCountdown;
    }

    public DiffMutableLiveData<Long> getStartCountdown() {
        return startCountdown;
    }

    public DiffMutableLiveData<Boolean> getIsShowGameTip() {
        return isShowGameTip;
    }

    public MutableLiveData<RoomSingGameTipBean> getGameTip() {
        return gameTip;
    }

    public DiffMutableLiveData<Boolean> getIsShowSongBoard() {
        return isShowSongBoard;
    }

    public DiffMutableLiveData<String> getSongName() {
        return songName;
    }

    public DiffMutableLiveData<String> getSongSinger() {
        return songSinger;
    }

    public DiffMutableLiveData<RoomSingRoundBean> getSongRound() {
        return songRound;
    }

    public MutableLiveData<List<String>> getSongSystemLyrics() {
        return songSystemLyrics;
    }

    public MutableLiveData<List<String>> getSongPlayerLyrics() {
        return songPlayerLyrics;
    }

    public DiffMutableLiveData<Boolean> getIsSongSystemLyricsPlaying() {
        return isSongSystemLyricsPlaying;
    }

    public DiffMutableLiveData<Boolean> getIsSongPlayerLyricsPlaying() {
        return isSongPlayerLyricsPlaying;
    }

    public DiffMutableLiveData<Boolean> getIsShowSuccessBoard() {
        return isShowSuccessBoard;
    }

    public DiffMutableLiveData<Boolean> getIsShowFailedBoard() {
        return isShowFailedBoard;
    }

    public DiffMutableLiveData<Boolean> getIsShowNoSingBoard() {
        return isShowNoSingBoard;
    }

    public DiffMutableLiveData<Boolean> getIsShowNextBoard() {
        return isShowNextBoard;
    }

    public DiffMutableLiveData<Boolean> getIsShowChangeRoom() {
        return isShowChangeRoom;
    }

    public MediatorLiveData<Boolean> getIsShowRushCountdown() {
        return isShowRushCountdown;
    }

    public DiffMutableLiveData<Long> getRushCountdown() {
        return rushCountdown;
    }

    public DiffMutableLiveData<Boolean> getIsShowRushBtn() {
        return isShowRushBtn;
    }

    public DiffMutableLiveData<RoomSingRushBean> getRush() {
        return rush;
    }

    public DiffMutableLiveData<Boolean> getIsShowBoomBtn() {
        return isShowBoomBtn;
    }

    public DiffMutableLiveData<RoomSingResultBean> getResult() {
        return result;
    }

    public DiffMutableLiveData<Double> getBoomPrice() {
        return boomPrice;
    }

    public DiffMutableLiveData<Boolean> getIsShowEndSingBtn() {
        return isShowEndSingBtn;
    }

    public DiffMutableLiveData<RoomSingEndBean> getEndSing() {
        return endSing;
    }

    public DiffMutableLiveData<Boolean> getIsShowMic() {
        return isShowMic;
    }

    public DiffMutableLiveData<Boolean> getIsMicOn() {
        return isMicOn;
    }

    public HoldMutableLiveData<List<RoomSingSeatModel>> getSeats() {
        return seats;
    }

    public VoiceRoomGameSingDetailBean getSingDetail() {
        return mSingDetail;
    }

    /**
     * Finds the local user among the snapshot players by user id; a null result means there is no
     * snapshot or the user holds no seat, and many update methods use that null to decide
     * visibility.
     */
    public DetailBean.PlayerBean getSelfPlayer() {
        if (mSingDetail == null)
            return null;
        final long selfUserId = SelfRepository.getInstance().getSelfInfoFromLocal().getUserId();
        for (DetailBean.PlayerBean player : mSingDetail.getPlayers()) {
            if (player.getUser().getUserId() == selfUserId)
                return player;
        }
        return null;
    }

    /**
     * Looks up the player whose 1-based seat number matches; null when there is no snapshot or the
     * seat is empty.
     */
    public DetailBean.PlayerBean getSeatPlayer(int seatNo) {
        if (mSingDetail == null)
            return null;
        for (DetailBean.PlayerBean player : mSingDetail.getPlayers()) {
            if (player.getSeatNo() == seatNo)
                return player;
        }
        return null;
    }

    /**
     * Same linear search as getSelfPlayer, but for any user id.
     */
    public DetailBean.PlayerBean getSeatPlayerByUserId(long userId) {
        if (mSingDetail == null)
            return null;
        for (DetailBean.PlayerBean player : mSingDetail.getPlayers()) {
            if (player.getUser().getUserId() == userId)
                return player;
        }
        return null;
    }

    /**
     * Chooses closeMic or openMic from the snapshot's current mic flag. On success, isMicOn is
     * re-read from mSingDetail, so it shows whatever the snapshot holds at that moment. Errors go
     * to toast, and nothing happens while there is no snapshot.
     */
    public void switchMic() {
        if (mSingDetail != null) {
            if (mSingDetail.getIsMicOn())
                mDisposable.add(VoiceRoomGameSingRepository.getInstance().closeMic().observeOn(AndroidSchedulers.mainThread()).doOnSuccess(bean -> {
                    updateIsMicOn();
                }).subscribe(Functions.emptyConsumer(), this::toast));
            else
                mDisposable.add(VoiceRoomGameSingRepository.getInstance().openMic().observeOn(AndroidSchedulers.mainThread()).doOnSuccess(bean -> {
                    updateIsMicOn();
                }).subscribe(Functions.emptyConsumer(), this::toast));
        }
    }

    public Single<Optional<ModifySeatsBean>> modifySeats(int totalSeats) {
        return VoiceRoomGameSingRepository.getInstance().modifySeats(totalSeats);
    }

    public Single<Optional<KickBean>> kick(long userId) {
        return VoiceRoomGameSingRepository.getInstance().kick(userId);
    }

    /**
     * A user without a seat calls sitDown with the force flag; a seated user calls changeSeat,
     * where isForce is not used. Either result is mapped to true.
     */
    public Single<Boolean> sitDown(Integer seatNo, boolean isForce) {
        if (getSelfPlayer() == null)
            return VoiceRoomGameSingRepository.getInstance().sitDown(seatNo, isForce).map(optional -> true);
        else
            return VoiceRoomGameSingRepository.getInstance().changeSeat(seatNo).map(optional -> true);
    }

    public Single<Optional<StandUpBean>> standUp() {
        return VoiceRoomGameSingRepository.getInstance().standUp();
    }

    public Single<Optional<ReadyBean>> ready() {
        return VoiceRoomGameSingRepository.getInstance().ready();
    }

    public Single<Optional<CancelReadyBean>> cancelReady() {
        return VoiceRoomGameSingRepository.getInstance().cancelReady();
    }

    public Single<Optional<ReqSingBean>> reqSing() {
        return VoiceRoomGameSingRepository.getInstance().reqSing();
    }

    /**
     * Sends a real submit only in state 6 once at least 10 s have passed since the state started,
     * by server time; every other case returns true without a request. Example: start 100000 ms,
     * server 105000 ms gives 5000 < 10000, so no request is made.
     */
    public Single<Boolean> submitResult() {
        if (mSingDetail == null) {
            return Single.just(true);
        } else if (mSingDetail.getState() != 6) {
            return Single.just(true);
        } else {
            if (CommonRepository.getInstance().getServerTime() - mSingDetail.getStateStartTime() < 10 * 1000)
                return Single.just(true);
            else
                return VoiceRoomGameSingRepository.getInstance().submitResult();
        }
    }

    public Single<LikeBean> like() {
        return VoiceRoomGameSingRepository.getInstance().like();
    }

    public Single<Boolean> collectRoom() {
        return VoiceRoomRepository.getInstance().collectRoom();
    }

    /**
     * In state 9 this clears the result first, because updateIsShowNormalTip and updateNormalTip
     * only show the tip and start the result-end countdown while result is null.
     */
    public void onResultDialogDismissed() {
        if (mSingDetail != null && mSingDetail.getState() == 9) {
            result.postDiffValue(null);
            updateIsShowNormalTip();
            updateNormalTip();
        }
    }

    /**
     * Keeps the previous snapshot so updateResults can tell whether the state window changed. All
     * timers stop before the new snapshot is stored, so none keeps writing values from the old
     * one; the update methods restart only those the new state needs. Order matters: updateResults
     * runs before the normal tip methods that read result, updateStartCountdown runs before its
     * visibility check, and updateIsSpeaking runs before the speaking timer restarts. The bean
     * must be non-null because every update dereferences it.
     */
    private void updateSingDetail(VoiceRoomGameSingDetailBean bean) {
        final VoiceRoomGameSingDetailBean oldBean = mSingDetail;
        stopIsSpeakingTimer();
        stopReadyCountdownTimer();
        stopResultCountdownTimer();
        stopStartCountdownTimer();
        stopRushCountdownTimer();
        stopAutoSubmitCountdownTimer();
        stopBoomTimer();
        mSingDetail = bean;
        updateSeats();
        updateIsShowGameImage();
        updateResults(oldBean);
        updateIsShowNormalTip();
        updateNormalTip();
        updateIsShowJoinGameBtn();
        updateIsShowReadyBtn();
        updateIsShowCancelReadyBtn();
        updateIsShowInviteBtn();
        updateStartCountdown();
        updateIsShowStartCountdown();
        updateIsShowGameTip();
        updateGameTip();
        updateIsShowSongBoard();
        updateSongName();
        updateSongSinger();
        updateSongRound();
        updateSongSystemLyrics();
        updateSongPlayerLyrics();
        updateIsSongSystemLyricsPlaying();
        updateIsSongPlayerLyricsPlaying();
        updateIsShowSuccessBoard();
        updateIsShowFailedBoard();
        updateIsShowNoSingBoard();
        updateIsShowNextBoard();
        updateIsShowChangeRoom();
        updateRushCountdown();
        updateIsShowRushBtn();
        updateRush();
        updateIsShowBoomBtn();
        updateBoomPrice();
        updateIsShowEndSingBtn();
        updateEndSing();
        updateIsShowMic();
        updateIsMicOn();
        updateIsSpeaking();
        startIsSpeakingTimer();
        updateAutoSubmit();
    }

    /**
     * Schedules a task on mTimer's background thread every 1000 ms after an initial 1000 ms delay.
     * Each run moves to the UI thread and skips the update if no speaking task is set by then, as
     * after stopIsSpeakingTimer.
     */
    private void startIsSpeakingTimer() {
        stopIsSpeakingTimer();
        mIsSpeakingTimerTask = new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(() -> {
                    if (mIsSpeakingTimerTask != null)
                        updateIsSpeaking();
                });
            }
        };
        mTimer.schedule(mIsSpeakingTimerTask, 1000, 1000);
    }

    private void stopIsSpeakingTimer() {
        if (mIsSpeakingTimerTask != null) {
            mIsSpeakingTimerTask.cancel();
            mIsSpeakingTimerTask = null;
        }
    }

    /**
     * Rewrites the ready tip every second with whole seconds left, choosing the wait-for-others
     * text when the user is ready. Example: 7500 ms left shows 7. It is started only from
     * updateNormalTip when the user holds a seat, since both callbacks dereference
     * getSelfPlayer().
     */
    private void startReadyCountdownTimer(long millis) {
        stopReadyCountdownTimer();
        mReadyCountdownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getSelfPlayer().getIsReady())
                    normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_wait_other_ready), millisUntilFinished / 1000));
                else
                    normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_ready), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mReadyCountdownTimer = null;
                if (getSelfPlayer().getIsReady())
                    normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_wait_other_ready), 0));
                else
                    normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_ready), 0));
            }
        };
        mReadyCountdownTimer.start();
    }

    private void stopReadyCountdownTimer() {
        if (mReadyCountdownTimer != null) {
            mReadyCountdownTimer.cancel();
            mReadyCountdownTimer = null;
        }
    }

    /**
     * Same per-second tip rewrite as the ready countdown, but for the wait shown in state 9 before
     * the result window ends.
     */
    private void startResultCountdownTimer(long millis) {
        stopResultCountdownTimer();
        mResultCountdownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_wait_result_end), millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                mResultCountdownTimer = null;
                normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_wait_result_end), 0));
            }
        };
        mResultCountdownTimer.start();
    }

    private void stopResultCountdownTimer() {
        if (mResultCountdownTimer != null) {
            mResultCountdownTimer.cancel();
            mResultCountdownTimer = null;
        }
    }

    /**
     * Publishes the remaining milliseconds each second; at the end it posts 0 and recomputes
     * visibility, which hides the start countdown because 0 is not greater than 0.
     */
    private void startStartCountdownTimer(long millis) {
        stopStartCountdownTimer();
        mStartCountdownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                startCountdown.postDiffValue(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                mStartCountdownTimer = null;
                startCountdown.postDiffValue(0L);
                updateIsShowStartCountdown();
            }
        };
        mStartCountdownTimer.start();
    }

    private void stopStartCountdownTimer() {
        if (mStartCountdownTimer != null) {
            mStartCountdownTimer.cancel();
            mStartCountdownTimer = null;
        }
    }

    /**
     * Publishes the remaining milliseconds each second, and at the end 0. Each emission drives
     * isShowRushCountdown through the mediator.
     */
    private void startRushCountdownTimer(long millis) {
        stopRushCountdownTimer();
        mRushCountdownTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                rushCountdown.postDiffValue(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                mRushCountdownTimer = null;
                rushCountdown.postDiffValue(0L);
            }
        };
        mRushCountdownTimer.start();
    }

    private void stopRushCountdownTimer() {
        if (mRushCountdownTimer != null) {
            mRushCountdownTimer.cancel();
            mRushCountdownTimer = null;
        }
    }

    /**
     * The tick interval equals the whole duration, so onTick does nothing useful and only onFinish
     * matters. It triggers submitResult, whose subscription is held in mDisposable so
     * clearInternal can dispose it.
     */
    private void startAutoSubmitCountdownTimer(long millis) {
        stopAutoSubmitCountdownTimer();
        mAutoSubmitCountdownTimer = new CountDownTimer(millis, millis) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mAutoSubmitCountdownTimer = null;
                mDisposable.add(submitResult().subscribe(Functions.emptyConsumer(), RoomSingViewModel.this::toast));
            }
        };
        mAutoSubmitCountdownTimer.start();
    }

    private void stopAutoSubmitCountdownTimer() {
        if (mAutoSubmitCountdownTimer != null) {
            mAutoSubmitCountdownTimer.cancel();
            mAutoSubmitCountdownTimer = null;
        }
    }

    /**
     * One-shot delay that re-runs updateIsShowBoomBtn when it ends; by then the 3 s hold after
     * state start has passed, so the button can appear.
     */
    private void startBoomTimer(long millis) {
        stopBoomTimer();
        mBoomTimer = new CountDownTimer(millis, millis) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                mBoomTimer = null;
                updateIsShowBoomBtn();
            }
        };
        mBoomTimer.start();
    }

    private void stopBoomTimer() {
        if (mBoomTimer != null) {
            mBoomTimer.cancel();
            mBoomTimer = null;
        }
    }

    /**
     * Same reference or both null is no change, exactly one null is a change, and otherwise only
     * the state number or its start or end time counts. updateResults uses this to rebuild the
     * result only when a new state-9 window begins.
     */
    private boolean isStateChanged(VoiceRoomGameSingDetailBean oldBean, VoiceRoomGameSingDetailBean newBean) {
        if (oldBean == newBean)
            return false;
        else {
            if (oldBean == null || newBean == null)
                return true;
            else {
                return oldBean.getState() != newBean.getState()
                        || oldBean.getStateStartTime() != newBean.getStateStartTime()
                        || oldBean.getStateEndTime() != newBean.getStateEndTime();
            }
        }
    }

    /**
     * Builds per-seat values in arrays first. Defaults are tag 1. A seated player gets 5 when out;
     * otherwise in states 1 and 2 it gets 3 when ready and 2 when not, and in other states 4.
     * Indexes from getSeats() upward become forbidden with tag 0, overriding any player there.
     * Example: getSeats() = 4 forbids seats 5 and 6. Player seat numbers must lie in
     * 1..mDisplaySeatNum because seatNo - 1 indexes the arrays.
     */
    private void updateSeats() {
        TUser[] userss = new TUser[mDisplaySeatNum];
        boolean[] isForbiddens = new boolean[mDisplaySeatNum];
        int[] tags = new int[mDisplaySeatNum];
        boolean[] isSingings = new boolean[mDisplaySeatNum];
        for (int i = 0; i < mDisplaySeatNum; i++) {
            userss[i] = null;
            isForbiddens[i] = false;
            tags[i] = 1;
            isSingings[i] = false;
        }
        for (DetailBean.PlayerBean player : mSingDetail.getPlayers()) {
            int i = player.getSeatNo() - 1;
            userss[i] = player.getUser();
            if (player.getIsOut())
                tags[i] = 5;
            else {
                if (mSingDetail.getState() == 1 || mSingDetail.getState() == 2) {
                    if (player.getIsReady())
                        tags[i] = 3;
                    else
                        tags[i] = 2;
                } else
                    tags[i] = 4;
            }
        }
        for (int i = mSingDetail.getSeats(); i < mDisplaySeatNum; i++) {
            isForbiddens[i] = true;
            tags[i] = 0;
        }
        // Only states 6 and 7 mark a singing seat, and only the seat of the player whose id equals
        // the singer id.
        if (mSingDetail.getState() == 6 || mSingDetail.getState() == 7) {
            if (mSingDetail.getSinger() != null) {
                for (DetailBean.PlayerBean player : mSingDetail.getPlayers()) {
                    if (player.getUser().getUserId() == mSingDetail.getSinger()) {
                        isSingings[player.getSeatNo() - 1] = true;
                        break;
                    }
                }
            }
        }
        // Writes the arrays into the existing seat models built in initProperties instead of
        // replacing them.
        final List<RoomSingSeatModel> models = seats.getPostValue();
        for (int i = 0; i < mDisplaySeatNum; i++) {
            RoomSingSeatModel model = models.get(i);
            model.getUser().postDiffValue(userss[i]);
            model.getIsForbidden().postDiffValue(isForbiddens[i]);
            model.getTag().postDiffValue(tags[i]);
            model.getIsSinging().postDiffValue(isSingings[i]);
        }
    }

    /**
     * Visible only in states 1, 2 and 9.
     */
    private void updateIsShowGameImage() {
        isShowGameImage.postDiffValue(
                mSingDetail.getState() == 1
                        || mSingDetail.getState() == 2
                        || mSingDetail.getState() == 9
        );
    }

    /**
     * In state 2 the tip shows only to a seated user; in state 1 it always shows; in state 9 it
     * shows only while no result is set.
     */
    private void updateIsShowNormalTip() {
        if (mSingDetail.getState() == 2)
            isShowNormalTip.postDiffValue(getSelfPlayer() != null);
        else
            isShowNormalTip.postDiffValue(
                    mSingDetail.getState() == 1
                            || (mSingDetail.getState() == 9
                            && result.getDiffValue() == null));
    }

    /**
     * Stops both tip countdowns first because this may restart one of them. The remaining time is
     * the state end minus server time, clamped at 0. Example: end 60000 and server 52300 give 7700
     * ms, so the tip shows 7 and a 7700 ms countdown starts. States other than 1, 2 and 9 leave
     * normalTip unchanged.
     */
    private void updateNormalTip() {
        stopReadyCountdownTimer();
        stopResultCountdownTimer();
        if (mSingDetail.getState() == 1) {
            final DetailBean.PlayerBean player = getSelfPlayer();
            normalTip.postDiffValue(ActivityUtils.getTopActivity().getString(player == null ? R.string.app_room_sing_tip_sit_down : R.string.app_room_sing_tip_wait_other_sit_down));
        } else if (mSingDetail.getState() == 2) {
            final DetailBean.PlayerBean player = getSelfPlayer();
            if (player != null) {
                final long time = Math.max(mSingDetail.getStateEndTime() - CommonRepository.getInstance().getServerTime(), 0);
                if (player.getIsReady())
                    normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_wait_other_ready), time / 1000));
                else
                    normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_ready), time / 1000));
                if (time > 0)
                    startReadyCountdownTimer(time);
            }
        } else if (mSingDetail.getState() == 9) {
            if (result.getDiffValue() == null) {
                final long time = Math.max(mSingDetail.getStateEndTime() - CommonRepository.getInstance().getServerTime(), 0);
                normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_wait_result_end), time / 1000));
                if (time > 0)
                    startResultCountdownTimer(time);
            }
        }
    }

    /**
     * Offered only in states 1 and 2 and only to a user without a seat.
     */
    private void updateIsShowJoinGameBtn() {
        isShowJoinGameBtn.postDiffValue(
                (mSingDetail.getState() == 1
                        || mSingDetail.getState() == 2)
                        && getSelfPlayer() == null
        );
    }

    /**
     * Ready and cancel-ready use the same state and seat checks with opposite ready flags, so for
     * a seated user in states 1 and 2 exactly one of the two is shown.
     */
    private void updateIsShowReadyBtn() {
        if (mSingDetail.getState() == 1
                || mSingDetail.getState() == 2) {
            final DetailBean.PlayerBean player = getSelfPlayer();
            isShowReadyBtn.postDiffValue(player != null && !player.getIsReady());
        } else
            isShowReadyBtn.postDiffValue(false);
    }

    private void updateIsShowCancelReadyBtn() {
        if (mSingDetail.getState() == 1
                || mSingDetail.getState() == 2) {
            final DetailBean.PlayerBean player = getSelfPlayer();
            isShowCancelReadyBtn.postDiffValue(player != null && player.getIsReady());
        } else
            isShowCancelReadyBtn.postDiffValue(false);
    }

    /**
     * Visible in states 1 and 2.
     */
    private void updateIsShowInviteBtn() {
        isShowInviteBtn.postDiffValue(
                mSingDetail.getState() == 1
                        || mSingDetail.getState() == 2
        );
    }

    /**
     * Shown only in state 3 while startCountdown still holds a positive value, so it depends on
     * updateStartCountdown having run first.
     */
    private void updateIsShowStartCountdown() {
        isShowStartCountdown.postDiffValue(mSingDetail.getState() == 3 && startCountdown.getDiffValue() > 0);
    }

    /**
     * In state 3 the countdown is the state end minus server time, and it is not clamped; a value
     * of zero or less posts 0 and starts no timer, as do all other states.
     */
    private void updateStartCountdown() {
        if (mSingDetail.getState() == 3) {
            final long countdown = mSingDetail.getStateEndTime() - CommonRepository.getInstance().getServerTime();
            if (countdown > 0) {
                startCountdown.postDiffValue(countdown);
                startStartCountdownTimer(countdown);
            } else {
                startCountdown.postDiffValue(0L);
                stopStartCountdownTimer();
            }
        } else {
            startCountdown.postDiffValue(0L);
            stopStartCountdownTimer();
        }
    }

    /**
     * In state 5 the tip waits until a singer is set; in state 6 it always shows.
     */
    private void updateIsShowGameTip() {
        if (mSingDetail.getState() == 5) {
            isShowGameTip.postDiffValue(mSingDetail.getSinger() != null);
        } else
            isShowGameTip.postDiffValue(mSingDetail.getState() == 6);
    }

    /**
     * In state 5 with a singer, the tip carries the singer's portrait and name passed through
     * CommonUtil.limitString with 7 and an ellipsis. If the singer id matches no player, gameTip
     * keeps its previous value. postValue on the plain MutableLiveData posts each new bean.
     */
    private void updateGameTip() {
        if (mSingDetail.getState() == 5) {
            if (mSingDetail.getSinger() != null) {
                DetailBean.PlayerBean player = null;
                for (DetailBean.PlayerBean player1 : mSingDetail.getPlayers()) {
                    if (player1.getUser().getUserId() == mSingDetail.getSinger()) {
                        player = player1;
                        break;
                    }
                }
                if (player != null) {
                    final RoomSingGameTipBean tipBean = new RoomSingGameTipBean();
                    tipBean.setUrl(player.getUser().getPortrait());
                    final String showName = player.getUser().getShowName();
                    tipBean.setContent(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_rush), CommonUtil.limitString(showName, 7, "…")));
                    gameTip.postValue(tipBean);
                }
            }
        } else if (mSingDetail.getState() == 6) {
            final TUser self = SelfRepository.getInstance().getSelfUserInfoFromLocal();
            if (mSingDetail.getSinger() != self.getUserId()) {
                DetailBean.PlayerBean player = null;
                for (DetailBean.PlayerBean player1 : mSingDetail.getPlayers()) {
                    if (player1.getUser().getUserId() == mSingDetail.getSinger()) {
                        player = player1;
                        break;
                    }
                }
                if (player != null) {
                    final RoomSingGameTipBean tipBean = new RoomSingGameTipBean();
                    tipBean.setUrl(player.getUser().getPortrait());
                    final String showName = player.getUser().getShowName();
                    tipBean.setContent(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_singing), CommonUtil.limitString(showName, 7, "…")));
                    gameTip.postValue(tipBean);
                }
            } else {
                final RoomSingGameTipBean tipBean = new RoomSingGameTipBean();
                if (mSingDetail.getSubmitState() != VoiceRoomGameSingDetailBean.SUBMIT_STATE_IDLE) {
                    tipBean.setResId(R.mipmap.app_room_sing_tip);
                    tipBean.setContent(ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_submitting));
                } else {
                    tipBean.setUrl(self.getPortrait());
                    final String showName = self.getShowName();
                    tipBean.setContent(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_sing_tip_singing), CommonUtil.limitString(showName, 7, "…")));
                }
                gameTip.postValue(tipBean);
            }
        }
    }

    /**
     * The song board shows in states 4, 5 and 6.
     */
    private void updateIsShowSongBoard() {
        isShowSongBoard.postDiffValue(
                mSingDetail.getState() == 4
                        || mSingDetail.getState() == 5
                        || mSingDetail.getState() == 6
        );
    }

    /**
     * Empty text when the snapshot has no song.
     */
    private void updateSongName() {
        final DetailBean.SongBean song = mSingDetail.getSong();
        songName.postDiffValue(song == null ? "" : song.getName());
    }

    private void updateSongSinger() {
        final DetailBean.SongBean song = mSingDetail.getSong();
        songSinger.postDiffValue(song == null ? "" : song.getSinger());
    }

    private void updateSongRound() {
        songRound.postDiffValue(new RoomSingRoundBean(mSingDetail.getRound(), mSingDetail.getTotalRound()));
    }

    /**
     * Wraps the system part's lyric array as a fixed-size list, or posts an empty list when there
     * is no song.
     */
    private void updateSongSystemLyrics() {
        final DetailBean.SongBean song = mSingDetail.getSong();
        songSystemLyrics.postValue(song == null ? new ArrayList<>() : Arrays.asList(song.getSys().getLyric()));
    }

    /**
     * Same as the system lyrics, but from the song's user part.
     */
    private void updateSongPlayerLyrics() {
        final DetailBean.SongBean song = mSingDetail.getSong();
        songPlayerLyrics.postValue(song == null ? new ArrayList<>() : Arrays.asList(song.getUser().getLyric()));
    }

    /**
     * System lyrics play in states 4 and 5, and player lyrics only in state 6.
     */
    private void updateIsSongSystemLyricsPlaying() {
        isSongSystemLyricsPlaying.postDiffValue(
                mSingDetail.getState() == 4
                        || mSingDetail.getState() == 5
        );
    }

    private void updateIsSongPlayerLyricsPlaying() {
        isSongPlayerLyricsPlaying.postDiffValue(mSingDetail.getState() == 6);
    }

    /**
     * In state 7 exactly one of the success, failed and no-sing boards shows: no-sing when there
     * is no singer, otherwise success or failed by getSingSuccess.
     */
    private void updateIsShowSuccessBoard() {
        if (mSingDetail.getState() == 7) {
            if (mSingDetail.getSinger() == null)
                isShowSuccessBoard.postDiffValue(false);
            else
                isShowSuccessBoard.postDiffValue(mSingDetail.getSingSuccess());
        } else
            isShowSuccessBoard.postDiffValue(false);
    }

    private void updateIsShowFailedBoard() {
        if (mSingDetail.getState() == 7) {
            if (mSingDetail.getSinger() == null)
                isShowFailedBoard.postDiffValue(false);
            else
                isShowFailedBoard.postDiffValue(!mSingDetail.getSingSuccess());
        } else
            isShowFailedBoard.postDiffValue(false);
    }

    private void updateIsShowNoSingBoard() {
        if (mSingDetail.getState() == 7)
            isShowNoSingBoard.postDiffValue(mSingDetail.getSinger() == null);
        else
            isShowNoSingBoard.postDiffValue(false);
    }

    /**
     * Visible only in state 8.
     */
    private void updateIsShowNextBoard() {
        isShowNextBoard.postDiffValue(mSingDetail.getState() == 8);
    }

    /**
     * Visible in states 1 and 2.
     */
    private void updateIsShowChangeRoom() {
        isShowChangeRoom.postDiffValue(
                mSingDetail.getState() == 1
                        || mSingDetail.getState() == 2
        );
    }

    /**
     * False when no countdown value exists or the user holds no seat; true only within the last 3
     * seconds. Example: 2500 ms gives true, and 0 or 4000 gives false.
     */
    private void updateIsShowRushCountdown() {
        final Long count = rushCountdown.getDiffValue();
        if (count == null)
            isShowRushCountdown.postValue(false);
        else {
            if (getSelfPlayer() == null)
                isShowRushCountdown.postValue(false);
            else
                isShowRushCountdown.postValue(count <= 3 * 1000 && count > 0);
        }
    }

    /**
     * Only state 4 runs the rush countdown, from the state end minus server time clamped at 0; the
     * timer starts only for a positive value. Other states post 0.
     */
    private void updateRushCountdown() {
        stopRushCountdownTimer();
        if (mSingDetail.getState() == 4) {
            final long time = Math.max(mSingDetail.getStateEndTime() - CommonRepository.getInstance().getServerTime(), 0);
            rushCountdown.postDiffValue(time);
            if (time > 0)
                startRushCountdownTimer(time);
        } else
            rushCountdown.postDiffValue(0L);
    }

    /**
     * Offered in state 5 to a seated user only while no singer has been chosen.
     */
    private void updateIsShowRushBtn() {
        isShowRushBtn.postDiffValue(
                mSingDetail.getState() == 5
                        && mSingDetail.getSinger() == null
                        && getSelfPlayer() != null
        );
    }

    /**
     * The rush bean carries the state's full duration and its start time. Example: start 1000 and
     * end 11000 give a duration of 10000. Outside the rush button's conditions it is null.
     */
    private void updateRush() {
        if (mSingDetail.getState() == 5
                && mSingDetail.getSinger() == null
                && getSelfPlayer() != null)
            rush.postDiffValue(
                    new RoomSingRushBean(
                            mSingDetail.getStateEndTime() - mSingDetail.getStateStartTime(),
                            mSingDetail.getStateStartTime()
                    )
            );
        else
            rush.postDiffValue(null);
    }

    /**
     * Stops any pending boom delay first, because like-info events can call this again. In state 6
     * a listener with like info sees the button only after 3000 ms from state start. Example: 1200
     * ms elapsed leaves 1800, so the button stays hidden and a 1800 ms boom timer starts. The
     * singer never sees it.
     */
    private void updateIsShowBoomBtn() {
        stopBoomTimer();
        if (mSingDetail.getState() == 6) {
            final SelfInfo.Info self = SelfRepository.getInstance().getSelfInfoFromLocal();
            if (mSingDetail.getSinger() == self.getUserId())
                isShowBoomBtn.postDiffValue(false);
            else {
                if (mSingDetail.getLikeInfo() == null)
                    isShowBoomBtn.postDiffValue(false);
                else {
                    final long time = Math.max(3000 - (CommonRepository.getInstance().getServerTime() - mSingDetail.getStateStartTime()), 0);
                    if (time > 0) {
                        isShowBoomBtn.postDiffValue(false);
                        startBoomTimer(time);
                    } else
                        isShowBoomBtn.postDiffValue(true);
                }
            }
        } else
            isShowBoomBtn.postDiffValue(false);
    }

    /**
     * The price is 0 when there is no like info or the like is free; otherwise it is the
     * snapshot's like gift price.
     */
    private void updateBoomPrice() {
        if (mSingDetail.getLikeInfo() == null)
            boomPrice.postDiffValue(0.0D);
        else {
            if (mSingDetail.getLikeInfo().getIsFree())
                boomPrice.postDiffValue(0.0D);
            else
                boomPrice.postDiffValue(mSingDetail.getLikeGiftPrice());
        }
    }

    /**
     * Shown in state 6 only to the singer, and only while nothing is being submitted.
     */
    private void updateIsShowEndSingBtn() {
        if (mSingDetail.getState() == 6) {
            final SelfInfo.Info self = SelfRepository.getInstance().getSelfInfoFromLocal();
            isShowEndSingBtn.postDiffValue(
                    mSingDetail.getSinger() == self.getUserId()
                            && mSingDetail.getSubmitState() == VoiceRoomGameSingDetailBean.SUBMIT_STATE_IDLE
            );
        } else
            isShowEndSingBtn.postDiffValue(false);
    }

    /**
     * Under the same conditions as the end-sing button, the bean carries a 20000 ms window from
     * state start, the same window updateAutoSubmit uses.
     */
    private void updateEndSing() {
        if (mSingDetail.getState() == 6) {
            final SelfInfo.Info self = SelfRepository.getInstance().getSelfInfoFromLocal();
            if (mSingDetail.getSinger() == self.getUserId()
                    && mSingDetail.getSubmitState() == VoiceRoomGameSingDetailBean.SUBMIT_STATE_IDLE) {
                endSing.postDiffValue(new RoomSingEndBean(20 * 1000, mSingDetail.getStateStartTime()));
            } else
                endSing.postDiffValue(null);
        } else
            endSing.postDiffValue(null);
    }

    /**
     * In state 9 the result is rebuilt only when isStateChanged reports a new window. Later
     * snapshots inside the same window leave result alone, so a result cleared by
     * onResultDialogDismissed stays cleared. Any other state clears it.
     */
    private void updateResults(VoiceRoomGameSingDetailBean oldBean) {
        if (mSingDetail.getState() == 9) {
            if (isStateChanged(oldBean, mSingDetail)) {
                final List<RoomSingResultBean.PlayerBean> players = new ArrayList<>(mSingDetail.getPlayers().size());
                for (DetailBean.PlayerBean player : mSingDetail.getPlayers()) {
                    final RoomSingResultBean.PlayerBean tmp = new RoomSingResultBean.PlayerBean();
                    tmp.setUser(player.getUser());
                    tmp.setRank(player.getRank());
                    tmp.setCount(player.getCount());
                    tmp.setSuccessCount(player.getSuccessCount());
                    players.add(tmp);
                }
                // Sorts by rank ascending, so rank 1 comes first.
                Collections.sort(players, (o1, o2) -> {
                    return o1.getRank() - o2.getRank();
                });
                final RoomSingResultBean bean = new RoomSingResultBean();
                bean.setPlayers(players);
                bean.setEndTime(mSingDetail.getStateEndTime());
                result.postDiffValue(bean);
            }
        } else
            result.postDiffValue(null);
    }

    /**
     * The mic control shows in states 1, 2 and 9 to a seated user only.
     */
    private void updateIsShowMic() {
        isShowMic.postDiffValue(
                (
                        mSingDetail.getState() == 1
                                || mSingDetail.getState() == 2
                                || mSingDetail.getState() == 9
                ) && getSelfPlayer() != null
        );
    }

    private void updateIsMicOn() {
        isMicOn.postDiffValue(mSingDetail.getIsMicOn());
    }

    /**
     * Runs only when the base room detail exists, the same condition under which audio events are
     * collected. It takes the ids gathered since the last call and swaps in a fresh list. A seat
     * is marked speaking only if its player's id arrived in that window, so a seat stays marked
     * only while events keep coming each second.
     */
    private void updateIsSpeaking() {
        if (mRoomDetail != null) {
            List<Long> speeakingUserIds = mSpeakingUIds;
            mSpeakingUIds = new ArrayList<>();
            boolean[] list = new boolean[mDisplaySeatNum];
            for (int i = 0; i < mDisplaySeatNum; i++)
                list[i] = false;
            for (DetailBean.PlayerBean player : mSingDetail.getPlayers()) {
                final boolean isSpeaking = speeakingUserIds.contains(player.getUser().getUserId());
                list[player.getSeatNo() - 1] = isSpeaking;
            }
            final List<RoomSingSeatModel> models = seats.getPostValue();
            for (int i = 0, size = models.size(); i < size; i++)
                models.get(i).getIsSpeaking().postDiffValue(list[i]);
        }
    }

    /**
     * Cancels any pending auto-submit first, so repeated calls from submit-state events do not
     * stack. In state 6, for the singer with nothing submitted, the remaining time is 20000 minus
     * the time elapsed since state start. Example: start 50000 and server 62000 leave 8000 ms on
     * the timer. If 20 s have already passed, it submits at once.
     */
    private void updateAutoSubmit() {
        stopAutoSubmitCountdownTimer();
        if (mSingDetail.getState() == 6
                && mSingDetail.getSinger() == SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId()
                && mSingDetail.getSubmitState() == VoiceRoomGameSingDetailBean.SUBMIT_STATE_IDLE) {
            final long time = 20 * 1000 - (CommonRepository.getInstance().getServerTime() - mSingDetail.getStateStartTime());
            if (time <= 0)
                mDisposable.add(
                        submitResult().subscribe(Functions.emptyConsumer(), this::toast)
                );
            else
                startAutoSubmitCountdownTimer(time);
        }
    }

    /**
     * Runs on the main thread, as does the speaking tick after its hop, so ids accumulate here
     * until the next updateIsSpeaking takes them.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomAudioStateChanged(VoiceRoomAudioStateChangedEvent event) {
        if (mRoomDetail != null)
            mSpeakingUIds.addAll(event.getData());
    }

    /**
     * Every new snapshot goes through the full recompute in updateSingDetail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomGameSingChanged(VoiceRoomGameSingChangedEvent event) {
        updateSingDetail(event.getData());
    }

    /**
     * Only the boom button and price depend on like info, so only those two are recomputed from
     * the current snapshot.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomGameSingLikeInfoUpdated(VoiceRoomGameSingLikeInfoUpdatedEvent event) {
        if (mSingDetail != null) {
            updateIsShowBoomBtn();
            updateBoomPrice();
        }
    }

    /**
     * Recomputes just the values that read submitState; updateAutoSubmit stops the pending
     * auto-submit and does not restart it once the state has left idle.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomGameSingIsSubmitStateChanged(VoiceRoomGameSingIsSubmitStateChangedEvent event) {
        if (mSingDetail != null) {
            updateGameTip();
            updateIsShowEndSingBtn();
            updateEndSing();
            updateAutoSubmit();
        }
    }
}
