package com.evdarex.datacenter.http.modules.business.voice.room.guess;

import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.http.HttpClient;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.AnswerBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.CancelReadyBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.ChangeSeatBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.KickBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.LikeBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.LikeInfoBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.ModifySeatsBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.PassBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.ReadyBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.ShowBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.SitDownBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.StandUpBean;

import io.reactivex.Single;

/**
 * The guess game of a room: one performer describes a word by voice, the others guess it.
 */
public final class Api {
    private static final String PATH = "business/voice/room/guess/";

    private Api() {
    }

    /**
     * The game as it stands.
     */
    public static Single<DetailBean> detail(long roomId) {
        return HttpClient.getInstance().post(PATH + "detail", DetailBean.class, "roomId", roomId);
    }

    /**
     * @param seat       1-based, null for any free seat
     * @param isOpenLock true to open the mic on sitting down
     */
    public static Single<Optional<SitDownBean>> sitDown(long roomId, Integer seat, boolean isOpenLock) {
        return HttpClient.getInstance().postOptional(PATH + "sitDown", SitDownBean.class,
                "roomId", roomId, "seat", seat, "isOpenLock", isOpenLock);
    }

    public static Single<Optional<StandUpBean>> standUp(long roomId) {
        return HttpClient.getInstance().postOptional(PATH + "standUp", StandUpBean.class, "roomId", roomId);
    }

    public static Single<Optional<ChangeSeatBean>> changeSeat(long roomId, int seat) {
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
     * The performer skips the word (state 4); the turn ends without an answer.
     */
    public static Single<Optional<PassBean>> pass(long roomId) {
        return HttpClient.getInstance().postOptional(PATH + "pass", PassBean.class, "roomId", roomId);
    }

    /**
     * The performer's speech scored against the word on the device (0–100, how much of the word
     * was said).
     */
    public static Single<Optional<ShowBean>> show(long roomId, int score) {
        return HttpClient.getInstance().postOptional(PATH + "show", ShowBean.class,
                "roomId", roomId, "score", score);
    }

    /**
     * An answerer's speech scored against the word on the device (0–100).
     */
    public static Single<Optional<AnswerBean>> answer(long roomId, int score) {
        return HttpClient.getInstance().postOptional(PATH + "answer", AnswerBean.class,
                "roomId", roomId, "score", score);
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
        return HttpClient.getInstance().postOptional(PATH + "kick", KickBean.class, "roomId", roomId, "userId", userId);
    }

    /**
     * Sends the like gift to the performer.
     */
    public static Single<LikeBean> like(long roomId, long userId) {
        return HttpClient.getInstance().post(PATH + "like", LikeBean.class, "roomId", roomId, "userId", userId);
    }

    public static Single<LikeInfoBean> likeInfo() {
        return HttpClient.getInstance().post(PATH + "likeInfo", LikeInfoBean.class);
    }
}
