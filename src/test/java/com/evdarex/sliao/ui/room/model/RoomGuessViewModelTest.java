/*
 * Drives RoomGuessViewModel through one guess-game round in room GUESS_ROOM, inside the session
 * that StandInSession starts. setUp logs in, joins the room, and waits for the game detail and a
 * room push before it builds the model, so the first assertions can read the model without
 * waiting. The tests act through the model (sitDown, ready) and, for the answer, directly on
 * VoiceRoomGameGuessRepository. After each action they wait with idleUntil for the model's live
 * data to follow. Seats are read by seat number through seat(), which maps them onto the
 * zero-based seat list.
 */
package com.evdarex.sliao.ui.room.model;

import static com.evdarex.datacenter.StandInSession.await;
import static com.evdarex.datacenter.StandInSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.repository.VoiceRoomGameGuessRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.ui.room.model.beans.RoomGuessResultBean;
import com.evdarex.sliao.ui.room.model.beans.RoomGuessSuccessBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The guess room's view model against the stand-in: the server's game turned into seats, tips,
 * buttons, the turn's word and the success and ranking values.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomGuessViewModelTest {
    private static final long GUESS_ROOM = 100004;
    /**
     * SELF is the logged-in user, the one sitDown seats; BOT is the seeded player who takes seat 2
     * once SELF sits.
     */
    private static final long SELF = 10001;
    private static final long BOT = 10011;

    /**
     * The repository singleton whose game state the model shows; the first test calls onAnswered
     * on it directly to move the game on.
     */
    private final VoiceRoomGameGuessRepository guess = VoiceRoomGameGuessRepository.getInstance();
    private RoomGuessViewModel model;

    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        // the tips are read from the top activity's resources
        Robolectric.buildActivity(Activity.class).setup();
        // The join is awaited and the detail waited for here, before the model exists, because the
        // first test reads the tips and seat position with no wait of its own.
        await(VoiceRoomRepository.getInstance().joinRoom(GUESS_ROOM, null));
        idleUntil(() -> guess.getDetail() != null);
        StandInSession.awaitRoomPush(GUESS_ROOM);
        model = new RoomGuessViewModel();
    }

    @After
    public void tearDown() {
        model.onCleared();
        StandInSession.end();
    }

    @Test
    public void seatsFollowTheWaitingGameAndAnAnswerEndsInTheRanking() {
        assertEquals("点击空座位坐下，参与你画我猜", model.getNormalTip().getDiffValue());
        assertTrue(model.getIsShowJoinGameBtn().getDiffValue());
        assertEquals(Integer.valueOf(RoomGuessViewModel.SEAT_POSITION_IDLE), model.getSeatPosition().getDiffValue());

        // sitting down brings the seeded player, who is ready at once
        await(model.sitDown(1, false));
        // The await covers SELF's own sitDown only; BOT appearing in seat 2 is waited for
        // separately.
        idleUntil(() -> seat(2).getUser().getDiffValue() != null);
        assertEquals(SELF, seat(1).getUser().getDiffValue().getUserId());
        assertEquals(Integer.valueOf(2), seat(1).getTag().getDiffValue());
        assertEquals(Integer.valueOf(3), seat(2).getTag().getDiffValue());
        assertTrue(seat(3).getIsShowEmpty().getDiffValue());
        assertFalse(model.getIsShowJoinGameBtn().getDiffValue());
        assertTrue(model.getIsShowReadyBtn().getDiffValue());
        assertTrue(model.getNormalTip().getDiffValue().startsWith("请在"));

        // sitting down again while seated changes the seat
        await(model.sitDown(3, false));
        // Moving from seat 1 to seat 3 leaves seat 1 empty; the wait is on seat 1 clearing, after
        // which seat 3 holds SELF.
        idleUntil(() -> seat(1).getUser().getDiffValue() == null);
        assertEquals(SELF, seat(3).getUser().getDiffValue().getUserId());
        assertTrue(seat(1).getIsShowEmpty().getDiffValue());

        // the seeded player (seat 2) performs first: an answerer sees no word
        await(model.ready());
        // With SELF now in seat 3 and BOT in seat 2, BOT performs, so SELF gets the answerer's
        // view: the topic is hidden and null.
        idleUntil(() -> model.getGuessDetail().getState() == 4);
        assertEquals(BOT, model.getPlaySeat().getUser().getDiffValue().getUserId());
        assertEquals("表演中", seat(2).getStatus().getDiffValue());
        assertFalse(model.getIsShowTopic().getDiffValue());
        assertNull(model.getTopic().getDiffValue());
        assertEquals(Integer.valueOf(4), seat(3).getTag().getDiffValue());

        guess.onAnswered("苹果", 100);
        idleUntil(() -> model.getIsShowSuccess().getDiffValue());
        // Seat 3 in the success values is SELF's seat after the sitDown(3) move, and the same 10
        // points appear on seat 3's score.
        idleUntil(() -> model.getSuccess().getValue() != null);
        RoomGuessSuccessBean success = model.getSuccess().getValue();
        assertTrue(success.getIsSelf());
        assertEquals(3, success.getSeatNo());
        assertEquals(10, success.getScore());
        assertEquals("苹果", success.getTopic());
        assertEquals(Integer.valueOf(10), seat(3).getScore().getDiffValue());

        // the ranking lists the players by rank; a player not followed gets the follow button
        idleUntil(() -> model.getResult().getValue() != null
                && model.getResult().getValue().getPlayers().get(1).getIsShowFocus());
        List<RoomGuessResultBean.PlayerBean> players = model.getResult().getValue().getPlayers();
        assertTrue(players.get(0).getIsSelf());
        assertEquals(1, players.get(0).getRank());
        assertEquals(BOT, players.get(1).getUser().getUserId());
        assertEquals(Integer.valueOf(RoomGuessViewModel.GAME_IMAGE_STATE_BIG), model.getGameImageState().getDiffValue());
        assertTrue(model.getNormalTip().getDiffValue().endsWith("秒后开始下一局"));
    }

    @Test
    public void thePerformerSeesTheWordAndThePassButton() {
        await(model.sitDown(1, false));
        idleUntil(() -> seat(2).getUser().getDiffValue() != null);
        await(model.ready());
        // Unlike the first test, SELF stays in seat 1, ahead of BOT in seat 2, and so is the
        // performer: SELF sees the topic, the pass button and the playing seat position, while the
        // like button stays hidden.
        idleUntil(() -> model.getGuessDetail().getState() == 4);

        assertEquals("苹果", model.getTopic().getDiffValue());
        assertTrue(model.getIsShowTopic().getDiffValue());
        assertTrue(model.getIsShowPass().getDiffValue());
        assertFalse(model.getIsShowLikeBtn().getDiffValue());
        TUser performer = model.getPlaySeat().getUser().getDiffValue();
        assertEquals(SELF, performer.getUserId());
        assertEquals("表演中", seat(1).getStatus().getDiffValue());
        assertEquals(Integer.valueOf(RoomGuessViewModel.SEAT_POSITION_PLAYING), model.getSeatPosition().getDiffValue());
        assertTrue(model.getIsShowOncePlayCountdown().getDiffValue());
        assertEquals(5000, model.getOncePlayCountdownInfo().getDiffValue().getDuration());
    }

    private RoomGuessSeatModel seat(int seatNo) {
        // Seat numbers start at 1 and the list at 0, so seat(1) reads index 0.
        return model.getSeats().getPostValue().get(seatNo - 1);
    }
}
