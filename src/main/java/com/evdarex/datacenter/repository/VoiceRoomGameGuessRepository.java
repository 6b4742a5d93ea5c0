/*
 * Keeps the guessing-game state of the current voice room and drives the voice SDK and speech
 * detection from it. setDetail takes each new game detail, keeps the cached like info from the
 * previous one, picks broadcaster or audience from whether the local user holds a seat, and starts
 * or stops show/answer detection. It also posts a change event. The seat, ready, kick, pass and
 * similar actions each resolve the current room id on the room scheduler and then call the game
 * API. like() adds a locally built gift notification when it succeeds. AudioIdentifyManager
 * callbacks report detection scores back to the server.
 */
package com.evdarex.datacenter.repository;

import android.util.Log;

import com.blankj.utilcode.util.Utils;
import com.evdarex.datacenter.DataCenter;
import com.evdarex.datacenter.IVoiceSDK;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.VoiceRoomGameGuessChangedEvent;
import com.evdarex.datacenter.event.VoiceRoomGameGuessLikeInfoUpdatedEvent;
import com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans.GoodsInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.Api;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.CancelReadyBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.ChangeSeatBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.KickBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.LikeBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.LikeInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.ModifySeatsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.PassBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.ReadyBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.SitDownBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.StandUpBean;
import com.evdarex.datacenter.manager.AudioIdentifyManager;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.RoomGameGuessPassedNotify;
import com.evdarex.datacenter.notify.RoomGameGuessShowedNotify;
import com.evdarex.datacenter.notify.RoomSendGiftNotify;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;
import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameGuessDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameGuessOnlineBean;
import com.evdarex.datacenter.utils.CommonUtil;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Registered as the AudioIdentifyManager listener in its constructor, so onShowed and onAnswered
 * receive the results of the detection started in setDetail and openMic.
 */
public class VoiceRoomGameGuessRepository extends BaseRepository implements AudioIdentifyManager.AudioIdentifyManagerListener {

    private static final String TAG = VoiceRoomGameGuessRepository.class.getSimpleName();
    /**
     * Written once under the class lock in getInstance; volatile lets the unlocked first check see
     * a fully built instance.
     */
    private static volatile VoiceRoomGameGuessRepository sInstance;

    /**
     * Latest game detail, or null when no game is active; the mic and detection methods and like()
     * all read it.
     */
    private VoiceRoomGameGuessDetailBean mDetailBean;
    /**
     * Pending like-info fetch, if any, kept so a refetch for the same room is skipped and a stale
     * one can be disposed.
     */
    private LikeInfoDisposable mLikeInfoDisposable;

    private VoiceRoomGameGuessRepository() {
        // Only one listener is registered, so creating this singleton takes over detection
        // callbacks from any earlier listener.
        AudioIdentifyManager.getInstance().setListener(this);
    }

