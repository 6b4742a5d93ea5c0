/*
 * Plays the sing game through VoiceRoomGameSingRepository without a screen. setUp logs in, joins
 * the sing room and waits for its push; each test then calls the repository and polls getDetail
 * with idleUntil until the pushed state matches. The player and seatOf helpers find the user among
 * the detail's players. The text NativeNui hears is cleared and the session ended after each test.
 */
package com.evdarex.sliao.ui.room;

import static com.evdarex.datacenter.StandInSession.await;
import static com.evdarex.datacenter.StandInSession.awaitError;
import static com.evdarex.datacenter.StandInSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.idst.nui.NativeNui;
import com.evdarex.datacenter.IVoiceSDK;
import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean;
import com.evdarex.datacenter.repository.VoiceRoomGameSingRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameSingDetailBean;
import com.evdarex.sliao.VoiceSDKAgora;

import io.reactivex.Single;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sing game through the data layer against the stand-in: seats, the mic rules, and a whole
 * game advancing on the room's pushes.
 */
@RunWith(RobolectricTestRunner.class)
public class SingGameTest {
    private static final long SING_ROOM = 100003;
    /**
     * The logged-in user's id, as looked up among the detail's players.
     */
    private static final long SELF = 10001;
    // IVoiceSDK.VoiceSDKListener's mixing states
    private static final int MIXING_PLAYING = 1;
    private static final int MIXING_FINISHED = 3;

    /**
     * The repository singleton is read for each test instance, since JUnit creates a new instance
     * for every test.
     */
    private final VoiceRoomGameSingRepository sing = VoiceRoomGameSingRepository.getInstance();

    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        await(VoiceRoomRepository.getInstance().joinRoom(SING_ROOM, null));
        StandInSession.awaitRoomPush(SING_ROOM);
    }

    @After
    public void tearDown() {
        // The heard text is cleared so a later test hears nothing unless it sets its own.
        NativeNui.setHeardText(null);
        StandInSession.end();
    }

    @Test
    public void sittingDownSeatsTheSeededPlayersAndStandingUpFreesTheSeat() {
        assertEquals(1, sing.getDetail().getState());
        assertTrue(sing.getDetail().getPlayers().isEmpty());

        await(sing.sitDown(null, false));
        // Sitting down with no seat given puts the user on seat 1, and the seeded players join,
        // three in all.
        idleUntil(() -> seatOf(SELF) == 1 && sing.getDetail().getPlayers().size() == 3);
        // two players or more start the ready countdown
        assertEquals(2, sing.getDetail().getState());

        await(sing.standUp());
        // seatOf gives -1 once the user is no longer among the players.
        idleUntil(() -> seatOf(SELF) < 0);
    }

    @Test
    public void theMicNeedsASeatAndAWaitingState() {
        Throwable notSeated = awaitError(sing.openMic());
        assertEquals("不在座位上", notSeated.getMessage());

        await(sing.sitDown(null, false));
        idleUntil(() -> seatOf(SELF) > 0);
        assertTrue(await(sing.openMic()));
        assertTrue(sing.getDetail().getIsMicOn());

        await(sing.ready());
        idleUntil(() -> sing.getDetail().getState() >= 3);
        // Once the game has left the waiting states, the mic can no longer be switched, and the
        // server's message says so.
        Throwable wrongState = awaitError(sing.closeMic());
        assertEquals("当前状态不能开关麦", wrongState.getMessage());
    }

    @Test
    public void aWholeGameRunsFromTheRushToTheFinalRanking() {
        await(sing.sitDown(null, false));
        idleUntil(() -> seatOf(SELF) > 0);
        await(sing.ready());
        // start countdown, the song's intro, then the rush
        idleUntil(() -> sing.getDetail().getState() == 5);
        assertEquals(1, sing.getDetail().getRound());
        assertEquals("小星星", sing.getDetail().getSong().getName());

        // a like needs someone singing
        assertEquals("没有人在唱歌", awaitError(sing.like()).getMessage());

        await(sing.reqSing());
        idleUntil(() -> sing.getDetail().getState() == 6);
        assertEquals(Long.valueOf(SELF), sing.getDetail().getSinger());

        // the song is heard: the turn is submitted as sung, and only once
        NativeNui.setHeardText("一闪一闪亮晶晶，小星星");
        // cache() lets the first submission run only once and be shared. Subscribing here starts
        // it, the second submitResult is made while it is still running and must be refused, and
        // await(first) reuses the cached answer instead of submitting again.
        Single<Boolean> first = sing.submitResult().cache();
        first.subscribe(done -> { }, e -> { });
        Throwable again = awaitError(sing.submitResult());
        assertEquals("请勿重复提交", again.getMessage());
        await(first);
        idleUntil(() -> sing.getDetail().getState() >= 7);

        // round 2: nobody rushes, then the final ranking
        idleUntil(() -> sing.getDetail().getState() == 5 && sing.getDetail().getRound() == 2);
        idleUntil(() -> sing.getDetail().getState() == 9);
        VoiceRoomGameSingDetailBean end = sing.getDetail();
        DetailBean.PlayerBean me = player(SELF);
        // The user sang once, in round 1, and it counted as a success; no player is left without a
        // rank.
        assertEquals(1, me.getCount());
        assertEquals(1, me.getSuccessCount());
        assertFalse(end.getPlayers().stream().anyMatch(p -> p.getRank() == 0));
    }

    @Test
    public void leavingTheRoomDuringTheSongStopsItsTrack() {
        // A CopyOnWriteArrayList, so the listener can add states while idleUntil reads the list.
        List<Integer> mixing = new CopyOnWriteArrayList<>();
        IVoiceSDK.VoiceSDKListener listener = new IVoiceSDK.VoiceSDKListener() {
            @Override
            public void onAudioMixingStateChanged(int state, int errorCode) {
                mixing.add(state);
            }
        };
        VoiceSDKAgora.getInstance().addListener(listener);
        try {
            await(sing.sitDown(null, false));
            idleUntil(() -> seatOf(SELF) > 0);
            await(sing.ready());
            // The song's track is heard as playing before the room is left, so its stop can be
            // seen afterwards.
            idleUntil(() -> sing.getDetail().getState() == 5 && mixing.contains(MIXING_PLAYING));

            await(VoiceRoomRepository.getInstance().leaveRoom(0));
            idleUntil(() -> sing.getDetail() == null);
            // Only the last state recorded counts: the track must end as finished.
            idleUntil(() -> mixing.get(mixing.size() - 1) == MIXING_FINISHED);
        } finally {
            // Removed in finally so the listener does not outlive this test, even when a wait
            // fails.
            VoiceSDKAgora.getInstance().removeListener(listener);
        }
    }

    private int seatOf(long userId) {
        DetailBean.PlayerBean p = player(userId);
        return p == null ? -1 : p.getSeatNo();
    }

    private DetailBean.PlayerBean player(long userId) {
        VoiceRoomGameSingDetailBean d = sing.getDetail();
        if (d == null) {
            return null;
        }
        // Returns null when no player has the id.
        return d.getPlayers().stream().filter(p -> p.getUser().getUserId() == userId).findFirst().orElse(null);
    }
}
