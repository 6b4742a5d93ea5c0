/*
 * Drives the screen state of a guessing game played inside a voice room. Each game snapshot from
 * VoiceRoomGameGuessRepository becomes LiveData flags, texts, countdowns and per-seat models.
 * Every VoiceRoomGameGuessChangedEvent goes through updateGuessDetail, and so does the constructor
 * when the repository already holds a snapshot. That method stops all timers and pending requests,
 * stores the snapshot in mGuessDetail, and recomputes every output from its integer state and
 * player list. Between snapshots, Android CountDownTimers refresh countdown values and short-lived
 * tips, and a one-second java.util.Timer turns voice-activity ids into speaking flags. Player
 * actions are handed to the repositories as Rx Singles.
 */
package com.evdarex.sliao.ui.room.model;

import android.os.CountDownTimer;

import androidx.annotation.IntDef;
import androidx.lifecycle.MutableLiveData;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.VoiceRoomAudioStateChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameGuessChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameGuessLikeInfoUpdatedEvent;
import com.evdarex.datacenter.http.modules.base.user.focus.beans.IsFocusBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.CancelReadyBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.KickBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.LikeBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.ModifySeatsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.PassBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.ReadyBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.StandUpBean;
import com.evdarex.datacenter.notify.RoomGameGuessPassedNotify;
import com.evdarex.datacenter.notify.RoomGameGuessShowedNotify;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRoomGameGuessRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameGuessDetailBean;
import com.evdarex.datacenter.utils.CommonUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.model.beans.RoomGuessFailedBean;
import com.evdarex.sliao.ui.room.model.beans.RoomGuessOncePlayCountdown;
import com.evdarex.sliao.ui.room.model.beans.RoomGuessPlayEndBean;
import com.evdarex.sliao.ui.room.model.beans.RoomGuessResultBean;
import com.evdarex.sliao.ui.room.model.beans.RoomGuessSuccessBean;
import com.evdarex.uikit.lifecycle.DiffMutableLiveData;
import com.evdarex.uikit.lifecycle.HoldMutableLiveData;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Overrides the base hooks initProperties, clearInternal, onResume and onPause. It reads the
 * inherited mRoomDetail to ignore voice and notification events while that field is null.
 */
public class RoomGuessViewModel extends BaseRoomViewModel {
    /**
     * Values posted to gameImageState by updateGameImageState: BIG for states 1, 2 and 7, SMALL
     * for states 3 to 6, and NONE for any other state value, such as 0.
     */
    public static final int GAME_IMAGE_STATE_NONE = 0;
    public static final int GAME_IMAGE_STATE_BIG = 1;
    public static final int GAME_IMAGE_STATE_SMALL = 2;

    /**
     * The IntDef check on annotated ints works at compile time only. With SOURCE retention the
     * annotation is not kept in the class file.
     */
    @IntDef({GAME_IMAGE_STATE_NONE, GAME_IMAGE_STATE_BIG, GAME_IMAGE_STATE_SMALL})
    @Retention(RetentionPolicy.SOURCE)
    public @interface GameImageState {
    }

    /**
     * Posted by updateSeatPosition: IDLE in states 1 and 2, PLAYING in every other state,
     * including ones not listed anywhere else.
     */
    public static final int SEAT_POSITION_IDLE = 0;
    public static final int SEAT_POSITION_PLAYING = 1;

    @IntDef({SEAT_POSITION_IDLE, SEAT_POSITION_PLAYING})
    @Retention(RetentionPolicy.SOURCE)
    public @interface SeatPosition {
    }

    /**
     * View outputs start here. Each one is recomputed from mGuessDetail by the update method of
     * the same name, and most are written with postDiffValue.
     */
    private DiffMutableLiveData<Integer> gameImageState;
    private DiffMutableLiveData<Boolean> isShowNormalTip;
    private DiffMutableLiveData<String> normalTip;
    private DiffMutableLiveData<Boolean> isShowJoinGameBtn;
    private DiffMutableLiveData<Boolean> isShowReadyBtn;
    private DiffMutableLiveData<Boolean> isShowCancelReadyBtn;
    private DiffMutableLiveData<Boolean> isShowInviteBtn;
    private DiffMutableLiveData<Boolean> isShowStartCountdown;
    /**
     * Remaining milliseconds before the state 3 deadline. updateIsShowStartCountdown reads it back
     * to decide visibility.
     */
    private DiffMutableLiveData<Long> startCountdown;
    /**
     * The user whose id is the snapshot's getPlayer() while in state 3, and null in every other
     * state.
     */
    private DiffMutableLiveData<TUser> readyPlayer;
    private DiffMutableLiveData<Boolean> isShowPlayTip;
    private MutableLiveData<String> playTip;
    private DiffMutableLiveData<Boolean> isShowTotalPlayCountdown;
    /**
     * Milliseconds left until getPlayEndTime, kept only in states 4 and 5; 0 otherwise.
     */
    private DiffMutableLiveData<Long> totalPlayCountdown;
    private DiffMutableLiveData<Boolean> isShowPlaySeat;
    private DiffMutableLiveData<Boolean> isShowLikeBtn;
    private DiffMutableLiveData<Double> likePrice;
    private DiffMutableLiveData<Boolean> isShowOncePlayCountdown;
    /**
     * Milliseconds left until the state end time, kept only in state 4; 0 otherwise.
     */
    private DiffMutableLiveData<Long> oncePlayCountdown;
    private DiffMutableLiveData<RoomGuessOncePlayCountdown> oncePlayCountdownInfo;
    private DiffMutableLiveData<Boolean> isShowTopic;
    private DiffMutableLiveData<String> topic;
    private DiffMutableLiveData<Boolean> isShowGameTip;
    private DiffMutableLiveData<String> gameTip;
    private DiffMutableLiveData<Boolean> isShowPass;
    private DiffMutableLiveData<Boolean> isShowSuccess;
    private MutableLiveData<RoomGuessSuccessBean> success;
    private DiffMutableLiveData<Boolean> isShowFailed;
    private MutableLiveData<RoomGuessFailedBean> failed;
    private DiffMutableLiveData<Boolean> isShowPlayEnd;
    private MutableLiveData<RoomGuessPlayEndBean> playEnd;
    /**
     * Built only in state 7. It may be posted a second time when the follow-status request for the
     * other players answers.
     */
    private HoldMutableLiveData<RoomGuessResultBean> result;
    private DiffMutableLiveData<Boolean> isShowMic;
    private DiffMutableLiveData<Boolean> isMicOn;
    private DiffMutableLiveData<Integer> seatPosition;
    /**
     * A fixed list of mDisplaySeatNum models, created once in initProperties and reused for every
     * snapshot. The model for seat number n sits at index n - 1.
     */
    private HoldMutableLiveData<List<RoomGuessSeatModel>> seats;
    /**
     * Shows the user and speaking flag of the player whose id is the snapshot's getPlayer().
     */
    private RoomGuessPlaySeatModel playSeat;

