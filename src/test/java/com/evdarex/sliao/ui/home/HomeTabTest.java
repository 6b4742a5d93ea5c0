/*
 * Checks the home tabs of the main screen after a QQ login. These cover the talk page's room lists
 * and red-packet balance, pushed room updates, the world banners, the rotating notices and the
 * quick-join buttons. setUp starts the session, builds one MainActivity and polls until the talk
 * page exists and its linked-room list holds more than its header. Room joins go through
 * VoiceRoomRepository, and the tests read its current room to see which room a tap entered.
 * talking() and linkFriends() find the talk page through two levels of fragment managers.
 */
package com.evdarex.sliao.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.notify.EggRewardNotify;
import com.evdarex.datacenter.repository.VoiceRepository;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.find.WorldFragment;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.room.widget.RoomGameModSettingDialog;
import com.evdarex.sliao.ui.widget.CommonWhiteDialog;

import com.google.gson.Gson;
import com.youth.banner.Banner;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import standin.server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
    /**
     * The session's server, kept so tests can wait on its state.
     */
    private BackendStandIn mServer;
    private MainActivity mMain;

    @Before
    public void setUp() {
        mServer = StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        // More than one item means rooms have arrived beyond the header row.
        StandInSession.idleUntil(() -> talking() != null && linkFriends().getAdapter().getItemCount() > 1);
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void talkPageShowsTheRoomsGameRoomsAndRedPacketBalance() {
        // header + the five rooms whose mode is set, open ones first
        assertEquals(6, linkFriends().getAdapter().getItemCount());
        RecyclerView games = talking().getView().findViewById(R.id.rv_room);
        assertEquals(2, games.getAdapter().getItemCount());
        // the rows rotate, so the rows are told apart by their room names
        for (int i = 0; i < 2; i++) {
            View row = games.findViewHolderForAdapterPosition(i).itemView;
            String name = ((TextView) row.findViewById(R.id.tv_room_name)).getText().toString();
            String players = ((TextView) row.findViewById(R.id.tv_room_num)).getText().toString();
            // The named room shows two of six players and the other room shows one.
            assertEquals(name.equals("阿华的抢唱房") ? "2/6人" : "1/6人", players);
        }
        // A zero balance is shown with two decimals.
        assertEquals("红包0.00元", ((TextView) talking().getView().findViewById(R.id.btn_my_red)).getText().toString());
    }

    @Test
    public void aGameRoomGainingAPlayerIsPushedAndTakesTheTopRow() {
        // the push topic is heard once the daily login counts
        StandInSession.idleUntil(() -> mServer.state().completeValue(10001, 101) == 1);
        // Joining the recommended guess room adds a player to it, which must reach the list as a
        // push.
        StandInSession.await(VoiceRoomRepository.getInstance().joinRecommendGameGuessRoom());
        RecyclerView games = talking().getView().findViewById(R.id.rv_room);
        StandInSession.idleUntil(() -> {
            // Each pass moves the main looper on four seconds so the timed rotation and refresh
            // run. The loop ends once the top row shows that room at 2/6.
            ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
            View top = games.findViewHolderForAdapterPosition(0).itemView;
            return ((TextView) top.findViewById(R.id.tv_room_name)).getText().toString().equals("你画我猜乐园")
                    && ((TextView) top.findViewById(R.id.tv_room_num)).getText().toString().equals("2/6人");
        });
    }

    @Test
    public void aClosedRoomIsNotJoined() {
        // Room 100006 refuses the join with this message instead of being entered.
        assertEquals("房间已关闭", StandInSession.awaitError(VoiceRoomRepository.getInstance().joinRoom(100006, null)).getMessage());
    }

    @Test
    public void worldTabReachesTheWorldPage() {
        mMain.findViewById(R.id.cl_world).performClick();
        StandInSession.idle();

        // The world tab selects page 2 of the home pager and shows its indicator.
        assertEquals(2, ((ViewPager2) mMain.findViewById(R.id.vp_home)).getCurrentItem());
        assertEquals(View.VISIBLE, mMain.findViewById(R.id.vw_world).getVisibility());
        Fragment world = null;
        for (Fragment tab : mMain.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                // There is no view check here, and the last WorldFragment found wins.
                if (f instanceof WorldFragment) {
                    world = f;
                }
            }
        }
        assertNotNull(world);

        // the world banners: one with a page, one without
        Banner<?, ?> banner = world.getView().findViewById(R.id.bn_world);
        // Waits for the banner to have an adapter and both real pages, since they load after the
        // tab opens.
        StandInSession.idleUntil(() -> banner.getAdapter() != null && banner.getRealCount() == 2);
        clickBannerPage(banner, 1);
        // The page with a link opens WebActivity and passes that link in its "url" extra.
        Intent web = shadowOf(mMain).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18680/file/page/world.html", web.getStringExtra("url"));
        clickBannerPage(banner, 2);
        // The page without a link starts nothing.
        assertNull(shadowOf(mMain).getNextStartedActivity());
    }

    @Test
    public void systemNoticesShowInTurnAndANoticeOfARoomEntersIt() {
        View notices = mMain.findViewById(R.id.sacv_notice);
        TextView text = notices.findViewById(R.id.tv_system_announcement);
        StandInSession.idleUntil(() -> {
            // Moves time on five seconds per pass so the notices turn over until the room's
            // opening notice shows.
            ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
            return text.getText().toString().equals("老张的电台开播啦，快来收听");
        });
        notices.performClick();
        StandInSession.idleUntil(() -> VoiceRoomRepository.getInstance().getCurrentRoom() != null);
        // Tapping that notice joins room 100001.
        assertEquals(100001, VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId());
    }

    @Test
    public void aGameRewardIsAnnouncedAndItsTapEntersItsRoom() {
        // Single quotes keep the JSON readable inside Java, and they are swapped for double quotes
        // before Gson parses it.
        EggRewardNotify reward = new Gson().fromJson(("{'type':2000,'data':{'user':{'userId':10003,'nickName':'老张'},"
                + "'room':{'id':100001,'name':'电台房'},'rewards':[{'id':1,'name':'玫瑰','amount':2},"
                + "{'id':2,'name':'跑车','amount':1}]}}").replace('\'', '"'), EggRewardNotify.class);
        View notice = mMain.findViewById(R.id.acv_notice);
        TextView text = notice.findViewById(R.id.tv_announcement);
        // posted as the push handler posts it; the screens of earlier tests, never paused, are
        // players too and take one each first
        for (int i = 0; i < 100 && text.getVisibility() != View.VISIBLE; i++) {
            VoiceRepository.getInstance().getEventBus().post(reward);
            StandInSession.idle();
        }
        // The text is built from the sender's nickname and the room name, with each reward shown
        // as name×amount and the rewards joined by 、.
        assertEquals("恭喜老张在电台房获得玫瑰×2、跑车×1", text.getText().toString());

        notice.performClick();
        StandInSession.idleUntil(() -> VoiceRoomRepository.getInstance().getCurrentRoom() != null);
        // The tap enters the room carried in the reward, id 100001.
        assertEquals(100001, VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId());
    }

    private void clickBannerPage(Banner<?, ?> banner, int position) {
        // Jumps without a smooth scroll and then idles so the pager lays out the page.
        banner.setCurrentItem(position, false);
        StandInSession.idle();
        // The first child of a ViewPager2 is its inner RecyclerView, which holds the page's view
        // holder.
        RecyclerView pages = (RecyclerView) banner.getViewPager2().getChildAt(0);
        pages.findViewHolderForAdapterPosition(position).itemView.performClick();
        StandInSession.idle();
    }

    @Test
    public void robSingEntersTheFullestSingRoomThenAsksBeforeSwitching() {
        talking().getView().findViewById(R.id.iv_rob_sing_gif).performClick();
        StandInSession.idleUntil(() -> VoiceRoomRepository.getInstance().getCurrentRoom() != null);
        // The rob-sing button enters room 100003.
        assertEquals(100003, VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId());

        talking().getView().findViewById(R.id.iv_guess_gif).performClick();
        StandInSession.idle();
        // While already in a room, the guess button asks first through this dialog, and the
        // current room stays 100003.
        assertTrue(mMain.getSupportFragmentManager().findFragmentByTag("CommonWhiteDialog") instanceof CommonWhiteDialog);
        assertEquals(100003, VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId());
    }

    @Test
    public void ownRoomWithoutAModeAsksForOneAndAPasswordRoomAsksForThePassword() {
        talking().getView().findViewById(R.id.ibtn_my_room).performClick();
        // The user's own room has no mode set, so a mode dialog appears instead of a join.
        StandInSession.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof RoomGameModSettingDialog));

        Throwable locked = StandInSession.awaitError(VoiceRoomRepository.getInstance().joinRoom(100005, null));
        // Room 100005 fails without a password with error code 7, and the next line joins it with
        // "1234".
        assertEquals(7, ((ApiException) locked).getCode());
        StandInSession.await(VoiceRoomRepository.getInstance().joinRoom(100005, "1234"));
        assertEquals(100005, VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId());
    }

    /**
     * Returns only a talk page with a created view, and null while none exists, which the wait in
     * setUp relies on.
     */
    private HomeTalkingFragment talking() {
        for (Fragment tab : mMain.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (f instanceof HomeTalkingFragment && f.getView() != null) {
                    return (HomeTalkingFragment) f;
                }
            }
        }
        return null;
    }

    private RecyclerView linkFriends() {
        return talking().getView().findViewById(R.id.rv_link_friend);
    }
}
