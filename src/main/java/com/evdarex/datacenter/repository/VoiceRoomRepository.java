package com.evdarex.datacenter.repository;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.VoiceRoomJoinedEvent;
import com.evdarex.datacenter.event.VoiceRoomLeavedEvent;
import com.evdarex.datacenter.http.modules.business.voice.room.common.Api;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomJoinBean;

import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.notify.BaseNotify;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.RoomGameGuessPassedNotify;
import com.evdarex.datacenter.notify.RoomGameGuessShowedNotify;
import com.evdarex.datacenter.notify.RoomSendGiftNotify;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameGuessDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameSingDetailBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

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
            mScheduler.scheduleDirect(() -> VoiceRoomGameSingRepository.getInstance().setDetail(null));
            mScheduler.scheduleDirect(() -> VoiceRoomGameGuessRepository.getInstance().setDetail(null));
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
                .map(o -> {
                    synchronized (this) {
                        if (mCurrentRoom != room) {
                            return true;
                        }
                        mCurrentRoom = null;
                    }
                    VerifyRepository.getInstance().removePushTopic(roomTopic(room));
                    VoiceRoomGameSingRepository.getInstance().setDetail(null);
                    VoiceRoomGameGuessRepository.getInstance().setDetail(null);
                    getEventBus().post(new VoiceRoomLeavedEvent());
                    return true;
                });
    }

    /**
     * Collects the current room; fails with no room.
     */
    public Single<Boolean> collectRoom() {
        VoiceRoomDetailBean room = mCurrentRoom;
        if (room == null) {
            return Single.error(new IllegalStateException("not in a room"));
        }
        return Api.collect(room.getRoom().getId()).map(o -> true);
    }

    /**
     * A gift shown in the room: one the server broadcast, or one sent here and shown before the
     * broadcast comes. Posted on this repository's bus.
     *
     * @param fromServer false for a gift made up here
     */
    public void handleSendGiftNotify(RoomSendGiftNotify notify, boolean fromServer) {
        getEventBus().post(notify);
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
        detail.setPlayers(d.getPlayers() == null ? new java.util.ArrayList<>() : d.getPlayers());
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
        detail.setPlayers(d.getPlayers() == null ? new java.util.ArrayList<>() : d.getPlayers());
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
     * The current room's pushes: its sing game and its gifts.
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
            default:
                break;
        }
    }
}