    /**
     * The latest snapshot, null until the first one arrives. Most update methods dereference it
     * without a check, so they are only reached from updateGuessDetail or from handlers that test
     * it first.
     */
    private VoiceRoomGameGuessDetailBean mGuessDetail;
    /**
     * How many seat models exist, fixed at 6 in initProperties. The snapshot's own seat count only
     * decides how many of them are usable.
     */
    private int mDisplaySeatNum;
    /**
     * User ids reported as speaking since the last speaking tick. The audio event appends to it on
     * the main thread, and updateIsSpeaking swaps it for an empty list.
     */
    private List<Long> mSpeakingUIds;
    private CountDownTimer mReadyCountdownTimer;
    private CountDownTimer mResultCountdownTimer;
    private CountDownTimer mStartCountdownTimer;
    private CountDownTimer mTotalPlayCountdownTimer;
    private CountDownTimer mOncePlayCountdownTimer;
    /**
     * The most recent showed and passed notifications. Snapshots do not reset them; only a newer
     * notification replaces them. This lets tips be recomputed from their times whenever a
     * snapshot arrives.
     */
    private RoomGameGuessShowedNotify mShowedNotify;
    private RoomGameGuessPassedNotify mPassedNotify;
    /**
     * Tip show windows in milliseconds, both 2000. A tip is visible while server time minus the
     * notification time is below this value.
     */
    private long mPlayTipShowTime;
    private long mGameTipShowTime;
    private CountDownTimer mPlayTipCountdownTimer;
    private CountDownTimer mGameTipCountdownTimer;
    /**
     * A single background timer thread used only for the speaking poll. clearInternal cancels it
     * for good.
     */
    private Timer mTimer;
    private TimerTask mIsSpeakingTimerTask;
    /**
     * The pending follow-status request started by updateResult. It is kept apart from mDisposable
     * so it can be cancelled on its own each time the result is rebuilt.
     */
    private Disposable mFocusDisposable;
    /**
     * Holds the mic toggle requests. It is disposed and replaced on every snapshot, because a
     * disposed CompositeDisposable immediately disposes anything added to it later.
     */
    private CompositeDisposable mDisposable;

    public RoomGuessViewModel() {
        // A snapshot the repository already holds is applied at once, so the view does not wait
        // for the next change event. This relies on the LiveData fields and seat models from
        // initProperties already existing.
        VoiceRoomGameGuessDetailBean guessDetail = VoiceRoomGameGuessRepository.getInstance().getDetail();
        if (guessDetail != null) {
            updateGuessDetail(guessDetail);
        }

        // Registration follows the initial apply. Later snapshots, likes, notifications and audio
        // events arrive through the handlers at the bottom, and clearInternal unregisters.
        VoiceRoomGameGuessRepository.getInstance().getEventBus().register(this);
    }

    @Override
    protected void initProperties() {
        super.initProperties();

        gameImageState = new DiffMutableLiveData<>();
        isShowNormalTip = new DiffMutableLiveData<>();
        normalTip = new DiffMutableLiveData<>();
        isShowJoinGameBtn = new DiffMutableLiveData<>();
        isShowReadyBtn = new DiffMutableLiveData<>();
        isShowCancelReadyBtn = new DiffMutableLiveData<>();
        isShowInviteBtn = new DiffMutableLiveData<>();
        isShowStartCountdown = new DiffMutableLiveData<>();
        // Starts at 0 instead of null because updateIsShowStartCountdown unboxes this value in a
        // comparison.
        startCountdown = new DiffMutableLiveData<>(0L);
        readyPlayer = new DiffMutableLiveData<>();
        isShowPlayTip = new DiffMutableLiveData<>();
        playTip = new DiffMutableLiveData<>();
        isShowTotalPlayCountdown = new DiffMutableLiveData<>();
        totalPlayCountdown = new DiffMutableLiveData<>();
        isShowPlaySeat = new DiffMutableLiveData<>();
        isShowLikeBtn = new DiffMutableLiveData<>();
        likePrice = new DiffMutableLiveData<>();
        isShowOncePlayCountdown = new DiffMutableLiveData<>();
        oncePlayCountdown = new DiffMutableLiveData<>();
        oncePlayCountdownInfo = new DiffMutableLiveData<>();
        isShowTopic = new DiffMutableLiveData<>();
        topic = new DiffMutableLiveData<>();
        isShowGameTip = new DiffMutableLiveData<>();
        gameTip = new DiffMutableLiveData<>();
        isShowPass = new DiffMutableLiveData<>();
        isShowPass = new DiffMutableLiveData<>();
        isShowSuccess = new DiffMutableLiveData<>();
        success = new MutableLiveData<>();
        isShowFailed = new DiffMutableLiveData<>();
        failed = new MutableLiveData<>();
        isShowPlayEnd = new DiffMutableLiveData<>();
        playEnd = new MutableLiveData<>();
        result = new HoldMutableLiveData<>();
        isShowMic = new DiffMutableLiveData<>();
        isMicOn = new DiffMutableLiveData<>();
        seatPosition = new DiffMutableLiveData<>();
        seats = new HoldMutableLiveData<>();
        // Six seat models are always built. Seats beyond the snapshot's getSeats() count are drawn
        // as forbidden by updateSeats, not removed.
        mDisplaySeatNum = 6;
        mSpeakingUIds = new ArrayList<>();
        // Both tip windows are 2000 ms. For example, a notification stamped T keeps its tip up
        // until server time T + 2000.
        mPlayTipShowTime = 2000;
        mGameTipShowTime = 2000;
        mTimer = new Timer();
        mDisposable = new CompositeDisposable();

        {
            playSeat = new RoomGuessPlaySeatModel();
        }

        {
            // Model i gets seat number i + 1, matching the seatNo - 1 indexing in updateSeats and
            // updateIsSpeaking.
            List<RoomGuessSeatModel> values = new ArrayList<>(mDisplaySeatNum);
            for (int i = 0; i < mDisplaySeatNum; ++i) {
                RoomGuessSeatModel v = new RoomGuessSeatModel();
                v.getSeatNo().postDiffValue(i + 1);
                values.add(v);
            }
            seats.postValue(values);
        }
    }

