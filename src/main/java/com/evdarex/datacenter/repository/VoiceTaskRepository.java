/*
 * Keeps one process-wide instance that turns reputation and task-list API responses into view
 * beans and tracks how many tasks are not yet ended. Only getTaskList (through setTaskNotEndedNum)
 * and onLogout change that count, and each change is posted as a TaskNotEndedNumChangedEvent
 * through getEventBus(). The constructor subscribes to VerifyRepository's event bus and notify
 * handlers. A login then starts a task-list fetch, a logout cancels it and zeroes the count, and a
 * task-completed MQTT message is parsed and reposted. getTaskLevelInfo and getWithdrawInfo zip the
 * same two reputation calls and share the level-progress arithmetic.
 */
package com.evdarex.datacenter.repository;

import android.util.Log;

import com.blankj.utilcode.util.ArrayUtils;
import com.blankj.utilcode.util.Utils;
import com.google.gson.Gson;
import com.evdarex.datacenter.R;
import com.evdarex.datacenter.base.Optional;
import com.evdarex.datacenter.event.LoginEvent;
import com.evdarex.datacenter.event.LogoutEvent;
import com.evdarex.datacenter.event.MQTTEvent;
import com.evdarex.datacenter.event.TaskNotEndedNumChangedEvent;
import com.evdarex.datacenter.http.modules.base.user.reputation.Api;
import com.evdarex.datacenter.http.modules.base.user.reputation.beans.WithdrawBean;
import com.evdarex.datacenter.http.modules.base.user.reputation.beans.WithdrawLogBean;
import com.evdarex.datacenter.http.modules.base.user.taskv2.beans.RewardBean;
import com.evdarex.datacenter.notify.Constants;
import com.evdarex.datacenter.notify.UserTaskCompletedNotify;
import com.evdarex.datacenter.repository.beans.UserTaskLevelInfoBean;
import com.evdarex.datacenter.repository.beans.UserWithdrawInfoBean;
import com.evdarex.datacenter.repository.beans.VoiceTaskBean;
import com.evdarex.datacenter.repository.beans.VoiceTaskListBean;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VoiceTaskRepository extends BaseRepository implements INotifyHandler {
    private static final String TAG = VoiceTaskRepository.class.getSimpleName();

    /**
     * Volatile is needed for the double-checked locking in getInstance, so that another thread
     * never sees a partly constructed instance.
     */
    private static volatile VoiceTaskRepository sInstance;

    /**
     * Holds the last total computed by getTaskList. All writes happen on the main thread: in
     * getTaskList's map after observeOn, or in the MAIN-mode onLogout.
     */
    private int mTaskNotEndedNum;
    /**
     * Holds the fetch started by onLogin, so a later login or logout can cancel it while it is
     * still running.
     */
    private Disposable mTaskPointDisposable;

    private VoiceTaskRepository() {
        mTaskNotEndedNum = 0;

        // The EventBus registration delivers onLogin and onLogout, and addNotifyHandler routes
        // MQTT notifications to handleNotify.
        VerifyRepository.getInstance().getEventBus().register(this);
        VerifyRepository.getInstance().addNotifyHandler(this);
    }

    public static VoiceTaskRepository getInstance() {
        // The unlocked check skips locking once the instance exists. The second check, inside the
        // lock, stops two racing threads from both constructing and registering twice.
        if (sInstance == null) {
            synchronized (VoiceTaskRepository.class) {
                if (sInstance == null) {
                    sInstance = new VoiceTaskRepository();
                }
            }
        }
        return sInstance;
    }

    public int getTaskNotEndedNum() {
        return mTaskNotEndedNum;
    }

    public Single<UserTaskLevelInfoBean> getTaskLevelInfo() {
        // zip waits for both calls and fails the Single if either one fails.
        return Single.zip(
                Api.config(),
                Api.info(),
                (s0, s1) -> new Object[]{s0, s1}
        ).map(objects -> {
            com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean configBean =
                    (com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean) objects[0];
            com.evdarex.datacenter.http.modules.base.user.reputation.beans.InfoBean infoBean =
                    (com.evdarex.datacenter.http.modules.base.user.reputation.beans.InfoBean) objects[1];
            Map<Integer, com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean.LevelBean> levelConfigMap =
                    new HashMap<>(configBean.getLevels().length);
            for (com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean.LevelBean levelConfig : configBean.getLevels()) {
                // Levels are keyed by level number, so if the config has a duplicate level, the
                // later entry wins.
                levelConfigMap.put(levelConfig.getLevel(), levelConfig);
            }
            com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean.LevelBean preLevelConfig =
                    levelConfigMap.get(infoBean.getLevel() - 1);
            com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean.LevelBean curLevelConfig =
                    levelConfigMap.get(infoBean.getLevel());
            com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean.LevelBean nextLevelConfig =
                    levelConfigMap.get(infoBean.getLevel() + 1);
            // Only the current level must exist in the config, because a missing previous or next
            // level has a fallback. A missing current level fails the Single with a message taken
            // from a string resource.
            if (curLevelConfig == null) {
                throw new Error(Utils.getApp().getString(R.string.datacenter_parse_reputation_config_failed));
            }
            UserTaskLevelInfoBean taskBean = new UserTaskLevelInfoBean();
            taskBean.setLevel(infoBean.getLevel());
            // Example with config {1:100, 2:300, 3:600} and info level 2, exp 350: levelExp =
            // 350-300 = 50, nextLevel = 3, nextLevelExp = 600-300 = 300. At top level 3, where
            // there is no next level, both values become 600-300 = 300 and nextLevel stays 3.
            taskBean.setLevelExp(nextLevelConfig != null ?
                    (infoBean.getExp() - curLevelConfig.getExp()) :
                    (curLevelConfig.getExp() - (preLevelConfig != null ? preLevelConfig.getExp() : 0))
            );
            taskBean.setNextLevel(nextLevelConfig != null ? nextLevelConfig.getLevel() : infoBean.getLevel());
            taskBean.setNextLevelExp(nextLevelConfig != null ?
                    (nextLevelConfig.getExp() - curLevelConfig.getExp()) :
                    (curLevelConfig.getExp() - (preLevelConfig != null ? preLevelConfig.getExp() : 0))
            );
            return taskBean;
        });
    }

    /**
     * observeOn moves the map to the main thread, so the count update and its event are posted
     * there. The network call before it is not moved.
     */
    public Single<VoiceTaskListBean> getTaskList() {
        return com.evdarex.datacenter.http.modules.base.user.taskv2.Api.list()
                .observeOn(AndroidSchedulers.mainThread())
                .map(listBean -> {
                    List<VoiceTaskBean> day = new ArrayList<>();
                    List<VoiceTaskBean> week = new ArrayList<>();
                    List<VoiceTaskBean> achievement = new ArrayList<>();
                    int dayNotEndedNum = 0;
                    int weekNotEndedNum = 0;
                    int achievementNotEndedNum = 0;
                    for (com.evdarex.datacenter.http.modules.base.user.taskv2.beans.ListBean.TaskBean taskBean : listBean.getTasks()) {
                        // The list each case fills decides the grouping: period 1 goes to day, 2
                        // to week and 0 to achievement. A task with any other period is dropped
                        // and not counted.
                        switch (taskBean.getTaskInfo().getPeriod()) {
                            case 1:
                                VoiceTaskBean task = convertTask(taskBean);
                                day.add(task);
                                // State 2 is the claimed state set by convertTask. Both 0 (below
                                // target) and 1 (target reached but not claimed) count as not
                                // ended.
                                if (task.getState() != 2) {
                                    dayNotEndedNum++;
                                }
                                break;
                            case 2:
                                VoiceTaskBean weekTask = convertTask(taskBean);
                                week.add(weekTask);
                                if (weekTask.getState() != 2) {
                                    weekNotEndedNum++;
                                }
                                break;
                            case 0:
                                VoiceTaskBean achievementTask = convertTask(taskBean);
                                achievement.add(achievementTask);
                                if (achievementTask.getState() != 2) {
                                    achievementNotEndedNum++;
                                }
                                break;
                        }
                    }
                    // Example: 3 day, 1 week and 0 achievement tasks not ended gives 4. An event
                    // is posted only if 4 differs from the stored total.
                    setTaskNotEndedNum(dayNotEndedNum + weekNotEndedNum + achievementNotEndedNum);
                    VoiceTaskListBean.TaskBean dayTask = new VoiceTaskListBean.TaskBean();
                    dayTask.setNotEndedNum(dayNotEndedNum);
                    dayTask.setTasks(day);
                    VoiceTaskListBean.TaskBean weekTask = new VoiceTaskListBean.TaskBean();
                    weekTask.setNotEndedNum(weekNotEndedNum);
                    weekTask.setTasks(week);
                    VoiceTaskListBean.TaskBean achievementTask = new VoiceTaskListBean.TaskBean();
                    achievementTask.setNotEndedNum(achievementNotEndedNum);
                    achievementTask.setTasks(achievement);
                    VoiceTaskListBean taskList = new VoiceTaskListBean();
                    taskList.setDays(dayTask);
                    taskList.setWeeks(weekTask);
                    taskList.setAchievements(achievementTask);
                    return taskList;
                });
    }

    public Single<Optional<RewardBean>> taskReward(long taskId) {
        return com.evdarex.datacenter.http.modules.base.user.taskv2.Api.reward(taskId);
    }

    /**
     * Uses the same zip and level-progress arithmetic as getTaskLevelInfo, and also builds one
     * withdraw row for each configured level above 0.
     */
    public Single<UserWithdrawInfoBean> getWithdrawInfo() {
        return Single.zip(
                Api.config(),
                Api.info(),
                (s0, s1) -> new Object[]{s0, s1}
        ).map(objects -> {
            com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean configBean =
                    (com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean) objects[0];
            com.evdarex.datacenter.http.modules.base.user.reputation.beans.InfoBean infoBean =
                    (com.evdarex.datacenter.http.modules.base.user.reputation.beans.InfoBean) objects[1];
            List<UserWithdrawInfoBean.WithdrawBean> withdraws =
                    new ArrayList<>(configBean.getLevels().length);
            Map<Integer, com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean.LevelBean> levelConfigMap =
                    new HashMap<>(configBean.getLevels().length);
            for (com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean.LevelBean levelConfig : configBean.getLevels()) {
                levelConfigMap.put(levelConfig.getLevel(), levelConfig);
                // A level-0 entry still goes into the map, where it can act as the previous level
                // for level 1, but it gets no withdraw row.
                if (levelConfig.getLevel() > 0) {
                    UserWithdrawInfoBean.WithdrawBean withdraw = new UserWithdrawInfoBean.WithdrawBean();
                    // A row counts as reached when the user's level is at or above the row's
                    // level.
                    withdraw.setIsReached(infoBean.getLevel() >= levelConfig.getLevel());
                    withdraw.setLevel(levelConfig.getLevel());
                    withdraw.setWithdraw(levelConfig.getWithdraw());
                    // ArrayUtils.toObject boxes the int array. Arrays.asList on a primitive int[]
                    // would give a one-element List<int[]>, and contains would then always be
                    // false. Example: with withdrawLevels {1,3}, row 3 gets state 1 and row 2 gets
                    // state 0.
                    withdraw.setState(Arrays.asList(ArrayUtils.toObject(infoBean.getWithdrawLevels())).contains(levelConfig.getLevel()) ?
                            1 :
                            0
                    );
                    withdraws.add(withdraw);
                }
            }
            com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean.LevelBean preLevelConfig =
                    levelConfigMap.get(infoBean.getLevel() - 1);
            com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean.LevelBean curLevelConfig =
                    levelConfigMap.get(infoBean.getLevel());
            com.evdarex.datacenter.http.modules.base.user.reputation.beans.ConfigBean.LevelBean nextLevelConfig =
                    levelConfigMap.get(infoBean.getLevel() + 1);
            if (curLevelConfig == null) {
                throw new Error(Utils.getApp().getString(R.string.datacenter_parse_reputation_config_failed));
            }
            UserTaskLevelInfoBean taskBean = new UserTaskLevelInfoBean();
            taskBean.setLevel(infoBean.getLevel());
            taskBean.setLevelExp(nextLevelConfig != null ?
                    (infoBean.getExp() - curLevelConfig.getExp()) :
                    (curLevelConfig.getExp() - (preLevelConfig != null ? preLevelConfig.getExp() : 0))
            );
            taskBean.setNextLevel(nextLevelConfig != null ? nextLevelConfig.getLevel() : infoBean.getLevel());
            taskBean.setNextLevelExp(nextLevelConfig != null ?
                    (nextLevelConfig.getExp() - curLevelConfig.getExp()) :
                    (curLevelConfig.getExp() - (preLevelConfig != null ? preLevelConfig.getExp() : 0))
            );

            // 排序
            Collections.sort(withdraws, (o1, o2) -> o1.getLevel() - o2.getLevel());

            UserWithdrawInfoBean bean = new UserWithdrawInfoBean();
            // The level progress is nested as a UserTaskLevelInfoBean inside the withdraw result.
            bean.setLevel(taskBean);
            bean.setWithdraws(withdraws);
            return bean;
        });
    }

    public Single<Optional<WithdrawBean>> withdraw(int level) {
        return Api.withdraw(level);
    }

    public Single<WithdrawLogBean> getWithdrawLog(int pageSize,
                                                  Long maxId) {
        return Api.withdrawLog(pageSize, maxId);
    }

    /**
     * Copies the task-info fields and derives the state. A rewardState of 1 gives 2 whatever the
     * progress. Otherwise, completeValue >= target gives 1, else 0. Example: target 5,
     * completeValue 5, rewardState 0 gives 1.
     */
    private VoiceTaskBean convertTask(com.evdarex.datacenter.http.modules.base.user.taskv2.beans.ListBean.TaskBean taskBean) {
        VoiceTaskBean task = new VoiceTaskBean();
        task.setId(taskBean.getTaskInfo().getId());
        task.setType(taskBean.getTaskInfo().getType());
        task.setTitle(taskBean.getTaskInfo().getTitle());
        task.setContent(taskBean.getTaskInfo().getContent());
        task.setReward(taskBean.getTaskInfo().getReward());
        if (taskBean.getRewardState() == 1) {
            // 任务奖励领取状态：1=已领取
            task.setState(2);
        } else {
            if (taskBean.getCompleteValue() >= taskBean.getTaskInfo().getTarget()) {
                task.setState(1);
            } else {
                task.setState(0);
            }
        }
        return task;
    }

    private void setTaskNotEndedNum(int notEndedNum) {
        // Returning early on an equal value means repeated fetches with an unchanged total post no
        // event.
        if (mTaskNotEndedNum == notEndedNum) return;
        mTaskNotEndedNum = notEndedNum;
        getEventBus().post(new TaskNotEndedNumChangedEvent(notEndedNum));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogin(LoginEvent event) {
        // Disposing the previous fetch first leaves at most one fetch running.
        if (mTaskPointDisposable != null) {
            mTaskPointDisposable.dispose();
            mTaskPointDisposable = null;
        }
        // The emitted list is discarded, because the fetch is run only for its side effect on the
        // count. Errors are only logged.
        mTaskPointDisposable = getTaskList().subscribe(Functions.emptyConsumer(),
                throwable -> Log.e(TAG, "getTaskList exception", throwable));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogout(LogoutEvent event) {
        if (mTaskPointDisposable != null) {
            mTaskPointDisposable.dispose();
            mTaskPointDisposable = null;
        }
        // Resets the count to 0, which posts an event only if the count was not already 0.
        setTaskNotEndedNum(0);
    }

    @Override
    public void handleNotify(int type, MQTTEvent event) {
        // Only TYPE_USER_TASK_COMPLETED is handled, and every other type is ignored.
        switch (type) {
            case Constants.TYPE_USER_TASK_COMPLETED:
                // Gson parses the MQTT message JSON into a UserTaskCompletedNotify, which is
                // posted unchanged. Malformed JSON makes fromJson throw to the caller of
                // handleNotify.
                getEventBus().post(new Gson().fromJson(event.getMessage(), UserTaskCompletedNotify.class));
                break;
        }
    }
}
