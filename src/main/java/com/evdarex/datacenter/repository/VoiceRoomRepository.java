package com.evdarex.datacenter.repository;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.VoiceRoomJoinedEvent;
import com.evdarex.datacenter.event.VoiceRoomLeavedEvent;
import com.evdarex.datacenter.http.modules.business.voice.room.common.Api;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;
import com.evdarex.datacenter.repository.beans.VoiceRoomJoinBean;

import io.reactivex.Single;

import org.greenrobot.eventbus.Subscribe;

/**
 * The voice room the user is in. Posts VoiceRoomJoinedEvent and VoiceRoomLeavedEvent.
 */
public class VoiceRoomRepository extends BaseRepository {
    private static volatile VoiceRoomRepository sInstance;

    @Nullable
    private volatile VoiceRoomDetailBean mCurrentRoom;

    private VoiceRoomRepository() {
        VerifyRepository.getInstance().getEventBus().register(this);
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
        return Api.join(roomId, password, newMode, newModeGame, inviter).map(this::onJoined);
    }

    /**
     * Enters a recommended normal room.
     */
    public Single<VoiceRoomJoinBean> joinRecommendRoom() {
        return Api.joinRecommend().map(this::onJoined);
    }

    /**
     * Enters a rob-sing game room with a free seat; code 10 when there is none.
     */
    public Single<VoiceRoomJoinBean> joinRecommendGameSingRoom() {
        return Api.joinRecommendGame(1).map(this::onJoined);
    }

    /**
     * Enters a draw-and-guess game room with a free seat; code 10 when there is none.
     */
    public Single<VoiceRoomJoinBean> joinRecommendGameGuessRoom() {
        return Api.joinRecommendGame(2).map(this::onJoined);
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
            getEventBus().post(new VoiceRoomLeavedEvent());
        }
    }

    private static String roomTopic(VoiceRoomDetailBean room) {
        return "room/" + room.getRoom().getId();
    }
}
