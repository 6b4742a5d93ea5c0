/*
 * Keeps the client-side state of a singing game in the current voice room and drives the voice SDK
 * from it. Each server detail arrives through setDetail, which carries over like info, picks the
 * broadcaster or audience role, and sets the mic, accompaniment, recording and an early-submit
 * timer from the state number, then posts a change event. The public actions wrap server calls in
 * Singles that read the current room id from VoiceRoomRepository when subscribed and run on its
 * scheduler. submitResult and the early-submit timer both run song identification on the recording
 * and submit only while the detail keeps the same state and times. mDetailBean, mPlayingSong,
 * mAdvanceTimer and mLikeInfoDisposable are shared by all these paths.
 */
package com.evdarex.datacenter.repository;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IVoiceSDK;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.VoiceRoomGameSingChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameSingIsSubmitStateChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameSingLikeInfoUpdatedEvent;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.GoodsInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.RecommendBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.Api;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.CancelReadyBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.ChangeSeatBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.KickBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.LikeBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.LikeInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.ModifySeatsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.ReadyBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.ReqSingBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.SitDownBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.StandUpBean;
import com.evdarex.datacenter.manager.SongIdentifyManager;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.RoomSendGiftNotify;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;
import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameSingDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameSingOnlineBean;
import com.evdarex.datacenter.utils.CommonUtil;
import com.evdarex.datacenter.utils.PathUtil;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@SuppressWarnings("ConstantConditions")
public class VoiceRoomGameSingRepository extends BaseRepository {
    private static final String TAG = VoiceRoomGameSingRepository.class.getSimpleName();

    /**
     * Volatile so that the double-checked lock in getInstance never hands out a reference to a
     * partly built instance.
     */
    private volatile static VoiceRoomGameSingRepository sInstance;

    /**
     * Current game detail, or null when there is no game. setDetail is the only place that
     * replaces it, but the mic flag, submit state and like info are changed in place on this
     * object by the other methods.
     */
    private VoiceRoomGameSingDetailBean mDetailBean;
    /**
     * Non-null only while an early-submit timer is pending. It is cleared when the timer fires,
     * fails or is stopped.
     */
    private Disposable mAdvanceTimer;
    /**
     * Pending like-info fetch together with the room object it was started for. Null when no fetch
     * is running.
     */
    private LikeInfoDisposable mLikeInfoDisposable;
    /**
     * URL of the accompaniment being mixed, or null when none is playing. playSong compares
     * against it so that repeated details in the same state do not restart the track.
     */
    private String mPlayingSong;

    private VoiceRoomGameSingRepository() {
    }

    /**
     * Double-checked locking: the unsynchronized null check keeps later calls lock-free, and the
     * second check inside the lock stops two threads from each building an instance.
     */
    public static VoiceRoomGameSingRepository getInstance() {
        if (sInstance == null) {
            synchronized (VoiceRoomGameSingRepository.class) {
                if (sInstance == null) {
                    sInstance = new VoiceRoomGameSingRepository();
                }
            }
        }

        return sInstance;
    }

