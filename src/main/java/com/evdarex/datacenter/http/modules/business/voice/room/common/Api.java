package com.evdarex.datacenter.http.modules.business.voice.room.common;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ConfigColumnBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.GameNoticesBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ListV2Bean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.ListV3Bean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.OwnerRoomBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.RankListBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.RecommendBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.UserOnlineListBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.TodayStarBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.OwnBean;
import com.evdarex.datacenter.http.modules.business.voice.room.common.beans.UserRoomIdBean;
import com.evdarex.datacenter.notify.base.VoiceRoomBaseInfo;

import java.util.List;

import io.reactivex.Single;

/**
 * What every kind of voice room shares.
 */
public final class Api {
    private static final String PATH = "business/voice/room/common/";

    private Api() {
    }

    /**
     * The room columns and their topics.
     */
    public static Single<ConfigColumnBean> configColumn() {
        return HttpClient.getInstance().post(PATH + "configColumn", ConfigColumnBean.class);
    }

    /**
     * The room each user is in now.
     */
    public static Single<UserRoomIdBean> userRoomId(List<Long> userIds) {
        return HttpClient.getInstance().post(PATH + "userRoomId", UserRoomIdBean.class, "userIds", userIds);
    }

    /**
     * The room the user is in now, none when the user is in no room.
     */
    public static Single<Optional<VoiceRoomBaseInfo>> userCurrentRoom(long userId) {
        return HttpClient.getInstance().postOptional(PATH + "userCurrentRoom", VoiceRoomBaseInfo.class, "userId", userId);
    }

    /**
     * The rooms the user owns or manages.
     */
    public static Single<OwnBean> userManageRooms(long userId) {
        return HttpClient.getInstance().post(PATH + "userManageRooms", OwnBean.class, "userId", userId);
    }

    /**
     * The rooms by group: the hot group, then one per column.
     */
    public static Single<ListV2Bean> listV2() {
        return HttpClient.getInstance().post(PATH + "listV2", ListV2Bean.class);
    }

    /**
     * The link-friend rooms of the home page.
     */
    public static Single<ListV3Bean> listV3() {
        return HttpClient.getInstance().post(PATH + "listV3", ListV3Bean.class);
    }

    /**
     * The game rooms looking for players.
     */
    public static Single<GameNoticesBean> gameNotices() {
        return HttpClient.getInstance().post(PATH + "gameNotices", GameNoticesBean.class);
    }

    public static Single<TodayStarBean> todayStar() {
        return HttpClient.getInstance().post(PATH + "todayStar", TodayStarBean.class);
    }

    /**
     * @param rankPos 0 today, 1 this week, 2 this month
     */
    public static Single<RankListBean> rankList(int rankPos) {
        return HttpClient.getInstance().post(PATH + "rankList", RankListBean.class, "rankPos", rankPos);
    }

    /**
     * The room the logged-in user owns.
     */
    public static Single<OwnerRoomBean> ownerRoom() {
        return HttpClient.getInstance().post(PATH + "ownerRoom", OwnerRoomBean.class);
    }

    /**
     * Enters a room, leaving the one the user is in.
     *
     * @param password    null for an open room
     * @param newMode     the mode to open the user's own unset room in (0 normal, 1 game); null
     *                    otherwise
     * @param newModeGame the game of that mode (1 rob-sing, 2 draw and guess)
     * @param inviter     the user whose invitation led here, or null
     */
    public static Single<DetailBean> join(long roomId, String password, Integer newMode, Integer newModeGame, Long inviter) {
        return HttpClient.getInstance().post(PATH + "join", DetailBean.class, "roomId", roomId, "password", password,
                "newMode", newMode, "newModeGame", newModeGame, "inviter", inviter);
    }

    /**
     * Enters a recommended normal room.
     */
    public static Single<DetailBean> joinRecommend() {
        return HttpClient.getInstance().post(PATH + "joinRecommend", DetailBean.class);
    }

    /**
     * Enters a recommended game room of the game (1 rob-sing, 2 draw and guess) that has a free
     * seat.
     */
    public static Single<DetailBean> joinRecommendGame(int game) {
        return HttpClient.getInstance().post(PATH + "joinRecommendGame", DetailBean.class, "game", game);
    }

