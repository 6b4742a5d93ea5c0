package com.evdarex.sliao.ui.room;

import static com.evdarex.datacenter.StandInSession.await;
import static com.evdarex.datacenter.StandInSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alibaba.idst.nui.NativeNui;
import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean;
import com.evdarex.datacenter.repository.VoiceRoomGameGuessRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.repository.beans.VoiceRoomGameGuessDetailBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The guess game through the data layer against the stand-in: the performer's word heard through
 * the microphone (the speech engine on the NUI stand-in, its token from the stand-in's token
 * service), the scores an answerer's recognition reports (onAnswered, as AudioIdentifyManager
 * calls it) posted by answer, the performer's pass, and the final ranking.
 */
@RunWith(RobolectricTestRunner.class)
public class GuessGameTest {
    private static final long GUESS_ROOM = 100004;
    private static final long SELF = 10001;
    private static final long BOT = 10011;

    private final VoiceRoomGameGuessRepository guess = VoiceRoomGameGuessRepository.getInstance();

    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        await(VoiceRoomRepository.getInstance().joinRoom(GUESS_ROOM, null));
        StandInSession.awaitRoomPush(GUESS_ROOM);
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void thePerformerSayingTheWordFailsTheTurn() {
        startPlaying(1);
        assertEquals(Long.valueOf(SELF), guess.getDetail().getPlayer());
        assertEquals("苹果", guess.getDetail().getTopic());

        // the open microphone hears the word: recognised, scored and posted by show
        NativeNui.setHeardText("这是苹果");
        await(guess.openMic());
        idleUntil(() -> guess.getDetail().getState() == 5);
        assertNull(guess.getDetail().getAnswerer());
        // the next performer is the seeded player
        idleUntil(() -> guess.getDetail().getState() == 4);
        assertEquals(Long.valueOf(BOT), guess.getDetail().getPlayer());
    }

    @Test
    public void passingChangesTheWordAndKeepsTheTurn() {
        startPlaying(1);
        long turnStart = guess.getDetail().getStateStartTime();

        await(guess.pass());
        idleUntil(() -> "长颈鹿".equals(guess.getDetail().getTopic()));
        assertEquals(4, guess.getDetail().getState());
        assertEquals(Long.valueOf(SELF), guess.getDetail().getPlayer());
        assertEquals(true, guess.getDetail().getStateStartTime() > turnStart);
    }

    @Test
    public void aRightAnswerScoresBothAndTheGameEndsRanked() {
        startPlaying(2);
        assertEquals(Long.valueOf(BOT), guess.getDetail().getPlayer());

        // a guess short of the pass score changes nothing
        guess.onAnswered("水果", 50);
        guess.onAnswered("苹果", 100);
        idleUntil(() -> guess.getDetail().getState() == 5);
        assertEquals(Long.valueOf(SELF), guess.getDetail().getAnswerer());
        assertEquals(10, player(SELF).getScore());
        assertEquals(5, player(BOT).getScore());

        idleUntil(() -> guess.getDetail().getState() == 7);
        assertEquals(1, player(SELF).getRank());
        assertEquals(2, player(BOT).getRank());
    }

    /**
     * Sits down (the seeded player takes another seat), gets ready and waits for the first turn.
     */
    private void startPlaying(int seat) {
        await(guess.sitDown(seat, false));
        idleUntil(() -> guess.getDetail() != null && guess.getDetail().getPlayers().size() == 2);
        await(guess.ready());
        idleUntil(() -> guess.getDetail().getState() == 4);
    }

    private DetailBean.PlayerBean player(long userId) {
        VoiceRoomGameGuessDetailBean d = guess.getDetail();
        return d.getPlayers().stream().filter(p -> p.getUser().getUserId() == userId).findFirst().orElse(null);
    }
}
