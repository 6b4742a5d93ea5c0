/*
 * Drives SingRoomActivity under Robolectric through its dialogs, using the StandInSession helpers
 * to log in, join the room and wait on the main looper. Each test first calls open, which joins
 * the room in the repository and then shows the activity. It then taps the room's icons, finds the
 * dialog that appeared in the activity's fragment manager, and drives that dialog's views. Checks
 * are made against toasts, the chat list rv_message and VoiceRoomRepository's current room. Dialog
 * and list views are measured and laid out by hand before lookup, so RecyclerView rows exist as
 * child views that can be searched.
 */
package com.evdarex.sliao.ui.room;

import static com.evdarex.datacenter.StandInSession.await;
import static com.evdarex.datacenter.StandInSession.idle;
import static com.evdarex.datacenter.StandInSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.VoiceRoomGameGuessRepository;
import com.evdarex.datacenter.repository.VoiceRoomGameSingRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.widget.RoomEmotionDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameMoreOperationDialog;
import com.evdarex.sliao.ui.room.widget.RoomGameRoomRecommendDialog;
import com.evdarex.sliao.ui.room.widget.RoomGiftRecordDialog;
import com.evdarex.sliao.ui.room.widget.RoomNoticeDialog;
import com.evdarex.sliao.ui.room.widget.RoomSettingPasswordDialog;
import com.evdarex.sliao.ui.room.widget.RoomTextDialog;
import com.evdarex.sliao.ui.widget.JoinRoomDialogFragment;

