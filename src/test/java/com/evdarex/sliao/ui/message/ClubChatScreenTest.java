/*
 * Opens a club's group chat through RouterUtil.toClubChat, the call the club list makes, on the
 * group CLUB. Before it opens, two custom cards are sent into that group: a red packet from user
 * 10002 and a shared room. The single test then checks four things: the club task banner, the
 * order of history and the sent text, the packet card opening its detail screen, and the room card
 * entering the room. The helpers shown and row lay the message list out and read bubbles the same
 * way the private chat tests do.
 */
package com.evdarex.sliao.ui.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.club.ClubChatActivity;
import com.evdarex.sliao.ui.club.RedPacketDetailActivity;
import com.evdarex.sliao.util.RouterUtil;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.ImArea;

/**
 * The club's chat, opened as the club list opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClubChatScreenTest {
    /**
     * The group id shared by the cards sent into the club and by the chat opened on it.
     */
    private static final String CLUB = "@TGS#club2";

    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        StandInSession.idleUntil(() -> "im_10001".equals(V2TIMManager.getInstance().getLoginUser()));
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void clubChatShowsTheTaskSendsAndItsCardsOpenThePacketAndEnterTheRoom() {
        // Both cards are sent into the group before the chat opens, so they load as history ahead
        // of the text sent later.
        ImArea.sendGroupCustom(10002, CLUB, JsonParser.parseString("{\"type\":3000,\"data\":{\"packet\":{\"id\":77,"
                + "\"type\":0,\"desc\":\"发财\",\"sender\":{\"userId\":10002,\"nickName\":\"阿华\"}}}}").getAsJsonObject());
        ImArea.sendGroupCustom(10002, CLUB, JsonParser.parseString(
                "{\"type\":3010,\"data\":{\"room\":{\"id\":100001,\"name\":\"电台房\"}}}").getAsJsonObject());
        // A bare Activity is the caller that toClubChat starts the chat from.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        RouterUtil.getInstance().toClubChat(list, 2, CLUB, "小雨的家");
        Intent intent = shadowOf(list).getNextStartedActivity();
        // Checks the router's target before the chat is built from the same intent.
        assertEquals(ClubChatActivity.class.getName(), intent.getComponent().getClassName());
        ClubChatActivity chat = Robolectric.buildActivity(ClubChatActivity.class, intent).setup().get();
        ChatLayout layout = chat.findViewById(R.id.cl_chat);
        // The task banner turns visible only once the club's task has loaded, and its text is
        // asserted right after.
        StandInSession.idleUntil(() -> layout.getLlTask().getVisibility() == View.VISIBLE);
        assertEquals("俱乐部任务（图片）：晒一张今天的晚饭",
                ((TextView) layout.getLlTask().findViewById(R.id.tv_desc)).getText().toString());

        ((EditText) layout.findViewById(R.id.tim_input_text)).setText("晚上好");
        layout.findViewById(R.id.tim_input_send).performClick();
        // Rows keep arrival order: packet card, room card, then the sent text. Each card's text
        // carries its payload's desc or room name.
        assertEquals(Arrays.asList("红包\n发财", "分享了房间\n电台房", "晚上好"), shown(layout));

        // The packet card starts its detail screen directly, while the room card goes through room
        // entry, hence the wait below.
        row(layout, 0).findViewById(R.id.tim_msg_bubble).performClick();
        Intent packet = shadowOf(chat).getNextStartedActivity();
        assertEquals(RedPacketDetailActivity.class.getName(), packet.getComponent().getClassName());
        row(layout, 1).findViewById(R.id.tim_msg_bubble).performClick();
        StandInSession.idleUntil(() -> VoiceRoomRepository.getInstance().getCurrentRoom() != null);
        assertEquals(100001, VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId());
    }

    /**
     * Idles, lays the list out tall enough that every message becomes a child, and reads each
     * bubble's text in row order.
     */
    private static List<String> shown(ChatLayout layout) {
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

    private static View row(ChatLayout layout, int position) {
        RecyclerView.ViewHolder holder = layout.getMessageLayout().findViewHolderForAdapterPosition(position);
        // Fails as an assertion when the row at that position has not been laid out.
        assertNotNull(holder);
        return holder.itemView;
    }
}