    public static VoiceRoomGameGuessRepository getInstance() {
        if (sInstance == null) {
            synchronized (VoiceRoomGameGuessRepository.class) {
                if (sInstance == null) {
                    sInstance = new VoiceRoomGameGuessRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * A null detailBean means the game has ended or the room was left. The steps below depend on
     * mDetailBean being assigned first, because the detection helpers read the topic from the
     * field, not from the parameter.
     */
    void setDetail(VoiceRoomGameGuessDetailBean detailBean) {
        VoiceRoomGameGuessDetailBean oldDetailBean = mDetailBean;
        // Like info and gift price are fetched separately by updateLikeInfo and are not part of
        // server detail updates, so they are copied forward; otherwise every refresh would drop
        // them and trigger a refetch.
        if (oldDetailBean != null && detailBean != null) {
            detailBean.setLikeInfo(oldDetailBean.getLikeInfo());
            detailBean.setLikeGiftPrice(oldDetailBean.getLikeGiftPrice());
        }
        mDetailBean = detailBean;
        IVoiceSDK voiceSDK = DataCenter.getInstance().getVoiceSDK();
        if (detailBean != null) {
            // The local user counts as seated when any player entry carries their user id; seat
            // position plays no part.
            boolean isSelfOnSeat = false;
            long userId = SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId();
            for (DetailBean.PlayerBean it : detailBean.getPlayers()) {
                if (it.getUser().getUserId() == userId) {
                    isSelfOnSeat = true;
                    break;
                }
            }
            if (isSelfOnSeat) {
                // A seated user becomes broadcaster, but the mic is closed again when the detail
                // says it is off, so the server-side mic flag wins over the SDK default.
                voiceSDK.becomeBroadcaster();
                if (!detailBean.getIsMicOn()) {
                    voiceSDK.closeMic();
                }
            } else {
                voiceSDK.becomeAudience();
            }

            // Speech detection runs only in state 4 and only for a seated user with the mic on;
            // every other known state stops both modes, and an unknown state goes to debugThrow.
            switch (detailBean.getState()) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 6:
                case 7:
                    stopShowDetect();
                    stopAnswerDetect();
                    break;
                case 4:
                    if (isSelfOnSeat && detailBean.getIsMicOn()) {
                        // Detection restarts only when the state actually changed, so repeated
                        // refreshes within one state do not reset a running session. For example,
                        // an old detail and a new one both in state 4 with start 100 and end 160
                        // leave detection alone, while a new start time of 160 restarts it.
                        if (!isSameState(oldDetailBean, detailBean)) {
                            // getPlayer is the user id of the current player: that user gets show
                            // detection and every other seated user gets answer detection.
                            if (detailBean.getPlayer() == userId) {
                                startShowDetect();
                            } else {
                                startAnswerDetect();
                            }
                        }
                    } else {
                        stopShowDetect();
                        stopAnswerDetect();
                    }
                    break;
                default:
                    CommonUtil.debugThrow("Wrong state: " + detailBean.getState());
                    break;
            }

            // The like info is null only when neither this detail nor the previous one had it, so
            // the fetch is not repeated on each refresh.
            if (detailBean.getLikeInfo() == null) {
                updateLikeInfo();
            }
        } else {
            // With no game detail the local user is dropped to audience with the mic closed, and
            // any like-info fetch in flight is cancelled so it cannot write into a later game.
            voiceSDK.becomeAudience();
            voiceSDK.closeMic();
            stopShowDetect();
            stopAnswerDetect();

            if (mLikeInfoDisposable != null) {
                mLikeInfoDisposable.disposable.dispose();
                mLikeInfoDisposable = null;
            }
        }
        getEventBus().post(new VoiceRoomGameGuessChangedEvent(detailBean));
    }

    public VoiceRoomGameGuessDetailBean getDetail() {
        return mDetailBean;
    }

    /**
     * Forwards the server notify unchanged on the event bus; no repository state changes.
     */
    void onRoomGameGuessPassed(RoomGameGuessPassedNotify notify) {
        getEventBus().post(notify);
    }

    void onRoomGameGuessShowed(RoomGameGuessShowedNotify notify) {
        getEventBus().post(notify);
    }

    /**
     * Runs on the room scheduler. It fails when there is no game or the user is not seated, and
     * succeeds at once when the mic is already on.
     */
    public Single<Boolean> openMic() {
        return Single.<Boolean>create(emitter -> {
            VoiceRoomGameGuessDetailBean detailBean = mDetailBean;
            if (detailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
                return;
            }
            boolean isSelfOnSeat = false;
            long userId = SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId();
            for (DetailBean.PlayerBean it : detailBean.getPlayers()) {
                if (it.getUser().getUserId() == userId) {
                    isSelfOnSeat = true;
                    break;
                }
            }
            if (!isSelfOnSeat) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_guess_switch_mic_error_not_on_seat)));
                return;
            }
            if (detailBean.getIsMicOn()) {
                emitter.onSuccess(true);
                return;
            }
            DataCenter.getInstance().getVoiceSDK().openMic();
            // The local flag is set before detection starts, so a later setDetail with the same
            // state finds the mic on and, through isSameState, does not restart detection.
            detailBean.setIsMicOn(true);

            // No isSameState check here: detection was stopped while the mic was closed, so
            // turning it on in state 4 always starts the matching mode.
            if (detailBean.getState() == 4 && isSelfOnSeat) {
                if (detailBean.getPlayer() == userId) {
                    startShowDetect();
                } else {
                    startAnswerDetect();
                }
            }

            emitter.onSuccess(true);
        }).subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * Mirror of openMic: same checks and scheduler, and success without action when the mic is
     * already off.
     */
    public Single<Boolean> closeMic() {
        return Single.<Boolean>create(emitter -> {
            VoiceRoomGameGuessDetailBean detailBean = mDetailBean;
            if (detailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
                return;
            }
            boolean isSelfOnSeat = false;
            long userId = SelfRepository.getInstance().getSelfUserInfoFromLocal().getUserId();
            for (DetailBean.PlayerBean it : detailBean.getPlayers()) {
                if (it.getUser().getUserId() == userId) {
                    isSelfOnSeat = true;
                    break;
                }
            }
            if (!isSelfOnSeat) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_guess_switch_mic_error_not_on_seat)));
                return;
            }
            if (!detailBean.getIsMicOn()) {
                emitter.onSuccess(true);
                return;
            }
            DataCenter.getInstance().getVoiceSDK().closeMic();
            detailBean.setIsMicOn(false);

            // Detection depends on an open mic, so both modes stop together with it.
            stopShowDetect();
            stopAnswerDetect();

            emitter.onSuccess(true);
        }).subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }


    /**
     * Each room action below follows the same pattern: on the room scheduler, read the current
     * room id, fail with the room-not-exist message when there is none, and otherwise flatMap into
     * the matching game API call with that id.
     */
    public Single<Optional<ModifySeatsBean>> modifySeats(int seatCount) {
        return Single.<Long>create(emitter -> {
            VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detailBean.getRoom().getId());
            }
        })
                .flatMap(roomId -> Api.modifySeats(roomId, seatCount))
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }


    public Single<Optional<KickBean>> kick(long userId) {
        return Single.<Long>create(emitter -> {
            VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detailBean.getRoom().getId());
            }
        })
                .flatMap(roomId -> Api.kick(roomId, userId))
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);

    }


    /**
     * seat and isOpenLock are passed to Api.sitDown as given; no check is made here.
     */
    public Single<Optional<SitDownBean>> sitDown(Integer seat, boolean isOpenLock) {
        return Single.<Long>create(emitter -> {
            VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detailBean.getRoom().getId());
            }
        })
                .flatMap(roomId -> Api.sitDown(roomId, seat, isOpenLock))
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    public Single<Optional<StandUpBean>> standUp() {
        return Single.<Long>create(emitter -> {
            VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detailBean.getRoom().getId());
            }
        })
                .flatMap(Api::standUp)
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }


    public Single<Optional<ReadyBean>> ready() {
        return Single.<Long>create(emitter -> {
            VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detailBean.getRoom().getId());
            }
        })
                .flatMap(Api::ready)
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }


    public Single<Optional<CancelReadyBean>> cancelReady() {
        return Single.<Long>create(emitter -> {
            VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detailBean.getRoom().getId());
            }
        })
                .flatMap(Api::cancelReady)
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    public Single<Optional<PassBean>> pass() {
        return Single.<Long>create(emitter -> {
            VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detailBean.getRoom().getId());
            }
        })
                .flatMap(Api::pass)
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * The free flag is cleared and the update event posted when like() is called, not when the
     * Single is subscribed, so the UI sees the change even if the request later fails or never
     * runs.
     */
    public Single<LikeBean> like() {
        VoiceRoomGameGuessDetailBean detail = mDetailBean;
        if (detail != null && detail.getLikeInfo() != null) {
            mDetailBean.getLikeInfo().setIsFree(false);

            getEventBus().post(new VoiceRoomGameGuessLikeInfoUpdatedEvent());
        }
        return Single.<Long>create(emitter -> {
            VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detailBean.getRoom().getId());
            }
        })
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler)
                .flatMap(roomId -> {
                    // The game detail is read again here because it may have changed between the
                    // call and the subscription; a missing game, player or like info fails the
                    // Single with its own message.
                    VoiceRoomGameGuessDetailBean detailBean = mDetailBean;
                    if (detailBean == null) {
                        throw new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist));
                    }
                    if (detailBean.getPlayer() == null) {
                        throw new Exception(Utils.getApp().getString(R.string.datacenter_room_guess_like_error_no_player));
                    }
                    if (mDetailBean.getLikeInfo() == null) {
                        throw new Exception(Utils.getApp().getString(R.string.datacenter_room_guess_like_error_no_gift_id));
                    }
                    // The gift id is captured before the network calls so the later map uses the
                    // gift that was liked, even if the like info is replaced meanwhile.
                    long giftId = mDetailBean.getLikeInfo().getGiftId();
                    // Zips the like request with the receiving player's user record, local copy
                    // preferred. The Object array carries like result, receiver, gift id and room
                    // id into map, in that index order.
                    return Single.zip(
                            Api.like(roomId, mDetailBean.getPlayer()),
                            UserRepository.getInstance().getUserInfosPreferLocal(Collections.singletonList(mDetailBean.getPlayer())),
                            (likeBean, users) -> new Object[]{likeBean, users.get(0), giftId, roomId});
                })
                .map(array -> {
                    LikeBean likeBean = (LikeBean) array[0];
                    TUser receiver = (TUser) array[1];
                    long giftId = (long) array[2];
                    long roomId = (long) array[3];

                    // The gift notification is added only if the receiver was resolved and the
                    // user is still in the room the like was sent to; otherwise the like result is
                    // still returned but nothing is shown.
                    if (receiver != null) {
                        VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
                        if (detailBean != null && detailBean.getRoom().getId() == roomId) {
                            // The liked gift must exist in the local config; missing config throws
                            // an Error, which fails the Single.
                            ConfigBean.GiftBean gift = VoiceRepository.getInstance().getConfigFromLocal().getGiftById(giftId);
                            if (gift == null) {
                                throw new Error(Utils.getApp().getString(R.string.datacenter_parse_gift_config_failed));
                            }

                            // Only the first receiver entry is used; its gift id and price
                            // describe what was actually sent.
                            LikeBean.ReceiverBean receiverBean = likeBean.getReceivers()[0];

                            // Builds the same kind of notify the room receives for a gift so
                            // handleSendGiftNotify can show the like as a one-unit gift from the
                            // local user.
                            RoomSendGiftNotify notify = new RoomSendGiftNotify();
                            notify.setType(Constants.TYPE_ROOM_SEND_GIFT);
                            notify.setTime(CommonRepository.getInstance().getServerTime());

                            RoomSendGiftNotify.RoomSendGiftData data = new RoomSendGiftNotify.RoomSendGiftData();
                            data.setSender(SelfRepository.getInstance().getSelfUserInfoFromLocal());
                            {
                                GiftBaseInfo giftBaseInfo = new GiftBaseInfo();
                                giftBaseInfo.setId(receiverBean.getGiftId());
                                data.setGift(giftBaseInfo);
                            }
                            data.setAmount(1);
                            data.setReceiver(receiver);
                            data.setPrice(receiverBean.getPrice());
                            data.setLottery(likeBean.getLottery());

                            // For a gift of type 2 the liked gift id is also recorded as the
                            // source gift, next to the gift id from the response.
                            if (gift.getType() == 2) {
                                GiftBaseInfo srcGift = new GiftBaseInfo();
                                srcGift.setId(giftId);
                                data.setSrcGift(srcGift);
                            }

                            notify.setData(data);

                            // The second argument is passed as false; its meaning lies in
                            // VoiceRoomRepository.
                            VoiceRoomRepository.getInstance().handleSendGiftNotify(notify, false);
                        }
                    }
                    return likeBean;
                });
    }

    public Single<Optional<ChangeSeatBean>> changeSeat(int seat) {
        return Single.<Long>create(emitter -> {
            VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detailBean.getRoom().getId());
            }
        }).flatMap(roomId -> Api.changeSeat(roomId, seat))
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * Splits the room's online users into seated players and audience. Page 1 with
     * Integer.MAX_VALUE as page size asks for the whole list in one request.
     */
    public Single<VoiceRoomGameGuessOnlineBean> getOnlineUsers() {
        return Single.<Long>create(emitter -> {
            VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
            if (detailBean == null) {
                emitter.onError(new Exception(Utils.getApp().getString(R.string.datacenter_room_not_exist)));
            } else {
                emitter.onSuccess(detailBean.getRoom().getId());
            }
        })
                .flatMap(roomId -> com.evdarex.datacenter.http.modules.business.voice.room.common.Api
                        .userOnlineList(roomId, 1, Integer.MAX_VALUE)
                        .observeOn(VoiceRoomRepository.getInstance().mScheduler)
                        .map(userOnlineListBean -> {
                            VoiceRoomGameGuessOnlineBean bean = new VoiceRoomGameGuessOnlineBean();
                            VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
                            // If the room changed or the game ended while the request was in
                            // flight, both lists come back empty rather than mixing two rooms.
                            if (detailBean == null || mDetailBean == null || detailBean.getRoom().getId() != roomId) {
                                bean.setPlayers(new ArrayList<>());
                                bean.setAudiences(new ArrayList<>());
                            } else {
                                // Player ids from the seats decide membership. For example, seats
                                // {5, 9} and online [5, 7, 9] give players [5, 9] and audiences
                                // [7]; a seated user not in the online list appears in neither.
                                Set<Long> playerIds = new HashSet<>(mDetailBean.getPlayers().size());
                                for (DetailBean.PlayerBean player : mDetailBean.getPlayers()) {
                                    playerIds.add(player.getUser().getUserId());
                                }
                                List<TUser> players = new ArrayList<>();
                                List<TUser> audiences = new ArrayList<>();
                                for (TUser user : userOnlineListBean.getUsers()) {
                                    if (playerIds.contains(user.getUserId())) {
                                        players.add(user);
                                    } else {
                                        audiences.add(user);
                                    }
                                }
                                bean.setPlayers(players);
                                bean.setAudiences(audiences);
                            }
                            return bean;
                        }))
                .subscribeOn(VoiceRoomRepository.getInstance().mScheduler);
    }

    /**
     * Two details are the same state when state, start time and end time all match. Two nulls or
     * the same object count as equal, and one null does not.
     */
    private boolean isSameState(VoiceRoomGameGuessDetailBean detail1, VoiceRoomGameGuessDetailBean detail2) {
        if (detail1 == detail2) {
            return true;
        }
        if (detail1 == null || detail2 == null) {
            return false;
        }
        if (detail1.getState() != detail2.getState()
                || detail1.getStateStartTime() != detail2.getStateStartTime()
                || detail1.getStateEndTime() != detail2.getStateEndTime()) {
            return false;
        }
        return true;
    }

    private void startShowDetect() {
        // Any running identification is stopped first, so a restart always begins a fresh session
        // with the current topic. Both stop helpers call the same stopIdentify, so either one ends
        // whichever mode is running.
        stopShowDetect();
        // Uses mDetailBean, not a parameter, so it must be called only after setDetail has stored
        // the new detail.
        AudioIdentifyManager.getInstance().startIdentify(
                AudioIdentifyManager.MODE_SHOW,
                mDetailBean.getTopic(),
                mDetailBean.getTopicId());
    }

    private void stopShowDetect() {
        AudioIdentifyManager.getInstance().stopIdentify();
    }

    private void startAnswerDetect() {
        stopAnswerDetect();
        AudioIdentifyManager.getInstance().startIdentify(
                AudioIdentifyManager.MODE_ANSWER,
                mDetailBean.getTopic(),
                mDetailBean.getTopicId());
    }

    private void stopAnswerDetect() {
        AudioIdentifyManager.getInstance().stopIdentify();
    }


    /**
     * Fetches like info for the current room, keeping at most one request at a time; with no room
     * it only cancels a pending fetch.
     */
    private void updateLikeInfo() {
        VoiceRoomDetailBean roomDetail = VoiceRoomRepository.getInstance().getCurrentRoom();
        if (roomDetail == null) {
            if (mLikeInfoDisposable != null) {
                mLikeInfoDisposable.disposable.dispose();
                mLikeInfoDisposable = null;
            }
            return;
        }
        if (mLikeInfoDisposable != null) {
            // Rooms are compared by object identity, so a new detail object for the same room
            // counts as a different room and its fetch replaces the old one.
            if (mLikeInfoDisposable.roomDetail == roomDetail) {
                return;
            }
            mLikeInfoDisposable.disposable.dispose();
            mLikeInfoDisposable = null;
        }

        mLikeInfoDisposable = new LikeInfoDisposable();
        mLikeInfoDisposable.roomDetail = roomDetail;
        // Two requests run in sequence: the like info gives the gift id, then the mall goods
        // lookup for that id gives the price from the first gift entry.
        mLikeInfoDisposable.disposable = Api.likeInfo()
                .flatMap(likeInfoBean -> com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.Api.giftGoods(Collections.singletonList(likeInfoBean.getGiftId()))
                        .map(bean -> new Object[]{likeInfoBean, bean.getGifts()[0].getGoods()}))
                .observeOn(VoiceRoomRepository.getInstance().mScheduler)
                .subscribe(array -> {
                    // The field is cleared on success and on error so the next setDetail without
                    // like info can start a new fetch.
                    mLikeInfoDisposable = null;
                    LikeInfoBean likeInfoBean = (LikeInfoBean) array[0];
                    GoodsInfoBean goodsInfo = (GoodsInfoBean) array[1];
                    //如果拉取过程中房间已变，丢弃
                    if (roomDetail != VoiceRoomRepository.getInstance().getCurrentRoom()) {
                        return;
                    }
                    VoiceRoomGameGuessDetailBean detailBean = mDetailBean;
                    if (detailBean == null) {
                        return;
                    }
                    detailBean.setLikeInfo(likeInfoBean);
                    // A gift without goods info is stored with price 0.0 rather than left unset.
                    if (goodsInfo == null) {
                        detailBean.setLikeGiftPrice(0.0);
                    } else {
                        detailBean.setLikeGiftPrice(goodsInfo.getPrice());
                    }
                    getEventBus().post(new VoiceRoomGameGuessLikeInfoUpdatedEvent());
                }, e -> {
                    mLikeInfoDisposable = null;
                    Log.e(TAG, "updateLikeInfo exception", e);
                });
    }

    /**
     * Called by AudioIdentifyManager when show detection yields a score. Detection stops first, so
     * one result is sent per session, and the score goes to the current room as a fire-and-forget
     * request whose errors are only logged.
     */
    @Override
    public void onShowed(String text, int score) {
        stopShowDetect();

        VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
        if (detailBean != null) {
            Api.show(detailBean.getRoom().getId(), score)
                    .subscribe(Functions.emptyConsumer(), e -> Log.e(TAG, "show exception", e));
        }
    }

    /**
     * Same flow as onShowed for answer detection, reporting the score through Api.answer.
     */
    @Override
    public void onAnswered(String text, int score) {
        stopAnswerDetect();

        VoiceRoomDetailBean detailBean = VoiceRoomRepository.getInstance().getCurrentRoom();
        if (detailBean != null) {
            Api.answer(detailBean.getRoom().getId(), score)
                    .subscribe(Functions.emptyConsumer(), e -> Log.e(TAG, "answer exception", e));
        }
    }

    /**
     * Pairs a like-info subscription with the room detail it was started for, so updateLikeInfo
     * can tell a duplicate request from a stale one.
     */
    private static class LikeInfoDisposable {
        public Disposable disposable;
        public VoiceRoomDetailBean roomDetail;
    }
}
