/*
 * Robolectric tests of club management screens, each run in a StandInSession logged in by QQ in
 * setUp and ended in tearDown. Tests build activities from the bundles their createBundle methods
 * make and drive them with the click, layout and text helpers shared from ClubTabTest. They then
 * check the outcome by reading data back through StandInSession.await on the repositories, or by
 * reading the newest custom message in the club's IM group through lastGroupMessage. Reflection is
 * used twice: giftLoaded waits for a screen's private gift field, and callback pulls the swipe
 * callback out of a list's ItemTouchHelper so swipes can be driven directly.
 */
package com.evdarex.sliao.ui.club;

import static com.evdarex.sliao.ui.club.ClubTabTest.click;
import static com.evdarex.sliao.ui.club.ClubTabTest.layout;
import static com.evdarex.sliao.ui.club.ClubTabTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.notify.ClubRedPacketNotify;
import com.evdarex.datacenter.repository.IMRepository;
import com.evdarex.datacenter.repository.SelfRepository;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.beans.AdventurePacketInfoBean;
import com.evdarex.datacenter.repository.beans.GroupDetailBean;
import com.evdarex.datacenter.repository.beans.PacketInfoBean;
import com.evdarex.datacenter.repository.beans.UploadFileInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.club.game.AdventureFragment;
import com.evdarex.sliao.ui.club.game.AdventureGameActivity;
import com.evdarex.sliao.ui.club.game.GameRedPacketDetailActivity;
import com.evdarex.sliao.ui.club.game.SetGameRedPacketActivity;
import com.evdarex.sliao.ui.widget.CustomActionBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.guanaj.easyswipemenulibrary.EasySwipeMenuLayout;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatLayoutUI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Running a club: settings and roles, members and secretaries, the custom task and its records,
 * red packets and the adventure game.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubManageTest {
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
    public void aMemberLeavesTheClubAndTheOwnerDismissesHis() {
        // In club 1 the user is a plain member; the button's action depends on the loaded role, so
        // the test waits for its label to read as leaving before clicking.
        ClubInfoActivity info = openInfo(1);
        StandInSession.idleUntil(() -> "退出俱乐部".contentEquals(((TextView) info.findViewById(R.id.btn_join_club)).getText()));
        click(info, R.id.btn_join_club);
        // Leaving goes through a confirm dialog; the click lands on its confirm view.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        StandInSession.idleUntil(info::isFinishing);
        // A finished leave reports result code 1000 to the caller.
        assertEquals(1000, shadowOf(info).getResultCode());
        assertEquals(2, StandInSession.await(IMRepository.getInstance().getGroupDetail(1)).getMemberNum());

        // Club 2 is owned by the user, so the same button reads as dismissing the club.
        ClubInfoActivity own = openInfo(2);
        StandInSession.idleUntil(() -> "解散俱乐部".contentEquals(((TextView) own.findViewById(R.id.btn_join_club)).getText()));
        click(own, R.id.btn_join_club);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        StandInSession.idleUntil(own::isFinishing);
        // After dismissal, fetching the club fails with the not-found message instead of returning
        // a detail.
        assertEquals("俱乐部不存在",
                StandInSession.awaitError(IMRepository.getInstance().getGroupDetail(2)).getMessage());
    }

    @Test
    public void onlyManagersMaySwipeToDeleteAndTheOwnerRemovesAMember() {
        // Arguments are type 0, club 1, role 0 and manager 10011; as a plain member no row offers
        // the swipe menu.
        ClubMembersActivity asMember = members(0, 1, 0, new long[]{10011});
        RecyclerView memberList = asMember.findViewById(R.id.rv_family_members);
        StandInSession.idleUntil(() -> memberList.getAdapter().getItemCount() == 3);
        layout(memberList);
        for (int i = 0; i < 3; i++) {
            // Each of the three rows is checked, because a member may swipe none of them.
            assertFalse(((EasySwipeMenuLayout) memberList.getChildAt(i).findViewById(R.id.es)).isCanLeftSwipe());
        }

        // Role 2 in club 2, the club the user owns.
        ClubMembersActivity asOwner = members(0, 2, 2, new long[]{10012});
        RecyclerView list = asOwner.findViewById(R.id.rv_family_members);
        StandInSession.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        // The first row offers no swipe while the third (阿华) does.
        assertFalse(((EasySwipeMenuLayout) list.getChildAt(0).findViewById(R.id.es)).isCanLeftSwipe());
        assertTrue(((EasySwipeMenuLayout) list.getChildAt(2).findViewById(R.id.es)).isCanLeftSwipe());
        assertEquals("阿华", text(list.getChildAt(2), R.id.tv_club_member_name));
        // ll_right is the row's swipe-menu action; the wait polls the club's detail until the
        // member count drops to 2.
        list.getChildAt(2).findViewById(R.id.ll_right).performClick();
        StandInSession.idleUntil(() -> StandInSession.await(IMRepository.getInstance().getGroupDetail(2)).getMemberNum() == 2);
    }

    @Test
    public void aSecretaryIsAddedAndThenRemoved() {
        AddSecretaryActivity add = Robolectric.buildActivity(AddSecretaryActivity.class,
                new Intent().putExtras(AddSecretaryActivity.createBundle(2))).setup().get();
        RecyclerView candidates = add.findViewById(R.id.rv_family_members);
        // Inviting before anyone is chosen only shows a toast and keeps the screen open.
        click(add, R.id.btn_invite);
        assertEquals("请选择添加的群秘书", ShadowToast.getTextOfLatestToast());
        // the owner (a manager already) is not offered, so all may be chosen
        StandInSession.idleUntil(() -> candidates.getAdapter().getItemCount() == 1);
        layout(candidates);
        assertEquals("阿华", text(candidates.getChildAt(0), R.id.tv_club_member_name));
        ((CustomActionBar) add.findViewById(R.id.actionbar)).getHeaderMenuText().performClick();
        // After the header menu chose every candidate, inviting adds them and closes the screen.
        click(add, R.id.btn_invite);
        StandInSession.idleUntil(add::isFinishing);
        // The new secretary 10002 is appended after the existing managers 10001 and 10012.
        assertArrayEquals(new long[]{10001, 10012, 10002}, StandInSession.await(IMRepository.getInstance().getGroupDetail(2)).getManagerIds());

        // Type 1 with the three manager ids lists them; removing the third row drops the ids to
        // two.
        ClubMembersActivity secretaries = members(1, 2, 2, new long[]{10001, 10012, 10002});
        RecyclerView list = secretaries.findViewById(R.id.rv_family_members);
        StandInSession.idleUntil(() -> list.getAdapter().getItemCount() == 3);
        layout(list);
        list.getChildAt(2).findViewById(R.id.ll_right).performClick();
        StandInSession.idleUntil(() -> StandInSession.await(IMRepository.getInstance().getGroupDetail(2)).getManagerIds().length == 2);
    }

    @Test
    public void aCustomTaskIsSetSubmittedToAndShownInTheRecords() throws Exception {
        CustomTaskActivity task = Robolectric.buildActivity(CustomTaskActivity.class,
                new Intent().putExtras(CustomTaskActivity.createBundle(2, null))).setup().get();
        // Confirming with empty content only toasts.
        click(task, R.id.btn_confirm);
        assertEquals("请输入任务内容", ShadowToast.getTextOfLatestToast());
        // Choosing the image type is what makes the saved task report arrange type 1 below.
        click(task, R.id.ll_type_img);
        ((EditText) task.findViewById(R.id.et_task_content)).setText("拍一张你的宠物");
        click(task, R.id.btn_confirm);
        StandInSession.idleUntil(task::isFinishing);
        GroupDetailBean.TaskInfoBean set = StandInSession.await(IMRepository.getInstance().getGroupDetail(2)).getTask();
        assertEquals(1, set.getArrangeType());
        assertEquals("拍一张你的宠物", set.getContent());

        // Submits as the user with one uploaded file; the group's newest message must then be type
        // 3004.
        StandInSession.await(VoiceRepository.getInstance().submitClubTask(2, 0, "我的猫",
                Collections.singletonList(new UploadFileInfoBean("cat.png", new byte[]{1, 2}))));
        // the club's chat hears of it
        assertEquals(3004, lastGroupMessage("@TGS#club2").get("type").getAsInt());
        // The record list shows the task text and one media view per submission.
        TaskSubmitRecordActivity records = Robolectric.buildActivity(TaskSubmitRecordActivity.class,
                new Intent().putExtras(TaskSubmitRecordActivity.createBundle(2))).setup().get();
        RecyclerView list = records.findViewById(R.id.rv_record);
        StandInSession.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        assertEquals("拍一张你的宠物", text(list.getChildAt(0), R.id.tv_task_desc));
        ((android.view.ViewGroup) list.getChildAt(0).findViewById(R.id.ll_media)).getChildAt(0).performClick();
        // Tapping a media item opens an in-page preview that names the submitter, not a new
        // screen.
        View preview = records.findViewById(R.id.fl_preview);
        assertEquals(View.VISIBLE, preview.getVisibility());
        assertEquals("小雨", text(preview, R.id.tv_user_name));
    }

    @Test
    public void aRedPacketSentToAClubShowsInItsConversationAndIsReceivedOnce() throws Exception {
        // SendRedActivity takes its club from this static field, so it is set before the screen is
        // built.
        ChatLayoutUI.clubId = 2;
        SendRedActivity send = Robolectric.buildActivity(SendRedActivity.class).setup().get();
        // The amount checks are priced in the packet gift, so filling waits until the gift has
        // loaded.
        giftLoaded(send);
        // 50 is under the minimum of 100; then 101 packets for 100 fails because the count must be
        // below the amount.
        fill(send, "50", "3");
        assertEquals("输入数量不低于100", ShadowToast.getTextOfLatestToast());
        fill(send, "100", "101");
        assertEquals("红包个数应小于总金额", ShadowToast.getTextOfLatestToast());
        fill(send, "100", "3");
        StandInSession.idleUntil(send::isFinishing);
        assertEquals("发送成功", ShadowToast.getTextOfLatestToast());

        // The send posts a type 3000 custom message to the club group, which carries the packet.
        JsonObject message = lastGroupMessage("@TGS#club2");
        assertEquals(3000, message.get("type").getAsInt());
        // Gson maps the whole message JSON to ClubRedPacketNotify to reach data.packet.
        PacketInfoBean packet = new Gson().fromJson(message, ClubRedPacketNotify.class).getData().getPacket();
        // The detail is opened twice; both times it shows one of three received and a share of 34,
        // so a second open does not receive again.
        for (int open = 0; open < 2; open++) {
            RedPacketDetailActivity detail = Robolectric.buildActivity(RedPacketDetailActivity.class,
                    new Intent().putExtras(RedPacketDetailActivity.createBundle(packet, packet.getId()))).setup().get();
            StandInSession.idleUntil(() -> "已领取1/3".contentEquals(((TextView) detail.findViewById(R.id.tv_receive_num)).getText()));
            RecyclerView receivers = detail.findViewById(R.id.rv_receive);
            layout(receivers);
            assertEquals("x34", text(receivers.getChildAt(0), R.id.tv_item_red_gift_num));
        }
        assertEquals(340L, StandInSession.await(SelfRepository.getInstance().getSelfCoinNum(1)).getNum());

        // The same send again is expected to fail: the screen stays open and adds a fragment
        // instead of finishing.
        SendRedActivity poor = Robolectric.buildActivity(SendRedActivity.class).setup().get();
        giftLoaded(poor);
        fill(poor, "100", "3");
        StandInSession.idleUntil(() -> poor.getSupportFragmentManager().getFragments().size() > 0);
        assertFalse(poor.isFinishing());
    }

    @Test
    public void theAdventureStackRefillsAndAGameRedPacketEndsWithAPunishedPlayer() throws Exception {
        AdventureGameActivity game = Robolectric.buildActivity(AdventureGameActivity.class,
                new Intent().putExtras(AdventureGameActivity.createBundle(2))).setup().get();
        // The adventure page is found by fragment type here, while the cards helper finds it by
        // tag.
        AdventureFragment dares = (AdventureFragment) game.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AdventureFragment).findFirst().get();
        RecyclerView cards = dares.requireView().findViewById(R.id.recyclerView);
        // The adapter is attached only once the cards load, so the wait checks it for null before
        // counting.
        StandInSession.idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        layout(cards);
        // Calling the callback's onSwiped stands in for a finger swipe.
        ItemTouchHelper.Callback swipe = callback(cards);
        for (int i = 0; i < 3; i++) {
            // Each swipe needs a fresh layout, since findViewHolderForAdapterPosition only finds
            // holders that are laid out.
            layout(cards);
            swipe.onSwiped(cards.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        }
        assertEquals(0, cards.getAdapter().getItemCount());
        // Once the stack is empty it refills; each poll runs 200 ms of main-looper time so delayed
        // posts get to run.
        StandInSession.idleUntil(() -> {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
            return cards.getAdapter().getItemCount() == 3;
        });

        click(game, R.id.btn_next);
        // Next starts SetGameRedPacketActivity, which is built from that intent.
        Intent next = shadowOf(game).getNextStartedActivity();
        SetGameRedPacketActivity set = Robolectric.buildActivity(SetGameRedPacketActivity.class, next).setup().get();
        assertEquals("#大冒险#", ((TextView) set.findViewById(R.id.tv_game_type)).getText().toString());
        giftLoaded(set);
        ((EditText) set.findViewById(R.id.et_input_coin)).setText("100");
        ((EditText) set.findViewById(R.id.et_input_num)).setText("1");
        click(set, R.id.btn_play);
        StandInSession.idleUntil(set::isFinishing);
        // Setting the game packet returns result code 1000.
        assertEquals(1000, shadowOf(set).getResultCode());

        JsonObject message = lastGroupMessage("@TGS#club2");
        // The game packet goes to the group as type 3016 with the packet under data.packet.
        assertEquals(3016, message.get("type").getAsInt());
        AdventurePacketInfoBean packet = new Gson().fromJson(message.getAsJsonObject("data").get("packet"), AdventurePacketInfoBean.class);
        GameRedPacketDetailActivity detail = Robolectric.buildActivity(GameRedPacketDetailActivity.class,
                new Intent().putExtras(GameRedPacketDetailActivity.createBundle(packet, packet.getId()))).setup().get();
        // With the single packet taken, the prompt shows, one task is left undone and the group's
        // newest message is type 3018.
        StandInSession.idleUntil(() -> "已领取1/1".contentEquals(((TextView) detail.findViewById(R.id.tv_receive_num)).getText()));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_red_packet_prompt).getVisibility());
        assertEquals(1, StandInSession.await(VoiceRepository.getInstance().getAdventureTaskUndone(2)).getTasks().size());
        assertEquals(3018, lastGroupMessage("@TGS#club2").get("type").getAsInt());
    }

    @Test
    public void nextDoesNothingWhileTheCardsCouldNotLoad() {
        // Logging out first makes the card load fail, leaving the page with no cards.
        VerifyRepository.getInstance().forceLogout(LogoutEvent.CODE_OTHER);
        AdventureGameActivity game = Robolectric.buildActivity(AdventureGameActivity.class,
                new Intent().putExtras(AdventureGameActivity.createBundle(2))).setup().get();
        StandInSession.idleUntil(() -> ShadowToast.getLatestToast() != null);
        // past the login screen that the logout opened
        while (shadowOf(game).getNextStartedActivity() != null) {
            continue;
        }
        click(game, R.id.btn_next);
        // With no cards loaded, Next starts nothing.
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void nextPlaysTheCardLeftOnTopOfTheStack() throws Exception {
        AdventureGameActivity game = Robolectric.buildActivity(AdventureGameActivity.class,
                new Intent().putExtras(AdventureGameActivity.createBundle(2))).setup().get();
        RecyclerView cards = cards(game);
        StandInSession.idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        layout(cards);
        // After one swipe the second card is on top, and Next must play that one.
        callback(cards).onSwiped(cards.findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        layout(cards);
        assertEquals("模仿一种动物的叫声", text(cards.findViewHolderForAdapterPosition(0).itemView, R.id.tv_adv_content));
        click(game, R.id.btn_next);
        SetGameRedPacketActivity set = Robolectric.buildActivity(SetGameRedPacketActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        assertEquals("模仿一种动物的叫声", ((TextView) set.findViewById(R.id.tv_game_content)).getText().toString());
    }

    @Test
    public void afterTheGameScreenIsRecreatedNextPlaysTheShownCard() {
        // The controller is kept so the activity can be recreated like a configuration change.
        ActivityController<AdventureGameActivity> controller = Robolectric.buildActivity(AdventureGameActivity.class,
                new Intent().putExtras(AdventureGameActivity.createBundle(2))).setup();
        StandInSession.idleUntil(() -> cards(controller.get()).getAdapter() != null);
        // recreate returns a new activity with new fragments, so the views are found again from
        // it.
        AdventureGameActivity game = controller.recreate().get();
        RecyclerView cards = cards(game);
        StandInSession.idleUntil(() -> cards.getAdapter() != null && cards.getAdapter().getItemCount() == 3);
        click(game, R.id.btn_next);
        SetGameRedPacketActivity set = Robolectric.buildActivity(SetGameRedPacketActivity.class,
                shadowOf(game).getNextStartedActivity()).setup().get();
        // After recreation, Next plays the first card, the one the new stack shows.
        assertEquals("给俱乐部唱一首歌", ((TextView) set.findViewById(R.id.tv_game_content)).getText().toString());
    }

    @Test
    public void theDailyRedPacketSettingChecksItsNumbersAndSaves() throws Exception {
        ClubRedSetttingActivity setting = Robolectric.buildActivity(ClubRedSetttingActivity.class,
                new Intent().putExtras(ClubRedSetttingActivity.createBundle(2))).setup().get();
        // The form is filled from the saved setting asynchronously; the coin field reading 100
        // marks it loaded.
        StandInSession.idleUntil(() -> "100".contentEquals(((EditText) setting.findViewById(R.id.et_input_coin)).getText()));
        // the club's number and greeting too, and the count priced in the packet gift
        View page = setting.findViewById(android.R.id.content);
        assertEquals("5", text(page, R.id.et_input_num));
        assertEquals("大家晚上好", text(page, R.id.et_red_content));
        assertEquals("价值1000钻石", text(page, R.id.tv_gift_price));
        ((EditText) setting.findViewById(R.id.et_input_num)).setText("");
        // An empty packet count only toasts.
        click(setting, R.id.btn_play);
        assertEquals("请输入红包个数", ShadowToast.getTextOfLatestToast());
        ((EditText) setting.findViewById(R.id.et_input_coin)).setText("500");
        ((EditText) setting.findViewById(R.id.et_input_num)).setText("8");
        click(setting, R.id.btn_play);
        StandInSession.idleUntil(setting::isFinishing);
        // Saving returns CODE_CLUB_GIFT and stores 500 and 8 on club 2.
        assertEquals(CreateClubActivity.CODE_CLUB_GIFT, shadowOf(setting).getResultCode());
        GroupDetailBean.RedPacketDetailBean packet = StandInSession.await(IMRepository.getInstance().getGroupDetail(2)).getPacket();
        assertEquals(500, packet.getGiftNum());
        assertEquals(8, packet.getNum());
    }

    @Test
    public void theNameAndDescriptionEditorsRejectBlankTextAndSaveAnExistingClubs() {
        ModifyClubNameActivity name = Robolectric.buildActivity(ModifyClubNameActivity.class,
                new Intent().putExtras(ModifyClubNameActivity.createBundle(2, "小雨的家"))).setup().get();
        ((EditText) name.findViewById(R.id.et_modify_club_name)).setText("  ");
        click(name, R.id.header_menu);
        assertEquals("俱乐部名称不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) name.findViewById(R.id.et_modify_club_name)).setText("小雨的新家");
        click(name, R.id.header_menu);
        StandInSession.idleUntil(name::isFinishing);
        // For an existing club the new name is saved to club 2 and also returned as the clubName
        // extra.
        assertEquals("小雨的新家", shadowOf(name).getResultIntent().getStringExtra("clubName"));
        assertEquals("小雨的新家", StandInSession.await(IMRepository.getInstance().getGroupDetail(2)).getGroupName());

        ModifyClubDescActivity desc = Robolectric.buildActivity(ModifyClubDescActivity.class,
                new Intent().putExtras(ModifyClubDescActivity.createBundle(0, ""))).setup().get();
        click(desc, R.id.header_menu);
        assertEquals("请输入俱乐部介绍", ShadowToast.getTextOfLatestToast());
        ((EditText) desc.findViewById(R.id.et_modify_club_desc)).setText("新介绍");
        click(desc, R.id.header_menu);
        assertEquals(CreateClubActivity.CODE_CLUB_DESC, shadowOf(desc).getResultCode());
        assertEquals("欢迎来玩", StandInSession.await(IMRepository.getInstance().getGroupDetail(2)).getDesc());
    }

    private static ClubInfoActivity openInfo(long clubId) {
        return Robolectric.buildActivity(ClubInfoActivity.class,
                new Intent().putExtras(ClubInfoActivity.createBundle(clubId))).setup().get();
    }

    /**
     * Builds the member list as user 10001 of the given club with the given type, role and manager
     * ids.
     */
    private static ClubMembersActivity members(int type, long clubId, int role, long[] managerIds) {
        return Robolectric.buildActivity(ClubMembersActivity.class, new Intent().putExtras(
                ClubMembersActivity.createBundle(type, null, 10001, clubId, role, managerIds))).setup().get();
    }

    /** Waits until the screen has the packet gift its numbers are priced in. */
    private static void giftLoaded(android.app.Activity activity) throws Exception {
        // getDeclaredField looks only at the runtime class, so giftShopItemBean must be declared
        // on that class itself or this throws NoSuchFieldException.
        Field gift = activity.getClass().getDeclaredField("giftShopItemBean");
        gift.setAccessible(true);
        StandInSession.idleUntil(() -> {
            try {
                return gift.get(activity) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }

    private static void fill(android.app.Activity activity, String coin, String num) {
        ((EditText) activity.findViewById(R.id.et_input_coin)).setText(coin);
        ((EditText) activity.findViewById(R.id.et_input_num)).setText(num);
        click(activity, R.id.btn_play);
    }

    /** The newest message of the group, as its JSON. */
    private static JsonObject lastGroupMessage(String groupId) {
        // The callback may run after the call returns, so the result is held here and waited for.
        AtomicReference<List<V2TIMMessage>> got = new AtomicReference<>();
        V2TIMManager.getMessageManager().getGroupHistoryMessageList(groupId, 1, null, new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                got.set(messages);
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        StandInSession.idleUntil(() -> got.get() != null);
        // Takes the single newest message and parses its custom payload as UTF-8 JSON.
        return JsonParser.parseString(new String(got.get().get(0).getCustomElem().getData(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** The card stack of the adventure (dare) page. */
    private static RecyclerView cards(AdventureGameActivity game) {
        // Finds the page by tag f0, so it works after recreate without scanning the fragments.
        AdventureFragment dares = (AdventureFragment) game.getSupportFragmentManager().findFragmentByTag("f0");
        return dares.requireView().findViewById(R.id.recyclerView);
    }

    private static ItemTouchHelper.Callback callback(RecyclerView list) throws Exception {
        // Takes the first item decoration as the ItemTouchHelper and reads its private mCallback
        // field.
        ItemTouchHelper helper = (ItemTouchHelper) list.getItemDecorationAt(0);
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        return (ItemTouchHelper.Callback) field.get(helper);
    }
}
