/*
 * Checks the mine tab of MainActivity and the screens its rows open. Those screens are levels,
 * fans and follows, match records and a family's join requests, each built straight from its
 * createBundle extras. The account is either the seeded QQ user, who is a family head with
 * follows, records and two pending requests, or a new QQ user who has none of these. The helpers
 * wait for lists to load and lay them out at 1080×1920 before rows are read by child index. Some
 * tests read the server back through the repositories with StandInSession.await to confirm what a
 * tap stored.
 */
package com.evdarex.sliao.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evdarex.datacenter.StandInSession;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The mine tab and the pages its rows open: levels, fans and follows, match records, family
 * requests.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTabTest {
    @Before
    public void setUp() {
        StandInSession.start();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void mineTabShowsTheProfileAndItsRowsOpenTheirScreens() {
        StandInSession.loginByQQ("seed_qq_openid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = mineTab(main);
        // The profile is filled in by requests, so the test waits for fans, nickname and
        // verification before reading the other fields.
        StandInSession.idleUntil(() -> "2".equals(text(mine, R.id.tv_fans_num)) && "小雨".equals(text(mine, R.id.tv_nickname))
                && "已认证".equals(text(mine, R.id.tv_authentication)));

        assertEquals("ID:10001", text(mine, R.id.tv_id));
        assertEquals("1", text(mine, R.id.tv_focus_num));
        // started taps a row and pops the intent it launched, so each check sees only its own
        // row's intent.
        assertEquals(UserHomeActivity.class.getName(), started(main, mine, R.id.fl_user_info).getComponent().getClassName());
        assertEquals(MyLevelActivity.class.getName(), started(main, mine, R.id.ll_my_grade).getComponent().getClassName());
        Intent follows = started(main, mine, R.id.ll_follow);
        assertEquals(FansFollowActivity.class.getName(), follows.getComponent().getClassName());
        // The follow row passes type 1, the same value the follows tests give createBundle to open
        // the list titled 我的关注.
        assertEquals(1, follows.getIntExtra("type", -1));
        Intent records = started(main, mine, R.id.ll_match_record);
        assertEquals(MatchRecordActivity.class.getName(), records.getComponent().getClassName());
        assertEquals(2, records.getIntExtra("gender", -1));

        mine.findViewById(R.id.ll_my_wallet).performClick();
        assertEquals(main.getString(R.string.app_page_not_in_version), ShadowToast.getTextOfLatestToast());
        // The wallet row only toasts, so no intent is left to pop.
        assertNull(shadowOf(main).getNextStartedActivity());

        mine.findViewById(R.id.ll_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the bare id in the clipboard, without the ID: prefix shown in the profile.
        assertEquals("10001", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void familyRowTellsAUserWithoutAFamily() {
        // A new account that belongs to no family.
        StandInSession.loginByQQ("new_qq_openid");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View mine = mineTab(main);
        StandInSession.idleUntil(() -> text(mine, R.id.tv_nickname).length() > 0);

        mine.findViewById(R.id.ll_contract).performClick();

        // The family row answers after a request, so the toast is awaited instead of being checked
        // at once.
        StandInSession.idleUntil(() -> main.getString(R.string.app_mine_has_no_family).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myLevelShowsBothLevelsAndRaisesATinyProgressToFive() {
        StandInSession.loginByQQ("seed_qq_openid");
        MyLevelActivity level = Robolectric.buildActivity(MyLevelActivity.class).setup().get();
        ProgressBar charm = level.findViewById(R.id.pb_charmc);
        // Both bars start at 0 and move only after the level request returns.
        StandInSession.idleUntil(() -> charm.getProgress() > 0 && ((ProgressBar) level.findViewById(R.id.pb_wealth)).getProgress() > 0);

        // wealth: 1200 of 1000..1500; charm: 310 of 300..600, 3 % shown as 5 %
        assertEquals(40, ((ProgressBar) level.findViewById(R.id.pb_wealth)).getProgress());
        // Wealth: (1200 − 1000) / (1500 − 1000) gives the 40 checked above, and 1500 − 1200 leaves
        // 300 to go for Lv.6.
        assertEquals("Lv.5", text(level, R.id.tv_wealth_lv_low));
        assertEquals("Lv.6", text(level, R.id.tv_wealth_lv_high));
        assertEquals("300", text(level, R.id.tv_lack_wealth));
        // Charm: (310 − 300) / (600 − 300) is 3, which is raised to 5. The remaining gap is 600 −
        // 310 = 290.
        assertEquals(5, charm.getProgress());
        assertEquals("290", text(level, R.id.tv_lack_charmc));
    }

    @Test
    public void aNewUsersLevelsShowTheCharmHalfToo() {
        StandInSession.loginByQQ("new_qq_openid");
        MyLevelActivity level = Robolectric.buildActivity(MyLevelActivity.class).setup().get();
        // charm level 0 spans no exp: its bar is full, level 1 is reached
        StandInSession.idleUntil(() -> "Lv.1".equals(text(level, R.id.tv_charmc_lv_high)));
        // An empty span gives a full bar, so nothing is left to go.
        assertEquals(100, ((ProgressBar) level.findViewById(R.id.pb_charmc)).getProgress());
        assertEquals("0", text(level, R.id.tv_lack_charmc));
    }

    @Test
    public void followsListShowsTheNewestFirstWithARoomButtonForWhoIsInARoom() {
        StandInSession.loginByQQ("seed_qq_openid");
        // The second argument 0 adds a follow of 10013, which makes it the newest of the two
        // follows.
        StandInSession.await(com.evdarex.datacenter.repository.SelfRepository.getInstance().focus(10013, 0));
        FansFollowActivity follows = Robolectric.buildActivity(FansFollowActivity.class,
                new Intent().putExtras(FansFollowActivity.createBundle(1))).setup().get();
        RecyclerView list = follows.findViewById(R.id.rv_fans_follow);
        StandInSession.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        // Rows become children only after layout, which getChildAt needs.
        layout(list);

        assertEquals("我的关注", text(follows, R.id.header_title));
        assertEquals("阿杰", text(list.getChildAt(0), R.id.tv_user_name));
        assertEquals("老张", text(list.getChildAt(1), R.id.tv_user_name));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.btn_follow_user_room).getVisibility());
        // Only the second follow, who is in a room, gets the room button.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.btn_follow_user_room).getVisibility());
        list.getChildAt(0).findViewById(R.id.iv_user_header).performClick();
        // The avatar passes its row's user id, which is 10013 for the newest follow.
        assertEquals(10013, shadowOf(follows).getNextStartedActivity().getLongExtra("userId", 0));
    }

    @Test
    public void matchRecordsShowEachChatAsSpentForThisGender() {
        StandInSession.loginByQQ("seed_qq_openid");
        MatchRecordActivity records = Robolectric.buildActivity(MatchRecordActivity.class,
                new Intent().putExtras(MatchRecordActivity.createBundle(2))).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_match_record);
        // createBundle(2) sets the gender that the record rows are worded for, and two records
        // load.
        StandInSession.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(list);

        assertEquals("阿华", text(list.getChildAt(0), R.id.tv_match_record_name));
        assertEquals("消费 5钻", text(list.getChildAt(0), R.id.tv_match_record_content));
        // The time text ends with the chat's length, 01:30 for this record.
        assertEquals(true, text(list.getChildAt(0), R.id.tv_match_record_time).endsWith("时长 01:30"));
        list.getChildAt(1).performClick();
        // The second record opens the home of user 10003.
        assertEquals(10003, shadowOf(records).getNextStartedActivity().getLongExtra("userId", 0));
    }

    @Test
    public void familyHeadAgreesToOneRequestAndDeletesTheOther() {
        StandInSession.loginByQQ("seed_qq_openid");
        // applies returns only once both requests are listed.
        RecyclerView list = applies().get().findViewById(R.id.rv_apply_members);
        layout(list);
        assertEquals("老张", text(list.getChildAt(0), R.id.tv_family_member_name));

        // tv_state agrees to the first request, that of 老张.
        list.getChildAt(0).findViewById(R.id.tv_state).performClick();
        StandInSession.idleUntil(() -> "已同意".contentEquals(text(list.getChildAt(0), R.id.tv_state)));
        // rows are reused: a pending request bound into the agreed row is pending, the agreed one stays agreed
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, 1);
        assertEquals("同意", text(row.itemView, R.id.tv_state));
        assertTrue(row.itemView.findViewById(R.id.tv_state).isClickable());
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(row, 0);
        assertEquals("已同意", text(row.itemView, R.id.tv_state));
        // The agreed applicant, user 10003, now belongs to family 1.
        assertEquals(Long.valueOf(1), StandInSession.await(com.evdarex.datacenter.repository.VoiceRepository.getInstance()
                .getUserGuildId(java.util.Collections.singletonList(10003L))).getIds()[0].getGuildId());

        // ll_right deletes the second request.
        list.getChildAt(1).findViewById(R.id.ll_right).performClick();
        StandInSession.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        // The server keeps the agreed request, so one of the two remains after the delete.
        assertEquals(1, StandInSession.await(com.evdarex.datacenter.repository.VoiceRepository.getInstance()
                .getGuildApplyList(1, null, 20)).getApplies().length);
    }

    @Test
    public void theClearDialogClosesWhenItsScreenIsRecreated() {
        StandInSession.loginByQQ("seed_qq_openid");
        ActivityController<ApplyMemberActivity> controller = applies();
        // The header icon opens the clear dialog, tagged CommonWhiteDialog.
        controller.get().findViewById(R.id.header_img).performClick();
        assertNotNull(controller.get().getSupportFragmentManager().findFragmentByTag("CommonWhiteDialog"));

        // rotated: its listener was the old screen's, so the dialog can't act and closes
        ApplyMemberActivity again = controller.recreate().get();
        // Lets the recreated screen settle before the dialog is looked up again.
        StandInSession.idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("CommonWhiteDialog"));
    }

    @Test
    public void followsListEmptiesWhenTheLastFollowIsGoneOnReturn() {
        StandInSession.loginByQQ("seed_qq_openid");
        ActivityController<FansFollowActivity> controller = Robolectric.buildActivity(FansFollowActivity.class,
                new Intent().putExtras(FansFollowActivity.createBundle(1))).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_fans_follow);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // One follow is listed before it is removed elsewhere.
        StandInSession.idleUntil(() -> adapter.getData().size() == 1);

        // unfollowed elsewhere, then back to the list
        StandInSession.await(com.evdarex.datacenter.repository.SelfRepository.getInstance().focus(10003, 1));
        // Pausing then resuming makes the screen load again, which empties the adapter.
        controller.pause().resume();

        StandInSession.idleUntil(() -> adapter.getData().isEmpty());
    }

    @Test
    public void familyHeadDeletesBothRequestsInQuickSuccession() throws InterruptedException {
        StandInSession.loginByQQ("seed_qq_openid");
        RecyclerView list = applies().get().findViewById(R.id.rv_apply_members);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) list.getAdapter();
        // Laid out so both rows are children before either is tapped.
        layout(list);

        list.getChildAt(0).findViewById(R.id.ll_right).performClick();
        // the first answer is back, not yet handled, when the second row is tapped
        while (com.evdarex.datacenter.repository.VoiceRepository.getInstance()
                .getGuildApplyList(1, null, 20).blockingGet().getApplies().length != 1) {
            Thread.sleep(10);
        }
        Thread.sleep(200);
        // Child 1 is still the second request, because the first delete has not been handled on
        // the main looper.
        list.getChildAt(1).findViewById(R.id.ll_right).performClick();

        StandInSession.idleUntil(() -> adapter.getData().isEmpty());
        // Neither request is left on the server.
        assertEquals(0, StandInSession.await(com.evdarex.datacenter.repository.VoiceRepository.getInstance()
                .getGuildApplyList(1, null, 20)).getApplies().length);
    }

    /** Family 1's requests screen, once its two requests are listed. */
    private static ActivityController<ApplyMemberActivity> applies() {
        // Returns the controller rather than the activity, so a test can recreate the screen.
        ActivityController<ApplyMemberActivity> controller = Robolectric.buildActivity(ApplyMemberActivity.class,
                new Intent().putExtras(ApplyMemberActivity.createBundle(1))).setup();
        RecyclerView list = controller.get().findViewById(R.id.rv_apply_members);
        StandInSession.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        return controller;
    }

    /** The mine tab's page, shown. */
    private static View mineTab(MainActivity main) {
        // The mine tab's fragment is found by the tag "tab" plus TAB_MINE once its tab is tapped.
        main.findViewById(R.id.tv_tab_mine).performClick();
        return main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_MINE).getView();
    }

    private static Intent started(MainActivity main, View page, int id) {
        page.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /**
     * Measures and lays out at 1080×1920 so that a RecyclerView creates the children that
     * getChildAt reads.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /**
     * Reads a TextView's text by id. The overload below does the same for a row or page view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
