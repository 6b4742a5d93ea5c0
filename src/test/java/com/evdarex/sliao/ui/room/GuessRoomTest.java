/*
 * Drives GuessRoomActivity under Robolectric, opened through StandInSession.show with a new
 * session for each test, logged in with the seeded QQ openid as 小雨 (user 10001). Screen input goes
 * through tap, which runs the main looper one second ahead before each click so click throttles
 * accept repeated taps. Dialogs are found by fragment tag, formed from the activity class name,
 * "_" and a short name. Other players act through raw posts signed with a token from a second
 * WeChat login, and the microphone's recognised words are set with NativeNui.setHeardText, which
 * tearDown clears. Game progress is read from the shared guess repository's detail, and the views
 * are checked to show the same state.
 */
package com.evdarex.sliao.ui.room;

import static com.evdarex.datacenter.StandInSession.await;
import static com.evdarex.datacenter.StandInSession.idle;
import static com.evdarex.datacenter.StandInSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.idst.nui.NativeNui;
import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.VoiceRoomGameGuessRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The guess room screen, opened as the program opens it, against the stand-in: a whole game
 * played by voice (the microphone's words set with NativeNui.setHeardText), the chat and gifts,
 * the notice, rules and online list, leaving, and a performer who leaves mid-turn.
 */
@RunWith(RobolectricTestRunner.class)
public class GuessRoomTest {
    /**
     * The room id also appears on screen as ID:100004.
     */
    private static final long GUESS_ROOM = 100004;
    /**
     * User id of the seeded player, who sits down and gets ready without being told to.
     */
    private static final long BOT = 10011;
    /**
     * Prefix of every dialog tag; shown() adds a name such as guess_result to it.
     */
    private static final String TAG = GuessRoomActivity.class.getName() + "_";

    /**
     * Repository singleton; its detail reflects whichever room the current session has joined.
     */
    private final VoiceRoomGameGuessRepository guess = VoiceRoomGameGuessRepository.getInstance();
    /**
     * Set by show() and read by every view helper, so show must run before tap, text or shown.
     */
    private GuessRoomActivity room;

    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
    }

    @After
    public void tearDown() {
        // setHeardText is a static setter, so the text is cleared before the session ends to keep
        // it from reaching the next test.
        NativeNui.setHeardText(null);
        StandInSession.end();
    }

    @Test
    public void theGuessButtonOnTheHomeTabOpensTheRoomWhereJoiningTakesASeat() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> main.findViewById(R.id.iv_guess_gif) != null);
        main.findViewById(R.id.iv_guess_gif).performClick();
        // Clicking the home tab's guess image starts an activity. Its intent is then shown as is,
        // so the room opens the way the program opens it.
        idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(GuessRoomActivity.class.getName(), intent.getComponent().getClassName());

        show(intent);
        assertEquals("你画我猜乐园", text(R.id.tv_room_name));
        assertEquals("ID:100004", text(R.id.tv_room_id));
        // The online count arrives after the screen opens, so the test waits for it.
        idleUntil(() -> text(R.id.tv_online_numbers).equals("在线 2"));
        assertEquals("点击空座位坐下，参与你画我猜", text(R.id.tv_game_state_title));
        // The microphone stays hidden until the user holds a seat.
        assertEquals(View.GONE, room.findViewById(R.id.iv_mic).getVisibility());

        // "join game" picks a free seat; the seeded player sits beside and is ready (pushed on the
        // room's topic)
        StandInSession.awaitRoomPush(GUESS_ROOM);
        // Before the user is seated the button reads 加入游戏; once a seat is taken it reads 准备.
        assertEquals("加入游戏", text(R.id.btn_ready));
        tap(R.id.btn_ready);
        idleUntil(() -> text(R.id.btn_ready).equals("准备") && guess.getDetail().getPlayers().size() == 2);
        assertEquals("小雨", seatName(R.id.rpgs_seat1));
        assertEquals("甜甜的小美呀", seatName(R.id.rpgs_seat2));
        assertEquals(View.VISIBLE, room.findViewById(R.id.iv_mic).getVisibility());
    }

    @Test
    public void aWholeGameIsPlayedByVoiceFromTheSeatsToTheRanking() {
        open();
        // Tapping an empty seat sits down directly, unlike the join button, which picks a free
        // seat.
        tap(R.id.rpgs_seat1);
        idleUntil(() -> text(R.id.btn_ready).equals("准备"));
        tap(R.id.btn_ready);
        // seat 1 performs first: only the performer sees the word, and may change it
        idleUntil(() -> guess.getDetail().getState() == 4 && text(R.id.tv_game_topic_context).equals("苹果"));
        assertEquals(View.VISIBLE, room.findViewById(R.id.gp_topic).getVisibility());
        // Changing the word replaces 苹果 with 长颈鹿 and keeps the same performer.
        tap(R.id.tv_change_word);
        idleUntil(() -> text(R.id.tv_game_topic_context).equals("长颈鹿"));

        // the performer says the word into the microphone: the turn fails
        NativeNui.setHeardText("就是长颈鹿");
        // The heard text holds the word itself, so the turn fails. The result dialog shows the
        // word with the answerer block gone.
        tap(R.id.iv_mic);
        DialogFragment end = shown("guess_result");
        assertEquals("长颈鹿", text(end, R.id.tv_right_key));
        assertEquals(View.GONE, end.requireDialog().findViewById(R.id.cl_user_player).getVisibility());

        // the seeded player performs; the open microphone hears the answer
        idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag(TAG + "guess_result") == null);
        NativeNui.setHeardText("是雨伞吗");
        assertEquals(BOT, (long) guess.getDetail().getPlayer());
        // The topic group is hidden from a user who is not performing.
        assertEquals(View.GONE, room.findViewById(R.id.gp_topic).getVisibility());
        DialogFragment success = shown("guess_result");
        idleUntil(() -> "雨伞".equals(text(success, R.id.tv_right_key)));
        assertEquals("小雨", text(success, R.id.tv_user_name));
        // The answerer's seat number and the +10 score agree with the ranking below.
        assertEquals("1", text(success, R.id.tv_seat_num));
        assertEquals("+10", text(success, R.id.tv_add_score));

        // the play time runs out: the ranking, the answerer first; "return to room" closes it
        DialogFragment ranking = shown("guess_settlement");
        RecyclerView rows = ranking.requireDialog().findViewById(R.id.rv_settlement);
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        // A RecyclerView creates no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition returns null before that.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("小雨", text(first, R.id.tv_user_name));
        assertEquals("10分", text(first, R.id.tv_user_score));
        // The second row is the seeded performer, ranked below the answerer with 5 points.
        assertEquals("5分", text(rows.findViewHolderForAdapterPosition(1).itemView, R.id.tv_user_score));
        ranking.requireDialog().findViewById(R.id.btn_return_room).performClick();
        idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag(TAG + "guess_settlement") == null);
    }

    @Test
    public void aTextSaidShowsInTheChatAndTheGiftIconOffersThePlayers() {
        open();
        tap(R.id.tv_send_text);
        // The send_text dialog holds the input, and the message goes out on tv_send.
        DialogFragment input = shown("send_text");
        ((EditText) input.requireDialog().findViewById(R.id.et_content)).setText("我来猜");
        input.requireDialog().findViewById(R.id.tv_send).performClick();
        RecyclerView messages = room.findViewById(R.id.rv_message);
        // The list already holds one message, so the count of 2 means the chat took the sent text,
        // which sits at position 1.
        idleUntil(() -> messages.getAdapter().getItemCount() == 2);
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 1000);
        assertEquals("我来猜", text(messages.findViewHolderForAdapterPosition(1).itemView, R.id.tv_content));

        tap(R.id.rpgs_seat1);
        // Sitting down brings the seeded player to seat 2. The gift dialog then offers both seated
        // players as targets.
        idleUntil(() -> seatName(R.id.rpgs_seat2).equals("甜甜的小美呀"));
        tap(R.id.iv_gift);
        RecyclerView targets = shown("send_nomal_gift").requireDialog().findViewById(R.id.rv_seat_user);
        assertEquals(2, targets.getAdapter().getItemCount());
    }

    @Test
    public void aMemberReadsTheNoticeTheRulesAndWhoIsOnlineThenLeaves() {
        open();
        tap(R.id.btn_notice);
        assertEquals("画得好不如猜得快", text(shown("room_notice"), R.id.tv_notice));

        tap(R.id.btn_game_setting);
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Room settings are hidden from a plain member, while the rule entry is still offered.
        assertEquals(View.GONE, popup.findViewById(R.id.btn_room_setting).getVisibility());
        popup.findViewById(R.id.btn_game_rule).performClick();
        assertEquals(room.getString(R.string.app_room_game_guess_dialog_game_center_context),
                text(shown("game_rule"), R.id.tv_rule_context));

        tap(R.id.tv_online_numbers);
        DialogFragment online = shown("online_user");
        idleUntil(() -> "在线 2 人".equals(text(online, R.id.tv_online_numbers)));
        // No one has sat down in this test, so both online users are counted as audience.
        assertEquals("麦上(0)", text(online, R.id.tv_on_seat));
        assertEquals("观众(2)", text(online, R.id.tv_on_audience));

        tap(R.id.btn_game_setting);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_exit_game).performClick();
        // Exiting asks for confirmation. Leaving clears the current room and starts MainActivity.
        shown("exit_room").requireDialog().findViewById(R.id.tv_confirm).performClick();
        idleUntil(() -> VoiceRoomRepository.getInstance().getCurrentRoom() == null
                && shadowOf(room).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    /** With three players, a performer who stands up mid-turn hands the turn to the next seat. */
    @Test
    public void aPerformerLeavingTheSeatMidTurnHandsTheTurnOn() {
        open();
        // the sing room's owner plays on another phone: seat 1 (the seeded player takes seat 2)
        String other = StandInSession.post(null, "base/verify/weChatLogin", "{\"openId\":\"seed_wechat_openid\",\"accessToken\":\"t\"}")
                .getAsJsonObject("data").get("token").getAsString();
        String inRoom = "{\"roomId\":" + GUESS_ROOM + "}";
        StandInSession.post(other, "business/voice/room/common/join", inRoom);
        // The other account takes seat 1 and the seeded player takes seat 2, so the test waits for
        // two players before the user takes seat 3.
        StandInSession.post(other, "business/voice/room/guess/sitDown", "{\"roomId\":" + GUESS_ROOM + ",\"seat\":1,\"isOpenLock\":false}");
        idleUntil(() -> guess.getDetail().getPlayers().size() == 2);
        tap(R.id.rpgs_seat3);
        idleUntil(() -> text(R.id.btn_ready).equals("准备"));
        // The other account gets ready through a post and the user through the button, so all
        // three are ready and the game starts.
        StandInSession.post(other, "business/voice/room/guess/ready", inRoom);
        tap(R.id.btn_ready);
        idleUntil(() -> guess.getDetail().getState() == 4);
        // Seat 1 performs first, so the first performer is the other account, 10002.
        assertEquals(10002, (long) guess.getDetail().getPlayer());
        // A change in the state start time marks the start of a new turn.
        long turn = guess.getDetail().getStateStartTime();

        // the next news names the seeded player (seat 2), not the one gone from seat 1
        StandInSession.post(other, "business/voice/room/guess/standUp", inRoom);
        idleUntil(() -> guess.getDetail().getStateStartTime() != turn);
        assertEquals(BOT, (long) guess.getDetail().getPlayer());
        idleUntil(() -> text(R.id.tv_next_play_user).equals("甜甜的小美呀"));
        // The game returns to the performing state with the performer's seat view shown again.
        idleUntil(() -> guess.getDetail().getState() == 4
                && room.findViewById(R.id.rps_player_seat).getVisibility() == View.VISIBLE);
    }

    /** The owner sends a seated player out of the room: the seat is free at once. */
    @Test
    public void aPlayerSentOutOfTheRoomLeavesTheSeatAtOnce() {
        // 小雨's own room, set to the guess game
        await(VoiceRoomRepository.getInstance().joinRoom(100002, null, 1, 2, null));
        // Waits for the guess detail, which only comes once the joined room runs the guess game.
        idleUntil(() -> guess.getDetail() != null);
        StandInSession.awaitRoomPush(100002);
        String other = StandInSession.post(null, "base/verify/weChatLogin", "{\"openId\":\"seed_wechat_openid\",\"accessToken\":\"t\"}")
                .getAsJsonObject("data").get("token").getAsString();
        StandInSession.post(other, "business/voice/room/common/join", "{\"roomId\":100002}");
        StandInSession.post(other, "business/voice/room/guess/sitDown", "{\"roomId\":100002,\"seat\":1,\"isOpenLock\":false}");
        // Only the other account sits, so there is one player.
        idleUntil(() -> guess.getDetail().getPlayers().size() == 1);

        // The user, as owner, sends 10002 out. Its seat empties without any stand-up post.
        await(VoiceRoomRepository.getInstance().roomKick(10002));
        idleUntil(() -> guess.getDetail().getPlayers().isEmpty());
    }

    /** 阿华 sends the user out of his room, set to the guess game: the screen says so and closes. */
    @Test
    public void sentOutOfTheRoomTheScreenSaysSoAndCloses() {
        // The second account is the owner of room 100003. It joins the room and switches it to the
        // guess game before the user joins.
        String owner = StandInSession.post(null, "base/verify/weChatLogin", "{\"openId\":\"seed_wechat_openid\",\"accessToken\":\"t\"}")
                .getAsJsonObject("data").get("token").getAsString();
        StandInSession.post(owner, "business/voice/room/common/join", "{\"roomId\":100003}");
        StandInSession.post(owner, "business/voice/room/common/changeMode", "{\"roomId\":100003,\"mode\":1,\"game\":2}");
        await(VoiceRoomRepository.getInstance().joinRoom(100003, null));
        idleUntil(() -> guess.getDetail() != null);
        StandInSession.awaitRoomPush(100003);
        show(new Intent(RuntimeEnvironment.getApplication(), GuessRoomActivity.class).putExtras(GuessRoomActivity.createBundle(true)));

        // The owner sends user 10001 out. The screen shows 房间已关闭 and opens MainActivity.
        StandInSession.post(owner, "business/voice/room/common/kick", "{\"roomId\":100003,\"userId\":10001}");
        idleUntil(() -> shadowOf(room).peekNextStartedActivity() != null);
        assertEquals("房间已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutARoomTheScreenSaysSoAndCloses() {
        // No room was joined, so the screen closes at once and no current room is left behind.
        show(new Intent(RuntimeEnvironment.getApplication(), GuessRoomActivity.class).putExtras(GuessRoomActivity.createBundle(true)));
        assertEquals("房间已关闭", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertNull(VoiceRoomRepository.getInstance().getCurrentRoom());
    }

    /**
     * Joins the room, waits for the guess detail and the room push, then shows the screen, so the
     * screen opens on a room that is already joined.
     */
    private void open() {
        await(VoiceRoomRepository.getInstance().joinRoom(GUESS_ROOM, null));
        idleUntil(() -> guess.getDetail() != null);
        StandInSession.awaitRoomPush(GUESS_ROOM);
        show(new Intent(RuntimeEnvironment.getApplication(), GuessRoomActivity.class).putExtras(GuessRoomActivity.createBundle(true)));
    }

    private void show(Intent intent) {
        room = StandInSession.show(GuessRoomActivity.class, intent);
        // Runs pending work so the screen's first load has happened before any check.
        idle();
    }

    /** Clicks past the throttle of the view's last click. */
    private void tap(int id) {
        // Moves the main looper's clock on by one second, past the throttle, then clicks and runs
        // the work the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        room.findViewById(id).performClick();
        idle();
    }

    private DialogFragment shown(String name) {
        // Waits until the tagged fragment is added, then returns it cast to DialogFragment.
        idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag(TAG + name) != null);
        return (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(TAG + name);
    }

    private String seatName(int seat) {
        // Reads the name shown inside a seat view.
        return text(room.findViewById(seat), R.id.tv_user_name);
    }

    private String text(int id) {
        // Searches the whole decor view of the activity's window.
        return text(room.getWindow().getDecorView(), id);
    }

    private static String text(DialogFragment dialog, int id) {
        // A dialog's views live in its own window, not in the activity's, so the search starts
        // from the dialog's decor view.
        return text(dialog.requireDialog().getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
