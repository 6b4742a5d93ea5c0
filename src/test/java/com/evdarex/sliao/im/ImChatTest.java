/*
 * Robolectric tests of the IM layer, each run in a StandInSession that logs in by QQ and waits
 * until the IM manager reports im_10001 as its user; tearDown ends the session. One test fills a
 * group with a text, several custom JSON messages, an unparseable custom payload and a one-to-one
 * custom message, then checks the brief that IMUtil.resolveMessageBrief gives each. The other test
 * checks that ConversationManager's list empties on a forced logout and refills after the next
 * login. The history and json helpers turn callback history reads into lists and single-quoted
 * literals into Gson objects.
 */
package com.evdarex.sliao.im;

import static org.junit.Assert.assertEquals;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.VerifyRepository;
import com.evdarex.sliao.ui.message.home.widget.conversationlist.ConversationManager;
import com.evdarex.sliao.util.IMUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.imsdk.v2.V2TIMMessage;
import com.tencent.imsdk.v2.V2TIMValueCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.ImArea;

/**
 * The IM layer the chat screens run on: the conversations and the briefs of the app's custom
 * messages.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatTest {
    /**
     * Group id that the first test registers with putGroup before anything is delivered to it.
     */
    private static final String CLUB = "@TGS#club_1";

    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        // Later calls speak as im_10001, so setUp blocks until the login has reached the IM
        // manager.
        StandInSession.idleUntil(() -> "im_10001".equals(V2TIMManager.getInstance().getLoginUser()));
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void briefNamesTheSenderOnlyOfWhatAMemberSaidInAGroup() {
        // Creates the group with both members first, so the deliveries below land in an existing
        // group.
        V2TIMManager.getInstance().putGroup(CLUB, "小雨的俱乐部", Arrays.asList("im_10001", "im_10002"));
        V2TIMManager.getInstance().deliverMessage("im_10002", null, CLUB,
                V2TIMManager.getMessageManager().createTextMessage("大家好"));
        ImArea.sendGroupCustom(10002, CLUB, json("{'type':3004}"));
        ImArea.sendGroupCustom(10002, CLUB, json("{'type':3007,'data':{'user':{'userId':10003,'nickName':'老张'}}}"));
        ImArea.sendGroupCustom(10002, CLUB, json("{'type':3018,'data':{'users':[{'userId':10001,'nickName':'小雨'},"
                + "{'userId':10003,'nickName':'老张'}]}}"));
        // A custom payload that is not JSON, which takes the brief down to its unknown-message
        // text.
        V2TIMManager.getInstance().deliverMessage("im_10002", null, CLUB,
                V2TIMManager.getMessageManager().createCustomMessage("no json".getBytes()));
        // Sent one-to-one from 10002 to 10001, so it is read from the C2C history with im_10002
        // and not from the group.
        ImArea.sendCustom(10002, 10001, json("{'type':3010,'data':{'room':{'id':5}}}"));

        List<String> briefs = new ArrayList<>();
        // The expected list is in send order, so the group history, newest first, is reversed by
        // inserting each brief at the front.
        for (V2TIMMessage message : history(true, CLUB)) {
            briefs.add(0, IMUtil.resolveMessageBrief(message));
        }
        briefs.add(IMUtil.resolveMessageBrief(history(false, "im_10002").get(0)));

        // Only what a member said (text, task submitted, unparseable) carries the sender prefix;
        // the join and game-end notices and the room share do not.
        assertEquals(Arrays.asList("阿华：大家好", "阿华：提交了俱乐部任务", "老张加入了俱乐部",
                "冒险游戏已结束，“小雨”、“老张”未提交任务", "阿华：[未知消息]", "[房间分享]"), briefs);
    }

    @Test
    public void conversationsGoWithTheSessionAndComeBackWithTheNextLogin() {
        // A gift message from 10003 is what creates the conversation named after that user.
        ImArea.sendCustom(10003, 10001, json("{'type':3013,'data':{'gift':{'id':1},'amount':2}}"));
        assertEquals("老张", ConversationManager.getInstance().getConversations().get(0).getName());

        VerifyRepository.getInstance().forceLogout(0);
        // Lets the logout handling posted by forceLogout run before the list is read.
        StandInSession.idle();
        assertEquals(Collections.emptyList(), ConversationManager.getInstance().getConversations());

        StandInSession.loginByQQ("seed_qq_openid");
        // Conversations come back asynchronously after login, so the test waits for the list to
        // fill.
        StandInSession.idleUntil(() -> !ConversationManager.getInstance().getConversations().isEmpty());
        assertEquals(10003, ConversationManager.getInstance().getConversations().get(0).getId());
    }

    /**
     * Reads up to 20 messages, more than the five this file puts in the group; result.get(0) only
     * works if the SDK calls onSuccess before the history call returns, otherwise it throws
     * IndexOutOfBoundsException.
     */
    private static List<V2TIMMessage> history(boolean group, String id) {
        List<List<V2TIMMessage>> result = new ArrayList<>();
        V2TIMValueCallback<List<V2TIMMessage>> callback = new V2TIMValueCallback<List<V2TIMMessage>>() {
            @Override
            public void onSuccess(List<V2TIMMessage> messages) {
                result.add(messages);
            }

            @Override
            public void onError(int code, String desc) {
                // Turns an SDK failure into a test failure instead of an empty list.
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

    /**
     * Every apostrophe becomes a double quote, so {'type':3004} parses as {"type":3004}; a literal
     * cannot hold an apostrophe in its text.
     */
    private static JsonObject json(String singleQuoted) {
        return JsonParser.parseString(singleQuoted.replace('\'', '"')).getAsJsonObject();
    }
}
