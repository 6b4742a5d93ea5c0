package com.evdarex.sliao.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.datacenter.repository.beans.AdventurePacketInfoBean;
import com.evdarex.datacenter.repository.beans.PacketInfoBean;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationInfo;
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationManager;
import com.evdarex.sliao.util.IMUtil;
import com.evdarex.sliao.util.WorldChatUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMConversation;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.base.IMEventListener;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3010;
import com.tencent.qcloud.tim.uikit.modules.bean.Type3012;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.tencent.qcloud.tim.uikit.modules.chat.layout.message.MessageLayout;
import com.tencent.qcloud.tim.uikit.modules.message.MessageInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.ImArea;

/**
 * The IM layer the chat screens run on: the chat view over the IM stand-in, the conversations,
 * the world chat, and the briefs of the app's custom messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {
    private static final String CLUB = "@TGS#club_1";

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
    public void textSentInAPrivateChatIsListedThereAndInTheConversationWithThePeer() {
        ChatLayout chat = openChat(chatInfo(V2TIMConversation.V2TIM_C2C, "im_10002", "阿华"));
        EditText input = chat.findViewById(R.id.tim_input_text);

        input.setText("你好");
        chat.findViewById(R.id.tim_input_send).performClick();

        assertEquals(Collections.singletonList("你好"), shown(chat));
        assertEquals("", input.getText().toString());
        ConversationInfo conversation = ConversationManager.getInstance().getConversations().get(0);
        assertEquals(10002, conversation.getId());
        assertEquals("im_10002", conversation.getImId());
        assertEquals("阿华", conversation.getName());
        // the peer's chat, opened again, lists it from the history
        assertEquals(Collections.singletonList("你好"), shown(openChat(chatInfo(V2TIMConversation.V2TIM_C2C, "im_10002", "阿华"))));
    }

    @Test
    public void serverMessagesShowAsCardsAndTipsWhoseClicksReachTheListeners() {
        V2TIMManager.getInstance().putGroup(CLUB, "小雨的俱乐部", Arrays.asList("im_10001", "im_10002"));
        ImArea.sendGroupCustom(10002, CLUB, json("{'type':3000,'data':{'packet':{'id':77,'type':0,'desc':'发财',"
                + "'sender':{'userId':10002,'nickName':'阿华'}}}}"));
        ChatLayout chat = openChat(chatInfo(V2TIMConversation.V2TIM_GROUP, CLUB, "小雨的俱乐部"));
        List<String> calls = new ArrayList<>();
        chat.getMessageLayout().setOnItemClickListener(new Recorder(calls));
        List<V2TIMMessage> heard = new ArrayList<>();
        IMEventListener listener = new IMEventListener() {
            @Override
            public void onNewMessage(V2TIMMessage msg) {
                heard.add(msg);
            }
        };
        TUIKit.addIMEventListener(listener);
        try {
            // delivered while the chat is open, from the server's threads
            new Thread(() -> {
                ImArea.sendGroupCustom(10002, CLUB, json("{'type':3010,'data':{'room':{'id':5,'name':'电台房'}}}"));
                ImArea.sendGroupCustom(10002, CLUB, json("{'type':3001,'data':{'opener':{'userId':10001},"
                        + "'sender':{'userId':10002,'nickName':'阿华'},'remain':1}}"));
            }).start();
            StandInSession.idleUntil(() -> heard.size() == 2);
        } finally {
            TUIKit.removeIMEventListener(listener);
        }

        assertEquals(Arrays.asList("红包\n发财", "分享了房间\n电台房", "你领取了阿华的红包"), shown(chat));
        row(chat, 0).findViewById(R.id.tim_msg_bubble).performClick();
        row(chat, 0).findViewById(R.id.tim_msg_avatar_left).performClick();
        row(chat, 1).findViewById(R.id.tim_msg_bubble).performClick();
        row(chat, 1).findViewById(R.id.tim_msg_avatar_left).performClick();
        row(chat, 1).findViewById(R.id.tim_msg_bubble).performLongClick();
        assertEquals(Arrays.asList("redPacket 77 77", "redPacketUser 10002", "shareRoom 5 im_10002",
                "userIcon im_10002", "longClick 128"), calls);
        assertEquals("阿华", ((TextView) row(chat, 1).findViewById(R.id.tim_msg_name)).getText().toString());
    }

    @Test
    public void briefNamesTheSenderOnlyOfWhatAMemberSaidInAGroup() {
        V2TIMManager.getInstance().putGroup(CLUB, "小雨的俱乐部", Arrays.asList("im_10001", "im_10002"));
        V2TIMManager.getInstance().deliverMessage("im_10002", null, CLUB,
                V2TIMManager.getMessageManager().createTextMessage("大家好"));
        ImArea.sendGroupCustom(10002, CLUB, json("{'type':3004}"));
        ImArea.sendGroupCustom(10002, CLUB, json("{'type':3007,'data':{'user':{'userId':10003,'nickName':'老张'}}}"));
        ImArea.sendGroupCustom(10002, CLUB, json("{'type':3018,'data':{'users':[{'userId':10001,'nickName':'小雨'},"
                + "{'userId':10003,'nickName':'老张'}]}}"));
        V2TIMManager.getInstance().deliverMessage("im_10002", null, CLUB,
                V2TIMManager.getMessageManager().createCustomMessage("no json".getBytes()));
        ImArea.sendCustom(10002, 10001, json("{'type':3010,'data':{'room':{'id':5}}}"));

        List<String> briefs = new ArrayList<>();
        for (V2TIMMessage message : history(true, CLUB)) {
            briefs.add(0, IMUtil.resolveMessageBrief(message));
        }
        briefs.add(IMUtil.resolveMessageBrief(history(false, "im_10002").get(0)));

        assertEquals(Arrays.asList("阿华：大家好", "阿华：提交了俱乐部任务", "老张加入了俱乐部",
                "冒险游戏已结束，“小雨”、“老张”未提交任务", "阿华：[未知消息]", "[房间分享]"), briefs);
    }

    @Test
    public void worldChatTakesMessagesOnceJoined() {
        ChatLayout chat = openChat(chatInfo(V2TIMConversation.V2TIM_GROUP, "@TGS#world_chat", "小世界"));

        assertEquals("@TGS#world_chat", StandInSession.await(WorldChatUtil.joinWorldChat()));
        // joining again is fine
        assertEquals("@TGS#world_chat", StandInSession.await(WorldChatUtil.joinWorldChat()));
        send(chat, "有人吗");

        assertEquals(Collections.singletonList("有人吗"), shown(chat));
    }

    @Test
    public void conversationsGoWithTheSessionAndComeBackWithTheNextLogin() {
        ImArea.sendCustom(10003, 10001, json("{'type':3013,'data':{'gift':{'id':1},'amount':2}}"));
        assertEquals("老张", ConversationManager.getInstance().getConversations().get(0).getName());

        VerifyRepository.getInstance().forceLogout(0);
        StandInSession.idle();
        assertEquals(Collections.emptyList(), ConversationManager.getInstance().getConversations());

        StandInSession.loginByQQ("seed_qq_openid");
        StandInSession.idleUntil(() -> !ConversationManager.getInstance().getConversations().isEmpty());
        assertEquals(10003, ConversationManager.getInstance().getConversations().get(0).getId());
    }

    private static ChatInfo chatInfo(int type, String id, String name) {
        ChatInfo info = new ChatInfo();
        info.setType(type);
        info.setId(id);
        info.setChatName(name);
        return info;
    }

    private static ChatLayout openChat(ChatInfo info) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChatLayout chat = new ChatLayout(activity);
        activity.setContentView(chat);
        chat.initDefault();
        chat.setChatInfo(info);
        return chat;
    }

    private static void send(ChatLayout chat, String text) {
        ((EditText) chat.findViewById(R.id.tim_input_text)).setText(text);
        chat.findViewById(R.id.tim_input_send).performClick();
    }

    /** The texts of the listed messages: bubbles, cards and tips. */
    private static List<String> shown(ChatLayout chat) {
        StandInSession.idle();
        RecyclerView list = chat.getMessageLayout();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView tip = row.findViewById(R.id.tim_msg_tip);
            TextView bubble = row.findViewById(R.id.tim_msg_bubble);
            texts.add((tip.getVisibility() == View.VISIBLE ? tip : bubble).getText().toString());
        }
        return texts;
    }

    private static View row(ChatLayout chat, int position) {
        RecyclerView.ViewHolder holder = chat.getMessageLayout().findViewHolderForAdapterPosition(position);
        assertNotNull(holder);
        return holder.itemView;
    }

    private static List<V2TIMMessage> history(boolean group, String id) {
        List<List<V2TIMMessage>> result = new ArrayList<>();
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                result.add(messages);
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        };
        if (group) {
            V2TIMManager.getMessageManager().getGroupHistoryMessageList(id, 20, null, callback);
        } else {
            V2TIMManager.getMessageManager().getC2CHistoryMessageList(id, 20, null, callback);
        }
        return result.get(0);
    }

    private static JsonObject json(String singleQuoted) {
        return JsonParser.parseString(singleQuoted.replace('\'', '"')).getAsJsonObject();
    }

    /** Writes down each call. */
    private static final class Recorder implements MessageLayout.OnItemClickListener {
        private final List<String> calls;

        Recorder(List<String> calls) {
            this.calls = calls;
        }

        @Override
        public void onMessageLongClick(View view, int position, MessageInfo messageInfo) {
            calls.add("longClick " + messageInfo.getMsgType());
        }

        @Override
        public void onUserIconClick(View view, int position, MessageInfo messageInfo) {
            calls.add("userIcon " + messageInfo.getFromUser());
        }

        @Override
        public void onRedPackedUserIconClick(long userId) {
            calls.add("redPacketUser " + userId);
        }

        @Override
        public void clickRedPacketDetail(PacketInfoBean packet, long redPacketId) {
            calls.add("redPacket " + packet.getId() + " " + redPacketId);
        }

        @Override
        public void clickGameRedPacketDetail(AdventurePacketInfoBean packet, long redPacketId) {
            calls.add("gameRedPacket " + redPacketId);
        }

        @Override
        public void onShareRoomClick(View view, int position, Type3010.DataBean.RoomBean room, MessageInfo messageInfo) {
            calls.add("shareRoom " + room.getId() + " " + messageInfo.getFromUser());
        }

        @Override
        public void onPrivateActivityClick(View view, int position, Type3012.DataBean.PartyBean party) {
            calls.add("party " + party.getId());
        }
    }
}
