/*
 * Opens the task screen from the main screen's task button and checks what the task rows do. The
 * account is a QQ user whose room-entry progress is set to its target before the main screen is
 * built. The day list and the week list live in UserTaskFragment instances told apart by their
 * "flag" argument (0 and 1 here), and the helpers list and button reach a row's operation button
 * through them. One test claims a reward and follows it through the level progress, the server's
 * red-packet count and the home screen's button. The other follows go buttons into rooms.
 */
package com.evdarex.sliao.ui.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.repository.VoiceRoomRepository;
import com.evdarex.sliao.R;
import com.evdarex.sliao.ui.home.userTask.UserTaskActivity;
import com.evdarex.sliao.ui.home.userTask.UserTaskFragment;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardDialog;
import com.evdarex.sliao.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserTaskTest {
    /**
     * Server handle from StandInSession.start, used to set task progress and to read back the
     * values it stores.
     */
    private BackendStandIn mServer;
    /**
     * Kept past setUp so the claim test can read the home button after the new balance reaches it.
     */
    private MainActivity mMain;
    private UserTaskActivity mTasks;

    @Before
    public void setUp() {
        mServer = StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        // "进入房间" (type 3, 3 rooms) reached its target: claimable
        mServer.progress(10001, 3, 3);
        mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInSession.idle();
        // The task screen is built from the intent this tap starts, so it gets the extras the main
        // screen put in.
        mMain.findViewById(R.id.ibtn_task).performClick();
        Intent intent = shadowOf(mMain).getNextStartedActivity();
        mTasks = Robolectric.buildActivity(UserTaskActivity.class, intent).setup().get();
        // list(0) is null until the day fragment's view exists, and its three rows appear only
        // after the task request returns.
        StandInSession.idleUntil(() -> list(0) != null && list(0).getAdapter().getItemCount() == 3);
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void claimShowsTheRewardMarksTheRowAndReloadsTheLevel() {
        // Row 1 of the day list is the room-entry task that setUp made claimable.
        assertEquals("领取", button(0, 1).getText().toString());
        // the push topic is heard once the daily login counts
        StandInSession.idleUntil(() -> mServer.state().completeValue(10001, 101) == 1);

        button(0, 1).performClick();
        // The reward dialog, the progress text and the row label are each awaited or checked in
        // turn, because the claim updates them asynchronously.
        StandInSession.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UserTaskObtainRewardDialog));
        StandInSession.idleUntil(() -> "20/100".contentEquals(((TextView) mTasks.findViewById(R.id.tv_progress)).getText()));
        assertEquals("已领取", button(0, 1).getText().toString());
        // The server holds 20 for user 10001, and the home button below shows that same amount as
        // 0.20.
        assertEquals(20, mServer.state().redPacket(10001));
        // the home tab's red-packet button hears the new balance
        StandInSession.idleUntil(() -> ((TextView) mMain.findViewById(R.id.btn_my_red)).getText().toString().contains("0.20"));
    }

    @Test
    public void goLeadsByTaskType() {
        // weekly "送出礼物" (type 5) enters the recommended room, the hottest open one
        mTasks.findViewById(R.id.tv_week_task).performClick();
        // The week fragment's list appears only after its tab is tapped, and it then loads two
        // rows.
        StandInSession.idleUntil(() -> list(1) != null && list(1).getAdapter().getItemCount() == 2);
        assertEquals("去完成", button(1, 0).getText().toString());
        button(1, 0).performClick();
        // Entering a room is asynchronous, and the repository's current room is set only when
        // entry completes.
        StandInSession.idleUntil(() -> VoiceRoomRepository.getInstance().getCurrentRoom() != null);
        assertEquals(100001, VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId());

        // daily "抢唱游戏" (type 10) asks to switch rooms, then enters the sing room
        mTasks.findViewById(R.id.tv_day_task).performClick();
        StandInSession.idleUntil(() -> list(0) != null && list(0).getAdapter().getItemCount() == 3);
        // the third row is below the fold of the default screen
        list(0).measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        // Without this layout, findViewHolderForAdapterPosition(2) returns null and button throws.
        list(0).layout(0, 0, 1080, 4000);
        button(0, 2).performClick();
        // Confirms the switch in the dialog the go button opened. The first half left room 100001
        // current, which is why the wait below calls getRoom() without a null check.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        StandInSession.idleUntil(() -> VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId() == 100003);
    }

    /**
     * Returns the task list of the fragment whose flag argument matches, or null while that
     * fragment or its view is not made yet, so callers poll it inside idleUntil.
     */
    private RecyclerView list(int flag) {
        for (Fragment f : mTasks.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserTaskFragment && f.getView() != null && f.requireArguments().getInt("flag") == flag) {
                return f.getView().findViewById(R.id.rv_task_data);
            }
        }
        return null;
    }

    private TextView button(int flag, int row) {
        // Throws a null pointer if the row is not laid out, because the holder is then null.
        View item = list(flag).findViewHolderForAdapterPosition(row).itemView;
        return item.findViewById(R.id.btn_operation);
    }
}
