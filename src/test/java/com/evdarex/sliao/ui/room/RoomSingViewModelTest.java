/*
 * Tests RoomSingViewModel against a session from StandInSession: before each test the session is
 * started, the user is logged in and a plain activity is set up. The tests then join the sing room
 * through the repositories and read the model's values with getDiffValue. The first test follows
 * the tip from an empty seat to the ready countdown after sitting down. The second shows
 * collectRoom failing without a room and succeeding once the room is joined.
 */
package com.evdarex.sliao.ui.room;

import static com.evdarex.datacenter.StandInSession.await;
import static com.evdarex.datacenter.StandInSession.awaitError;
import static com.evdarex.datacenter.StandInSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.VoiceRoomGameSingRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.ui.room.model.RoomSingViewModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The sing room's view model against the stand-in: the tip per game state and collecting the room.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomSingViewModelTest {
    /**
     * Room id joined by both tests; the sing-room tests of this package use the same id.
     */
    private static final long SING_ROOM = 100003;

    @Before
    public void setUp() {
        // The session is started before loginByQQ, which is a call on it.
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        // the tips are read from the top activity's resources
        Robolectric.buildActivity(Activity.class).setup();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void theTipFollowsTheGameStateAndTheSelfSeat() {
        await(VoiceRoomRepository.getInstance().joinRoom(SING_ROOM, null));
        // The model is created only after the sing detail exists and the room's push has been
        // awaited, so its first values already belong to the joined room.
        idleUntil(() -> VoiceRoomGameSingRepository.getInstance().getDetail() != null);
        StandInSession.awaitRoomPush(SING_ROOM);
        RoomSingViewModel model = new RoomSingViewModel();
        assertEquals(String.valueOf(SING_ROOM), model.getRoomId().getDiffValue());
        assertEquals("点击空座位坐下，参与抢唱", model.getNormalTip().getDiffValue());

        // sitting down brings the seeded players and the ready countdown
        await(VoiceRoomGameSingRepository.getInstance().sitDown(null, false));
        // Polled rather than asserted, because the seated players and the countdown arrive
        // asynchronously; only the prefix is compared, since the rest of the tip changes as the
        // countdown runs.
        idleUntil(() -> String.valueOf(model.getNormalTip().getDiffValue()).startsWith("请在"));
    }

    @Test
    public void collectingNeedsTheRoom() {
        RoomSingViewModel model = new RoomSingViewModel();
        // No room has been joined in this test yet, so collectRoom must end in an error;
        // awaitError hands back the Throwable the call failed with.
        Throwable noRoom = awaitError(model.collectRoom());
        assertEquals("not in a room", noRoom.getMessage());

        await(VoiceRoomRepository.getInstance().joinRoom(SING_ROOM, null));
        assertTrue(await(model.collectRoom()));
    }
}