import java.time.Duration;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The sing room's dialogs as the room opens them: chat text and emotions reaching the room, the
 * owner's password, what a plain member may see and do, the gift record and the other rooms.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomDialogsTest {
    /**
     * Room id passed to joinRoom by open; every test here starts in this sing room.
     */
    private static final long SING_ROOM = 100003;
    /**
     * Id the repository's current room must reach after switching rooms from the recommend dialog.
     */
    private static final long GUESS_ROOM = 100004;
    /**
     * User id that receives the gift sent by the plain member.
     */
    private static final long OWNER = 10002;

    /**
     * Set by open; click, find and waitForMessage all read it, so each test must call open first.
     */
    private SingRoomActivity room;

    /**
     * StandInSession.start here and StandInSession.end in tearDown bracket every test.
     */
    @Before
    public void setUp() {
        StandInSession.start();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    /** Enters the sing room as its owner (10002) or as the plain member 10001, and opens it. */
    private void open(boolean owner) {
        if (owner) {
            await(VerifyRepository.getInstance().loginByWeChat("seed_wechat_openid", "token"));
        } else {
            StandInSession.loginByQQ("seed_qq_openid");
        }
        // The room is joined and its push awaited before the activity is built, so the screen
        // opens on a room the repository already holds as current.
        await(VoiceRoomRepository.getInstance().joinRoom(SING_ROOM, null));
        StandInSession.awaitRoomPush(SING_ROOM);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SingRoomActivity.class)
                .putExtras(SingRoomActivity.createBundle(true));
        room = StandInSession.show(SingRoomActivity.class, intent);
        idle();
    }

    private void click(int id) {
        tap(room.findViewById(id));
    }

    /**
     * Clicks a view, then idles the main looper so work posted by the click (dialogs shown,
     * toasts, requests) has run before the caller checks anything.
     */
    private static void tap(View view) {
        // past the throttle of the view's last click
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        idle();
    }

    /**
     * Polls with idleUntil until a showing dialog of the type exists, then returns it.
     */
    private <T extends DialogFragment> T shown(Class<T> type) {
        idleUntil(() -> find(type) != null);
        return find(type);
    }

    /**
     * Counts a fragment only if its Dialog exists and is showing, so a dismissed dialog whose
     * fragment is still attached reads as absent. When several match, the first in the fragment
     * manager's order is returned.
     */
    private <T extends DialogFragment> T find(Class<T> type) {
        for (Fragment f : room.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Lays out the dialog window at 1080 wide exactly and at most 1920 tall before the lookup, so
     * RecyclerView rows are bound and isShown reflects real visibility.
     */
    private static View view(DialogFragment dialog, int id) {
        View root = dialog.requireDialog().getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        return root.findViewById(id);
    }

    /** The shown TextView under root whose text contains part, or null. */
    private static TextView text(View root, String part) {
        // Depth-first and pre-order, so the first matching view found is returned. Hidden views
        // fail isShown and are passed over.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(part)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), part);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Re-measures and lays out the chat list on every poll, because a new message becomes a
     * searchable child view only after a layout pass.
     */
    private void waitForMessage(String part) {
        idleUntil(() -> {
            View list = room.findViewById(R.id.rv_message);
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, list.getMeasuredWidth(), list.getMeasuredHeight());
            return text(list, part) != null;
        });
    }

    /**
     * An empty send leaves the dialog open with a toast, a filled send closes it and posts to the
     * chat, and a mention pre-fills the input.
     */
    @Test
    public void textSentFromTheInputReachesTheRoomAndAMentionStartsWithTheName() {
        open(false);
        click(R.id.tv_send_text);
        RoomTextDialog dialog = shown(RoomTextDialog.class);
        EditText input = (EditText) view(dialog, R.id.et_content);
        assertEquals("", input.getText().toString());

        tap(view(dialog, R.id.tv_send));
        assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
        // The dialog is still showing after the empty send.
        assertNotNull(find(RoomTextDialog.class));

        // The padded text is matched in the chat by containment, so the check holds whether or not
        // the spaces are kept.
        input.setText("  大家好呀 ");
        tap(view(dialog, R.id.tv_send));
        idleUntil(() -> find(RoomTextDialog.class) == null);
        waitForMessage("大家好呀");

        // "@Ta" on a user card opens the input with the name
        room.roomUserCardDialogItTa("阿华");
        idle();
        // The mention is the name after an "@", followed by a single trailing space.
        assertEquals("@阿华 ", ((EditText) view(shown(RoomTextDialog.class), R.id.et_content)).getText().toString());
    }

    @Test
    public void anEmotionGroupSendsOneOfItsEmotionsToTheRoom() {
        open(false);
        click(R.id.iv_expression);
        RoomEmotionDialog dialog = shown(RoomEmotionDialog.class);
        TextView dice = text(view(dialog, R.id.rv_emotion), "骰子");
        assertNotNull(dice);
        // The label's parent is tapped, as the emotion cell holding the label is the view that
        // takes the click.
        tap((View) dice.getParent());
        idleUntil(() -> find(RoomEmotionDialog.class) == null);
        // The trailing space in the match is part of the message text the chat shows.
        waitForMessage("骰子 ");
    }

    /**
     * For the owner, the more sheet offers set-password while the room is open and clear-password
     * once it is locked. Each state is confirmed through the repository's hasPassword flag.
     */
    @Test
    public void theOwnerSetsThenClearsThePassword() {
        open(true);
        click(R.id.iv_more);
        RoomGameMoreOperationDialog more = shown(RoomGameMoreOperationDialog.class);
        // Before any password exists, set is shown, clear is hidden and the owner-only game mode
        // entry is visible.
        assertTrue(view(more, R.id.tv_set_password).isShown());
        assertFalse(view(more, R.id.tv_clear_password).isShown());
        assertTrue(view(more, R.id.tv_game_mode).isShown());
        tap(view(more, R.id.tv_set_password));

        RoomSettingPasswordDialog password = shown(RoomSettingPasswordDialog.class);
        // Confirming with an empty field only raises a toast; the dialog stays up for the second
        // attempt.
        tap(view(password, R.id.tv_confirm));
        assertEquals("请输入房间密码", ShadowToast.getTextOfLatestToast());
        ((EditText) view(password, R.id.et_password)).setText("1234");
        tap(view(password, R.id.tv_confirm));
        idleUntil(() -> find(RoomSettingPasswordDialog.class) == null);
        assertEquals(room.getString(R.string.app_room_dialog_setting_successful), ShadowToast.getTextOfLatestToast());
        // Success is checked on the repository's current room, not only on the toast.
        assertTrue(VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getHasPassword());

        // now locked: the sheet offers to clear it, and clearing unlocks the room
        click(R.id.iv_more);
        more = shown(RoomGameMoreOperationDialog.class);
        assertFalse(view(more, R.id.tv_set_password).isShown());
        tap(view(more, R.id.tv_clear_password));
        // Clearing is asynchronous, so the test waits on the flag before reopening the sheet.
        idleUntil(() -> !VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getHasPassword());
        click(R.id.iv_more);
        assertTrue(view(shown(RoomGameMoreOperationDialog.class), R.id.tv_set_password).isShown());
    }

    /**
     * A plain member sees the notice and a gift chat line, and the more sheet offers only the gift
     * record, which lists that gift.
     */
    @Test
    public void aPlainMemberReadsTheNoticeAndGetsOnlyTheGiftRecordWhichListsAGiftSentInTheRoom() {
        open(false);
        click(R.id.btn_notice);
        RoomNoticeDialog notice = shown(RoomNoticeDialog.class);
        assertEquals("抢唱开始，手速要快", ((TextView) view(notice, R.id.tv_notice)).getText().toString());
        tap(view(notice, R.id.tv_confirm));
        // Confirm dismisses the notice at once, with no wait needed.
        assertNull(find(RoomNoticeDialog.class));

        // 10001 gives the owner a rose while in the room: the room's chat shows it
        await(VoiceRepository.getInstance().sendShopGift(Collections.singletonList(OWNER), 1, 2));
        waitForMessage("送给 阿华 玫瑰 x2");

        click(R.id.iv_more);
        RoomGameMoreOperationDialog more = shown(RoomGameMoreOperationDialog.class);
        // All four owner entries are hidden for the member, leaving the gift record entry to tap.
        for (int id : new int[]{R.id.tv_set_password, R.id.tv_clear_password, R.id.tv_game_mode, R.id.tv_game_number}) {
            assertFalse(view(more, id).isShown());
        }
        tap(view(more, R.id.tv_gift_record));

        RoomGiftRecordDialog record = shown(RoomGiftRecordDialog.class);
        // Records load after the dialog opens, so the test polls the list until the
        // sender-to-owner line appears.
        idleUntil(() -> text(view(record, R.id.rv_record), "小雨 送给 阿华") != null);
        assertNotNull(text(view(record, R.id.rv_record), "玫瑰 x2"));
        // With a record present, the empty placeholder is hidden.
        assertFalse(view(record, R.id.tv_empty).isShown());
    }

    /**
     * The recommend dialog lists another game room, and confirming the join prompt moves the user
     * into the guess room and starts GuessRoomActivity.
     */
    @Test
    public void anotherGameRoomIsOfferedAndConfirmingTheSwitchEntersIt() {
        open(false);
        click(R.id.tv_other_room);
        RoomGameRoomRecommendDialog dialog = shown(RoomGameRoomRecommendDialog.class);
        // The list loads asynchronously; the test waits for the guess room's title.
        idleUntil(() -> text(view(dialog, R.id.rv_room), "你画我猜乐园") != null);
        // the room the user is in is not offered
        assertNull(text(view(dialog, R.id.rv_room), "阿华的抢唱房"));

        // The title's grandparent is the clickable row.
        tap((View) text(view(dialog, R.id.rv_room), "你画我猜乐园").getParent().getParent());
        JoinRoomDialogFragment prompt = shown(JoinRoomDialogFragment.class);
        // Tapping a room swaps the recommend dialog for the join prompt.
        assertNull(find(RoomGameRoomRecommendDialog.class));

        tap(view(prompt, R.id.tv_confirm));
        // Both conditions are awaited together: the repository has switched rooms and the room
        // activity has launched its successor.
        idleUntil(() -> VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId() == GUESS_ROOM
                && shadowOf(room).peekNextStartedActivity() != null);
        assertEquals(GuessRoomActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        // the sing room's game is left behind
        idleUntil(() -> VoiceRoomGameGuessRepository.getInstance().getDetail() != null);
        // Once the guess game's detail is loaded, the sing game repository holds no detail.
        assertNull(VoiceRoomGameSingRepository.getInstance().getDetail());
    }
}