    /**
     * Applies a new detail from the game: carries over like data, sets role and audio per state,
     * loads like info if it is missing, and posts VoiceRoomGameSingChangedEvent. A null detail
     * tears everything down and deletes the recordings. The old detail is kept so that state 6 can
     * tell a new state from a repeat of the same one.
     */
    void setDetail(@Nullable VoiceRoomGameSingDetailBean detail) {
        final VoiceRoomGameSingDetailBean oldDetail = mDetailBean;
        if (oldDetail != null && detail != null) {
            // Like info and gift price are loaded once by updateLikeInfo, so they are carried onto
            // each new detail object. The like-info check below then skips another fetch. After a
            // null detail nothing is carried over, and the next detail fetches them again.
            detail.setLikeInfo(oldDetail.getLikeInfo());
            detail.setLikeGiftPrice(oldDetail.getLikeGiftPrice());
        }
        mDetailBean = detail;

        final IVoiceSDK voiceSDK = DataCenter.getInstance().getVoiceSDK();

        if (detail != null) {
            // The role depends only on whether the self user is among the players, whatever the
            // state. Spectators are always audience.
            final long selfUserId = SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId();
            final boolean isPlayer = detail.getPlayers().stream()
                    .anyMatch(p -> p.getUser().getUserId() == selfUserId);
            if (isPlayer) {
                voiceSDK.becomeBroadcaster();
            } else {
                voiceSDK.becomeAudience();
            }

            //切状态的时候
            switch (detail.getState()) {
                // In states 1, 2 and 9 the stored mic flag is applied. These are also the only
                // states that openMic and closeMic accept. The recording path is set to null in
                // every branch except the singer's, so that the next entry into state 6 starts a
                // new file.
                case 1:
                case 2:
                case 9: {
                    //按设置开关麦克风
                    if (detail.getIsMicOn()) {
                        voiceSDK.openMic();
                    } else {
                        voiceSDK.closeMic();
                    }
                    //停止伴奏
                    stopSong();
                    //停止录制
                    detail.setAudioRecordingFilePath(null);
                    voiceSDK.stopAudioRecording();
                    //停止提前结束定时器
                    stopAdvanceTimer();
                    break;
                }
                // States 3, 7 and 8 force the mic closed, whatever the flag says, and stop
                // accompaniment, recording and the timer.
                case 3:
                case 7:
                case 8: {
                    //关闭麦克风
                    voiceSDK.closeMic();
                    //停止伴奏
                    stopSong();
                    //停止录制
                    detail.setAudioRecordingFilePath(null);
                    voiceSDK.stopAudioRecording();
                    //停止提前结束定时器
                    stopAdvanceTimer();
                    break;
                }
                // In states 4 and 5 the accompaniment URL is the file server base joined with the
                // song's path. requireNonNull throws if the API config is not cached locally.
                // Because playSong ignores a repeated URL, several details in these states play
                // the track once.
                case 4:
                case 5: {
                    //关闭麦克风
                    voiceSDK.closeMic();
                    //开始伴奏
                    playSong(CommonUtil.buildUrl(Objects.requireNonNull(CommonRepository.getInstance().getApiConfigFromLocal()).getFileServerUrl(), detail.getSong().getSys().getUrl()));
                    //停止录制
                    detail.setAudioRecordingFilePath(null);
                    voiceSDK.stopAudioRecording();
                    //停止提前结束定时器
                    stopAdvanceTimer();
                    break;
                }
                // State 6 splits on whether the singer id is the self user. Accompaniment is
                // stopped in both branches after the split.
                case 6: {
                    if (detail.getSinger() == SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId()) {
                        //自己唱歌
                        //打开麦克风
                        voiceSDK.openMic();
                        //开始录制
                        if (detail.getAudioRecordingFilePath() == null) {
                            final String filePath = PathUtil.generateVoiceRoomAudioRecordFilePath(VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId());
                            detail.setAudioRecordingFilePath(filePath);
                            voiceSDK.startAudioRecording(filePath);
                        }
                        // The timer is only armed when state, start time or end time differ from
                        // the previous detail, so a repeated update does not reset it.
                        if (!isSameState(oldDetail, detail)) {
                            //开始提前结束定时器：剩余超过15秒时，在结束前5秒提前提交
                            final long now = CommonRepository.getInstance().getServerTime();
                            // Server time is used against the server's end time. Example: if 40000
                            // ms remain, 40000 > 15000, so the timer is set for 40000 - 5000 =
                            // 35000 ms and fires 5 s before the end. If 12000 ms remain, no timer
                            // is set and only submitResult submits.
                            if (detail.getStateEndTime() - now > 15000L) {
                                startAdvanceTimer(detail.getStateEndTime() - 5000L - now);
                            }
                        }
                    } else {
                        //别人唱歌
                        //关闭麦克风
                        voiceSDK.closeMic();
                        //停止录制
                        detail.setAudioRecordingFilePath(null);
                        voiceSDK.stopAudioRecording();
                        //停止提前结束定时器
                        stopAdvanceTimer();
                    }
                    //停止伴奏
                    stopSong();
                    break;
                }
                // Any other state value goes to debugThrow, and the audio settings are left as
                // they were.
                default:
                    CommonUtil.debugThrow("Wrong state: " + detail.getState());
                    break;
            }

            //拉取喜欢信息
            if (detail.getLikeInfo() == null) {
                updateLikeInfo();
            }
        } else {
            // With no detail the user becomes audience with the mic closed. The pending like
            // fetch, recording, timer and accompaniment are all stopped.
            voiceSDK.becomeAudience();
            voiceSDK.closeMic();

            if (mLikeInfoDisposable != null) {
                mLikeInfoDisposable.disposable.dispose();
                mLikeInfoDisposable = null;
            }

            voiceSDK.stopAudioRecording();
            stopAdvanceTimer();
            stopSong();

            // Deleting the files happens on the io scheduler so that setDetail does not block.
            // Failures are only logged, and the lambda never calls onSuccess.
            Single.create(emitter -> {
                //删除所有录音文件
                for (String filePath : PathUtil.getAllVoiceRoomAudioRecordFilePaths()) {
                    FileUtils.delete(filePath);
                }
            }).subscribeOn(Schedulers.io())
                    .subscribe(Functions.emptyConsumer(), e -> Log.e(TAG, "remove audio record files exception", e));
        }

        //通知
        getEventBus().post(new VoiceRoomGameSingChangedEvent(detail));
    }

