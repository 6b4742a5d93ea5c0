/*
 * Drives the one-field editor and the friend-sharing screen through Robolectric, with each test
 * starting and ending its own StandInSession. open() builds the editor from a code, a title and
 * preset text. The title also serves as the key of the returned text. The tests then read the
 * editor's result code, its extras and its character counter. shareRoom() opens the sharing screen
 * after login, and its friend list is polled until it has loaded. layOut() forces the list to
 * measure and bind rows at a chosen height, so the tests can see which row views are reused.
 */
package com.evdarex.sliao.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.common.model.ShareRoomBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The one-field editor and sharing a room with followed friends.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonScreensTest {
    @Before
    public void setUp() {
        StandInSession.start();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void editorReturnsTheTrimmedTextUnderTheCallersKeyAndCancelsWhenBlank() {
        // Code 3 edits the name field, and the preset text appears in it unchanged.
        CommonModifyActivity slogan = open(3, "slogan", "欢迎");
        EditText name = slogan.findViewById(R.id.et_modify_name);
        assertEquals("欢迎", name.getText().toString());
        name.setText("  一起唱歌吧  ");
        slogan.findViewById(R.id.tv_save).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(slogan).getResultCode());
        // The leading and trailing spaces are trimmed, and the text comes back under the title
        // passed to open(), here "slogan".
        assertEquals("一起唱歌吧", shadowOf(slogan).getResultIntent().getStringExtra("slogan"));

        CommonModifyActivity intro = open(4, "context", null);
        EditText content = intro.findViewById(R.id.et_modify_context);
        content.setText("   ");
        // The counter counts the untrimmed text, so three spaces read 3 out of code 4's limit of
        // 30.
        assertEquals("3/30", ((android.widget.TextView) intro.findViewById(R.id.tv_txt_num)).getText().toString());
        intro.findViewById(R.id.tv_save).performClick();
        // Text that is blank once trimmed is not returned, and the editor ends with
        // RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(intro).getResultCode());
    }

    @Test
    public void sharingARoomNeedsAFriendTicked() {
        StandInSession.loginByQQ("seed_qq_openid");
        CommonShareFriendsActivity share = shareRoom();
        RecyclerView friends = share.findViewById(R.id.rv_people);
        // Waits for the one followed friend to load, so the click below meets a filled list with
        // nobody ticked.
        StandInSession.idleUntil(() -> friends.getAdapter().getItemCount() == 1);

        share.findViewById(R.id.tv_my_party).performClick();

        // With no friend ticked, the share button only raises this toast.
        assertEquals(share.getString(R.string.app_common_share_people), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void presetTextAboveTheLimitIsCutAndCountedAsCut() {
        // Twelve characters repeated 20 times give 240, which is above both limits checked below.
        String longText = "这是一段很长的房间介绍，".repeat(20);
        CommonModifyActivity party = open(2, "context", longText);
        // Under code 2 the preset is cut to its first 150 characters, and the counter reports the
        // cut length rather than 240.
        assertEquals(longText.substring(0, 150), ((EditText) party.findViewById(R.id.et_modify_context)).getText().toString());
        assertEquals("150/150", ((android.widget.TextView) party.findViewById(R.id.tv_txt_num)).getText().toString());

        CommonModifyActivity intro = open(4, "context", longText);
        // Under code 4 the same preset is cut to 30 characters.
        assertEquals("30/30", ((android.widget.TextView) intro.findViewById(R.id.tv_txt_num)).getText().toString());
    }

    @Test
    public void aTickStaysWithItsFriendWhenTheRowIsReused() {
        StandInSession.loginByQQ("seed_qq_openid");
        // Following two more users makes three friends, enough that scrolling has to reuse a row.
        for (long other : new long[]{10002, 10011}) {
            StandInSession.await(SelfRepository.getInstance().focus(other, 0));
        }
        CommonShareFriendsActivity share = shareRoom();
        RecyclerView friends = share.findViewById(R.id.rv_people);
        StandInSession.idleUntil(() -> friends.getAdapter().getItemCount() == 3);
        // A height of one pixel still binds the first row, so it can be ticked and its height
        // read.
        layOut(friends, 1);
        friends.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_select).performClick();
        View ticked = friends.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(ticked.findViewById(R.id.iv_select).isSelected());

        // a long list on a screen one row high: scrolling down, the first row's view is reused
        friends.setItemViewCacheSize(0);
        // With the view cache at zero, a row scrolled off goes straight back for reuse. Each
        // layout at one row's height fits a single row, so showing position 2 rebinds the view
        // that was ticked.
        int rowHeight = ticked.getHeight();
        for (int i = 0; i <= 2; i++) {
            friends.scrollToPosition(i);
            layOut(friends, rowHeight);
        }
        assertTrue(friends.findViewHolderForAdapterPosition(2).itemView == ticked);
        // The reused view, now bound to another friend, shows no tick, so the selection follows
        // the friend and not the view.
        assertFalse(ticked.findViewById(R.id.iv_select).isSelected());
    }

    /**
     * Measures at exactly 1080 by the given height and then lays out, so the list binds only the
     * rows that fit in that height.
     */
    private static void layOut(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, height);
    }

    /** The friend list for sharing 老张的电台. */
    private static CommonShareFriendsActivity shareRoom() {
        ShareRoomBean room = new ShareRoomBean();
        room.setRoomId(100001);
        room.setRoomName("老张的电台");
        return Robolectric.buildActivity(CommonShareFriendsActivity.class,
                new Intent().putExtras(CommonShareFriendsActivity.createBundle(1, room))).setup().get();
    }

    /**
     * The title goes in as createBundle's second argument and the preset text as its fourth, while
     * the third is always null here.
     */
    private static CommonModifyActivity open(int code, String title, String data) {
        return Robolectric.buildActivity(CommonModifyActivity.class,
                new Intent().putExtras(CommonModifyActivity.createBundle(code, title, null, data))).setup().get();
    }
}
