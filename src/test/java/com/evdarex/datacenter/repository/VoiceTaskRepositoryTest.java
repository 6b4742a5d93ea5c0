/*
 * Checks VoiceTaskRepository against the server that StandInSession starts for each test. The
 * server's progress and reputation are set directly through mServer, and the repository's
 * grouping, state and count logic is then checked. Level info is derived from the user's exp and
 * the level config. A task-completed push must reach the repository's event bus, where a Recorder
 * collects it. A refused claim must come back as an ApiException carrying the server's code and
 * message.
 */
package com.evdarex.datacenter.repository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evdarex.datacenter.StandInSession;
import com.evdarex.datacenter.http.ApiException;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.UserTaskCompletedNotify;
import com.evdarex.datacenter.repository.beans.UserTaskLevelInfoBean;
import com.evdarex.datacenter.repository.beans.VoiceTaskBean;
import com.evdarex.datacenter.repository.beans.VoiceTaskListBean;

import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.server.BackendStandIn;

@RunWith(RobolectricTestRunner.class)
public class VoiceTaskRepositoryTest {
    private static final long XIAOYU = 10001;

    private BackendStandIn mServer;
    private VoiceTaskRepository mRepository;

    @Before
    public void setUp() {
        mServer = StandInSession.start();
        mRepository = VoiceTaskRepository.getInstance();
    }

    @After
    public void tearDown() {
        StandInSession.end();
    }

    @Test
    public void taskListIsGroupedByPeriodAndCountsWhatIsNotClaimed() {
        StandInSession.loginByQQ("seed_qq_openid");
        mServer.progress(XIAOYU, 0, 1);   // daily login done
        mServer.progress(XIAOYU, 16, 1);  // profile achievement done
        // Claims task 105 so that the achievements group has a claimed task next to an open one.
        StandInSession.await(mRepository.taskReward(105));

        VoiceTaskListBean list = StandInSession.await(mRepository.getTaskList());

        assertEquals(List.of(101L, 102L, 107L), ids(list.getDays().getTasks()));
        assertEquals(List.of(103L, 104L), ids(list.getWeeks().getTasks()));
        assertEquals(List.of(105L, 106L), ids(list.getAchievements().getTasks()));
        // The login task is done but unclaimed (1), the other daily tasks are not done (0), and
        // the claimed achievement is 2.
        assertEquals(List.of(1, 0, 0), states(list.getDays().getTasks()));    // done, not claimed
        assertEquals(List.of(2, 0), states(list.getAchievements().getTasks())); // claimed
        // Every daily task counts as not ended because none is claimed; the achievements group has
        // only 106 left.
        assertEquals(3, list.getDays().getNotEndedNum());
        assertEquals(1, list.getAchievements().getNotEndedNum());
        // The total adds up the groups: 3 daily, 2 weekly and 1 achievement make 6.
        assertEquals(6, mRepository.getTaskNotEndedNum());
    }

    @Test
    public void levelInfoIsTheExpWithinTheLevelAndWhatTheLevelSpans() {
        StandInSession.await(VerifyRepository.getInstance().loginByWeChat("seed_wechat_openid", "token"));

        // level 2 starts at 100 exp, level 3 at 300; the user has 150
        UserTaskLevelInfoBean info = StandInSession.await(mRepository.getTaskLevelInfo());
        assertEquals(2, info.getLevel());
        // Exp within the level is 150 - 100 = 50, and the span of level 2 is 300 - 100 = 200.
        assertEquals(50, info.getLevelExp());
        assertEquals(3, info.getNextLevel());
        assertEquals(200, info.getNextLevelExp());

        // at the top level the bar is full
        mServer.state().setReputation(10002, 4, 700);
        info = StandInSession.await(mRepository.getTaskLevelInfo());
        // At the top level, nextLevel stays 4 and levelExp equals nextLevelExp, which fills the
        // bar.
        assertEquals(4, info.getNextLevel());
        assertEquals(300, info.getLevelExp());
        assertEquals(300, info.getNextLevelExp());

        // a level the config lacks gives nothing to derive from
        mServer.state().setReputation(10002, 9, 2000);
        // The failure is an Error rather than an exception, so callers catching only Exception
        // will not see it.
        assertTrue(StandInSession.awaitError(mRepository.getTaskLevelInfo()) instanceof Error);
    }

    @Test
    public void completedTaskPushReachesTheRepositoryBus() {
        Recorder recorder = new Recorder();
        // The bus belongs to the singleton repository, so the finally block unregisters the
        // recorder even when an assertion fails.
        mRepository.getEventBus().register(recorder);
        try {
            // the push connection coming up counts as the daily login
            StandInSession.loginByQQ("seed_qq_openid");
            StandInSession.idleUntil(() -> recorder.notifies.size() == 1);
            // The first push is for the task completed by the push connection coming up after
            // login.
            assertEquals("每日登录", recorder.notifies.get(0).getData().getTaskInfo().getTitle());

            // entering three rooms completes "进入房间"
            for (long room : new long[]{100001, 100003, 100004}) {
                // Each joinRoom is awaited, so all three room entries are recorded before waiting
                // for the second push.
                StandInSession.await(VoiceRoomRepository.getInstance().joinRoom(room, null));
            }
            StandInSession.idleUntil(() -> recorder.notifies.size() == 2);

            assertEquals("进入房间", recorder.notifies.get(1).getData().getTaskInfo().getTitle());
            assertEquals(Constants.TYPE_USER_TASK_COMPLETED, recorder.notifies.get(1).getType());
        } finally {
            mRepository.getEventBus().unregister(recorder);
        }
    }

    @Test
    public void refusedClaimIsAnApiExceptionWithTheServersCode() {
        StandInSession.loginByQQ("seed_qq_openid");

        // Task 106 is not completed, so the server refuses it; both its code and its message pass
        // through ApiException unchanged.
        Throwable error = StandInSession.awaitError(mRepository.taskReward(106));

        assertEquals(10, ((ApiException) error).getCode());
        assertEquals("任务未完成", error.getMessage());
    }

    /**
     * Keeps list order, so the assertions also check the order within each group.
     */
    private static List<Long> ids(List<VoiceTaskBean> tasks) {
        List<Long> ids = new ArrayList<>();
        for (VoiceTaskBean task : tasks) {
            ids.add(task.getId());
        }
        return ids;
    }

    private static List<Integer> states(List<VoiceTaskBean> tasks) {
        List<Integer> states = new ArrayList<>();
        for (VoiceTaskBean task : tasks) {
            states.add(task.getState());
        }
        return states;
    }

    public static class Recorder {
        final List<UserTaskCompletedNotify> notifies = new ArrayList<>();

        @Subscribe
        public void onTaskCompleted(UserTaskCompletedNotify notify) {
            notifies.add(notify);
        }
    }
}
