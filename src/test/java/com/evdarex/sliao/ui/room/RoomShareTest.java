/*
 * Shares the sing room from SingRoomActivity after a launch that runs through SplashActivity.
 * setUp logs in by QQ, waits until the IM login user is "im_10001", and runs the splash until it
 * finishes. The test follows a second user, opens the room and reopens the share dialog for each
 * route, since shareDialog clicks the share icon every time. The QQ route is checked through the
 * launched intent's extras. The friends route builds CommonShareFriendsActivity from its intent,
 * selects both friends and sends, then opens a private chat with each friend to read the message
 * bubbles.
 */
package com.evdarex.sliao.ui.room;

import static com.evdarex.datacenter.StandInSession.await;
import static com.evdarex.datacenter.StandInSession.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.http.modules.base.user.focus.Api;
import com.evdarex.datacenter.repository.VoiceRoomGameSingRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.qqapi.QQShareActivity;
import com.evdarex.sliao.ui.common.CommonShareFriendsActivity;
import com.evdarex.sliao.ui.message.PrivateChatActivity;
import com.evdarex.sliao.ui.splash.SplashActivity;
import com.tencent.imsdk.v2.V2TIMManager;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Sharing a game room from its screen, after a start from the launcher.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomShareTest {
    /**
     * The room joined by open, whose title the shared messages and QQ extras carry.
     */
    private static final long SING_ROOM = 100003;

    @Before
    public void setUp() {
        StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        // The splash is built only after the IM session is logged in.
        idleUntil(() -> "im_10001".equals(V2TIMManager.getInstance().getLoginUser()));
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idleUntil(splash::isFinishing);
        // Takes the splash's launch off the recorded started-activity queue, so the later
        // getNextStartedActivity calls return the share screens' intents.
        shadowOf(splash).getNextStartedActivity();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void aRoomSharedToTwoFriendsReachesTheirChatsAndToQQCarriesItsNameAndLink() {
        // the user follows 10003 (seeded) and now 10002
        await(Api.focus(10002, 0));
        SingRoomActivity room = open();

        // The QQ route goes first; shareDialog is called again for the friends route.
        shareDialog(room).getDialog().findViewById(R.id.ll_qq_friend).performClick();
        Intent qq = shadowOf(room).getNextStartedActivity();
        assertEquals(QQShareActivity.class.getName(), qq.getComponent().getClassName());
        Bundle params = qq.getExtras();
        assertEquals("阿华的抢唱房", params.getString("title"));
        // Only the link's presence is checked, not its value.
        assertFalse(params.getString("targetUrl").isEmpty());
        StandInSession.idle();

        shareDialog(room).getDialog().findViewById(R.id.ll_share_friends).performClick();
        Intent friends = shadowOf(room).getNextStartedActivity();
        assertEquals(CommonShareFriendsActivity.class.getName(), friends.getComponent().getClassName());
        CommonShareFriendsActivity share = Robolectric.buildActivity(CommonShareFriendsActivity.class, friends).setup().get();
        RecyclerView people = share.findViewById(R.id.rv_people);
        // The two followed users, 10003 and the newly followed 10002, are listed once loading
        // ends.
        idleUntil(() -> people.getAdapter().getItemCount() == 2);
        // The list is laid out first so view holders exist for positions 0 and 1.
        layout(people);
        people.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_select).performClick();
        people.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.ll_select).performClick();
        share.findViewById(R.id.tv_my_party).performClick();
        // Sending closes the share screen; its finishing marks that sending is complete.
        idleUntil(share::isFinishing);

        // Each chat holds exactly this one message: the share text and the room title on a second
        // line.
        assertEquals(Collections.singletonList("分享了房间\n阿华的抢唱房"), shown(privateChatWith(10002)));
        assertEquals(Collections.singletonList("分享了房间\n阿华的抢唱房"), shown(privateChatWith(10003)));
    }

    private static SingRoomActivity open() {
        await(VoiceRoomRepository.getInstance().joinRoom(SING_ROOM, null));
        // The sing game's detail is awaited before the activity is shown, then the view model's
        // room detail before it is returned.
        idleUntil(() -> VoiceRoomGameSingRepository.getInstance().getDetail() != null);
        SingRoomActivity room = StandInSession.show(SingRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SingRoomActivity.class).putExtras(SingRoomActivity.createBundle(true)));
        idleUntil(() -> room.getViewModel().getRoomDetail() != null);
        return room;
    }

    private static DialogFragment shareDialog(SingRoomActivity room) {
        // past the icon's throttle
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        room.findViewById(R.id.iv_share).performClick();
        // The share dialog is found by this tag; the assertion fails the test if clicking the icon
        // showed none.
        String tag = SingRoomActivity.class.getName() + "_share_room";
        DialogFragment dialog = (DialogFragment) room.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull(dialog);
        return dialog;
    }

    /**
     * Opens a private chat with the user and returns its layout once the chat info is set.
     */
    private static ChatLayout privateChatWith(long userId) {
        Activity chat = Robolectric.buildActivity(PrivateChatActivity.class,
                new Intent().putExtras(PrivateChatActivity.createBundle(userId))).setup().get();
        ChatLayout layout = chat.findViewById(R.id.cl_chat);
        idleUntil(() -> layout.getChatInfo() != null);
        return layout;
    }

    /**
     * A fixed 480 by 4000 layout, so every row of a short list becomes a child view.
     */
    private static void layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
    }

    /** The texts of the listed messages. */
    private static List<String> shown(ChatLayout layout) {
        // Idles first so pending messages are bound, then lays out and reads each child's bubble
        // text. Only rows that exist as child views are counted.
        StandInSession.idle();
        RecyclerView list = layout.getMessageLayout();
        layout(list);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(R.id.tim_msg_bubble)).getText().toString());
        }
        return texts;
    }
}
