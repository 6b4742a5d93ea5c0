/*
 * Runs the task screen: a three-page ViewPager2 holds the day, week and achievement task lists,
 * each page a UserTaskFragment built from its position. A page change callback restyles the three
 * tab labels, and tapping a label moves the pager, so the callback alone keeps the tab styling in
 * step with the visible page. On creation it makes two repository requests: the level info fills
 * the level text and experience progress bar, and the task list shows or hides a spot on each tab
 * by its not-ended count. Fragments report a collected reward through obtainTaskRewardListener,
 * which reloads the level info only.
 */
package com.evdarex.sliao.ui.home.userTask;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;
import com.evdarex.datacenter.repository.VoiceTaskRepository;
import com.evdarex.datacenter.repository.beans.VoiceTaskListBean;
import com.evdarex.sliao.R;
import com.evdarex.uikit.activity.BaseActivity;
import com.evdarex.uikit.util.CommonUtil;
import com.evdarex.uikit.util.ThrottleClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Locale;

/*
* 任务系统
* */
public class UserTaskActivity extends BaseActivity implements UserTaskFragment.UserTaskFragmentListener {
    private ViewPager2 taskVP2;
    private TextView userLevelTV;
    private ProgressBar progressPB;
    private TextView progressTV;
    private TextView dayTaskTV;
    private View dayTaskVW;
    private View dayTaskSpotVW;
    private TextView weekTaskTV;
    private View weekTaskVW;
    private View weekTaskSpotVW;
    private TextView achievementTaskTV;
    private View achievementTaskSpotVW;
    private View achievementTaskVW;

    @Override
    protected void onViewCreated(@Nullable Bundle savedInstanceState) {
        super.onViewCreated(savedInstanceState);
        ((findViewById(R.id.iv_return))).setOnClickListener((ThrottleClickListener) view -> finish());
        userLevelTV = findViewById(R.id.tv_user_level);
        progressPB = findViewById(R.id.pb_progress);
        progressTV = findViewById(R.id.tv_progress);
        dayTaskTV = findViewById(R.id.tv_day_task);
        dayTaskVW = findViewById(R.id.vw_day_task);
        dayTaskSpotVW = findViewById(R.id.vw_day_task_spot);
        weekTaskTV = findViewById(R.id.tv_week_task);
        weekTaskVW = findViewById(R.id.vw_week_task);
        weekTaskSpotVW = findViewById(R.id.vw_week_task_spot);
        achievementTaskTV = findViewById(R.id.tv_achievement_task);
        achievementTaskSpotVW = findViewById(R.id.vw_achievement_task_spot);
        achievementTaskVW = findViewById(R.id.vw_achievement_task);
        taskVP2 = findViewById(R.id.vp2_task);
        taskVP2.setAdapter(new FragmentStateAdapter(this) {
            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Position 0, 1 or 2 picks the day, week or achievement list, in the same order as
                // the tab labels and the cases in onPageSelected.
                return UserTaskFragment.newInstance(position);
            }

            @Override
            public int getItemCount() {
                // This count must match the three tab labels and the three cases in
                // onPageSelected; a page beyond index 2 would leave the previous tab styling in
                // place.
                return 3;
            }
        });
        taskVP2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The selected tab gets full opacity and a visible indicator, the other two 0.7
                // alpha and an INVISIBLE indicator that keeps its space; for example, selecting
                // position 1 dims the day and achievement labels and shows only the week
                // indicator.
                switch (position) {
                    case 0:
                        dayTaskTV.setAlpha(1);
                        dayTaskVW.setVisibility(View.VISIBLE);
                        weekTaskTV.setAlpha(0.7f);
                        weekTaskVW.setVisibility(View.INVISIBLE);
                        achievementTaskTV.setAlpha(0.7f);
                        achievementTaskVW.setVisibility(View.INVISIBLE);
                        break;
                    case 1:
                        dayTaskTV.setAlpha(0.7f);
                        dayTaskVW.setVisibility(View.INVISIBLE);
                        weekTaskTV.setAlpha(1);
                        weekTaskVW.setVisibility(View.VISIBLE);
                        achievementTaskTV.setAlpha(0.7f);
                        achievementTaskVW.setVisibility(View.INVISIBLE);
                        break;
                    case 2:
                        dayTaskTV.setAlpha(0.7f);
                        dayTaskVW.setVisibility(View.INVISIBLE);
                        weekTaskTV.setAlpha(0.7f);
                        weekTaskVW.setVisibility(View.INVISIBLE);
                        achievementTaskTV.setAlpha(1);
                        achievementTaskVW.setVisibility(View.VISIBLE);
                        break;
                }
            }
        });
        // smoothScroll false jumps straight to the page; onPageSelected then restyles the tabs, so
        // the click handlers don't touch the tab views themselves.
        dayTaskTV.setOnClickListener((ThrottleClickListener) view -> taskVP2.setCurrentItem(0, false));
        weekTaskTV.setOnClickListener((ThrottleClickListener) view -> taskVP2.setCurrentItem(1, false));
        achievementTaskTV.setOnClickListener((ThrottleClickListener) view -> taskVP2.setCurrentItem(2, false));
        // The two requests are independent, so their results may arrive in either order.
        getTaskLevelInfo();
        getTaskList();
    }

    @Override
    protected int getStatusBarId() {
        return R.id.vw_status;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.app_activity_user_task;
    }

    @Override
    public void obtainTaskRewardListener() {
        // After a reward only the level and experience are reloaded; the tab spots keep their last
        // values.
        getTaskLevelInfo();
    }


    private void getTaskLevelInfo() {
        // Results are moved to the main thread before subscribe because the callback updates
        // views, and AutoDispose ends the subscription at ON_DESTROY so a late response doesn't
        // reach a destroyed screen; errors are shown as a toast.
        VoiceTaskRepository
                .getInstance()
                .getTaskLevelInfo()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    // For level 5 this shows "lv.5".
                    userLevelTV.setText(String.format(Locale.getDefault(), "lv.%d", bean.getLevel()));
                    // The max is set before the progress so the new value isn't clamped to the old
                    // max; with 150 of 200 experience the bar is three quarters full and the text
                    // reads "150/200".
                    progressPB.setMax(bean.getNextLevelExp());
                    progressPB.setProgress(bean.getLevelExp());
                    progressTV.setText(String.format(Locale.getDefault(), "%d/%d", bean.getLevelExp(), bean.getNextLevelExp()));
                }, e -> CommonUtil.toastThrowable(this, e));
    }

    private void getTaskList() {
        VoiceTaskRepository
                .getInstance()
                .getTaskList()
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
                .subscribe(bean -> {
                    VoiceTaskListBean.TaskBean dayTask = bean.getDays();
                    int dayNotEndNum = dayTask.getNotEndedNum();
                    // GONE removes the spot from layout when nothing is left, for example a count
                    // of 0, and any count of 1 or more shows it.
                    dayTaskSpotVW.setVisibility(dayNotEndNum > 0 ? View.VISIBLE : View.GONE);
                    VoiceTaskListBean.TaskBean weekTask = bean.getWeeks();
                    int weekNotEnd = weekTask.getNotEndedNum();
                    weekTaskSpotVW.setVisibility(weekNotEnd > 0 ? View.VISIBLE : View.GONE);
                    VoiceTaskListBean.TaskBean copyAchievementTask = bean.getAchievements();
                    int achievementNum = copyAchievementTask.getNotEndedNum();
                    achievementTaskSpotVW.setVisibility(achievementNum > 0 ? View.VISIBLE : View.GONE);
                }, e -> CommonUtil.toastThrowable(this, e));
    }
}