    @Override
    protected void clearInternal() {
        super.clearInternal();

        // Releases the play seat and every seat model before the timers and requests are shut
        // down.
        playSeat.clear();
        {
            List<RoomGuessSeatModel> models = seats.getPostValue();
            if (models != null) {
                for (RoomGuessSeatModel model : models) {
                    model.clear();
                }
            }
        }
        {
            // Timer.cancel ends the background thread permanently, so no speaking tick can be
            // scheduled on this model afterwards. Every countdown and tip timer is stopped as
            // well.
            mTimer.cancel();
            stopReadyCountdownTimer();
            stopResultCountdownTimer();
            stopStartCountdownTimer();
            stopTotalPlayCountdownTimer();
            stopOncePlayCountdownTimer();
            stopPlayTipTimer();
            stopGameTipTimer();
        }
        {
            // Cancels mic and follow requests so their callbacks cannot post into a cleared model.
            mDisposable.dispose();
            if (mFocusDisposable != null) {
                mFocusDisposable.dispose();
                mFocusDisposable = null;
            }
        }
        {
            // Leaving the repository's event bus stops snapshots and notifications from reaching
            // this model after it is cleared.
            VoiceRoomGameGuessRepository.getInstance().getEventBus().unregister(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Passes activation to the play seat and every seat model. The null check covers a seat
        // list that has not been posted.
        playSeat.active();
        {
            List<RoomGuessSeatModel> models = seats.getPostValue();
            if (models != null) {
                for (RoomGuessSeatModel model : models) {
                    model.active();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Mirrors onResume by deactivating the play seat and each seat model.
        playSeat.deactive();
        {
            List<RoomGuessSeatModel> models = seats.getPostValue();
            if (models != null) {
                for (RoomGuessSeatModel model : models) {
                    model.deactive();
                }
            }
        }
    }

    public DiffMutableLiveData<Integer> getGameImageState() {
        return gameImageState;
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

    public DiffMutableLiveData<TUser> getReadyPlayer() {
        return readyPlayer;
    }

    public DiffMutableLiveData<Boolean> getIsShowPlayTip() {
        return isShowPlayTip;
    }

    public MutableLiveData<String> getPlayTip() {
        return playTip;
    }

    public DiffMutableLiveData<Boolean> getIsShowTotalPlayCountdown() {
        return isShowTotalPlayCountdown;
    }

    public DiffMutableLiveData<Long> getTotalPlayCountdown() {
        return totalPlayCountdown;
    }

    public DiffMutableLiveData<Boolean> getIsShowPlaySeat() {
        return isShowPlaySeat;
    }

    public DiffMutableLiveData<Boolean> getIsShowLikeBtn() {
        return isShowLikeBtn;
    }

    public DiffMutableLiveData<Double> getLikePrice() {
        return likePrice;
    }

    public DiffMutableLiveData<Boolean> getIsShowOncePlayCountdown() {
        return isShowOncePlayCountdown;
    }

    public DiffMutableLiveData<Long> getOncePlayCountdown() {
        return oncePlayCountdown;
    }

    public DiffMutableLiveData<RoomGuessOncePlayCountdown> getOncePlayCountdownInfo() {
        return oncePlayCountdownInfo;
    }

    public DiffMutableLiveData<Boolean> getIsShowTopic() {
        return isShowTopic;
    }

    public DiffMutableLiveData<String> getTopic() {
        return topic;
    }

    public DiffMutableLiveData<Boolean> getIsShowGameTip() {
        return isShowGameTip;
    }

    public DiffMutableLiveData<String> getGameTip() {
        return gameTip;
    }

    public DiffMutableLiveData<Boolean> getIsShowPass() {
        return isShowPass;
    }

    public DiffMutableLiveData<Boolean> getIsShowSuccess() {
        return isShowSuccess;
    }

    public MutableLiveData<RoomGuessSuccessBean> getSuccess() {
        return success;
    }

    public DiffMutableLiveData<Boolean> getIsShowFailed() {
        return isShowFailed;
    }

    public MutableLiveData<RoomGuessFailedBean> getFailed() {
        return failed;
    }

    public DiffMutableLiveData<Boolean> getIsShowPlayEnd() {
        return isShowPlayEnd;
    }

    public MutableLiveData<RoomGuessPlayEndBean> getPlayEnd() {
        return playEnd;
    }

    public MutableLiveData<RoomGuessResultBean> getResult() {
        return result;
    }

    public DiffMutableLiveData<Boolean> getIsShowMic() {
        return isShowMic;
    }

    public DiffMutableLiveData<Boolean> getIsMicOn() {
        return isMicOn;
    }

    public DiffMutableLiveData<Integer> getSeatPosition() {
        return seatPosition;
    }

    public HoldMutableLiveData<List<RoomGuessSeatModel>> getSeats() {
        return seats;
    }

    public RoomGuessPlaySeatModel getPlaySeat() {
        return playSeat;
    }

    public VoiceRoomGameGuessDetailBean getGuessDetail() {
        return mGuessDetail;
    }

    /**
     * Finds the local user in the snapshot's player list by user id. Returns null when there is no
     * snapshot or the user holds no seat. The update methods treat a non-null result as "the local
     * user is seated".
     */
    public DetailBean.PlayerBean getSelfPlayer() {
        if (mGuessDetail == null) {
            return null;
        }
        long selfUserId = SelfRepository.getInstance().getSelfInfoFromLocal().getUserId();
        for (DetailBean.PlayerBean v : mGuessDetail.getPlayers()) {
            if (v.getUser().getUserId() != selfUserId) {
                continue;
            }
            return v;
        }
        return null;
    }

    /**
     * Returns the first player whose 1-based seat number equals seatNo. Returns null for an empty
     * seat or before the first snapshot.
     */
    public DetailBean.PlayerBean getSeatPlayer(int seatNo) {
        if (mGuessDetail == null) {
            return null;
        }
        for (DetailBean.PlayerBean v : mGuessDetail.getPlayers()) {
            if (v.getSeatNo() != seatNo) {
                continue;
            }
            return v;
        }
        return null;
    }

    /**
     * The same linear scan, keyed by user id. The update methods call it with ids taken from the
     * snapshot (current player, answerer) and use the result directly, so those ids are expected
     * to belong to the player list.
     */
    public DetailBean.PlayerBean getSeatPlayerByUserId(long userId) {
        if (mGuessDetail == null) {
            return null;
        }
        for (DetailBean.PlayerBean v : mGuessDetail.getPlayers()) {
            if (v.getUser().getUserId() != userId) {
                continue;
            }
            return v;
        }
        return null;
    }

    /**
     * Toggles the microphone based on the snapshot's flag: it closes the mic when on and opens it
     * otherwise. On success the flag is re-read from mGuessDetail on the main thread; failures
     * become a toast. Nothing happens before the first snapshot. Because the subscription lives in
     * mDisposable, a new snapshot cancels a request still in flight.
     */
    public void switchMic() {
        if (mGuessDetail != null) {
            if (mGuessDetail.getIsMicOn()) {
                mDisposable.add(VoiceRoomGameGuessRepository.getInstance().closeMic()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(v -> updateIsMicOn())
                        .subscribe(Functions.emptyConsumer(), e -> RoomGuessViewModel.this.toast(e))
                );
            } else {
                mDisposable.add(VoiceRoomGameGuessRepository.getInstance().openMic()
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSuccess(v -> updateIsMicOn())
                        .subscribe(Functions.emptyConsumer(), e -> RoomGuessViewModel.this.toast(e))
                );
            }
        }
    }

    /**
     * This and the following action methods return the repository Single as is. This model adds no
     * scheduling or error handling and leaves both to the subscriber.
     */
    public Single<Optional<ModifySeatsBean>> modifySeats(int seats) {
        return VoiceRoomGameGuessRepository.getInstance().modifySeats(seats);
    }

    public Single<Optional<KickBean>> kick(long userId) {
        return VoiceRoomGameGuessRepository.getInstance().kick(userId);
    }

    /**
     * The request depends on whether the local user is seated. An unseated user sits down at
     * seatNo, passing force along. A seated user changes to seatNo, and force is ignored. Both
     * results map to true, so the Boolean carries no server data, and failures arrive as errors.
     */
    public Single<Boolean> sitDown(Integer seatNo, boolean force) {
        if (getSelfPlayer() == null) {
            return VoiceRoomGameGuessRepository.getInstance().sitDown(seatNo, force).map(v -> true);
        } else {
            return VoiceRoomGameGuessRepository.getInstance().changeSeat(seatNo).map(v -> true);
        }
    }

    public Single<Optional<StandUpBean>> standUp() {
        return VoiceRoomGameGuessRepository.getInstance().standUp();
    }

    public Single<Optional<ReadyBean>> ready() {
        return VoiceRoomGameGuessRepository.getInstance().ready();
    }

    public Single<Optional<CancelReadyBean>> cancelReady() {
        return VoiceRoomGameGuessRepository.getInstance().cancelReady();
    }

    public Single<LikeBean> like() {
        return VoiceRoomGameGuessRepository.getInstance().like();
    }

    public Single<Optional<PassBean>> pass() {
        return VoiceRoomGameGuessRepository.getInstance().pass();
    }

    /**
     * Goes to VoiceRoomRepository rather than the game repository.
     */
    public Single<Boolean> collectRoom() {
        return VoiceRoomRepository.getInstance().collectRoom();
    }

    /**
     * Stops the speaking poll, every countdown and tip timer, and all requests before storing the
     * new snapshot. This way no callback built for the old snapshot posts values afterwards. Every
     * output is then recomputed from scratch, and the speaking poll restarts last.
     */
    private void updateGuessDetail(VoiceRoomGameGuessDetailBean guessDetail) {
        stopIsSpeakingTimer();
        stopReadyCountdownTimer();
        stopResultCountdownTimer();
        stopStartCountdownTimer();
        stopTotalPlayCountdownTimer();
        stopOncePlayCountdownTimer();
        stopPlayTipTimer();
        stopGameTipTimer();
        // The old composite is disposed and a fresh one created, so later mic toggles can still be
        // added.
        mDisposable.dispose();
        mDisposable = new CompositeDisposable();
        if (mFocusDisposable != null) {
            mFocusDisposable.dispose();
            mFocusDisposable = null;
        }

        mGuessDetail = guessDetail;

        // Order matters in a few places. updateStartCountdown must run before
        // updateIsShowStartCountdown, which reads the startCountdown value it sets. updateSeats
        // must run before updateIsSpeaking, which writes into the same seat models.
        updateGameImageState();
        updateIsShowNormalTip();
        updateNormalTip();
        updateIsShowJoinGameBtn();
        updateIsShowReadyBtn();
        updateIsShowCancelReadyBtn();
        updateIsShowInviteBtn();
        updateStartCountdown();
        updateIsShowStartCountdown();
        updateReadyPlayer();
        updateIsShowTotalPlayCountdown();
        updateTotalPlayCountdown();
        updateIsShowPlaySeat();
        updatePlaySeat();
        updateIsShowLikeBtn();
        updateLikePrice();
        updateIsShowOncePlayCountdown();
        updateOncePlayCountdown();
        updateIsShowTopic();
        updateTopic();
        updateIsShowPass();
        updateIsShowSuccess();
        updateSuccess();
        updateIsShowFailed();
        updateFailed();
        updateIsShowPlayEnd();
        updatePlayEnd();
        updateResult();
        updateSeatPosition();
        updateSeats();
        updateIsShowMic();
        updateIsMicOn();
        // Runs one speaking update immediately, consuming the ids gathered so far, before the poll
        // resumes.
        updateIsSpeaking();
        updateIsShowPlayTip();
        updatePlayTip();
        updateIsShowGameTip();
        updateGameTip();

        // The poll restarts with each snapshot, so its first tick comes one second after the
        // latest snapshot.
        startIsSpeakingTimer();
    }

    /**
     * Schedules updateIsSpeaking every second, starting after one second, and replaces any
     * previous task. TimerTask runs on the Timer's background thread, so the work is posted to the
     * UI thread.
     */
    private void startIsSpeakingTimer() {
        stopIsSpeakingTimer();
        mIsSpeakingTimerTask = new TimerTask() {
            @Override
            public void run() {
                ThreadUtils.runOnUiThread(() -> {
                    // The task field is checked again on the UI thread. stopIsSpeakingTimer may
                    // have run between the post and this runnable, and a stopped poll must not
                    // update the seats.
                    if (mIsSpeakingTimerTask == null) {
                        return;
                    }
                    updateIsSpeaking();
                });
            }
        };
        mTimer.schedule(mIsSpeakingTimerTask, 1000L, 1000L);
    }

    /**
     * Cancelling stops future runs only. Runnables already posted are caught by the null check
     * inside the task.
     */
    private void stopIsSpeakingTimer() {
        if (mIsSpeakingTimerTask != null) {
            mIsSpeakingTimerTask.cancel();
            mIsSpeakingTimerTask = null;
        }
    }

    /**
     * Rewrites normalTip once per second with the whole seconds left, truncated; at 9500 ms the
     * text gets 9. The wording is chosen at each tick by the local player's ready flag, so
     * readying up mid-count switches the text on the next tick. updateNormalTip only starts this
     * timer after finding the local player seated.
     */
    private void startReadyCountdownTimer(long length) {
        stopReadyCountdownTimer();
        mReadyCountdownTimer = new CountDownTimer(length, 1000) {
            @Override
            public void onFinish() {
                // Clearing the field marks the countdown as ended, so a later stop call has
                // nothing to cancel. The final text shows 0 seconds.
                mReadyCountdownTimer = null;
                if (getSelfPlayer().getIsReady()) {
                    normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_guess_tip_wait_other_ready), 0));
                } else {
                    normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_guess_tip_ready), 0));
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (getSelfPlayer().getIsReady()) {
                    normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_guess_tip_wait_other_ready), millisUntilFinished / 1000));
                } else {
                    normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_guess_tip_ready), millisUntilFinished / 1000));
                }
            }
        }.start();
    }

    private void stopReadyCountdownTimer() {
        if (mReadyCountdownTimer != null) {
            mReadyCountdownTimer.cancel();
            mReadyCountdownTimer = null;
        }
    }

    /**
     * Same pattern as the ready countdown, for state 7. Every second it writes the truncated
     * seconds left into the result-end text, and 0 on finish.
     */
    private void startResultCountdownTimer(long length) {
        stopResultCountdownTimer();
        mResultCountdownTimer = new CountDownTimer(length, 1000) {
            @Override
            public void onFinish() {
                // The finished timer drops its own reference; the tip stays visible with 0 until
                // the next snapshot.
                mResultCountdownTimer = null;
                normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_guess_tip_wait_result_end), 0));
            }

            @Override
            public void onTick(long millisUntilFinished) {
                normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_guess_tip_wait_result_end), millisUntilFinished / 1000));
            }
        }.start();
    }

    private void stopResultCountdownTimer() {
        if (mResultCountdownTimer != null) {
            mResultCountdownTimer.cancel();
            mResultCountdownTimer = null;
        }
    }

    /**
     * Posts the raw milliseconds left each second. On finish it posts 0 and recomputes visibility,
     * which then turns false because the value is no longer positive.
     */
    private void startStartCountdownTimer(long length) {
        stopStartCountdownTimer();
        mStartCountdownTimer = new CountDownTimer(length, 1000) {
            @Override
            public void onFinish() {
                mStartCountdownTimer = null;
                startCountdown.postDiffValue(0L);
                // The only place visibility changes without a new snapshot: it hides the start
                // countdown once time runs out.
                updateIsShowStartCountdown();
            }

            @Override
            public void onTick(long millisUntilFinished) {
                startCountdown.postDiffValue(millisUntilFinished);
            }
        }.start();
    }

    private void stopStartCountdownTimer() {
        if (mStartCountdownTimer != null) {
            mStartCountdownTimer.cancel();
            mStartCountdownTimer = null;
        }
    }

    /**
     * Posts milliseconds left toward getPlayEndTime each second, and 0 on finish. Visibility is
     * not touched here; it follows the state alone.
     */
    private void startTotalPlayCountdownTimer(long length) {
        stopTotalPlayCountdownTimer();
        mTotalPlayCountdownTimer = new CountDownTimer(length, 1000) {
            @Override
            public void onFinish() {
                mTotalPlayCountdownTimer = null;
                totalPlayCountdown.postDiffValue(0L);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                totalPlayCountdown.postDiffValue(millisUntilFinished);
            }
        }.start();
    }

    private void stopTotalPlayCountdownTimer() {
        if (mTotalPlayCountdownTimer != null) {
            mTotalPlayCountdownTimer.cancel();
            mTotalPlayCountdownTimer = null;
        }
    }

    /**
     * Posts milliseconds left toward the state end each second, and 0 on finish.
     * oncePlayCountdownInfo is left as updateOncePlayCountdown set it.
     */
    private void startOncePlayCountdownTimer(long length) {
        stopOncePlayCountdownTimer();
        mOncePlayCountdownTimer = new CountDownTimer(length, 1000) {
            @Override
            public void onFinish() {
                mOncePlayCountdownTimer = null;
                oncePlayCountdown.postDiffValue(0L);
            }

            @Override
            public void onTick(long millisUntilFinished) {
                oncePlayCountdown.postDiffValue(millisUntilFinished);
            }
        }.start();
    }

    private void stopOncePlayCountdownTimer() {
        if (mOncePlayCountdownTimer != null) {
            mOncePlayCountdownTimer.cancel();
            mOncePlayCountdownTimer = null;
        }
    }

    /**
     * The interval equals the length, so this works as a one-shot delay; its ticks do nothing.
     * After length ms, onFinish recomputes the play tip. By then the show window has passed, so
     * the tip is hidden and cleared.
     */
    private void startPlayTipTimer(long length) {
        stopPlayTipTimer();
        mPlayTipCountdownTimer = new CountDownTimer(length, length) {
            @Override
            public void onFinish() {
                mPlayTipCountdownTimer = null;
                updateIsShowPlayTip();
                updatePlayTip();
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
    }

    private void stopPlayTipTimer() {
        if (mPlayTipCountdownTimer != null) {
            mPlayTipCountdownTimer.cancel();
            mPlayTipCountdownTimer = null;
        }
    }

    /**
     * The same one-shot delay for the game tip. When it fires, visibility and text are recomputed
     * from the stored notifications.
     */
    private void startGameTipTimer(long length) {
        stopGameTipTimer();
        mGameTipCountdownTimer = new CountDownTimer(length, length) {
            @Override
            public void onFinish() {
                mGameTipCountdownTimer = null;
                updateIsShowGameTip();
                updateGameTip();
            }

            @Override
            public void onTick(long millisUntilFinished) {

            }
        }.start();
    }

    private void stopGameTipTimer() {
        if (mGameTipCountdownTimer != null) {
            mGameTipCountdownTimer.cancel();
            mGameTipCountdownTimer = null;
        }
    }

    private void updateGameImageState() {
        // State values outside 1 to 7 fall to NONE.
        switch (mGuessDetail.getState()) {
            case 1:
            case 2:
            case 7:
                gameImageState.postDiffValue(GAME_IMAGE_STATE_BIG);
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                gameImageState.postDiffValue(GAME_IMAGE_STATE_SMALL);
                break;
            default:
                gameImageState.postDiffValue(GAME_IMAGE_STATE_NONE);
                break;
        }
    }

    /**
     * In state 2 the tip shows only for a seated local user, matching updateNormalTip, which
     * leaves the text untouched for others. It always shows in states 1 and 7 and is hidden
     * otherwise.
     */
    private void updateIsShowNormalTip() {
        if (mGuessDetail.getState() == 2) {
            isShowNormalTip.postDiffValue(getSelfPlayer() != null);
        } else {
            isShowNormalTip.postDiffValue(mGuessDetail.getState() == 1 || mGuessDetail.getState() == 7);
        }
    }

    /**
     * Both text countdowns are stopped first, since any running one belongs to the previous
     * snapshot. In states other than 1, 2 and 7 the text is left as it was, and
     * updateIsShowNormalTip hides it.
     */
    private void updateNormalTip() {
        stopReadyCountdownTimer();
        stopResultCountdownTimer();
        if (mGuessDetail.getState() == 1) {
            DetailBean.PlayerBean self = getSelfPlayer();
            if (self == null) {
                normalTip.postDiffValue(ActivityUtils.getTopActivity().getString(R.string.app_room_guess_tip_sit_down));
            } else {
                normalTip.postDiffValue(ActivityUtils.getTopActivity().getString(R.string.app_room_guess_tip_wait_other_sit_down));
            }
        } else if (mGuessDetail.getState() == 2) {
            DetailBean.PlayerBean self = getSelfPlayer();
            if (self == null) {
                return;
            }
            // Remaining time is clamped at 0. For example, a state end 12400 ms after server time
            // shows 12 and starts a 12400 ms countdown. An end already passed shows 0 and starts
            // no timer.
            long remaining = Math.max(mGuessDetail.getStateEndTime() - CommonRepository.getInstance().getServerTime(), 0);
            if (self.getIsReady()) {
                normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_guess_tip_wait_other_ready), remaining / 1000));
            } else {
                normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_guess_tip_ready), remaining / 1000));
            }
            if (remaining > 0) {
                startReadyCountdownTimer(remaining);
            }
        } else if (mGuessDetail.getState() == 7) {
            // State 7 uses the same clamp and truncation for the result-end text, with no
            // dependence on seating.
            long remaining = Math.max(mGuessDetail.getStateEndTime() - CommonRepository.getInstance().getServerTime(), 0);
            normalTip.postDiffValue(String.format(Locale.getDefault(), ActivityUtils.getTopActivity().getString(R.string.app_room_guess_tip_wait_result_end), remaining / 1000));
            if (remaining > 0) {
                startResultCountdownTimer(remaining);
            }
        }
    }

    /**
     * In states 1 and 2 the join, ready and cancel buttons are mutually exclusive. Join shows for
     * an unseated user, ready for a seated user who isn't ready, and cancel for a seated ready
     * user. Invite shows in both states regardless of seating.
     */
    private void updateIsShowJoinGameBtn() {
        isShowJoinGameBtn.postDiffValue((mGuessDetail.getState() == 1 || mGuessDetail.getState() == 2) && getSelfPlayer() == null);
    }

    private void updateIsShowReadyBtn() {
        if (mGuessDetail.getState() == 1 || mGuessDetail.getState() == 2) {
            isShowReadyBtn.postDiffValue(getSelfPlayer() != null && !getSelfPlayer().getIsReady());
        } else {
            isShowReadyBtn.postDiffValue(false);
        }
    }

    private void updateIsShowCancelReadyBtn() {
        if (mGuessDetail.getState() == 1 || mGuessDetail.getState() == 2) {
            isShowCancelReadyBtn.postDiffValue(getSelfPlayer() != null && getSelfPlayer().getIsReady());
        } else {
            isShowCancelReadyBtn.postDiffValue(false);
        }
    }

    private void updateIsShowInviteBtn() {
        isShowInviteBtn.postDiffValue(mGuessDetail.getState() == 1 || mGuessDetail.getState() == 2);
    }

    /**
     * Visible only in state 3 and only while the countdown value is positive.
     */
    private void updateIsShowStartCountdown() {
        isShowStartCountdown.postDiffValue(mGuessDetail.getState() == 3 && startCountdown.getDiffValue() > 0L);
    }

    /**
     * If the state 3 end lies 4200 ms after server time, 4200 is posted at once and the timer
     * continues from there. An end already passed, or any other state, posts 0 and stops the
     * timer.
     */
    private void updateStartCountdown() {
        if (mGuessDetail.getState() == 3) {
            long remaining = mGuessDetail.getStateEndTime() - CommonRepository.getInstance().getServerTime();
            if (remaining > 0L) {
                startCountdown.postDiffValue(remaining);
                startStartCountdownTimer(remaining);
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
     * In state 3 this looks up the user of the snapshot's getPlayer() id, which must belong to a
     * listed player.
     */
    private void updateReadyPlayer() {
        if (mGuessDetail.getState() == 3) {
            DetailBean.PlayerBean player = getSeatPlayerByUserId(mGuessDetail.getPlayer());
            readyPlayer.postDiffValue(player.getUser());
        } else {
            readyPlayer.postDiffValue(null);
        }
    }

    private void updateIsShowTotalPlayCountdown() {
        isShowTotalPlayCountdown.postDiffValue(mGuessDetail.getState() == 4 || mGuessDetail.getState() == 5);
    }

    /**
     * Uses getPlayEndTime and spans states 4 and 5. The once countdown uses the state end time and
     * runs in state 4 only.
     */
    private void updateTotalPlayCountdown() {
        if (mGuessDetail.getState() == 4 || mGuessDetail.getState() == 5) {
            long remaining = mGuessDetail.getPlayEndTime() - CommonRepository.getInstance().getServerTime();
            if (remaining > 0) {
                totalPlayCountdown.postDiffValue(remaining);
                startTotalPlayCountdownTimer(remaining);
            } else {
                totalPlayCountdown.postDiffValue(0L);
                stopTotalPlayCountdownTimer();
            }
        } else {
            totalPlayCountdown.postDiffValue(0L);
            stopTotalPlayCountdownTimer();
        }
    }

    private void updateIsShowPlaySeat() {
        isShowPlaySeat.postDiffValue(mGuessDetail.getState() == 4 || mGuessDetail.getState() == 5 || mGuessDetail.getState() == 6);
    }

    /**
     * Sets the user whenever getPlayer() is non-null, whatever the state; updateIsShowPlaySeat
     * limits visibility to states 4 to 6. Without a current player, the speaking flag is cleared
     * as well.
     */
    private void updatePlaySeat() {
        if (mGuessDetail.getPlayer() != null) {
            DetailBean.PlayerBean player = getSeatPlayerByUserId(mGuessDetail.getPlayer());
            playSeat.getUser().postDiffValue(player.getUser());
        } else {
            playSeat.getUser().postDiffValue(null);
            playSeat.getIsSpeaking().postDiffValue(false);
        }
    }

    private void updateIsShowLikeBtn() {
        if (mGuessDetail.getState() == 4 || mGuessDetail.getState() == 5 || mGuessDetail.getState() == 6) {
            // In states 4 to 6 the button shows to everyone except the current player, and only if
            // the snapshot carries like info.
            isShowLikeBtn.postDiffValue((mGuessDetail.getPlayer() == null || mGuessDetail.getPlayer() != SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId()) && mGuessDetail.getLikeInfo() != null);
        } else {
            isShowLikeBtn.postDiffValue(false);
        }
    }

    /**
     * The price is 0 when there is no like info or the like is free; otherwise it is the
     * snapshot's gift price.
     */
    private void updateLikePrice() {
        if (mGuessDetail.getLikeInfo() == null) {
            likePrice.postDiffValue(0D);
        } else {
            if (mGuessDetail.getLikeInfo().getIsFree()) {
                likePrice.postDiffValue(0D);
            } else {
                likePrice.postDiffValue(mGuessDetail.getLikeGiftPrice());
            }
        }
    }

    private void updateIsShowOncePlayCountdown() {
        isShowOncePlayCountdown.postDiffValue(mGuessDetail.getState() == 4);
    }

    private void updateOncePlayCountdown() {
        if (mGuessDetail.getState() == 4) {
            long remaining = mGuessDetail.getStateEndTime() - CommonRepository.getInstance().getServerTime();
            if (remaining > 0) {
                oncePlayCountdown.postDiffValue(remaining);
                startOncePlayCountdownTimer(remaining);
            } else {
                oncePlayCountdown.postDiffValue(0L);
                stopOncePlayCountdownTimer();
            }
            // Carries the full state length and its start time, independent of how much is left.
            // For example, start 100000 and end 130000 give a length of 30000 with start 100000.
            oncePlayCountdownInfo.postDiffValue(new RoomGuessOncePlayCountdown(mGuessDetail.getStateEndTime() - mGuessDetail.getStateStartTime(), mGuessDetail.getStateStartTime()));
        } else {
            oncePlayCountdown.postDiffValue(0L);
            oncePlayCountdownInfo.postDiffValue(null);
            stopOncePlayCountdownTimer();
        }
    }

    /**
     * The topic is visible only to the local user, and only while they are the current player in
     * state 4.
     */
    private void updateIsShowTopic() {
        if (mGuessDetail.getState() == 4) {
            isShowTopic.postDiffValue(mGuessDetail.getPlayer() != null && mGuessDetail.getPlayer() == SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId());
        } else {
            isShowTopic.postDiffValue(false);
        }
    }

    /**
     * Everyone except the current player in state 4 receives a null topic, so the word reaches
     * only that player through this model.
     */
    private void updateTopic() {
        if (mGuessDetail.getState() == 4) {
            if (mGuessDetail.getPlayer() != null && mGuessDetail.getPlayer() == SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId()) {
                topic.postDiffValue(mGuessDetail.getTopic());
            } else {
                topic.postDiffValue(null);
            }
        } else {
            topic.postDiffValue(null);
        }
    }

    /**
     * The pass button follows the same rule as the topic: only for the local user as current
     * player in state 4.
     */
    private void updateIsShowPass() {
        if (mGuessDetail.getState() == 4) {
            isShowPass.postDiffValue(mGuessDetail.getPlayer() != null && mGuessDetail.getPlayer() == SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId());
        } else {
            isShowPass.postDiffValue(false);
        }
    }

    /**
     * State 5 splits on the answerer: success when one exists, failure when it is null. Exactly
     * one of the two flags is true in state 5.
     */
    private void updateIsShowSuccess() {
        isShowSuccess.postDiffValue(mGuessDetail.getState() == 5 && mGuessDetail.getAnswerer() != null);
    }

    /**
     * Builds the success bean from the answerer's player entry, using their user, seat and score.
     * The added scores are fixed here at 5 and 10. isSelf is true when the answerer is the local
     * user. Any other state posts null.
     */
    private void updateSuccess() {
        if (mGuessDetail.getState() == 5 && mGuessDetail.getAnswerer() != null) {
            DetailBean.PlayerBean player = getSeatPlayerByUserId(mGuessDetail.getAnswerer());

            RoomGuessSuccessBean data = new RoomGuessSuccessBean();
            data.setTopic(mGuessDetail.getTopic());
            data.setPlayerAddScore(5);
            data.setAnswerAddScore(10);
            data.setUser(player.getUser());
            data.setSeatNo(player.getSeatNo());
            data.setScore(player.getScore());
            data.setIsSelf(mGuessDetail.getAnswerer() == SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId());
            success.postValue(data);
        } else {
            success.postValue(null);
        }
    }

    private void updateIsShowFailed() {
        isShowFailed.postDiffValue(mGuessDetail.getState() == 5 && mGuessDetail.getAnswerer() == null);
    }

    /**
     * In state 5 without an answerer, the failure bean carries only the topic; otherwise it is
     * null.
     */
    private void updateFailed() {
        if (mGuessDetail.getState() == 5 && mGuessDetail.getAnswerer() == null) {
            RoomGuessFailedBean data = new RoomGuessFailedBean();
            data.setTopic(mGuessDetail.getTopic());
            failed.postValue(data);
        } else {
            failed.postValue(null);
        }
    }

    private void updateIsShowPlayEnd() {
        isShowPlayEnd.postDiffValue(mGuessDetail.getState() == 6);
    }

    /**
     * In state 6 the play-end bean carries only the topic; otherwise it is null.
     */
    private void updatePlayEnd() {
        if (mGuessDetail.getState() == 6) {
            RoomGuessPlayEndBean data = new RoomGuessPlayEndBean();
            data.setTopic(mGuessDetail.getTopic());
            playEnd.postValue(data);
        } else {
            playEnd.postValue(null);
        }
    }

    private void updateResult() {
        // Any earlier follow request is cancelled first, so its answer cannot touch a result built
        // here.
        if (mFocusDisposable != null) {
            mFocusDisposable.dispose();
            mFocusDisposable = null;
        }
        if (mGuessDetail.getState() == 7) {
            // Each entry starts with its follow button hidden. The ids of all players other than
            // the local user are collected for one follow-status request.
            List<RoomGuessResultBean.PlayerBean> players = new ArrayList<>(mGuessDetail.getPlayers().size());
            long userId = SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId();
            List<Long> notSelfUserIds = new ArrayList<>(mGuessDetail.getPlayers().size());
            for (DetailBean.PlayerBean v : mGuessDetail.getPlayers()) {
                RoomGuessResultBean.PlayerBean vv = new RoomGuessResultBean.PlayerBean();
                vv.setUser(v.getUser());
                vv.setRank(v.getRank());
                vv.setScore(v.getScore());
                if (v.getUser().getUserId() == userId) {
                    vv.setIsSelf(true);
                } else {
                    vv.setIsSelf(false);
                    notSelfUserIds.add(v.getUser().getUserId());
                }
                vv.setIsShowFocus(false);
                players.add(vv);
            }
            // Sorts ascending by rank, so rank 1 comes before rank 2.
            Collections.sort(players, (o1, o2) -> o1.getRank() - o2.getRank());
            RoomGuessResultBean data = new RoomGuessResultBean();
            DetailBean.PlayerBean self = getSelfPlayer();
            // The self summary is set only when the local user holds a seat; spectators get a
            // result without one.
            if (self != null) {
                RoomGuessResultBean.SelfBean resultSelf = new RoomGuessResultBean.SelfBean();
                resultSelf.setUser(self.getUser());
                resultSelf.setRank(self.getRank());
                resultSelf.setScore(self.getScore());
                data.setSelf(resultSelf);
            }
            data.setPlayers(players);
            data.setEndTime(mGuessDetail.getStateEndTime());
            result.postValue(data);

            // No request is made when the local user is the only player, or when the list is
            // empty.
            if (notSelfUserIds.size() > 0) {
                mFocusDisposable = SelfRepository.getInstance().isFocus(notSelfUserIds)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(v -> {
                                    mFocusDisposable = null;
                                    RoomGuessResultBean oldValue = result.getPostValue();
                                    // The answer is applied only if result still holds this exact
                                    // bean. A different value means a newer result replaced it,
                                    // and the stale answer is dropped.
                                    if (data != oldValue) {
                                        return;
                                    }
                                    for (RoomGuessResultBean.PlayerBean vv : oldValue.getPlayers()) {
                                        for (IsFocusBean.FocusBean vvv : v.getFocuses()) {
                                            if (vv.getUser().getUserId() != vvv.getUserId()) {
                                                continue;
                                            }
                                            // The follow button shows only for users the local
                                            // user does not follow yet. Users missing from the
                                            // response keep it hidden.
                                            vv.setIsShowFocus(!vvv.getIsFocus());
                                            break;
                                        }
                                    }
                                    // A new bean with the same self, list and end time is posted,
                                    // so the update is delivered as a new value. The player list
                                    // inside is the same object modified above.
                                    RoomGuessResultBean newData = new RoomGuessResultBean();
                                    newData.setSelf(oldValue.getSelf());
                                    newData.setPlayers(oldValue.getPlayers());
                                    newData.setEndTime(oldValue.getEndTime());
                                    result.postValue(newData);
                                },
                                e -> {
                                    // On failure the request reference is cleared and a toast
                                    // shown. The result stays as first posted, with no follow
                                    // buttons.
                                    mFocusDisposable = null;
                                    RoomGuessViewModel.this.toast(e);
                                });
            }
        } else {
            result.postValue(null);
        }
    }

    private void updateSeatPosition() {
        // IDLE in states 1 and 2; PLAYING otherwise.
        if (mGuessDetail.getState() == 1 || mGuessDetail.getState() == 2) {
            seatPosition.postDiffValue(SEAT_POSITION_IDLE);
        } else {
            seatPosition.postDiffValue(SEAT_POSITION_PLAYING);
        }
    }

    /**
     * Builds six parallel arrays, one slot per seat model, and writes them into the models at the
     * end. Defaults describe an empty seat: no user, empty, no status, tag 0, score 0.
     */
    private void updateSeats() {
        TUser[] users = new TUser[mDisplaySeatNum];
        boolean[] isForbiddens = new boolean[mDisplaySeatNum];
        boolean[] isEmptys = new boolean[mDisplaySeatNum];
        String[] statuses = new String[mDisplaySeatNum];
        int[] tags = new int[mDisplaySeatNum];
        int[] scores = new int[mDisplaySeatNum];
        for (int i = 0; i < mDisplaySeatNum; ++i) {
            users[i] = null;
            isForbiddens[i] = false;
            isEmptys[i] = true;
            statuses[i] = null;
            tags[i] = 0;
            scores[i] = 0;
        }
        for (DetailBean.PlayerBean v : mGuessDetail.getPlayers()) {
            // Seat numbers are 1-based, so seat 3 fills index 2. Every player's seat number must
            // lie between 1 and mDisplaySeatNum.
            int index = v.getSeatNo() - 1;
            users[index] = v.getUser();
            isEmptys[index] = false;
            if (v.getIsOut()) {
                statuses[index] = Utils.getApp().getString(R.string.app_room_guess_seat_status_out);
            }
            // In states 1 and 2 the tag shows readiness (3 ready, 2 not ready); every other state
            // uses tag 4.
            if (mGuessDetail.getState() == 1 || mGuessDetail.getState() == 2) {
                if (v.getIsReady()) {
                    tags[index] = 3;
                } else {
                    tags[index] = 2;
                }
            } else {
                tags[index] = 4;
            }
            scores[index] = v.getScore();
        }
        // Runs after the player loop, so it overrides those slots. With getSeats() = 4, indices 4
        // and 5 (seats 5 and 6) become forbidden, not empty, tag 1. A seat count of 6 or more
        // disables nothing.
        for (int i = mGuessDetail.getSeats(); i < mDisplaySeatNum; ++i) {
            isForbiddens[i] = true;
            isEmptys[i] = false;
            tags[i] = 1;
        }
        // In states 4 to 6 the current player's status becomes the playing text, replacing an out
        // status set above.
        if (mGuessDetail.getState() == 4 || mGuessDetail.getState() == 5 || mGuessDetail.getState() == 6) {
            if (mGuessDetail.getPlayer() != null) {
                for (DetailBean.PlayerBean v : mGuessDetail.getPlayers()) {
                    if (v.getUser().getUserId() == mGuessDetail.getPlayer()) {
                        statuses[v.getSeatNo() - 1] = Utils.getApp().getString(R.string.app_room_guess_seat_status_playing);
                        break;
                    }
                }
            }
        }
        // Writes every slot into the model of the same index, from the list posted in
        // initProperties.
        List<RoomGuessSeatModel> models = seats.getPostValue();
        for (int i = 0; i < mDisplaySeatNum; ++i) {
            RoomGuessSeatModel model = models.get(i);
            model.getUser().postDiffValue(users[i]);
            model.getIsShowForbidden().postDiffValue(isForbiddens[i]);
            model.getIsShowEmpty().postDiffValue(isEmptys[i]);
            model.getStatus().postDiffValue(statuses[i]);
            model.getTag().postDiffValue(tags[i]);
            model.getScore().postDiffValue(scores[i]);
        }
    }

    private void updateIsShowMic() {
        isShowMic.postDiffValue(getSelfPlayer() != null);
    }

    private void updateIsMicOn() {
        isMicOn.postDiffValue(mGuessDetail.getIsMicOn());
    }

    /**
     * Skipped while the inherited mRoomDetail is null. Otherwise the id list is swapped out, so
     * each report counts for a single tick. If ids 10 and 20 arrive within one second, their seats
     * show speaking on the next tick and go quiet on the one after, unless new reports come in.
     */
    private void updateIsSpeaking() {
        if (mRoomDetail == null) {
            return;
        }
        // 根据语音相关消息更新麦位是否在说话
        List<Long> uIds = mSpeakingUIds;
        mSpeakingUIds = new ArrayList<>();
        boolean[] isSpeakings = new boolean[mDisplaySeatNum];
        for (int i = 0; i < mDisplaySeatNum; ++i) {
            isSpeakings[i] = false;
        }
        for (DetailBean.PlayerBean v : mGuessDetail.getPlayers()) {
            boolean isSpeaking = uIds.contains(v.getUser().getUserId());
            isSpeakings[v.getSeatNo() - 1] = isSpeaking;
        }
        {
            List<RoomGuessSeatModel> models = seats.getPostValue();
            int size = models.size();
            for (int i = 0; i < size; ++i) {
                RoomGuessSeatModel model = models.get(i);
                model.getIsSpeaking().postDiffValue(isSpeakings[i]);
            }
            // The play seat speaks when the current player's id is among the reported ids.
            playSeat.getIsSpeaking().postDiffValue(mGuessDetail.getPlayer() != null && uIds.contains(mGuessDetail.getPlayer()));
        }
    }

    /**
     * Visible only to the local user as current player in state 4, within mPlayTipShowTime of the
     * showed notification's time.
     */
    private void updateIsShowPlayTip() {
        if (mGuessDetail.getState() == 4) {
            isShowPlayTip.postDiffValue(mGuessDetail.getPlayer() != null && mGuessDetail.getPlayer() == SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId() && mShowedNotify != null && CommonRepository.getInstance().getServerTime() - mShowedNotify.getTime() < mPlayTipShowTime);
        } else {
            isShowPlayTip.postDiffValue(false);
        }
    }

    private void updatePlayTip() {
        stopPlayTipTimer();
        if (mGuessDetail.getState() == 4) {
            if (mGuessDetail.getPlayer() != null && mGuessDetail.getPlayer() == SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId() && mShowedNotify != null) {
                // With the notification at T and server time T + 500, duration is 1500. The tip is
                // posted and a 1500 ms delay later hides it. A window already passed posts null
                // and starts no timer.
                long duration = Math.max(mPlayTipShowTime - (CommonRepository.getInstance().getServerTime() - mShowedNotify.getTime()), 0);
                if (duration > 0) {
                    playTip.postValue(Utils.getApp().getString(R.string.app_room_guess_tip_self_showed));
                    startPlayTipTimer(duration);
                } else {
                    playTip.postValue(null);
                }
            } else {
                playTip.postValue(null);
            }
        } else {
            playTip.postValue(null);
        }
    }

    /**
     * Shown in state 4 to everyone except the current player, while either the showed or the
     * passed notification is younger than mGameTipShowTime.
     */
    private void updateIsShowGameTip() {
        if (mGuessDetail.getState() == 4) {
            if (mGuessDetail.getPlayer() == null || mGuessDetail.getPlayer() != SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId()) {
                if (
                        (mShowedNotify != null && CommonRepository.getInstance().getServerTime() - mShowedNotify.getTime() < mGameTipShowTime)
                                ||
                                (mPassedNotify != null && CommonRepository.getInstance().getServerTime() - mPassedNotify.getTime() < mGameTipShowTime)
                        ) {
                    isShowGameTip.postDiffValue(true);
                } else {
                    isShowGameTip.postDiffValue(false);
                }
            } else {
                isShowGameTip.postDiffValue(false);
            }
        } else {
            isShowGameTip.postDiffValue(false);
        }
    }

    /**
     * Picks the tip source. Mode 1 uses the showed notification when it exists and no passed one
     * is newer. Mode 2 uses a passed notification that is newer or the only one. Mode 0 means no
     * tip. Showed at 1000 and passed at 1500 gives mode 2; equal times favour mode 1.
     */
    private void updateGameTip() {
        stopGameTipTimer();
        int mode = 0;
        if (mGuessDetail.getState() == 4) {
            if (mGuessDetail.getPlayer() == null || mGuessDetail.getPlayer() != SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId()) {
                if (mShowedNotify != null) {
                    if (mPassedNotify == null || mPassedNotify.getTime() <= mShowedNotify.getTime()) {
                        mode = 1;
                    } else {
                        mode = 2;
                    }
                } else {
                    if (mPassedNotify == null) {
                        mode = 0;
                    } else {
                        mode = 2;
                    }
                }
            } else {
                mode = 0;
            }
        } else {
            mode = 0;
        }

        switch (mode) {
            case 1: {
                // The remaining window is measured from the showed notification and clamped at 0.
                // Only a positive window posts the text and starts the delay that clears it.
                long duration = Math.max(mGameTipShowTime - (CommonRepository.getInstance().getServerTime() - mShowedNotify.getTime()), 0);
                if (duration > 0) {
                    gameTip.postDiffValue(Utils.getApp().getString(R.string.app_room_guess_tip_other_showed));
                    startGameTipTimer(duration);
                } else {
                    gameTip.postDiffValue(null);
                }
            }
            break;
            case 2: {
                // The same window is measured from the passed notification. The text is formatted
                // with the topic carried in that notification's data.
                long duration = Math.max(mGameTipShowTime - (CommonRepository.getInstance().getServerTime() - mPassedNotify.getTime()), 0);
                if (duration > 0) {
                    gameTip.postDiffValue(String.format(Locale.getDefault(), Utils.getApp().getString(R.string.app_room_guess_tip_other_passed), mPassedNotify.getData().getTopic()));
                    startGameTipTimer(duration);
                } else {
                    gameTip.postDiffValue(null);
                }
            }
            break;
            case 0:
                gameTip.postDiffValue(null);
                break;
            // Any other mode value goes to CommonUtil.debugThrow.
            default:
                CommonUtil.debugThrow("Wrong mode: " + mode);
                break;
        }
    }

    /**
     * Collects speaking ids on the main thread for the next tick of updateIsSpeaking. Ids are
     * ignored while mRoomDetail is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomAudioStateChanged(VoiceRoomAudioStateChangedEvent e) {
        if (mRoomDetail == null) {
            return;
        }
        mSpeakingUIds.addAll(e.getData());
    }

    /**
     * Each new snapshot triggers the full reset and recompute in updateGuessDetail.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomGameGuessChanged(VoiceRoomGameGuessChangedEvent e) {
        updateGuessDetail(e.getData());
    }

    /**
     * Refreshes only the like button and price, and does nothing before the first snapshot or
     * while mRoomDetail is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVoiceRoomGameGuessLikeInfoUpdated(VoiceRoomGameGuessLikeInfoUpdatedEvent e) {
        if (mRoomDetail == null || mGuessDetail == null) {
            return;
        }
        updateIsShowLikeBtn();
        updateLikePrice();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomGameGuessShowed(RoomGameGuessShowedNotify e) {
        if (mRoomDetail == null) {
            return;
        }
        // The notification is stored before the snapshot check. One that arrives before any
        // snapshot still drives the tips when updateGuessDetail later recomputes them.
        mShowedNotify = e;
        if (mGuessDetail == null) {
            return;
        }
        updateIsShowPlayTip();
        updatePlayTip();
        updateIsShowGameTip();
        updateGameTip();
    }

    /**
     * Only the game tip depends on passed notifications, so the play tip is left alone here. The
     * notification is still stored when no snapshot exists yet.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRoomGameGuessPassed(RoomGameGuessPassedNotify e) {
        if (mRoomDetail == null) {
            return;
        }
        mPassedNotify = e;
        if (mGuessDetail == null) {
            return;
        }
        updateIsShowGameTip();
        updateGameTip();
    }

}
