/*
 * Each rob-sing request is wrapped as a Single that posts to PATH plus an action name, with the
 * arguments passed to HttpClient as alternating name and value pairs. The actions that only change
 * the game (seating, ready, rushing, results, seat count, kicks) go through postOptional and yield
 * Optional-wrapped empty beans, so the caller reads the new state from detail or the room's push.
 * detail, like and likeInfo go through post and yield filled beans.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.sing;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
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
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.SubmitResultBean;

import io.reactivex.Single;

/**
 * The rob-sing game of a room.
 */
public final class Api {
    /**
     * Ends with a slash so each action name can be appended straight to it; for example, PATH +
     * "detail" gives business/voice/room/sing/detail.
     */
    private static final String PATH = "business/voice/room/sing/";

    /**
     * Private, so the class is only used through its static methods.
     */
    private Api() {
    }

    /**
     * The game as it stands.
     */
    public static Single<DetailBean> detail(long roomId) {
        // The state number in the returned bean tells which actions fit the moment, for example
        // reqSing in state 5 and submitResult in state 6.
        return HttpClient.getInstance().post(PATH + "detail", DetailBean.class, "roomId", roomId);
    }

    /**
     * @param seat       1-based, null for any free seat
     * @param isOpenLock true to open the mic on sitting down
     */
    public static Single<Optional<SitDownBean>> sitDown(long roomId, Integer seat, boolean isOpenLock) {
        // seat is boxed so that null, meaning any free seat, can be passed through as the value of
        // the "seat" pair.
        return HttpClient.getInstance().postOptional(PATH + "sitDown", SitDownBean.class,
                "roomId", roomId, "seat", seat, "isOpenLock", isOpenLock);
    }

    public static Single<Optional<StandUpBean>> standUp(long roomId) {
        return HttpClient.getInstance().postOptional(PATH + "standUp", StandUpBean.class, "roomId", roomId);
    }

    public static Single<Optional<ChangeSeatBean>> changeSeat(long roomId, int seat) {
        // Unlike sitDown, seat here is a plain int, so a target seat must always be given.
        return HttpClient.getInstance().postOptional(PATH + "changeSeat", ChangeSeatBean.class,
                "roomId", roomId, "seat", seat);
    }

    public static Single<Optional<ReadyBean>> ready(long roomId) {
        return HttpClient.getInstance().postOptional(PATH + "ready", ReadyBean.class, "roomId", roomId);
    }

    public static Single<Optional<CancelReadyBean>> cancelReady(long roomId) {
        return HttpClient.getInstance().postOptional(PATH + "cancelReady", CancelReadyBean.class, "roomId", roomId);
    }

    /**
     * Rushes for the turn to sing (state 5).
     */
    public static Single<Optional<ReqSingBean>> reqSing(long roomId) {
        // Only the winner of the rush gets the turn; the empty result says nothing about who won,
        // so the singer is read from the next state.
        return HttpClient.getInstance().postOptional(PATH + "reqSing", ReqSingBean.class, "roomId", roomId);
    }

    /**
     * The singer's turn ends (state 6), sung well or not.
     */
    public static Single<Optional<SubmitResultBean>> submitResult(long roomId, boolean success) {
        // The result is sent under the name "success" alongside the room id.
        return HttpClient.getInstance().postOptional(PATH + "submitResult", SubmitResultBean.class,
                "roomId", roomId, "success", success);
    }

    /**
     * Manager only: 2 to 6 seats.
     */
    public static Single<Optional<ModifySeatsBean>> modifySeats(long roomId, int seats) {
        return HttpClient.getInstance().postOptional(PATH + "modifySeats", ModifySeatsBean.class,
                "roomId", roomId, "seats", seats);
    }

    /**
     * Manager only: puts a player off the seats.
     */
    public static Single<Optional<KickBean>> kick(long roomId, long userId) {
        // userId names the player being put off, not the caller.
        return HttpClient.getInstance().postOptional(PATH + "kick", KickBean.class, "roomId", roomId, "userId", userId);
    }

    /**
     * Sends the like gift to the singer.
     */
    public static Single<LikeBean> like(long roomId, long userId) {
        // Uses post rather than postOptional because the caller needs the receivers and the
        // lottery multiple that LikeBean carries.
        return HttpClient.getInstance().post(PATH + "like", LikeBean.class, "roomId", roomId, "userId", userId);
    }

    public static Single<LikeInfoBean> likeInfo() {
        // Takes no room id; no name-value pairs are sent with this request.
        return HttpClient.getInstance().post(PATH + "likeInfo", LikeInfoBean.class);
    }
}
