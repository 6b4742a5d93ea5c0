package com.evdarex.datacenter.repository;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.event.VoiceRoomGiftSentEvent;
import com.evdarex.datacenter.event.VoiceRoomJoinedEvent;
import com.evdarex.datacenter.event.VoiceRoomLeavedEvent;
import com.evdarex.datacenter.event.VoiceRoomMessageAddedEvent;
import com.evdarex.datacenter.event.VoiceRoomRefreshedEvent;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;
import com.evdarex.datacenter.http.modules.business.voice.room.box.beans.GiftListBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.Api;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.IncomeLogsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.MemberAudienceBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.UserInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.room.gift.beans.GiftLotteryLogsBean;
import com.evdarex.datacenter.notify.BaseNotify;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.MessageExpressNotify;
import com.evdarex.datacenter.notify.MessageTextNotify;
import com.evdarex.datacenter.notify.RoomGameGuessPassedNotify;
import com.evdarex.datacenter.notify.RoomGameGuessShowedNotify;
import com.evdarex.datacenter.notify.RoomModeChangedNotify;
import com.evdarex.datacenter.notify.RoomNameChangedNotify;
import com.evdarex.datacenter.notify.RoomOnlineNumChangedNotify;
import com.evdarex.datacenter.notify.RoomPasswordOperatedNotify;
import com.evdarex.datacenter.notify.RoomSendGiftNotify;
import com.evdarex.datacenter.notify.RoomUserKickedNotify;
import com.evdarex.datacenter.repository.beans.UploadFileInfoBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomBoxGiftListBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameGuessDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameSingDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomIncomeLogsBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomJoinBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

import org.greenrobot.eventbus.Subscribe;

/**
 * The voice room the user is in. Posts VoiceRoomJoinedEvent and VoiceRoomLeavedEvent.
 */
public class VoiceRoomRepository extends BaseRepository {
    private static volatile VoiceRoomRepository sInstance;

    @Nullable
    private volatile VoiceRoomDetailBean mCurrentRoom;

