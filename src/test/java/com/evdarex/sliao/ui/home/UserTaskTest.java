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
import org.robolectric.shadows.ShadowToast;

import standin.server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class UserTaskTest {
    private BackendStandIn mServer;
    private UserTaskActivity mTasks;

    @Before
    public void setUp() {
        mServer = StandInSession.start();
        StandInSession.loginByQQ("seed_qq_openid");
        // "进入房间" (type 2, 3 rooms) reached its target: claimable
        mServer.progress(10001, 2, 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StandInSession.idle();
        main.findViewById(R.id.ibtn_task).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        mTasks = Robolectric.buildActivity(UserTaskActivity.class, intent).setup().get();
        StandInSession.idleUntil(() -> list(0) != null && list(0).getAdapter().getItemCount() == 2);
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void claimShowsTheRewardMarksTheRowAndReloadsTheLevel() {
        assertEquals("领取", button(0, 1).getText().toString());

        button(0, 1).performClick();
        StandInSession.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UserTaskObtainRewardDialog));
        StandInSession.idleUntil(() -> "20/100".contentEquals(((TextView) mTasks.findViewById(R.id.tv_progress)).getText()));
        assertEquals("已领取", button(0, 1).getText().toString());
        assertEquals(20, mServer.state().redPacket(10001));
    }

    @Test
    public void goLeadsByTaskType() {
        // weekly "送出礼物" (type 5) enters the recommended room, the hottest open one
        mTasks.findViewById(R.id.tv_week_task).performClick();
        StandInSession.idleUntil(() -> list(1) != null && list(1).getAdapter().getItemCount() == 2);
        assertEquals("去完成", button(1, 0).getText().toString());
        button(1, 0).performClick();
        StandInSession.idleUntil(() -> VoiceRoomRepository.getInstance().getCurrentRoom() != null);
        assertEquals(100001, VoiceRoomRepository.getInstance().getCurrentRoom().getRoom().getId());

        // "完善资料" (type 9) goes to the dress-up mall, a page this version lacks
        mTasks.findViewById(R.id.tv_achievement_task).performClick();
        StandInSession.idleUntil(() -> list(2) != null && list(2).getAdapter().getItemCount() == 2);
        button(2, 0).performClick();
        assertEquals(mTasks.getString(R.string.app_page_not_in_version), ShadowToast.getTextOfLatestToast());
    }

    private RecyclerView list(int flag) {
        for (Fragment f : mTasks.getSupportFragmentManager().getFragments()) {
            if (f instanceof UserTaskFragment && f.getView() != null && f.requireArguments().getInt("flag") == flag) {
                return f.getView().findViewById(R.id.rv_task_data);
            }
        }
        return null;
    }

    private TextView button(int flag, int row) {
        View item = list(flag).findViewHolderForAdapterPosition(row).itemView;
        return item.findViewById(R.id.btn_operation);
    }
}