    /**
     * Other rooms to go to from a game room.
     */
    public static Single<RecommendBean> recommend() {
        return HttpClient.getInstance().post(PATH + "recommend", RecommendBean.class);
    }

    /**
     * A page (1-based) of the users in a room.
     */
    public static Single<UserOnlineListBean> userOnlineList(long roomId, int page, int size) {
        return HttpClient.getInstance().post(PATH + "userOnlineList", UserOnlineListBean.class,
                "roomId", roomId, "page", page, "size", size);
    }

    /**
     * Leaves the room the user is in.
     *
     * @param reason 0 the user left
     */
    public static Single<Optional<Object>> leave(long roomId, int reason) {
        return HttpClient.getInstance().postOptional(PATH + "leave", Object.class, "roomId", roomId, "reason", reason);
    }

    /**
     * Adds the room to the user's collected rooms.
     */
    public static Single<Optional<Object>> collect(long roomId) {
        return HttpClient.getInstance().postOptional(PATH + "collect", Object.class, "roomId", roomId);
    }

    /**
     * Says a text in the room's chat; everyone in the room gets it pushed.
     */
    public static Single<Optional<Object>> sendText(long roomId, String content) {
        return HttpClient.getInstance().postOptional(PATH + "sendText", Object.class, "roomId", roomId, "content", content);
    }

    /**
     * Shows an emotion in the room's chat.
     */
    public static Single<Optional<Object>> sendEmotion(long roomId, long emotionId) {
        return HttpClient.getInstance().postOptional(PATH + "sendEmotion", Object.class, "roomId", roomId, "emotionId", emotionId);
    }

    /**
     * Sends a user out of the room (owner and managers).
     */
    public static Single<Optional<Object>> kick(long roomId, long userId) {
        return HttpClient.getInstance().postOptional(PATH + "kick", Object.class, "roomId", roomId, "userId", userId);
    }

    /**
     * Closes the room: everyone in it is sent out (owner only).
     */
    public static Single<Optional<Object>> close(long roomId) {
        return HttpClient.getInstance().postOptional(PATH + "close", Object.class, "roomId", roomId);
    }

    /**
     * Changes the room's mode (0 normal, 1 game) and game (1 rob-sing, 2 draw and guess).
     */
    public static Single<Optional<Object>> changeMode(long roomId, int mode, Integer game) {
        return HttpClient.getInstance().postOptional(PATH + "changeMode", Object.class, "roomId", roomId, "mode", mode, "game", game);
    }

    /**
     * Changes the room's settings; a null field stays as it is, an empty password clears it.
     */
    public static Single<Optional<Object>> update(long roomId, String name, String notice, String desc, String topic,
                                                  String cover, String background, Integer micUseType, String password) {
        return HttpClient.getInstance().postOptional(PATH + "update", Object.class, "roomId", roomId, "name", name,
                "notice", notice, "desc", desc, "topic", topic, "cover", cover, "background", background,
                "micUseType", micUseType, "password", password);
    }

    /**
     * What the room holds against each user (mic ban, chat ban, black list), in their order.
     */
    public static Single<com.evdarex.datacenter.http.modules.business.voice.room.common.beans.UserInfoBean> userInfo(
            long roomId, List<Long> userIds) {
        return HttpClient.getInstance().post(PATH + "userInfo",
                com.evdarex.datacenter.http.modules.business.voice.room.common.beans.UserInfoBean.class,
                "roomId", roomId, "userIds", userIds);
    }

    /**
     * The gifts sent in the room, newest first.
     */
    public static Single<com.evdarex.datacenter.http.modules.business.voice.room.common.beans.IncomeLogsBean> incomeLogs(long roomId) {
        return HttpClient.getInstance().post(PATH + "incomeLogs",
                com.evdarex.datacenter.http.modules.business.voice.room.common.beans.IncomeLogsBean.class, "roomId", roomId);
    }

    /**
     * The users in the room who are not on a seat.
     */
    public static Single<com.evdarex.datacenter.http.modules.business.voice.room.common.beans.MemberAudienceBean> memberAudience(long roomId) {
        return HttpClient.getInstance().post(PATH + "memberAudience",
                com.evdarex.datacenter.http.modules.business.voice.room.common.beans.MemberAudienceBean.class, "roomId", roomId);
    }
}