    /**
     * The one thread the room's state changes on (the games' repositories use it too).
     */
    final Scheduler mScheduler = Schedulers.from(Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "voice-room");
        thread.setDaemon(true);
        return thread;
    }));

    private final Gson mGson = new Gson();

    private VoiceRoomRepository() {
        VerifyRepository.getInstance().getEventBus().register(this);
        VerifyRepository.getInstance().addNotifyHandler(this::handleNotify);
    }

    public static VoiceRoomRepository getInstance() {
        if (sInstance == null) {
            synchronized (VoiceRoomRepository.class) {
                if (sInstance == null) {
                    sInstance = new VoiceRoomRepository();
                }
            }
        }
        return sInstance;
    }

    /**
     * The room the user is in, null when in none.
     */
    @Nullable
    public VoiceRoomDetailBean getCurrentRoom() {
        return mCurrentRoom;
    }

    /**
     * Enters a room (leaving the one the user is in).
     *
     * @param password null for an open room; a wrong or missing one fails with code 7
     */
    public Single<VoiceRoomJoinBean> joinRoom(long roomId, @Nullable String password) {
        return joinRoom(roomId, password, null, null, null);
    }

    /**
     * Enters a room. The user's own room whose mode is not set yet fails with code -101 until a
     * mode (0 normal, 1 game) and its game (1 rob-sing, 2 draw and guess) are given.
     *
     * @param inviter the user whose invitation led here, or null
     */
    public Single<VoiceRoomJoinBean> joinRoom(long roomId,
                                              @Nullable String password,
                                              @Nullable Integer newMode,
                                              @Nullable Integer newModeGame,
                                              @Nullable Long inviter) {
        return Api.join(roomId, password, newMode, newModeGame, inviter).map(this::onJoined)
                .flatMap(this::loadGame);
    }

    /**
     * Enters a recommended normal room.
     */
    public Single<VoiceRoomJoinBean> joinRecommendRoom() {
        return Api.joinRecommend().map(this::onJoined).flatMap(this::loadGame);
    }

    /**
     * Enters a rob-sing game room with a free seat; code 10 when there is none.
     */
    public Single<VoiceRoomJoinBean> joinRecommendGameSingRoom() {
        return Api.joinRecommendGame(1).map(this::onJoined).flatMap(this::loadGame);
    }

    /**
     * Enters a draw-and-guess game room with a free seat; code 10 when there is none.
     */
    public Single<VoiceRoomJoinBean> joinRecommendGameGuessRoom() {
        return Api.joinRecommendGame(2).map(this::onJoined).flatMap(this::loadGame);
    }

    /**
     * The joined room becomes the current one, and its push topic is heard instead of the last
     * room's.
     */
    private synchronized VoiceRoomJoinBean onJoined(DetailBean detail) {
        VoiceRoomDetailBean room = new VoiceRoomDetailBean(detail);
        VoiceRoomDetailBean last = mCurrentRoom;
        boolean isNewJoin = last == null || last.getRoom().getId() != room.getRoom().getId();
        if (last != null && isNewJoin) {
            VerifyRepository.getInstance().removePushTopic(roomTopic(last));
            mScheduler.scheduleDirect(VoiceRoomRepository::clearGames);
        }
        mCurrentRoom = room;
        VerifyRepository.getInstance().addPushTopic(roomTopic(room));
        if (last == null) {
            getEventBus().post(new VoiceRoomJoinedEvent());
        }
        return new VoiceRoomJoinBean(room, isNewJoin);
    }

    /**
     * The session's end takes the user out of the room.
     */
    @Subscribe
    public void onLogout(LogoutEvent event) {
        VoiceRoomDetailBean last;
        synchronized (this) {
            last = mCurrentRoom;
            mCurrentRoom = null;
        }
        if (last != null) {
            mScheduler.scheduleDirect(VoiceRoomRepository::clearGames);
            getEventBus().post(new VoiceRoomLeavedEvent());
        }
    }

    private static String roomTopic(VoiceRoomDetailBean room) {
        return "room/" + room.getRoom().getId();
    }

    /**
     * Leaves the current room.
     *
     * @param reason 0 the user left
     */
    public Single<Boolean> leaveRoom(int reason) {
        VoiceRoomDetailBean room = mCurrentRoom;
        if (room == null) {
            return Single.just(true);
        }
        return Api.leave(room.getRoom().getId(), reason)
                .observeOn(mScheduler)
                .map(o -> onLeft(room));
    }

    /**
     * Runs on mScheduler: the user is out of the room (left, sent out, or the room closed).
     */
    private boolean onLeft(VoiceRoomDetailBean room) {
        synchronized (this) {
            if (mCurrentRoom != room) {
                return true;
            }
            mCurrentRoom = null;
        }
        VerifyRepository.getInstance().removePushTopic(roomTopic(room));
        clearGames();
        getEventBus().post(new VoiceRoomLeavedEvent());
        return true;
    }

    /**
     * Runs on mScheduler: the last room's games end.
     */
    private static void clearGames() {
        VoiceRoomGameSingRepository.getInstance().setDetail(null);
        VoiceRoomGameGuessRepository.getInstance().setDetail(null);
    }

    private Single<VoiceRoomDetailBean> currentRoom() {
        VoiceRoomDetailBean room = mCurrentRoom;
        return room == null ? Single.error(new IllegalStateException("not in a room")) : Single.just(room);
    }

    /**
     * Says a text in the current room; it shows when the room's push brings it back.
     */
    public Single<Boolean> sendText(String content) {
        return currentRoom().flatMap(room -> Api.sendText(room.getRoom().getId(), content)).map(o -> true);
    }

    /**
     * Shows an emotion in the current room.
     */
    public Single<Boolean> sendEmotion(long emotionId) {
        return currentRoom().flatMap(room -> Api.sendEmotion(room.getRoom().getId(), emotionId)).map(o -> true);
    }

    /**
     * Sends a user out of the current room.
     */
    public Single<Boolean> roomKick(long userId) {
        return currentRoom().flatMap(room -> Api.kick(room.getRoom().getId(), userId)).map(o -> true);
    }

    /**
     * Closes the current room, which the user owns, and so leaves it.
     */
    public Single<Boolean> closeRoom() {
        return currentRoom().flatMap(room -> Api.close(room.getRoom().getId())
                .observeOn(mScheduler)
                .map(o -> onLeft(room)));
    }

    /**
     * Changes the current room's mode (0 normal, 1 game) and its game (1 rob-sing, 2 draw and
     * guess).
     */
    public Single<Boolean> changeMode(int mode, @Nullable Integer game) {
        return currentRoom().flatMap(room -> Api.changeMode(room.getRoom().getId(), mode, game)
                .observeOn(mScheduler)
                .map(o -> {
                    onModeChanged(room, mode, game, new VoiceRoomRefreshedEvent(room));
                    return true;
                }));
    }

    /**
     * Changes the current room's settings; a null stays as it is, an empty password clears the
     * room's. Pictures are uploaded first.
     */
    public Single<Boolean> updateRoom(@Nullable String name, @Nullable String notice, @Nullable String desc,
                                      @Nullable String topic, @Nullable UploadFileInfoBean cover,
                                      @Nullable UploadFileInfoBean background, @Nullable Integer micUseType,
                                      @Nullable String password) {
        return currentRoom().flatMap(room -> upload(cover).flatMap(coverPath -> upload(background)
                .flatMap(backgroundPath -> Api.update(room.getRoom().getId(), name, notice, desc, topic,
                        coverPath.isPresent() ? coverPath.get() : null,
                        backgroundPath.isPresent() ? backgroundPath.get() : null, micUseType, password)
                        .map(o -> coverPath))))
                .observeOn(mScheduler)
                .map(coverPath -> {
                    // Each changed field the held room has is copied into it (it has no topic
                    // or background).
                    VoiceRoomDetailBean room = mCurrentRoom;
                    if (room != null) {
                        if (name != null) {
                            room.getRoom().setName(name);
                        }
                        if (notice != null) {
                            room.getRoom().setNotice(notice);
                        }
                        if (desc != null) {
                            room.getRoom().setDesc(desc);
                        }
                        if (coverPath.isPresent()) {
                            room.getRoom().setCover(coverPath.get());
                        }
                        if (micUseType != null) {
                            room.getRoom().setMicUseType(micUseType);
                        }
                        if (password != null) {
                            room.getRoom().setHasPassword(!password.isEmpty());
                        }
                        getEventBus().post(new VoiceRoomRefreshedEvent(room));
                    }
                    return true;
                });
    }

    private static Single<Optional<String>> upload(@Nullable UploadFileInfoBean file) {
        if (file == null) {
            return Single.just(Optional.empty());
        }
        return VoiceRepository.getInstance().uploadFile(file).map(f -> Optional.ofNullable(f.getPath()));
    }

    /**
     * @param event posted once the room's detail has the new mode
     */
    private void onModeChanged(VoiceRoomDetailBean room, int mode, @Nullable Integer game, Object event) {
        if (mCurrentRoom != room) {
            return;
        }
        room.getDetail().setMode(mode);
        room.getDetail().setGame(game == null ? null : new DetailBean.GameBean(game));
        getEventBus().post(event);
    }

    /**
     * Collects the current room; fails with no room.
     */
    public Single<Boolean> collectRoom() {
        return currentRoom().flatMap(room -> Api.collect(room.getRoom().getId())).map(o -> true);
    }

    /**
     * A gift shown in the room: one the server broadcast, or one sent here and shown before the
     * broadcast comes. Posted on this repository's bus.
     *
     * @param fromServer false for a gift made up here
     */
    public void handleSendGiftNotify(RoomSendGiftNotify notify, boolean fromServer) {
        getEventBus().post(new VoiceRoomGiftSentEvent(notify));
    }

    /**
     * A sing room's game is fetched once entered, so the screen opens on it.
     */
    private Single<VoiceRoomJoinBean> loadGame(VoiceRoomJoinBean join) {
        VoiceRoomDetailBean room = join.getRoom();
        if (isGuessRoom(room)) {
            return com.evdarex.datacenter.http.modules.business.voice.room.guess.Api.detail(room.getRoom().getId())
                    .observeOn(mScheduler)
                    .map(detail -> {
                        if (mCurrentRoom == room) {
                            feedGuess(detail);
                        }
                        return join;
                    });
        }
        if (!isSingRoom(room)) {
            return Single.just(join);
        }
        return com.evdarex.datacenter.http.modules.business.voice.room.sing.Api.detail(room.getRoom().getId())
                .observeOn(mScheduler)
                .map(detail -> {
                    if (mCurrentRoom == room) {
                        feedSing(detail);
                    }
                    return join;
                });
    }

    private static boolean isSingRoom(VoiceRoomDetailBean room) {
        return room.getMode() == 1 && room.getGame() != null && room.getGame().getId() == 1;
    }

    /**
     * Runs on mScheduler: the server's game becomes the repository's detail, keeping what only
     * this device knows (the mic setting, and within one state the submit state and the
     * recording).
     */
    private void feedSing(com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean d) {
        VoiceRoomGameSingDetailBean old = VoiceRoomGameSingRepository.getInstance().getDetail();
        VoiceRoomGameSingDetailBean detail = new VoiceRoomGameSingDetailBean();
        detail.setState(d.getState());
        detail.setStateStartTime(d.getStateStartTime());
        detail.setStateEndTime(d.getStateEndTime());
        detail.setSeats(d.getSeats());
        detail.setPlayers(d.getPlayers() == null ? new ArrayList<>() : d.getPlayers());
        detail.setSinger(d.getSinger());
        detail.setSingSuccess(d.getSingSuccess());
        detail.setRound(d.getRound());
        detail.setTotalRound(d.getTotalRound());
        detail.setSong(d.getSong());
        if (old != null) {
            detail.setIsMicOn(old.getIsMicOn());
            if (old.getState() == detail.getState() && old.getStateStartTime() == detail.getStateStartTime()
                    && old.getStateEndTime() == detail.getStateEndTime()) {
                detail.setSubmitState(old.getSubmitState());
                detail.setAudioRecordingFilePath(old.getAudioRecordingFilePath());
            }
        }
        VoiceRoomGameSingRepository.getInstance().setDetail(detail);
    }

    private static boolean isGuessRoom(VoiceRoomDetailBean room) {
        return room.getMode() == 1 && room.getGame() != null && room.getGame().getId() == 2;
    }

    /**
     * Runs on mScheduler: the server's guess game becomes the repository's detail, keeping the
     * mic setting only this device knows.
     */
    private void feedGuess(com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean d) {
        VoiceRoomGameGuessDetailBean old = VoiceRoomGameGuessRepository.getInstance().getDetail();
        VoiceRoomGameGuessDetailBean detail = new VoiceRoomGameGuessDetailBean();
        detail.setState(d.getState());
        detail.setStateStartTime(d.getStateStartTime());
        detail.setStateEndTime(d.getStateEndTime());
        detail.setSeats(d.getSeats());
        detail.setPlayers(d.getPlayers() == null ? new ArrayList<>() : d.getPlayers());
        detail.setPlayer(d.getPlayer());
        detail.setAnswerer(d.getAnswerer());
        detail.setPlayEndTime(d.getPlayEndTime());
        detail.setTopic(d.getTopic());
        detail.setTopicId(d.getTopicId());
        if (old != null) {
            detail.setIsMicOn(old.getIsMicOn());
        }
        VoiceRoomGameGuessRepository.getInstance().setDetail(detail);
    }

    /**
     * The current room's pushes: its games, gifts, chat and settings.
     */
    private void handleNotify(int type, MQTTEvent event) {
        VoiceRoomDetailBean room = mCurrentRoom;
        if (room == null || !roomTopic(room).equals(event.getTopic())) {
            return;
        }
        switch (type) {
            case Constants.TYPE_ROOM_GAME_SING_CHANGED: {
                BaseNotify<com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean> n = mGson.fromJson(
                        event.getMessage(),
                        new TypeToken<BaseNotify<com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean>>() {
                        }.getType());
                mScheduler.scheduleDirect(() -> {
                    if (mCurrentRoom == room && isSingRoom(room)) {
                        feedSing(n.getData());
                    }
                });
                break;
            }
            case Constants.TYPE_ROOM_GAME_GUESS_CHANGED: {
                BaseNotify<com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean> n = mGson.fromJson(
                        event.getMessage(),
                        new TypeToken<BaseNotify<com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean>>() {
                        }.getType());
                mScheduler.scheduleDirect(() -> {
                    if (mCurrentRoom == room && isGuessRoom(room)) {
                        feedGuess(n.getData());
                    }
                });
                break;
            }
            case Constants.TYPE_ROOM_GAME_GUESS_SHOWED: {
                RoomGameGuessShowedNotify n = mGson.fromJson(event.getMessage(), RoomGameGuessShowedNotify.class);
                mScheduler.scheduleDirect(() -> VoiceRoomGameGuessRepository.getInstance().onRoomGameGuessShowed(n));
                break;
            }
            case Constants.TYPE_ROOM_GAME_GUESS_PASSED: {
                RoomGameGuessPassedNotify n = mGson.fromJson(event.getMessage(), RoomGameGuessPassedNotify.class);
                mScheduler.scheduleDirect(() -> VoiceRoomGameGuessRepository.getInstance().onRoomGameGuessPassed(n));
                break;
            }
            case Constants.TYPE_ROOM_SEND_GIFT:
                handleSendGiftNotify(mGson.fromJson(event.getMessage(), RoomSendGiftNotify.class), true);
                break;
            case Constants.TYPE_ROOM_MESSAGE_TEXT:
                getEventBus().post(new VoiceRoomMessageAddedEvent(mGson.fromJson(event.getMessage(), MessageTextNotify.class)));
                break;
            case Constants.TYPE_ROOM_MESSAGE_EXPRESS:
                getEventBus().post(new VoiceRoomMessageAddedEvent(mGson.fromJson(event.getMessage(), MessageExpressNotify.class)));
                break;
            case Constants.TYPE_ROOM_ONLINE_NUM_CHANGED: {
                RoomOnlineNumChangedNotify n = mGson.fromJson(event.getMessage(), RoomOnlineNumChangedNotify.class);
                room.getRoom().setOnlineNum(n.getData().getNum());
                getEventBus().post(n);
                break;
            }
            case Constants.TYPE_ROOM_NAME_CHANGED: {
                RoomNameChangedNotify n = mGson.fromJson(event.getMessage(), RoomNameChangedNotify.class);
                room.getRoom().setName(n.getData().getName());
                getEventBus().post(n);
                break;
            }
            case Constants.TYPE_ROOM_PASSWORD_OPERATED: {
                RoomPasswordOperatedNotify n = mGson.fromJson(event.getMessage(), RoomPasswordOperatedNotify.class);
                room.getRoom().setHasPassword(n.getData().getHasPassword());
                getEventBus().post(n);
                break;
            }
            case Constants.TYPE_ROOM_MODE_CHANGED: {
                RoomModeChangedNotify n = mGson.fromJson(event.getMessage(), RoomModeChangedNotify.class);
                mScheduler.scheduleDirect(() -> onModeChanged(room, n.getData().getMode(), n.getData().getGame(), n));
                break;
            }
            case Constants.TYPE_ROOM_USER_KICKED: {
                long userId = mGson.fromJson(event.getMessage(), RoomUserKickedNotify.class).getData().getUserId();
                if (userId == SelfRepository.getInstance().getSelfInfoFromLocal().getUserId()) {
                    mScheduler.scheduleDirect(() -> onLeft(room));
                }
                break;
            }
            case Constants.TYPE_ROOM_DISMISSED:
                mScheduler.scheduleDirect(() -> onLeft(room));
                break;
            default:
                break;
        }
    }

    /**
     * What the current room holds against each user (mic ban, chat ban, black list).
     */
    public Single<UserInfoBean> getRoomUserInfo(
            List<Long> userIds) {
        return currentRoom().flatMap(room -> Api.userInfo(room.getRoom().getId(), userIds));
    }

    /**
     * The gifts sent in the current room, newest first, each with its gift from the hall config
     * (null for a gift the config doesn't know).
     */
    public Single<VoiceRoomIncomeLogsBean> getIncomeLogs() {
        return currentRoom().flatMap(room -> Api.incomeLogs(room.getRoom().getId()))
                .flatMap(bean -> VoiceRepository.getInstance().getConfigPreferLocal().map(config -> {
                    List<VoiceRoomIncomeLogsBean.LogBean> logs = new ArrayList<>();
                    if (bean.getLogs() != null) {
                        for (IncomeLogsBean.LogBean l : bean.getLogs()) {
                            VoiceRoomIncomeLogsBean.LogBean log =
                                    new VoiceRoomIncomeLogsBean.LogBean();
                            log.setId(l.getId());
                            log.setSenderInfo(l.getSenderInfo());
                            log.setReceiverInfo(l.getReceiverInfo());
                            log.setGift(config.getGiftById(l.getGiftId()));
                            log.setNum(l.getNum());
                            log.setIncome(l.getIncome());
                            log.setTime(l.getTime());
                            logs.add(log);
                        }
                    }
                    VoiceRoomIncomeLogsBean result =
                            new VoiceRoomIncomeLogsBean();
                    result.setLogs(logs);
                    return result;
                }));
    }

    /**
     * The users in the current room who are not on a seat.
     */
    public Single<List<TUser>> getMemberAudience() {
        return currentRoom().flatMap(room -> Api.memberAudience(room.getRoom().getId()))
                .map(MemberAudienceBean::getUsers);
    }

    /**
     * The gifts a treasure box can be made of, with their names and icons from the hall config
     * (a gift the config doesn't know is left out).
     */
    public Single<VoiceRoomBoxGiftListBean> boxGiftList() {
        return com.evdarex.datacenter.http.modules.business.voice.room.box.Api.giftList()
                .flatMap(bean -> VoiceRepository.getInstance().getConfigPreferLocal().map(config -> {
                    List<VoiceRoomBoxGiftListBean.GiftBean> gifts = new ArrayList<>();
                    if (bean.getGifts() != null) {
                        for (GiftListBean.GiftBean g : bean.getGifts()) {
                            ConfigBean.GiftBean gift =
                                    config.getGiftById(g.getGiftId());
                            if (gift != null) {
                                gifts.add(new VoiceRoomBoxGiftListBean.GiftBean(
                                        new VoiceRoomBoxGiftListBean.GiftInfoBean(
                                                gift.getId(), gift.getName(), gift.getIcon()), g.getPrice()));
                            }
                        }
                    }
                    VoiceRoomBoxGiftListBean result =
                            new VoiceRoomBoxGiftListBean();
                    result.setGifts(gifts);
                    return result;
                }));
    }

    /**
     * Packs a treasure box of ten of the gift in the current room.
     */
    public Single<Boolean> boxCreate(Long giftId) {
        return currentRoom().flatMap(room -> com.evdarex.datacenter.http.modules.business.voice.room.box.Api
                .create(room.getRoom().getId(), giftId)).map(o -> true);
    }

    /**
     * A page of one list of lucky-gift records, newest first.
     *
     * @param key    which list of its type, 1-4
     * @param type   0 or 1
     * @param lastId the last record of the previous page, null for the first page
     */
    public Single<GiftLotteryLogsBean> getLuckyGiftLotteryLogs(
            int key, int type, @Nullable Long lastId, int size) {
        return com.evdarex.datacenter.http.modules.business.voice.room.gift.Api.lotteryLogs(key, type, lastId, size);
    }
}
