/*
 * Opens the sing room screen the ways the app does, from the home tab, through EnterRoomHelper, or
 * directly, and plays through it under Robolectric. open joins the sing room unless a room is
 * already joined, waits for the sing detail and the room's push, and shows SingRoomActivity. Some
 * tests log in a second account with StandInSession.post and act as it over the server paths, so
 * the screen reacts to pushes from elsewhere. The tests check texts, dialog fragments found by
 * tag, started intents, toasts, bound services and repository state.
 */
package com.evdarex.sliao.ui.room;

import static com.evdarex.datacenter.StandInSession.await;
import static com.evdarex.datacenter.StandInSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.CommonRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRoomGameSingRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.widget.DialogViews;
import com.evdarex.sliao.ui.widget.SendGiftDialog2;
import com.evdarex.sliao.util.EnterRoomHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import io.agora.rtc.RtcEngine;

import java.time.Duration;

/**
 * The sing room screen, opened as the home tab opens it, against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SingRoomTest {
    private static final long SING_ROOM = 100003;
    private static final long SELF = 10001;
    private static final long OWN_ROOM = 100002;
    /**
     * Tag of the password dialog that EnterRoomHelper shows on the main screen.
     */
    private static final String PASSWORD_TAG = EnterRoomHelper.class.getName() + "_password";

    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
    }

    @After
    public void tearDown() {
        // The heard volume is set to 120 by the ripple test; it is reset here so later tests hear
        // nothing.
        RtcEngine.setHeardVolume(0);
        StandInSession.end();
    }

    @Test
    public void robSingFromTheHomeTabOpensTheSingRoom() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home tab's content is added after setup, so the test waits until the view exists.
        idleUntil(() -> main.findViewById(R.id.iv_rob_sing_gif) != null);
        main.findViewById(R.id.iv_rob_sing_gif).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SingRoomActivity.class.getName(), intent.getComponent().getClassName());
        // the room's service runs while the user is in a room
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());

        SingRoomActivity room = StandInSession.show(SingRoomActivity.class, intent);
        assertEquals("阿华的抢唱房", text(room, R.id.tv_room_name));
        assertEquals("ID:100003", text(room, R.id.tv_room_id));
        // The online count arrives after the screen opens.
        idleUntil(() -> text(room, R.id.tv_online_numbers).equals("在线 3"));
        assertEquals("点击空座位坐下，参与抢唱", text(room, R.id.tv_seat_user_state));
    }

    @Test
    public void aLockedRoomAsksForItsPasswordBeforeItOpens() {
        // the room's owner locks it from their phone
        String owner = StandInSession.post(null, "base/verify/weChatLogin", "{\"openId\":\"seed_wechat_openid\",\"accessToken\":\"t\"}")
                .getAsJsonObject("data").get("token").getAsString();
        StandInSession.post(owner, "business/voice/room/common/join", "{\"roomId\":" + SING_ROOM + "}");
        StandInSession.post(owner, "business/voice/room/common/update", "{\"roomId\":" + SING_ROOM + ",\"password\":\"1234\"}");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen is passed as the host, so the password dialog appears in its fragment
        // manager.
        EnterRoomHelper.getInstance().enterRoom(SING_ROOM, null, main);
        DialogFragment first = passwordDialog(main);
        // a wrong password: the server's message, then the dialog again
        ((EditText) first.getDialog().findViewById(R.id.et_password)).setText("4321");
        first.getDialog().findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> "房间密码错误".equals(ShadowToast.getTextOfLatestToast()));
        DialogFragment ask = passwordDialog(main);
        // The wrong password makes a new dialog instance, not the first one shown again.
        assertTrue(ask != first);
        ((EditText) ask.getDialog().findViewById(R.id.et_password)).setText("1234");
        ask.getDialog().findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(SingRoomActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(SING_ROOM, VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId());
    }

    @Test
    public void aGameIsPlayedFromTheSeatsToTheFinalRanking() {
        SingRoomActivity room = open();
        VoiceRoomGameSingRepository sing = VoiceRoomGameSingRepository.getInstance();
        room.findViewById(R.id.rg_seat_1).performClick();
        // The ready button only shows its label once the user is seated with the others.
        idleUntil(() -> sing.getDetail().getPlayers().size() == 3 && text(room, R.id.btn_ready).equals("准备"));
        room.findViewById(R.id.btn_ready).performClick();
        idleUntil(() -> sing.getDetail().getState() == 5);
        room.findViewById(R.id.iv_rush).performClick();
        idleUntil(() -> sing.getDetail().getState() == 6);
        assertEquals(Long.valueOf(SELF), sing.getDetail().getSinger());
        // the turn can't be ended in its first 10 s
        room.findViewById(R.id.iv_submit).performClick();
        // Time into the turn is measured with the server time from the moment the state began.
        long started = sing.getDetail().getStateStartTime();
        // a like sends the singer the like gift: the banner and the chat show it
        idleUntil(() -> sing.getDetail().getLikeInfo() != null);
        room.findViewById(R.id.ll_boom_lamp).performClick();
        // (the banner hides 3 s after it shows by the looper's clock, which can pass before the
        // wait looks; its text stays)
        idleUntil(() -> "小雨 送给 小雨 玫瑰 x1".equals(text(room, R.id.rgs_gift)));
        // the day's free like is taken: the next costs the rose's price
        assertEquals(1.0, await(sing.like()).getReceivers()[0].getPrice(), 0);
        assertEquals(999, await(SelfRepository.getInstance().getSelfCoinNum(1)).getNum());
        // Just past 9 s of server time the turn is still running; the submit is retried after 10.5
        // s, with the system clock moved 1 s past the first submit click's throttle.
        idleUntil(() -> CommonRepository.getInstance().getServerTime() - started > 9000);
        assertEquals(6, sing.getDetail().getState());
        idleUntil(() -> CommonRepository.getInstance().getServerTime() - started > 10500);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        room.findViewById(R.id.iv_submit).performClick();
        idleUntil(() -> sing.getDetail().getState() >= 7);
        // nobody rushes in round 2; then the ranking shows
        idleUntil(() -> result(room) != null);
        // Continue closes the ranking, which the next wait checks by its tag.
        result(room).getDialog().findViewById(R.id.btn_continue_game).performClick();
        idleUntil(() -> result(room) == null);
    }

    @Test
    public void giftsForAllSeatsBeyondTheBalanceAskForARecharge() {
        SingRoomActivity room = open();
        room.findViewById(R.id.rg_seat_1).performClick();
        idleUntil(() -> VoiceRoomGameSingRepository.getInstance().getDetail().getPlayers().size() == 3
                && text(room, R.id.btn_ready).equals("准备"));
        room.findViewById(R.id.iv_gift).performClick();
        // Dialog tags are built by tag from the activity's class name.
        SendGiftDialog2 gifts = (SendGiftDialog2) room.getSupportFragmentManager().findFragmentByTag(tag(room, "send_nomal_gift"));
        DialogViews.text(gifts, "1000");

        // 520 for each of the three seated players is more than 1000
        ((View) DialogViews.text(gifts, "跑车").getParent()).performClick();
        gifts.requireDialog().findViewById(R.id.tv_all_wheat).performClick();
        gifts.requireDialog().findViewById(R.id.ll_send_gift).performClick();
        idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag(tag(room, "recharge")) != null);

        // The balance is still 1000, so nothing was taken for the refused send.
        assertEquals(1000, await(SelfRepository.getInstance().getSelfCoinNum(1)).getNum());
    }

    @Test
    public void aTextSaidInTheRoomShowsInItsChat() {
        SingRoomActivity room = open();
        room.findViewById(R.id.tv_send_text).performClick();
        DialogFragment input = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag(room, "send_text"));
        ((EditText) input.getDialog().findViewById(R.id.et_content)).setText("大家好");
        input.getDialog().findViewById(R.id.tv_send).performClick();
        RecyclerView messages = room.findViewById(R.id.rv_message);
        // The chat holds two items once the sent text arrives; the sent line is at position 1.
        idleUntil(() -> messages.getAdapter().getItemCount() == 2);
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 1000);
        // The chat list is measured and laid out by hand first, so a view holder exists at
        // position 1.
        View line = messages.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("大家好", ((TextView) line.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aSeatedUserWhoseMicrophoneHearsSomethingShowsTheRippleUntilMuted() {
        // Set before the room opens, so the engine reports this volume from the start.
        RtcEngine.setHeardVolume(120);
        SingRoomActivity room = open();
        View seat = room.findViewById(R.id.rg_seat_1);
        seat.performClick();
        idleUntil(() -> !((TextView) seat.findViewById(R.id.tv_user_name)).getText().toString().isEmpty());
        // the mic opens: the seat shows the ripple; muted, it stops
        room.findViewById(R.id.iv_mic).performClick();
        idleUntil(() -> rippling(seat));
        // Moved 1 s so the second click on the mic is not taken as a repeat.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        room.findViewById(R.id.iv_mic).performClick();
        idleUntil(() -> !rippling(seat));
    }

    @Test
    public void exitingLeavesTheRoomAndUnbindsItsService() {
        SingRoomActivity room = open();
        room.findViewById(R.id.btn_game_setting).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_exit_game).performClick();
        DialogFragment confirm = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag(room, "exit_room"));
        // The room's service is still bound before the exit is confirmed.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        confirm.getDialog().findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> VoiceRoomRepository.getInstance().getCurrentRoom() == null
                && shadowOf(room).peekNextStartedActivity() != null);
        // Leaving the room also unbinds its service, which is waited for separately.
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
        Intent back = shadowOf(room).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The main screen is started with FLAG_ACTIVITY_CLEAR_TOP, so the screens above it are
        // cleared.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // the user's own exit is no closed room
        assertNotEquals("房间已关闭", ShadowToast.getTextOfLatestToast());
    }

    /** 阿华 closes his room from his phone: the open screen says so and goes back to the main screen. */
    @Test
    public void theOwnerClosingTheRoomElsewhereClosesTheScreen() {
        SingRoomActivity room = open();
        String owner = StandInSession.post(null, "base/verify/weChatLogin", "{\"openId\":\"seed_wechat_openid\",\"accessToken\":\"t\"}")
                .getAsJsonObject("data").get("token").getAsString();
        StandInSession.post(owner, "business/voice/room/common/join", "{\"roomId\":" + SING_ROOM + "}");
        // The second account, the room's owner, joins and closes the room; the screen hears it
        // through the room's push.
        StandInSession.post(owner, "business/voice/room/common/close", "{\"roomId\":" + SING_ROOM + "}");
        idleUntil(() -> shadowOf(room).peekNextStartedActivity() != null);
        assertEquals("房间已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theOwnerSendsAUserOutThenClosesTheRoom() {
        // the user's own room, opened as a sing room
        await(VoiceRoomRepository.getInstance().joinRoom(OWN_ROOM, null, 1, 1, null));
        SingRoomActivity room = open();
        String other = StandInSession.post(null, "base/verify/weChatLogin", "{\"openId\":\"seed_wechat_openid\",\"accessToken\":\"t\"}")
                .getAsJsonObject("data").get("token").getAsString();
        StandInSession.post(other, "business/voice/room/common/join", "{\"roomId\":" + OWN_ROOM + "}");
        // The second account sits on seat 2 as a player.
        StandInSession.post(other, "business/voice/room/sing/sitDown", "{\"roomId\":" + OWN_ROOM + ",\"seat\":2,\"isOpenLock\":false}");
        idleUntil(() -> text(room, R.id.tv_online_numbers).equals("在线 2"));

        // the seated user's card: send them out of the room
        View seat2 = room.findViewById(R.id.rg_seat_2);
        idleUntil(() -> ((TextView) seat2.findViewById(R.id.tv_user_name)).getText().toString().equals("阿华"));
        seat2.performClick();
        idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag(tag(room, "user_card")) != null);
        DialogFragment card = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag(room, "user_card"));
        // The card's kick button appears once the card has loaded the user and the owner's rights.
        idleUntil(() -> card.getDialog().findViewById(R.id.btn_add_black).isShown());
        card.getDialog().findViewById(R.id.btn_add_black).performClick();
        idleUntil(() -> text(room, R.id.tv_online_numbers).equals("在线 1"));
        // The kicked user also leaves the players.
        idleUntil(() -> VoiceRoomGameSingRepository.getInstance().getDetail().getPlayers().isEmpty());

        // the owner turns the room into a guess room; the mode dialog closes once that's done
        room.findViewById(R.id.iv_more).performClick();
        DialogFragment more = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag(room, "room_opration"));
        more.getDialog().findViewById(R.id.tv_game_mode).performClick();
        Dialog mode = ShadowDialog.getLatestDialog();
        mode.findViewById(R.id.btn_paint_and_guess).performClick();
        mode.findViewById(R.id.btn_confirm).performClick();
        idleUntil(() -> !mode.isShowing());
        // Choosing paint and guess sets the room's game id to 2.
        assertEquals(2, VoiceRoomRepository.getInstance().getCurrentRoom().getGame().getId());

        // the owner's settings close the room
        room.findViewById(R.id.btn_game_setting).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_exit_game).performClick();
        // The owner gets the close_room confirmation instead of exit_room.
        DialogFragment confirm = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag(room, "close_room"));
        confirm.getDialog().findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> VoiceRoomRepository.getInstance().getCurrentRoom() == null
                && shadowOf(room).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutARoomTheScreenSaysSoAndCloses() {
        // No room was joined, so the screen shows the closed-room toast and returns to the main
        // screen at once.
        SingRoomActivity room = StandInSession.show(SingRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingRoomActivity.class).putExtras(SingRoomActivity.createBundle(true)));
        assertEquals("房间已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertNull(VoiceRoomRepository.getInstance().getCurrentRoom());
    }

    /**
     * Joins only if no room is joined, then waits for the sing detail and the push of whichever
     * room is current.
     */
    private static SingRoomActivity open() {
        if (VoiceRoomRepository.getInstance().getCurrentRoom() == null) {
            await(VoiceRoomRepository.getInstance().joinRoom(SING_ROOM, null));
        }
        idleUntil(() -> VoiceRoomGameSingRepository.getInstance().getDetail() != null);
        StandInSession.awaitRoomPush(VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId());
        return StandInSession.show(SingRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingRoomActivity.class).putExtras(SingRoomActivity.createBundle(true)));
    }

    /**
     * Either the male or the female wave shows as the ripple.
     */
    private static boolean rippling(View seat) {
        return seat.findViewById(R.id.svga_iv_wave_male).getVisibility() == View.VISIBLE
                || seat.findViewById(R.id.svga_iv_wave_female).getVisibility() == View.VISIBLE;
    }

    private static DialogFragment passwordDialog(MainActivity main) {
        // The dialog is checked too, because the fragment can be found before getDialog returns a
        // dialog.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag(PASSWORD_TAG) != null
                && ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag(PASSWORD_TAG)).getDialog() != null);
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(PASSWORD_TAG);
    }

    private static DialogFragment result(SingRoomActivity room) {
        return (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag(room, "game_result"));
    }

    /**
     * Builds the same class name and underscore prefix the screen uses for its dialog tags.
     */
    private static String tag(SingRoomActivity room, String name) {
        return SingRoomActivity.class.getName() + "_" + name;
    }

    private static String text(SingRoomActivity room, int id) {
        return ((TextView) room.findViewById(id)).getText().toString();
    }
}
