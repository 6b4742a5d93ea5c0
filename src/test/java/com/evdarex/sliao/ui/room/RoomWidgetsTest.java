/*
 * Drives the sing room screen's dialogs, popups and child screens under Robolectric after a room
 * has been joined through the repositories. Most tests enter with open, which joins, awaits the
 * room's push, shows SingRoomActivity and waits for the sing detail. They then click views, find
 * the dialog fragments by TAG plus a name, and check the shown texts along with the data or server
 * state behind them. Time is moved with idleUntil, pass and ShadowSystemClock so click throttles,
 * countdowns and timers can run out. StandInSession is started and logged in before each test and
 * ended after it.
 */
package com.evdarex.sliao.ui.room;

import static com.evdarex.datacenter.StandInSession.await;
import static com.evdarex.datacenter.StandInSession.idle;
import static com.evdarex.datacenter.StandInSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.http.modules.business.voice.room.common.Api;
import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.common.CommonModifyActivity;
import com.evdarex.sliao.ui.room.setting.RoomSettingActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

/**
 * The sing room's widgets as the room opens them: the seats and a member's card, the online list,
 * the seat-count dialog, the final ranking and the room settings.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomWidgetsTest {
    private static final long SING_ROOM = 100003;     // 阿华's, with the players 阿华 and 若若 in it
    private static final long OWN_ROOM = 100002;      // 小雨's (the user's), its mode not set yet
    /**
     * Every dialog fragment of this screen is tagged with the activity's class name, an underscore
     * and a short name such as user_card; dialog appends that name.
     */
    private static final String TAG = SingRoomActivity.class.getName() + "_";

    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void aSeatedMembersCardFollowsThemTheOwnCardCannotAndTheOnlineListSplitsPlayers() {
        SingRoomActivity room = open(SING_ROOM, null);
        sitDownWithTheOthers(room);
        // The other player's id and shown name are taken before the card opens, so the later
        // checks compare against seat 2 as it is displayed now.
        long other = room.getViewModel().getSeatPlayer(2).getUser().getUserId();
        String otherName = seatName(room, R.id.rg_seat_2);

        room.findViewById(R.id.rg_seat_2).performClick();
        DialogFragment card = dialog(room, "user_card");
        // The card fills in its name asynchronously, so the test waits for it before checking the
        // report button.
        idleUntil(() -> otherName.equals(textOf(card.requireDialog(), R.id.tv_name)));
        assertEquals(View.VISIBLE, card.requireDialog().findViewById(R.id.tv_report).getVisibility());
        // Wall-clock time is used instead of the looper clock, so idleUntil keeps running the
        // loopers until 500 ms of real time have gone by.
        long answered = System.currentTimeMillis() + 500;     // the card's follow state is in
        idleUntil(() -> System.currentTimeMillis() > answered);
        card.requireDialog().findViewById(R.id.tv_focus).performClick();
        idleUntil(() -> room.getString(R.string.app_mine_focus_successful).equals(textOf(card.requireDialog(), R.id.tv_focus)));
        // The follow is checked on the data side too: isFocus for the single id returns one entry,
        // and its flag must be set.
        assertTrue(await(SelfRepository.getInstance().isFocus(Collections.singletonList(other))).getFocuses()[0].getIsFocus());
        card.dismiss();
        idle();

        // A second click on a seat needs 500 ms of looper time, so 1000 ms are let pass before
        // seat 1 is clicked.
        pass(1000);
        room.findViewById(R.id.rg_seat_1).performClick();
        DialogFragment own = dialog(room, "user_card");
        // Seat 1 is the user's own seat, so the card hides reporting and disables follow and chat.
        assertEquals(View.GONE, own.requireDialog().findViewById(R.id.tv_report).getVisibility());
        assertFalse(own.requireDialog().findViewById(R.id.tv_focus).isEnabled());
        assertFalse(own.requireDialog().findViewById(R.id.tv_chat).isEnabled());
        own.dismiss();
        idle();

        room.findViewById(R.id.tv_online_numbers).performClick();
        Dialog online = dialog(room, "online_user").requireDialog();
        // All three players are seated, so the online list counts 3 on seats and 0 in the
        // audience.
        idleUntil(() -> "在线 3 人".equals(textOf(online, R.id.tv_online_numbers)));
        assertEquals("麦上(3)", textOf(online, R.id.tv_on_seat));
        assertEquals("观众(0)", textOf(online, R.id.tv_on_audience));
    }

    @Test
    public void theOwnersSeatCountNeedsAChoiceAndThenReachesTheGame() {
        // newModeGame 1 turns the user's own room into a game room on entering, so the more menu
        // offers the seat count.
        SingRoomActivity room = open(OWN_ROOM, 1);
        room.findViewById(R.id.iv_more).performClick();
        dialog(room, "room_opration").requireDialog().findViewById(R.id.tv_game_number).performClick();
        DialogFragment number = dialog(room, "game_number");

        // With no count chosen, confirming only shows the hint toast and leaves the dialog open.
        number.requireDialog().findViewById(R.id.btn_confirm).performClick();
        assertEquals(room.getString(R.string.app_room_game_sing_dialog_game_number_manager_tosty), ShadowToast.getTextOfLatestToast());
        assertTrue(number.requireDialog().isShowing());

        ((RadioButton) number.requireDialog().findViewById(R.id.rb_4)).setChecked(true);
        // The confirm button was already clicked once, so 1000 ms of looper time pass before the
        // second click can count.
        pass(1000);
        number.requireDialog().findViewById(R.id.btn_confirm).performClick();
        // The dialog leaves the fragment manager only after the call has answered.
        idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag(TAG + "game_number") == null);
        // the new count comes with the room's push, after the call's answer
        idleUntil(() -> room.getViewModel().getSingDetail().getSeats() == 4);
    }

    @Test
    public void theFinalRankingTellsPlayersWhoNeverSangAndAnAvatarOpensTheirPage() {
        SingRoomActivity room = open(SING_ROOM, null);
        sitDownWithTheOthers(room);
        room.findViewById(R.id.btn_ready).performClick();
        // two rounds nobody sings, then the ranking
        idleUntil(() -> room.getViewModel().getSingDetail().getState() >= 3);
        idleUntil(() -> room.getViewModel().getSingDetail().getRound() == 2);
        Dialog result = dialog(room, "game_result").requireDialog();
        RecyclerView rows = result.findViewById(R.id.rv_rank);
        // Three players sat down, so the ranking has one row for each of them.
        assertEquals(3, rows.getAdapter().getItemCount());
        // Robolectric does not lay out a dialog's RecyclerView on its own; without measuring and
        // laying it out by hand, there would be no view holder to look up.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("还没有演唱", textOf(first, R.id.tv_content));
        // The first player's id is read before the avatar click, because the click clears the
        // result (checked at the end).
        long firstId = room.getViewModel().getResult().getValue().getPlayers().get(0).getUser().getUserId();

        first.findViewById(R.id.iv_avatar).performClick();
        idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag(TAG + "game_result") == null);
        Intent home = shadowOf(room).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), home.getComponent().getClassName());
        // The extra's key is taken as the first key of a bundle built by
        // UserHomeActivity.createBundle, so the test follows whatever key the page reads.
        String key = UserHomeActivity.createBundle(0).keySet().iterator().next();
        assertEquals(firstId, home.getLongExtra(key, 0));
        assertNull(room.getViewModel().getResult().getValue());
    }

    /** The app goes to the background and back while the ranking counts down: it counts on. */
    @Test
    public void theRankingsCountdownGoesOnAfterTheAppWasInTheBackground() {
        // Joins with the five-argument joinRoom and no mode change, as open does when newModeGame
        // is null.
        await(VoiceRoomRepository.getInstance().joinRoom(SING_ROOM, null, null, null, null));
        StandInSession.awaitRoomPush(SING_ROOM);
        // Built through an ActivityController rather than open, so the test can move the screen
        // through its lifecycle itself.
        ActivityController<SingRoomActivity> controller = Robolectric.buildActivity(SingRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingRoomActivity.class).putExtras(SingRoomActivity.createBundle(true))).setup();
        SingRoomActivity room = controller.get();
        idleUntil(() -> room.getViewModel().getSingDetail() != null);
        sitDownWithTheOthers(room);
        room.findViewById(R.id.btn_ready).performClick();
        idleUntil(() -> room.getViewModel().getSingDetail().getRound() == 2);
        Dialog result = dialog(room, "game_result").requireDialog();
        // Pausing and stopping, then starting and resuming, is how the app going to the background
        // and coming back looks to the screen.
        controller.pause().stop();
        controller.start().resume();
        // The countdown text is read right after resuming and again after 1000 ms of looper time;
        // a different text shows that it kept counting.
        String shown = textOf(result, R.id.tv_countdown);
        pass(1000);
        assertNotEquals(shown, textOf(result, R.id.tv_countdown));
        // Unlike the screens opened with open, this one is destroyed at the end.
        controller.pause().stop().destroy();
    }

    @Test
    public void aNewRoomNameAndIntroFromTheSettingsReachTheServerAndShowWhenReopened() {
        SingRoomActivity room = open(OWN_ROOM, 1);
        room.findViewById(R.id.btn_game_setting).performClick();
        idle();
        // The game setting button opens a popup rather than a dialog, so its content is found
        // through the latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_room_setting).performClick();
        Intent started = shadowOf(room).getNextStartedActivity();
        assertEquals(RoomSettingActivity.class.getName(), started.getComponent().getClassName());
        // Robolectric records started activities but does not launch them, so each recorded intent
        // is built into its screen by hand here and for the editors below.
        RoomSettingActivity setting = Robolectric.buildActivity(RoomSettingActivity.class, started).setup().get();
        assertEquals("小雨的歌房", textOf(setting, R.id.tv_party_slogan));
        // game rooms have no mic order or background
        assertEquals(View.GONE, setting.findViewById(R.id.ll_wheat_list).getVisibility());

        setting.findViewById(R.id.ll_party_slogan).performClick();
        // The editor is started for a result, so its intent is taken from the for-result queue.
        Intent edit = shadowOf(setting).getNextStartedActivityForResult().intent;
        CommonModifyActivity modify = Robolectric.buildActivity(CommonModifyActivity.class, edit).setup().get();
        ((EditText) modify.findViewById(R.id.et_modify_name)).setText("小雨的新歌房");
        modify.findViewById(R.id.tv_save).performClick();
        // Handing the editor's result intent back to the settings screen is what makes that screen
        // save the new name.
        shadowOf(setting).receiveResult(edit, Activity.RESULT_OK, shadowOf(modify).getResultIntent());

        idleUntil(() -> setting.getString(R.string.app_room_dialog_setting_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小雨的新歌房", textOf(setting, R.id.tv_party_slogan));
        // Api.ownerRoom asks the server directly, so this confirms the name was stored and not
        // only shown.
        assertEquals("小雨的新歌房", await(Api.ownerRoom()).getRoom().getName());

        // an intro, saved, shows when the settings are opened again
        ShadowToast.reset();
        setting.findViewById(R.id.ll_party_context).performClick();
        edit = shadowOf(setting).getNextStartedActivityForResult().intent;
        modify = Robolectric.buildActivity(CommonModifyActivity.class, edit).setup().get();
        ((EditText) modify.findViewById(R.id.et_modify_context)).setText("一起来唱");
        modify.findViewById(R.id.tv_save).performClick();
        shadowOf(setting).receiveResult(edit, Activity.RESULT_OK, shadowOf(modify).getResultIntent());
        idleUntil(() -> setting.getString(R.string.app_room_dialog_setting_successful).equals(ShadowToast.getTextOfLatestToast()));
        setting.finish();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));    // past the click throttle
        room.findViewById(R.id.btn_game_setting).performClick();
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_room_setting).performClick();
        Intent reopened;
        do {    // past the editors started before
            // Started activities are popped in order, and the queue still holds the intents from
            // the earlier steps.
            reopened = shadowOf(room).getNextStartedActivity();
        } while (!RoomSettingActivity.class.getName().equals(reopened.getComponent().getClassName()));
        RoomSettingActivity again = Robolectric.buildActivity(RoomSettingActivity.class, reopened).setup().get();
        assertEquals("一起来唱", textOf(again, R.id.tv_party_context));
        assertEquals("小雨的新歌房", textOf(again, R.id.tv_party_slogan));
    }

    /**
     * Enters the room as the app does (the join, then the room screen), once the room's push is
     * heard. newModeGame sets the own room's mode to a game on entering.
     */
    @Test
    public void aGameRewardNoticeHidesWhenItsTimeIsUp() {
        SingRoomActivity room = open(SING_ROOM, null);
        // The JSON is written with single quotes and turned into double quotes before Gson parses
        // it into the notice.
        EggRewardNotify reward = new Gson().fromJson(("{'type':2000,'data':{'user':{'userId':10003,'nickName':'老张'},"
                + "'room':{'id':100001,'name':'电台房'},'rewards':[{'id':1,'name':'玫瑰','amount':2}]}}").replace('\'', '"'),
                EggRewardNotify.class);
        TextView text = room.findViewById(R.id.acv_notice).findViewById(R.id.tv_announcement);
        // the screens of earlier tests, never paused, are players too and take one each first
        for (int i = 0; i < 100 && text.getVisibility() != View.VISIBLE; i++) {
            // Posted one at a time, each followed by idle so the notice has been handled before
            // the visibility check; at most 100 tries.
            VoiceRepository.getInstance().getEventBus().post(reward);
            idle();
        }
        assertEquals(View.VISIBLE, text.getVisibility());

        // Ten seconds of main-looper time let the notice's timer run out.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);

        assertEquals(View.INVISIBLE, text.getVisibility());
    }

    /**
     * With newModeGame null, no mode arguments are passed; otherwise the third argument is 1 and
     * the fourth is newModeGame. The screen is shown only after the room's push has come and is
     * returned once its sing detail exists.
     */
    private static SingRoomActivity open(long roomId, Integer newModeGame) {
        await(VoiceRoomRepository.getInstance().joinRoom(roomId, null, newModeGame == null ? null : 1, newModeGame, null));
        StandInSession.awaitRoomPush(roomId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingRoomActivity.class)
                .putExtras(SingRoomActivity.createBundle(true));
        SingRoomActivity room = StandInSession.show(SingRoomActivity.class, intent);
        idleUntil(() -> room.getViewModel().getSingDetail() != null);
        return room;
    }

    /** The user takes seat 1; the others in the room sit down beside. */
    private static void sitDownWithTheOthers(SingRoomActivity room) {
        room.findViewById(R.id.rg_seat_1).performClick();
        // Seat 1 is the user's; a name on seat 3 as well is taken as the others having sat down.
        idleUntil(() -> !seatName(room, R.id.rg_seat_1).isEmpty() && !seatName(room, R.id.rg_seat_3).isEmpty());
    }

    private static String seatName(Activity activity, int seatId) {
        return textOf(activity.findViewById(seatId), R.id.tv_user_name);
    }

    private static DialogFragment dialog(SingRoomActivity room, String tag) {
        // Dialogs are shown after a looper turn, so the fragment is waited for before it is
        // returned.
        idleUntil(() -> room.getSupportFragmentManager().findFragmentByTag(TAG + tag) != null);
        DialogFragment dialog = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(TAG + tag);
        assertNotNull(dialog);
        return dialog;
    }

    /** Lets time pass on the main looper's clock (a second click on a view needs 500 ms). */
    private static void pass(long ms) {
        // idleFor moves the main looper's clock forward and runs every task that falls due along
        // the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * There are three overloads because Activity, Dialog and View each have their own
     * findViewById; each casts the found view to TextView.
     */
    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String textOf(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static String textOf(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