    @Nullable
    public VoiceRoomGameSingDetailBean getDetail() {
        return mDetailBean;
    }

    /**
     * 打开麦克风
     *
     * @return true
     */
    public Single<Boolean> openMic() {
        return Single.create(emitter -> {
            if (mDetailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
                return;
            }

            // Same state set that setDetail uses to apply the stored mic flag.
            if (mDetailBean.getState() != 1 &&
                    mDetailBean.getState() != 2 &&
                    mDetailBean.getState() != 9) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_sing_switch_mic_error_wrong_state)));
                return;
            }

            final long self = SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId();
            final boolean isSelfOnSeat = mDetailBean.getPlayers().stream()
                    .anyMatch(p -> p.getUser().getUserId() == self);
            if (!isSelfOnSeat) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_sing_switch_mic_error_not_on_seat)));
                return;
            }

            DataCenter.getInstance()
                    .getVoiceSDK()
                    .openMic();
            mDetailBean.setIsMicOn(true);
            emitter.onSuccess(true);
        });
    }

    /**
     * 关闭麦克风
     *
     * @return true
     */
    public Single<Boolean> closeMic() {
        return Single.create(emitter -> {
            if (mDetailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
                return;
            }

            if (mDetailBean.getState() != 1 &&
                    mDetailBean.getState() != 2 &&
                    mDetailBean.getState() != 9) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_sing_switch_mic_error_wrong_state)));
                return;
            }

            final long self = SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId();
            final boolean isSelfOnSeat = mDetailBean.getPlayers().stream()
                    .anyMatch(p -> p.getUser().getUserId() == self);
            if (!isSelfOnSeat) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_sing_switch_mic_error_not_on_seat)));
                return;
            }

            DataCenter.getInstance()
                    .getVoiceSDK()
                    .closeMic();
            mDetailBean.setIsMicOn(false);
            emitter.onSuccess(true);
        });
    }

    /**
     * 修改座位
     *
     * @param new_ new
     * @return ModifySeatsBean
     */
    public Single<Optional<ModifySeatsBean>> modifySeats(int new_) {
        return Single.<Long>create(emitter -> {
            @Nullable VoiceRoomDetailBean detail = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detail == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detail.getRoom().getId());
            }
        })
                .flatMap((Function<Long, SingleSource<Optional<ModifySeatsBean>>>) roomId -> Api.modifySeats(roomId, new_))
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * 踢人
     *
     * @return KickBean
     */
    public Single<Optional<KickBean>> kick(long userId) {
        return Single.<Long>create(emitter -> {
            @Nullable VoiceRoomDetailBean detail = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detail == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detail.getRoom().getId());
            }
        })
                .flatMap((Function<Long, SingleSource<Optional<KickBean>>>) roomId -> Api.kick(roomId, userId))
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * 上麦
     *
     * @param index      index
     * @param isAutoOpen true auto open mic
     * @return SitDownBean
     */
    public Single<Optional<SitDownBean>> sitDown(@Nullable Integer index, boolean isAutoOpen) {
        return Single.<Long>create(emitter -> {
            @Nullable VoiceRoomDetailBean detail = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detail == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detail.getRoom().getId());
            }
        })
                .flatMap((Function<Long, SingleSource<Optional<SitDownBean>>>) roomId -> Api.sitDown(roomId, index, isAutoOpen))
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * 下麦
     *
     * @return StandUpBean
     */
    public Single<Optional<StandUpBean>> standUp() {
        return Single.<Long>create(emitter -> {
            @Nullable VoiceRoomDetailBean detail = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detail == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detail.getRoom().getId());
            }
        })
                .flatMap((Function<Long, SingleSource<Optional<StandUpBean>>>) Api::standUp)
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * 准备
     *
     * @return ReadyBean
     */
    public Single<Optional<ReadyBean>> ready() {
        return Single.<Long>create(emitter -> {
            @Nullable VoiceRoomDetailBean detail = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detail == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detail.getRoom().getId());
            }
        })
                .flatMap((Function<Long, SingleSource<Optional<ReadyBean>>>) Api::ready)
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * 取消准备
     *
     * @return CancelReadyBean
     */
    public Single<Optional<CancelReadyBean>> cancelReady() {
        return Single.<Long>create(emitter -> {
            @Nullable VoiceRoomDetailBean detail = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detail == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detail.getRoom().getId());
            }
        })
                .flatMap((Function<Long, SingleSource<Optional<CancelReadyBean>>>) Api::cancelReady)
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * Same room-id pattern. Only the room id is sent.
     */
    public Single<Optional<ReqSingBean>> reqSing() {
        return Single.<Long>create(emitter -> {
            @Nullable VoiceRoomDetailBean detail = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detail == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detail.getRoom().getId());
            }
        })
                .flatMap((Function<Long, SingleSource<Optional<ReqSingBean>>>) Api::reqSing)
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * 提交唱歌结果
     */
    public Single<Boolean> submitResult() {
        return Single.create(emitter -> {
            @Nullable VoiceRoomDetailBean roomDetail = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (roomDetail == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
                return;
            }

            final VoiceRoomGameSingDetailBean detail = mDetailBean;
            if (detail == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
                return;
            }

            if (detail.getSubmitState() != VoiceRoomGameSingDetailBean.SUBMIT_STATE_IDLE) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_sing_submit_error_repeat)));
                return;
            }

            if (detail.getSong() == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_http_code_failed)));
                return;
            }

            //停止提前结束定时器
            stopAdvanceTimer();

            // The state is set to 1 before the asynchronous identification starts, so a second
            // call made in the meantime fails the submit-state check above.
            setSubmitState(VoiceRoomGameSingDetailBean.SUBMIT_STATE_SUBMITTING);

            // Room and detail are passed on as a snapshot. Later checks compare these objects with
            // whatever is current when identification ends.
            emitter.onSuccess(new Object[]{roomDetail, detail});
        })
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler)
                .flatMap((Function<Object, SingleSource<Boolean>>) o -> {
                    final VoiceRoomDetailBean curRoomDetail = (VoiceRoomDetailBean) ((Object[]) o)[0];
                    final VoiceRoomGameSingDetailBean curDetail = (VoiceRoomGameSingDetailBean) ((Object[]) o)[1];
                    // Identifies the recording against the song name, then goes back to the
                    // repository scheduler so that the state checks below read mDetailBean on that
                    // scheduler.
                    return SongIdentifyManager.getInstance()
                            .identify(curDetail.getAudioRecordingFilePath(), curDetail.getSong().getName())
                            .observeOn(VoiceRoomRepository.getInstance().mScheduler)
                            .doFinally(() -> {
                                // Runs once identification ends or is disposed, without waiting
                                // for the submit request below. It marks the submit as submitted
                                // only if the same room object is still current. Whatever detail
                                // is current at that moment is the one it marks.
                                if (curRoomDetail == VoiceRoomRepository.getInstance().getCurrentRoom() &&
                                        mDetailBean != null) {
                                    setSubmitState(VoiceRoomGameSingDetailBean.SUBMIT_STATE_SUBMITTED);
                                }
                            })
                            .onErrorResumeNext(e -> {
                                //还是当前状态，强制提交失败
                                if (isSameState(curDetail, mDetailBean)) {
                                    return Api.submitResult(curRoomDetail.getRoom().getId(), false)
                                            .map(optional -> false);
                                } else {
                                    return Single.error(e);
                                }
                            })
                            .flatMap(isSongMatched -> {
                                // A match in an unchanged state submits success and emits true.
                                // Every other value, including the false from the error branch,
                                // emits true with no further request.
                                if (isSongMatched && isSameState(curDetail, mDetailBean)) {
                                    //歌曲匹配，还是当前状态，强制提交成功
                                    return Api.submitResult(curRoomDetail.getRoom().getId(), true)
                                            .map(optional -> true);
                                } else {
                                    return Single.just(true);
                                }
                            });
                });
    }

    /**
     * 喜欢我这首歌
     *
     * @return LikeBean
     */
    public Single<LikeBean> like() {
        //客户端优先做出反应
        if (mDetailBean != null && mDetailBean.getLikeInfo() != null) {
            mDetailBean.getLikeInfo().setIsFree(false);
            //通知一下
            getEventBus().post(new VoiceRoomGameSingLikeInfoUpdatedEvent());
        }

        return Single.<Long>create(emitter -> {
            @Nullable VoiceRoomDetailBean detail = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detail == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detail.getRoom().getId());
            }
        })
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler)
                .flatMap((Function<Long, SingleSource<Object[]>>) roomId -> {
                    // These checks run on the scheduler when subscribed. A thrown exception
                    // becomes the Single's error.
                    if (mDetailBean == null) {
                        throw new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist));
                    }
                    if (mDetailBean.getSinger() == null) {
                        throw new Exception(Utils.getApp().getString(R.string.datacenter_room_sing_like_error_no_singer));
                    }
                    if (mDetailBean.getLikeInfo() == null) {
                        throw new Exception(Utils.getApp().getString(R.string.datacenter_room_sing_like_error_no_gift_id));
                    }
                    // The gift id is read before the requests start, so the notification uses the
                    // gift that was liked even if like info changes meanwhile.
                    final long giftId = mDetailBean.getLikeInfo().getGiftId();
                    // The like request and the singer's user lookup run together. Their results
                    // are packed with gift and room id for the next step.
                    return Single.zip(
                            Api.like(roomId, mDetailBean.getSinger()),
                            UserRepository.getInstance().getUserInfosPreferLocal(Collections.singletonList(mDetailBean.getSinger())),
                            (likeBean, users) -> new Object[]{likeBean, users.get(0), giftId, roomId});
                })
                .map(os -> {
                    final LikeBean bean = (LikeBean) os[0];
                    final TUser singer = (TUser) os[1];
                    final long giftId = (long) os[2];
                    final long roomId = (long) os[3];
                    //手动生成礼物通知
                    if (singer != null) {
                        @Nullable VoiceRoomDetailBean detail = VoiceRoomRepository.getInstance().getCurrentRoom();
                        if (detail != null && detail.getRoom().getId() == roomId) {
                            final ConfigBean.GiftBean gift = VoiceRepository.getInstance()
                                    .getConfigFromLocal()
                                    .getGiftById(giftId);
                            // A gift id that is missing from the local config throws instead of
                            // building a partial notification.
                            if (gift == null) {
                                throw new Error(Utils.getApp().getString(R.string.datacenter_parse_gift_config_failed));
                            }
                            // Gift id and price come from the first receiver in the response. The
                            // amount is fixed at 1 and the sender is the self user.
                            final LikeBean.ReceiverBean receiver = bean.getReceivers()[0];
                            final RoomSendGiftNotify notify = new RoomSendGiftNotify();
                            notify.setType(Constants.TYPE_ROOM_SEND_GIFT);
                            notify.setTime(CommonRepository.getInstance().getServerTime());
                            final RoomSendGiftNotify.RoomSendGiftData data = new RoomSendGiftNotify.RoomSendGiftData();
                            data.setSender(SelfRepository.getInstance().getSelfUserInfoFromLocal());
                            final GiftBaseInfo gift2 = new GiftBaseInfo();
                            gift2.setId(receiver.getGiftId());
                            data.setGift(gift2);
                            data.setAmount(1);
                            data.setReceiver(singer);
                            data.setPrice(receiver.getPrice());
                            data.setLottery(bean.getLottery());
                            // For a config gift of type 2, the gift id from like info is also set
                            // as the source gift.
                            if (gift.getType() == 2) {
                                final GiftBaseInfo srcGift = new GiftBaseInfo();
                                srcGift.setId(giftId);
                                data.setSrcGift(srcGift);
                            }
                            notify.setData(data);
                            VoiceRoomRepository.getInstance().handleSendGiftNotify(notify, false);
                        }
                    }
                    return bean;
                });
    }

    /**
     * 换位
     *
     * @param to to
     * @return ChangeSeatBean
     */
    public Single<Optional<ChangeSeatBean>> changeSeat(int to) {
        return Single.<Long>create(emitter -> {
            @Nullable VoiceRoomDetailBean detail = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detail == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detail.getRoom().getId());
            }
        })
                .flatMap((Function<Long, SingleSource<Optional<ChangeSeatBean>>>) roomId -> Api.changeSeat(roomId, to))
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * Unlike the others, this needs no current room and adds no scheduler; it returns the common
     * recommend request as is.
     */
    public Single<RecommendBean> getRecommendRooms() {
        return com.evdarex.datacenter.http.modules.business.voice.room.common.Api.recommend();
    }

    /**
     * Loads all online users of the room in one request, using page 1 and Integer.MAX_VALUE as
     * page size, and splits them into players and audiences.
     */
    public Single<VoiceRoomGameSingOnlineBean> getOnlineUsers() {
        return Single.<Long>create(emitter -> {
            @Nullable VoiceRoomDetailBean detail = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detail == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detail.getRoom().getId());
            }
        })
                .flatMap((Function<Long, SingleSource<VoiceRoomGameSingOnlineBean>>) roomId -> com.evdarex.datacenter.http.modules.business.voice.room.common.Api.userOnlineList(roomId, 1, Integer.MAX_VALUE)
                        .observeOn(VoiceRoomRepository.getInstance().mScheduler)
                        .map(bean -> {
                            final VoiceRoomGameSingOnlineBean result = new VoiceRoomGameSingOnlineBean();
                            final VoiceRoomDetailBean curRoomDetail = VoiceRoomRepository.getInstance().getCurrentRoom();
                            // If the room changed while the request was running, or no game detail
                            // exists, both lists are empty and no users are returned.
                            if (curRoomDetail == null || mDetailBean == null || curRoomDetail.getRoom().getId() != roomId) {
                                result.setPlayers(new ArrayList<>());
                                result.setAudiences(new ArrayList<>());
                                return result;
                            }

                            // Players are matched by user id. Example: seat ids {5, 9} and online
                            // users [5, 7, 9] give players [5, 9] and audiences [7], in the
                            // server's order.
                            final Set<Long> playerUserIds = new HashSet<>(mDetailBean.getPlayers().size());
                            for (DetailBean.PlayerBean player : mDetailBean.getPlayers()) {
                                playerUserIds.add(player.getUser().getUserId());
                            }
                            final List<TUser> players = new ArrayList<>();
                            final List<TUser> audiences = new ArrayList<>();
                            for (TUser user : bean.getUsers()) {
                                if (playerUserIds.contains(user.getUserId())) {
                                    players.add(user);
                                } else {
                                    audiences.add(user);
                                }
                            }

                            result.setPlayers(players);
                            result.setAudiences(audiences);
                            return result;
                        }))
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * Two details count as the same state when they are the same object, or when state, start time
     * and end time all match. Two nulls match. A single null never matches.
     */
    private boolean isSameState(VoiceRoomGameSingDetailBean d1, VoiceRoomGameSingDetailBean d2) {
        if (d1 == d2) {
            return true;
        }
        if (d1 == null || d2 == null) {
            return false;
        }
        return d1.getState() == d2.getState() &&
                d1.getStateStartTime() == d2.getStateStartTime() &&
                d1.getStateEndTime() == d2.getStateEndTime();
    }

    /**
     * Stopping first keeps at most one timer pending. After delay ms on the repository scheduler
     * it identifies the recording and submits success only on a match in an unchanged state with a
     * room present. It never sends a failed result and does not touch the submit state.
     */
    private void startAdvanceTimer(long delay) {
        stopAdvanceTimer();

        mAdvanceTimer = Single.timer(delay, TimeUnit.MILLISECONDS, VoiceRoomRepository.getInstance().mScheduler)
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler)
                .subscribe(t -> {
                    // Cleared first so that stopAdvanceTimer no longer refers to a timer that has
                    // already fired.
                    mAdvanceTimer = null;
                    // The detail is read when the timer fires, and the later check compares this
                    // object with whatever is current after identification.
                    final VoiceRoomGameSingDetailBean detail = mDetailBean;
                    if (detail == null || detail.getSong() == null || detail.getAudioRecordingFilePath() == null) {
                        return;
                    }
                    SongIdentifyManager.getInstance()
                            .identify(detail.getAudioRecordingFilePath(), detail.getSong().getName())
                            .observeOn(VoiceRoomRepository.getInstance().mScheduler)
                            .flatMap((Function<Boolean, SingleSource<?>>) isSongMatched -> {
                                //歌曲匹配，还是当前状态，强制提交
                                if (isSongMatched && isSameState(detail, mDetailBean)) {
                                    @Nullable VoiceRoomDetailBean room = VoiceRoomRepository.getInstance().getCurrentRoom();
                                    if (room != null) {
                                        return Api.submitResult(room.getRoom().getId(), true);
                                    }
                                }
                                // A non-match, a changed state or a missing room ends here with no
                                // request. The result is only consumed by the empty consumer, and
                                // errors are logged.
                                return Single.just(isSongMatched);
                            })
                            .subscribe(Functions.emptyConsumer(), e -> Log.e(TAG, "identify exception", e));
                }, e -> {
                    mAdvanceTimer = null;
                    Log.e(TAG, "startAdvanceTimer exception", e);
                });
    }

    /**
     * Disposing cancels only a timer that is still pending. Once it has fired the field is already
     * null, so an identification already running is not stopped.
     */
    private void stopAdvanceTimer() {
        if (mAdvanceTimer != null) {
            mAdvanceTimer.dispose();
            mAdvanceTimer = null;
        }
    }

    /**
     * A repeated URL returns at once, keeping the track playing. Any other URL first stops the
     * current track. An empty URL then leaves nothing playing and mPlayingSong null.
     */
    private void playSong(String url) {
        if (Objects.equals(mPlayingSong, url)) {
            return;
        }

        stopSong();

        if (TextUtils.isEmpty(url)) {
            return;
        }

        mPlayingSong = url;

        final IVoiceSDK voiceSDK = DataCenter.getInstance().getVoiceSDK();
        // Volume and mixing arguments are passed to the SDK as fixed values each time a new track
        // starts.
        voiceSDK.setAudioMixingVolume(100);
        voiceSDK.startAudioMixing(url, true, true, 1);
    }

    /**
     * A no-op when nothing is playing, so the SDK is only told to stop a track this class started.
     */
    private void stopSong() {
        if (mPlayingSong == null) {
            return;
        }

        mPlayingSong = null;

        final IVoiceSDK voiceSDK = DataCenter.getInstance().getVoiceSDK();
        voiceSDK.stopAudioMixing();
    }

    /**
     * Starts at most one like-info fetch per room object. With no room, any pending fetch is
     * cancelled. A pending fetch for the same room object is kept. A fetch for another room is
     * cancelled and replaced.
     */
    private void updateLikeInfo() {
        final VoiceRoomDetailBean currentRoom = VoiceRoomRepository.getInstance().getCurrentRoom();
        if (currentRoom == null) {
            if (mLikeInfoDisposable != null) {
                mLikeInfoDisposable.disposable.dispose();
                mLikeInfoDisposable = null;
            }
            return;
        }

        if (mLikeInfoDisposable != null) {
            if (mLikeInfoDisposable.roomDetail == currentRoom) {
                return;
            }
            mLikeInfoDisposable.disposable.dispose();
            mLikeInfoDisposable = null;
        }

        mLikeInfoDisposable = new LikeInfoDisposable();
        mLikeInfoDisposable.roomDetail = currentRoom;
        // First fetches like info, then the goods of its gift id, taking the first gift in the
        // response. The results reach the repository scheduler as a pair.
        mLikeInfoDisposable.disposable = Api.likeInfo()
                .flatMap((Function<LikeInfoBean, SingleSource<Object[]>>) likeInfo -> com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.Api.giftGoods(Collections.singletonList(likeInfo.getGiftId()))
                        .map(r -> {
                            final GoodsInfoBean goods = r.getGifts()[0].getGoods();
                            return new Object[]{likeInfo, goods};
                        }))
                .observeOn(VoiceRoomRepository.getInstance().mScheduler)
                .subscribe(os -> {
                    // Cleared on both success and error so that the next setDetail can start a new
                    // fetch. A failed fetch is not retried until then.
                    mLikeInfoDisposable = null;
                    final LikeInfoBean likeInfo = (LikeInfoBean) os[0];
                    final GoodsInfoBean goods = (GoodsInfoBean) os[1];
                    // The result is applied only if the room object is unchanged and a detail
                    // exists. It goes onto the current detail, from which setDetail carries it to
                    // later ones.
                    if (currentRoom == VoiceRoomRepository.getInstance().getCurrentRoom() &&
                            mDetailBean != null) {
                        mDetailBean.setLikeInfo(likeInfo);
                        // Missing goods give a price of 0.0 rather than leaving the old price.
                        if (goods == null) {
                            mDetailBean.setLikeGiftPrice(0.0);
                        } else {
                            mDetailBean.setLikeGiftPrice(goods.getPrice());
                        }
                        getEventBus().post(new VoiceRoomGameSingLikeInfoUpdatedEvent());
                    }
                }, e -> {
                    mLikeInfoDisposable = null;
                    Log.e(TAG, "updateLikeInfo exception", e);
                });
    }

    /**
     * A no-op without a detail or when the state is unchanged, so listeners get an event only on a
     * real change.
     */
    private void setSubmitState(int state) {
        if (mDetailBean == null) {
            return;
        }

        if (mDetailBean.getSubmitState() == state) {
            return;
        }

        mDetailBean.setSubmitState(state);
        getEventBus().post(new VoiceRoomGameSingIsSubmitStateChangedEvent(state));
    }

    /**
     * Pairs a pending like-info fetch with the room object it was started for. updateLikeInfo
     * compares that room by reference.
     */
    private static class LikeInfoDisposable {
        public VoiceRoomDetailBean roomDetail;
        public Disposable disposable;
    }
}
