/*
 * Opens each chat screen the way the app does: from the user home, the world tab, a room's router
 * call or the room's private panel. It then sends, lists, copies and taps messages. setUp logs in
 * and waits until the IM side reports the user as im_10001. Messages are seeded before a screen
 * opens, either through ImArea.sendCustom or through V2TIMManager.deliverMessage, so they load as
 * history ahead of anything sent later. The helpers open, send, shown and row are shared by all
 * the tests. shown idles and lays the message list out tall before reading bubble texts, because
 * only laid-out rows exist as children.
 */
package com.evdarex.sliao.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.datacenter.utils.MMKVUtil;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.find.WorldFragment;
import com.evdarex.sliao.ui.find.smallWorld.WorldChatActivity;
import com.evdarex.sliao.ui.home.WebActivity;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationInfo;
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationManager;
import com.evdarex.sliao.ui.room.RoomSingleChatActivity;
import com.evdarex.sliao.ui.room.widget.PrivateDialogActivity;
import com.evdarex.sliao.ui.user.UserHomeActivity;
import com.evdarex.sliao.ui.widget.SendGiftDialog2;
import com.evdarex.sliao.util.RouterUtil;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.server.ImArea;

/**
 * The chat screens, opened as the app opens them, on the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatScreensTest {

    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        // The IM login follows the app login. Waiting for im_10001 means messages delivered or
        // sent in a test reach this account.
        StandInSession.idleUntil(() -> "im_10001".equals(V2TIMManager.getInstance().getLoginUser()));
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void privateChatFromTheUserHomeSendsATextListedThereAndInThePeersConversation() {
        // createBundle(10002) opens the peer's home, which is where the chat button is.
        Activity home = Robolectric.buildActivity(UserHomeActivity.class,
                new Intent().putExtras(UserHomeActivity.createBundle(10002))).setup().get();
        home.findViewById(R.id.btn_chat).performClick();
        Activity chat = open(shadowOf(home).getNextStartedActivity(), PrivateChatActivity.class);
        ChatLayout layout = chat.findViewById(R.id.cl_chat);
        // The chat info is set after the screen is built, and both the title and sending need it.
        StandInSession.idleUntil(() -> layout.getChatInfo() != null);
        assertEquals("阿华", ((TextView) layout.findViewById(R.id.tim_title_middle)).getText().toString());

        send(layout, "你好");

        // shown idles first, so the text appears here once its send completes.
        assertEquals(Collections.singletonList("你好"), shown(layout));
        // Index 0 is the first entry of the conversation list, and after this send that entry is
        // the peer's conversation.
        ConversationInfo conversation = ConversationManager.getInstance().getConversations().get(0);
        assertEquals(10002, conversation.getId());
        assertEquals("阿华", conversation.getName());
        // the gift item offers a gift to the peer
        layout.findViewById(R.id.tim_input_more).performClick();
        layout.findViewById(R.id.tim_input_gift).performClick();
        // The gift item adds its dialog under the tag "send_gift" on the chat activity.
        assertTrue(((PrivateChatActivity) chat).getSupportFragmentManager().findFragmentByTag("send_gift") instanceof SendGiftDialog2);
        // the title's right icon is the peer's home
        layout.findViewById(R.id.tim_title_right_group).performClick();
        Intent peer = shadowOf(chat).getNextStartedActivity();
        assertEquals(UserHomeActivity.class.getName(), peer.getComponent().getClassName());
    }

    @Test
    public void longPressCopiesATextMessageAndOnlyATextMessage() {
        // Sent from 10002 before the chat opens, so it loads as history ahead of the text
        // delivered next.
        ImArea.sendCustom(10002, 10001, JsonParser.parseString(
                "{\"type\":3010,\"data\":{\"room\":{\"id\":100001,\"name\":\"电台房\"}}}").getAsJsonObject());
        V2TIMManager.getInstance().deliverMessage("im_10002", "im_10001", null,
                V2TIMManager.getMessageManager().createTextMessage("在吗"));
        ChatLayout layout = privateChatWith10002();
        // The custom payload is listed with its card text, which carries the room name from the
        // payload.
        assertEquals(Arrays.asList("分享了房间\n电台房", "在吗"), shown(layout));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CLIPBOARD_SERVICE);

        // A long press on the card bubble does nothing: no toast appears and the clipboard stays
        // empty.
        row(layout, 0).findViewById(R.id.tim_msg_bubble).performLongClick();
        assertNull(ShadowToast.getLatestToast());
        assertNull(clipboard.getPrimaryClip());

        // The text bubble copies its own text and shows a toast.
        row(layout, 1).findViewById(R.id.tim_msg_bubble).performLongClick();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        ClipData clip = clipboard.getPrimaryClip();
        assertEquals("在吗", clip.getItemAt(0).getText().toString());
    }

    @Test
    public void sharedRoomCardEntersTheRoomThroughEnterRoomHelper() {
        ImArea.sendCustom(10002, 10001, JsonParser.parseString(
                "{\"type\":3010,\"data\":{\"room\":{\"id\":100001,\"name\":\"电台房\"}}}").getAsJsonObject());
        ChatLayout layout = privateChatWith10002();
        // Called for its idle and layout only, so that row 0's holder exists before it is tapped.
        shown(layout);

        row(layout, 0).findViewById(R.id.tim_msg_bubble).performClick();

        StandInSession.idleUntil(() -> VoiceRoomRepository.getInstance().getCurrentRoom() != null);
        assertEquals(100001, VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId());
    }

    @Test
    public void worldChatFromTheWorldTabSendsAndItsRulesLinkOpensThePageUnlessEmpty() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.cl_world).performClick();
        StandInSession.idle();
        // The world tab's fragment is nested inside a tab fragment, so the loop searches each
        // tab's child fragment manager. If none is found, world stays null and the next line
        // throws.
        WorldFragment world = null;
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof WorldFragment) {
                    world = (WorldFragment) f;
                }
            }
        }
        world.getView().findViewById(R.id.rl_small_world).performClick();
        // The chat screen is started after the tap is handled, so the test waits, peeking without
        // taking the intent that the next line pops.
        StandInSession.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity chat = open(shadowOf(main).getNextStartedActivity(), WorldChatActivity.class);
        ChatLayout layout = chat.findViewById(R.id.cl_chat);
        assertEquals("小世界", ((TextView) layout.findViewById(R.id.tim_title_middle)).getText().toString());

        send(layout, "大家好");
        assertEquals(Collections.singletonList("大家好"), shown(layout));

        View rules = layout.findViewById(R.id.tim_title_right_group);
        rules.performClick();
        Intent web = shadowOf(chat).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        // The rules link is taken from the config as it stands at the first tap.
        assertEquals("http://127.0.0.1:18680/file/web/small-world-norm.html", web.getStringExtra("url"));
        // the config as stored after the server names no rules page
        MMKVUtil.getMMKV().encode(MMKVUtil.API_CONFIG, "{\"smallWorldNorm\":\"\"}");
        // Advancing the main looper one second lets pending main-thread work run before the second
        // tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        rules.performClick();
        // With an empty rules entry, the tap starts no activity.
        assertNull(shadowOf(chat).getNextStartedActivity());
    }

    @Test
    public void roomSingleChatIsAPanelThatTheAreaAboveCloses() {
        // A bare Activity is enough as the caller that toRoomSingleChat starts from.
        Activity room = Robolectric.buildActivity(Activity.class).setup().get();
        RouterUtil.getInstance().toRoomSingleChat(room, 10002, ImArea.imId(10002), "阿华");
        Activity chat = open(shadowOf(room).getNextStartedActivity(), RoomSingleChatActivity.class);
        ChatLayout layout = chat.findViewById(R.id.cl_chat);
        assertEquals("阿华", ((TextView) layout.findViewById(R.id.tim_title_middle)).getText().toString());

        send(layout, "房间里见");
        assertEquals(Collections.singletonList("房间里见"), shown(layout));
        // The send makes 10002 the first conversation.
        assertEquals(10002, ConversationManager.getInstance().getConversations().get(0).getId());

        chat.findViewById(R.id.vw_placeholder).performClick();
        // Tapping the area above the panel finishes the activity.
        assertTrue(chat.isFinishing());
    }

    @Test
    public void roomPrivatePanelListsTheConversationsAndTurnsTheTappedOneIntoItsChat() {
        V2TIMManager.getInstance().deliverMessage("im_10002", "im_10001", null,
                V2TIMManager.getMessageManager().createTextMessage("在吗"));
        V2TIMManager.getInstance().deliverMessage("im_10003", "im_10001", null,
                V2TIMManager.getMessageManager().createTextMessage("晚上好"));
        // Both deliveries must reach the conversation manager before the panel is built, so that
        // the panel lists both.
        StandInSession.idleUntil(() -> ConversationManager.getInstance().getConversations().size() == 2);
        Activity panel = Robolectric.buildActivity(PrivateDialogActivity.class).setup().get();
        RecyclerView list = panel.findViewById(R.id.cl_conversation);
        // A RecyclerView creates no children until it is measured and laid out. A 1600-pixel
        // height fits both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_conversation_name)).getText().toString());
        }
        // 老张 is the sender of the later delivery (10003), so the panel lists newest first.
        assertEquals(Arrays.asList("老张", "阿华"), names);

        // Child 1 is the conversation with 10002. Tapping it shows the chat layout in the same
        // activity and hides the list.
        list.getChildAt(1).performClick();
        ChatLayout layout = panel.findViewById(R.id.cl_chat);
        assertEquals(View.VISIBLE, layout.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        send(layout, "在的");

        assertEquals(Arrays.asList("在吗", "在的"), shown(layout));
        // The reply moves 10002 back ahead of 10003.
        assertEquals(10002, ConversationManager.getInstance().getConversations().get(0).getId());
    }

    @Test
    public void roomPrivatePanelReadsTheConversationsAgainWhenItsContainerIsShown() {
        V2TIMManager.getInstance().deliverMessage("im_10002", "im_10001", null,
                V2TIMManager.getMessageManager().createTextMessage("在吗"));
        StandInSession.idleUntil(() -> ConversationManager.getInstance().getConversations().size() == 1);
        Activity panel = Robolectric.buildActivity(PrivateDialogActivity.class).setup().get();
        RecyclerView list = panel.findViewById(R.id.cl_conversation);
        View container = (View) list.getParent();
        // The container is hidden before the second delivery. The count is asserted right after it
        // is shown, with no idle, so the list must be reread on the visibility change itself.
        container.setVisibility(View.GONE);
        V2TIMManager.getInstance().deliverMessage("im_10003", "im_10001", null,
                V2TIMManager.getMessageManager().createTextMessage("晚上好"));
        StandInSession.idleUntil(() -> ConversationManager.getInstance().getConversations().size() == 2);

        container.setVisibility(View.VISIBLE);
        assertEquals(2, list.getAdapter().getItemCount());
    }

    @Test
    public void aChatOpenedWithoutItsChatInfoFinishes() {
        // createBundle(null) gives the world chat no chat info, and the private chat below gets no
        // extras at all. Each one finishes during setup.
        Activity world = Robolectric.buildActivity(WorldChatActivity.class,
                new Intent().putExtras(WorldChatActivity.createBundle(null))).setup().get();
        assertTrue(world.isFinishing());
        Activity single = Robolectric.buildActivity(PrivateChatActivity.class).setup().get();
        assertTrue(single.isFinishing());
    }

    /**
     * Opens a private chat with 10002 straight from its bundle and returns once its chat info is
     * set, so callers can list and tap messages at once.
     */
    private static ChatLayout privateChatWith10002() {
        Activity chat = Robolectric.buildActivity(PrivateChatActivity.class,
                new Intent().putExtras(PrivateChatActivity.createBundle(10002))).setup().get();
        ChatLayout layout = chat.findViewById(R.id.cl_chat);
        StandInSession.idleUntil(() -> layout.getChatInfo() != null);
        return layout;
    }

    /**
     * Checks that the intent names the expected screen before building it, so a wrong target fails
     * here and not in a later cast.
     */
    private static <T extends Activity> T open(Intent intent, Class<T> screen) {
        assertNotNull(intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Types the text and taps send. The list shows the message only after idling, which shown
     * does.
     */
    private static void send(ChatLayout layout, String text) {
        ((EditText) layout.findViewById(R.id.tim_input_text)).setText(text);
        layout.findViewById(R.id.tim_input_send).performClick();
    }

    /** The texts of the listed messages. */
    private static List<String> shown(ChatLayout layout) {
        // Idles so pending sends and loads are listed, then lays out at 480×4000 so that every
        // message becomes a child. Each row's tim_msg_bubble must be a TextView, as the cast
        // requires.
        StandInSession.idle();
        RecyclerView list = layout.getMessageLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tim_msg_bubble)).getText().toString());
        }
        return texts;
    }

    /**
     * Asserts a holder exists, so a row that is not laid out fails as an assertion rather than as
     * a null pointer.
     */
    private static View row(ChatLayout layout, int position) {
        RecyclerView.ViewHolder holder = layout.getMessageLayout().findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }
}
