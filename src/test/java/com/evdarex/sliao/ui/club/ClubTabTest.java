/*
 * Robolectric tests of the club tab of MainActivity and the screens it leads to, each run in a
 * StandInSession logged in by QQ. Tests open the tab by clicking tv_tab_club and find its fragment
 * by the tag "tab" plus TAB_CLUB. They wait with idleUntil for asynchronous loads before laying
 * out lists and reading rows, and they read started activities through the shadow activity. The
 * static click, layout and text helpers at the end are also used by ClubManageTest; click moves
 * the shadow clock a second ahead first, so successive clicks are a second apart.
 */
package com.evdarex.sliao.ui.club;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.IMRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.beans.GroupDetailBean;
import com.evdarex.datacenter.repository.beans.GiftShopItemBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.club.home.widget.clubllist.ClubListLayout;
import com.evdarex.sliao.ui.main.MainActivity;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.imsdk.v2.V2TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

/**
 * The club tab and what it opens: the user's clubs, search, a club's page and joining it, creating
 * a club, the club notices.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubTabTest {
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
    public void clubTabListsTheUsersClubsAndAnItemOpensItsChat() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_club).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_CLUB).getView();
        ClubListLayout list = tab.findViewById(R.id.cll_club_list);
        // The user belongs to two clubs, and the wait covers their asynchronous load.
        StandInSession.idleUntil(() -> list.getAdapter().getItemCount() == 2);
        layout(list);

        // With clubs listed, the no-club placeholder stays hidden.
        assertEquals(View.GONE, tab.findViewById(R.id.ll_has_no_club).getVisibility());
        assertEquals("星光俱乐部", text(list.getChildAt(0), R.id.tv_club_name));
        // A row opens the club's chat by starting ClubChatActivity.
        list.getChildAt(1).performClick();
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ClubChatActivity.class.getName(), chat.getComponent().getClassName());

        // The tab's join button leads to club search.
        tab.findViewById(R.id.btn_join_club).performClick();
        assertEquals(SearchClubActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unreadApplicationsShowTheRedDotUntilTheNoticesAreRead() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_club).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_CLUB).getView();
        View dot = tab.findViewById(R.id.vw_message_notice);
        // Unread join applications make the notice dot visible once they load.
        StandInSession.idleUntil(() -> dot.getVisibility() == View.VISIBLE);

        tab.findViewById(R.id.iv_club_message).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The notices screen is built from the intent the tab started, so it opens as the tab
        // would open it.
        ClubMessageActivity messages = Robolectric.buildActivity(ClubMessageActivity.class, intent).setup().get();
        RecyclerView list = messages.findViewById(R.id.rv_club_notice);
        StandInSession.idleUntil(() -> list.getAdapter().getItemCount() == 1);

        // Once the notices have loaded, the tab's dot hides without the tab being opened again.
        StandInSession.idleUntil(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void searchAsksForANameFindsAClubWhoseHomeShowsAMemberNoPrivateLabelNorJoining() {
        SearchClubActivity search = Robolectric.buildActivity(SearchClubActivity.class).setup().get();
        // Searching with no text toasts and keeps the ll_frag view shown.
        search.findViewById(R.id.tv_search).performClick();
        assertEquals(search.getString(R.string.app_search_club_input_club_name), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_frag).getVisibility());

        ((EditText) search.findViewById(R.id.et_search)).setText("俱乐部");
        // Puts the search click a second after the first one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView results = search.findViewById(R.id.rv_search_club);
        StandInSession.idleUntil(() -> results.getAdapter().getItemCount() == 1);
        layout(results);
        assertEquals("星光俱乐部", text(results.getChildAt(0), R.id.tv_club_name));
        // The result row shows the club's gift count as x3000.
        assertEquals("x3000", text(results.getChildAt(0), R.id.tv_gift_diamond_num));
        results.getChildAt(0).findViewById(R.id.ll_club_item).performClick();
        Intent home = shadowOf(search).getNextStartedActivity();
        assertEquals(ClubHomeActivity.class.getName(), home.getComponent().getClassName());

        // a public club's home, to a member: no private label, no applying
        ClubHomeActivity club = Robolectric.buildActivity(ClubHomeActivity.class, home).setup().get();
        // The home page loads asynchronously; the shown name marks it loaded before the views are
        // checked.
        StandInSession.idleUntil(() -> "星光俱乐部".contentEquals(((TextView) club.findViewById(R.id.tv_club_name)).getText()));
        assertEquals(View.GONE, club.findViewById(R.id.tv_privacy).getVisibility());
        assertEquals(View.GONE, club.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void aLoadMoreThatComesBackEmptyKeepsTheResults() throws Exception {
        SearchClubActivity search = Robolectric.buildActivity(SearchClubActivity.class).setup().get();
        // pages of one: the club found fills the first page, and the second is empty
        Field pageSize = SearchClubActivity.class.getDeclaredField("pageSize");
        pageSize.setAccessible(true);
        // Set before the first search so both pages use a size of one: the one club fills page one
        // and page two comes back empty.
        pageSize.setInt(search, 1);
        ((EditText) search.findViewById(R.id.et_search)).setText("俱乐部");
        click(search, R.id.tv_search);
        RecyclerView results = search.findViewById(R.id.rv_search_club);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) results.getAdapter();
        StandInSession.idleUntil(() -> adapter.getData().size() == 1);

        SmartRefreshLayout refresh = search.findViewById(R.id.srl_refresh);
        // autoLoadMore posts its work, so the main looper is run for a second and then in 200 ms
        // steps until loading stops.
        refresh.autoLoadMore();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandInSession.idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return !refresh.isLoading();
        });
        // The empty second page leaves the one result in place.
        assertEquals(1, adapter.getData().size());
    }

    @Test
    public void aNonMemberAppliesAndTheOwnerAcceptsFromTheNotices() {
        // Club 3 is one the user has not joined.
        ClubHomeActivity home = Robolectric.buildActivity(ClubHomeActivity.class,
                new Intent().putExtras(ClubHomeActivity.createBundle(3))).setup().get();
        StandInSession.idleUntil(() -> "阿杰的秘密基地".contentEquals(((TextView) home.findViewById(R.id.tv_club_name)).getText()));
        // A non-member sees the join bar, and this private club shows its private label.
        StandInSession.idleUntil(() -> home.findViewById(R.id.ll_bottom).getVisibility() == View.VISIBLE);
        StandInSession.idleUntil(() -> home.findViewById(R.id.tv_privacy).getVisibility() == View.VISIBLE);

        home.findViewById(R.id.btn_join_club).performClick();
        // Applying only shows the success toast; joining waits for the owner to accept.
        StandInSession.idleUntil(() -> home.getString(R.string.app_club_home_apply_success).equals(ShadowToast.getTextOfLatestToast()));

        // the owner of club 2 (the user) accepts 阿杰's request
        ClubMessageActivity messages = Robolectric.buildActivity(ClubMessageActivity.class).setup().get();
        RecyclerView list = messages.findViewById(R.id.rv_club_notice);
        StandInSession.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        assertEquals("申请加入【小雨的家】", text(list.getChildAt(0), R.id.tv_family_member_id));
        // Tapping the state view accepts the request, and the club's member count goes to 4.
        list.getChildAt(0).findViewById(R.id.tv_state).performClick();
        StandInSession.idleUntil(() -> StandInSession.await(IMRepository.getInstance().getGroupDetail(2)).getMemberNum() == 4);
        // bound again, the row stays agreed
        StandInSession.idleUntil(() -> "已同意".equals(text(list.getChildAt(0), R.id.tv_state)));
        ((RecyclerView.Adapter) list.getAdapter()).bindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        // The row is bound again through the adapter and must still read as agreed.
        assertEquals("已同意", text(list.getChildAt(0), R.id.tv_state));
        assertTrue(V2TIMManager.getInstance() != null);
    }

    @Test
    public void createChecksEachFieldInOrderThenCreatesTheClubInTheTab() throws Exception {
        CreateClubActivity create = Robolectric.buildActivity(CreateClubActivity.class).setup().get();
        // The create page checks its fields in order and toasts the first one missing, starting
        // with the portrait.
        create.findViewById(R.id.btn_create_club).performClick();
        assertEquals("请选择俱乐部头像", ShadowToast.getTextOfLatestToast());

        create.findViewById(R.id.ll_portrait).performClick();
        File picture = File.createTempFile("club", ".png");
        // The bytes open the file with the start of a PNG signature.
        Files.write(picture.toPath(), new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        LocalMedia media = new LocalMedia();
        media.setPath(picture.getPath());
        media.setCutPath(picture.getPath());
        // Hands the picked image straight to the picture selector's static result listener, as if
        // chosen and cropped.
        PictureSelectionConfig.listener.onResult(Collections.singletonList(media));
        click(create, R.id.btn_create_club);
        assertEquals("俱乐部名称不能为空", ShadowToast.getTextOfLatestToast());

        // Results are fed through onActivityResult with the request code equal to the result code,
        // standing for the name and description editors.
        create.onActivityResult(CreateClubActivity.CODE_CLUB_NAME, CreateClubActivity.CODE_CLUB_NAME,
                new Intent().putExtra("clubName", "新的俱乐部"));
        create.onActivityResult(CreateClubActivity.CODE_CLUB_DESC, CreateClubActivity.CODE_CLUB_DESC,
                new Intent().putExtra("clubDesc", "大家一起玩"));
        click(create, R.id.btn_create_club);
        assertEquals("请设置红包发放时间", ShadowToast.getTextOfLatestToast());

        click(create, R.id.ll_red_packet_send_time);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 21 and 5 show as 21:05, with the minute padded to two digits.
        picker.updateTime(21, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("21:05", ((TextView) create.findViewById(R.id.tv_red_packet_send_time)).getText().toString());
        click(create, R.id.btn_create_club);
        assertEquals("请设置红包礼物及数量", ShadowToast.getTextOfLatestToast());

        // The packet gift comes from the repository, and the count, packet number and greeting
        // come as string extras.
        GiftShopItemBean gift = StandInSession.await(com.evdarex.datacenter.repository.VoiceRepository.getInstance().getPacketGiftInfo());
        create.onActivityResult(CreateClubActivity.CODE_CLUB_GIFT, CreateClubActivity.CODE_CLUB_GIFT, new Intent()
                .putExtra("clubGift", gift).putExtra("clubGiftNum", "200").putExtra("clubRedNum", "5")
                .putExtra("clubRedDesc", "晚上好"));
        click(create, R.id.btn_create_club);
        // Creating finishes the screen and starts the new club's chat.
        StandInSession.idleUntil(create::isFinishing);

        Intent chat = shadowOf(create).getNextStartedActivity();
        assertEquals(ClubChatActivity.class.getName(), chat.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_club).performClick();
        ClubListLayout list = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_CLUB)
                .getView().findViewById(R.id.cll_club_list);
        // The tab now lists three clubs; the new club is read back as id 1000 with its name, send
        // time and gift count.
        StandInSession.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        GroupDetailBean detail = StandInSession.await(IMRepository.getInstance().getGroupDetail(1000));
        assertEquals("新的俱乐部", detail.getGroupName());
        assertEquals("21:05", detail.getPacket().getSendTime());
        assertEquals(200, detail.getPacket().getGiftNum());
    }

    @Test
    public void aUsedUpQuotaShowsTheLevelDialogInsteadOfTheCreatePage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tv_tab_club).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag("tab" + MainActivity.TAB_CLUB).getView();
        // The first create click opens the create page, because a creation is still allowed.
        tab.findViewById(R.id.ll_create_club).performClick();
        StandInSession.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(CreateClubActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Creates a club directly through the repository, which uses up what the first click was
        // allowed.
        StandInSession.await(com.evdarex.datacenter.repository.VoiceRepository.getInstance().createClub("第二个",
                new com.evdarex.datacenter.repository.beans.UploadFileInfoBean("a.png", new byte[]{1}), "介绍", 100, 5, 20, 0, ""));
        // Puts the second click a second after the first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        tab.findViewById(R.id.ll_create_club).performClick();
        // This time a dialog shows and no activity starts.
        StandInSession.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(VerifyRepository.getInstance() == null);
    }

    static void click(Activity activity, int id) {
        // Moves the shadow clock a second ahead so each helper click is a second after the one
        // before.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        activity.findViewById(id).performClick();
    }

    static void layout(View view) {
        // Exact 1080 by 1920 measuring and layout make a RecyclerView create its row views, so
        // getChildAt returns them.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
