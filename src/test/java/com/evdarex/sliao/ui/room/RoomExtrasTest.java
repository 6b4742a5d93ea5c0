/*
 * Tests room dialogs and a lucky-gift record tab outside any room screen, each shown inside
 * RoomExtrasHostActivity. The host implements the dialogs' listener interfaces and appends each
 * callback to its heard list. Each test logs in through StandInSession and, for room dialogs,
 * joins the normal room before building the host. It then shows the dialog with showNow under the
 * tag "dialog", clicks its views, and checks heard, toasts, list counts or the coin balance from
 * SelfRepository. The record tab is instead committed into the host's content view.
 */
package com.evdarex.sliao.ui.room;

import static com.evdarex.datacenter.StandInSession.await;
import static com.evdarex.datacenter.StandInSession.idle;
import static com.evdarex.datacenter.StandInSession.idleUntil;
import static com.evdarex.sliao.ui.widget.DialogViews.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.room.LuckyGiftRecord.RoomLuckyGiftRecordItemFragment;
import com.evdarex.sliao.ui.room.games.box.RoomBoxCreateDialog;
import com.evdarex.sliao.ui.room.widget.RoomBaomaiDialog;
import com.evdarex.sliao.ui.room.widget.RoomFamilyDialog;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/**
 * The room's extra screens that nothing opens in this version, each shown in a host that stands
 * for the room screen: hold to mic, the family card, the treasure box and a lucky-gift record tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomExtrasTest {
    /** A normal room (10003's) where 10001 manages; 10003 is in it. */
    private static final long NORMAL_ROOM = 100001;
    private static final long SING_ROOM = 100003;

    /**
     * Built fresh in each test before show or showTab, because both use this host's fragment
     * manager.
     */
    private RoomExtrasHostActivity mHost;

    @Before
    public void setUp() {
        StandInSession.start();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void holdToMicListsTheOthersOffTheSeatsAndDropsTheOneHeld() {
        enterNormalRoom();
        // The argument is the seat number reported back: the heard entry below reads "on 3".
        RoomBaomaiDialog dialog = show(RoomBaomaiDialog.newInstance(3));
        // The row is found by the user's shown name; its mic button is clicked next.
        View row = (View) text(dialog, "老张").getParent();

        row.findViewById(R.id.btn_shang_mai).performClick();
        idle();

        // Exactly one callback arrives, for user 10003 on seat 3.
        assertEquals(Arrays.asList("hold 10003 on 3"), mHost.heard);
        // The host answers the hold by calling refreshData with the held user, which removes that
        // user and leaves the list empty.
        assertEquals(0, list(dialog.requireDialog().findViewById(R.id.rv_bao_mai)).getItemCount());
    }

    @Test
    public void theFamilyCardShowsItsHeadAndHidesApplyFromAMember() {
        StandInSession.loginByQQ("seed_qq_openid");
        mHost = Robolectric.buildActivity(RoomExtrasHostActivity.class).setup().get();
        RoomFamilyDialog dialog = show(RoomFamilyDialog.newInstance(1));
        text(dialog, "小雨家族");
        text(dialog, "成员1人");
        text(dialog, "爱唱歌的小伙伴都来吧");
        text(dialog, "小雨");
        // The member's apply button ends up GONE once membership is known, so the test polls
        // instead of checking once.
        idleUntil(() -> dialog.requireDialog().findViewById(R.id.tv_apply).getVisibility() == View.GONE);
    }

    @Test
    public void anOutsiderAppliesFromTheCard() {
        // Logged in by WeChat, this user is outside the family, so the card offers to apply.
        await(VerifyRepository.getInstance().loginByWeChat("seed_wechat_openid", "token"));
        mHost = Robolectric.buildActivity(RoomExtrasHostActivity.class).setup().get();
        RoomFamilyDialog dialog = show(RoomFamilyDialog.newInstance(1));
        text(dialog, "小雨家族");

        text(dialog, "申请加入").performClick();
        // The request is asynchronous; the test waits for the confirming toast.
        idleUntil(() -> "申请已提交，请等待族长同意".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aBoxOfTenGiftsCostsTenTimesItsPrice() {
        enterNormalRoom();
        RoomBoxCreateDialog dialog = show(RoomBoxCreateDialog.newInstance());
        View lollipop = (View) text(dialog, "棒棒糖").getParent();
        // The balance must be loaded before the button state is read.
        coinsLoaded();
        View pack = dialog.requireDialog().findViewById(R.id.btn_encapsulation);
        // The pack button stays disabled until a gift is selected.
        assertFalse(pack.isEnabled());

        lollipop.performClick();
        assertTrue(pack.isEnabled());
        pack.performClick();
        idleUntil(() -> mHost.heard.contains("success"));

        assertEquals("宝箱创建成功", ShadowToast.getTextOfLatestToast());
        // On success the dialog is gone from the host's fragment manager.
        assertNull(mHost.getSupportFragmentManager().findFragmentByTag("dialog"));
        assertEquals(900, await(SelfRepository.getInstance().getSelfCoinNum(1)).getNum());
    }

    @Test
    public void noGiftOrTooFewCoinsMakesNoBox() {
        enterNormalRoom();
        RoomBoxCreateDialog dialog = show(RoomBoxCreateDialog.newInstance());
        View car = (View) text(dialog, "跑车").getParent();
        coinsLoaded();
        View pack = dialog.requireDialog().findViewById(R.id.btn_encapsulation);

        pack.performClick();
        // With no gift chosen, packing stops with a toast and no callback.
        assertEquals("请选择一个礼物", ShadowToast.getTextOfLatestToast());
        // The explain icon produces the "notice" callback recorded first in heard.
        dialog.requireDialog().findViewById(R.id.iv_box_explain).performClick();
        // ten of 520 is more than 1000
        car.performClick();
        // Ten cars cost 5200, more than the 1000 held, so the host hears notEnoughMoney and no
        // coins are spent.
        pack.performClick();
        idle();

        assertEquals(Arrays.asList("notice", "notEnoughMoney"), mHost.heard);
        assertEquals(1000, await(SelfRepository.getInstance().getSelfCoinNum(1)).getNum());
    }

    @Test
    public void aRecordTabLoadsTwentyAtATimeAndOpensAUsersHome() {
        StandInSession.loginByQQ("seed_qq_openid");
        // Flag 10 is a tab that requests records; flag 0 in the next test does not.
        RoomLuckyGiftRecordItemFragment tab = showTab(10);
        RecyclerView.Adapter<?> records = list(tab.requireView().findViewById(R.id.rv_rank));
        // The first page holds 20 records.
        idleUntil(() -> records.getItemCount() == 20);
        // Pending timed work on the looper runs first, before load-more is triggered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ((SmartRefreshLayout) tab.requireView().findViewById(R.id.srl_refresh)).autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The second page adds 2, giving 22 in total.
        idleUntil(() -> records.getItemCount() == 22);

        // the newest record is first: 若若's 2
        RecyclerView rv = tab.requireView().findViewById(R.id.rv_rank);
        // Position 0 has a view because the tab sits laid out in the host's content view.
        View first = rv.getLayoutManager().findViewByPosition(0);
        assertEquals("若若", ((TextView) first.findViewById(R.id.tv_user_name)).getText().toString());
        assertEquals("2", ((TextView) first.findViewById(R.id.tv_contribution_num)).getText().toString());
        first.performClick();
        // Clicking a record row launches that user's UserHomeActivity.
        assertEquals(UserHomeActivity.class.getName(), shadowOf(mHost).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTabWithAnUnknownFlagAsksForNothing() {
        StandInSession.loginByQQ("seed_qq_openid");
        RoomLuckyGiftRecordItemFragment tab = showTab(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // With flag 0 the list stays empty and no toast appears.
        assertEquals(0, list(tab.requireView().findViewById(R.id.rv_rank)).getItemCount());
        assertNull(ShadowToast.getLatestToast());
    }

    /**
     * The room is joined before the host is built, so dialogs shown in it find a current room.
     */
    private void enterNormalRoom() {
        StandInSession.loginByQQ("seed_qq_openid");
        await(VoiceRoomRepository.getInstance().joinRoom(NORMAL_ROOM, null));
        mHost = Robolectric.buildActivity(RoomExtrasHostActivity.class).setup().get();
    }

    /** The dialog asked for the balance as it opened; a later ask answering means it has it. */
    private static void coinsLoaded() {
        // Waits for a fresh balance answer, then idles so the dialog's own earlier request has
        // been delivered too.
        await(SelfRepository.getInstance().getSelfCoinNum(1));
        idle();
    }

    private <T extends DialogFragment> T show(T dialog) {
        // showNow adds the dialog synchronously under tag "dialog", the tag the box test looks up
        // after success.
        dialog.showNow(mHost.getSupportFragmentManager(), "dialog");
        return dialog;
    }

    /**
     * Builds a new host each time and assigns it to mHost, which the record test uses for the
     * started activity.
     */
    private RoomLuckyGiftRecordItemFragment showTab(int flag) {
        mHost = Robolectric.buildActivity(RoomExtrasHostActivity.class).setup().get();
        RoomLuckyGiftRecordItemFragment tab = RoomLuckyGiftRecordItemFragment.newInstance(flag);
        // commitNow makes the tab's view exist before requireView is called.
        mHost.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    private static RecyclerView.Adapter<?> list(RecyclerView view) {
        return view.getAdapter();
    }
}
