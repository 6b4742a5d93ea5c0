/*
 * Shows a task-completed dialog, then a reward dialog, when the voice-task repository posts a
 * completed-task event. Activity start callbacks set a shared ready flag: starting the main screen
 * turns it on and starting the login screen turns it off. Both the event handler and the reward
 * callback check that flag. The completion dialog's listener claims the reward through the
 * repository. On success it opens a reward dialog on the current top activity, built from the
 * task's exp and red-packet values.
 */
package com.evdarex.sliao;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.evdarex.datacenter.http.modules.base.user.taskv2.beans.ListBean;
import com.evdarex.datacenter.notify.UserTaskCompletedNotify;
import com.evdarex.datacenter.repository.VoiceTaskRepository;
import com.evdarex.sliao.ui.home.bean.UserTaskRewardBean;
import com.evdarex.sliao.ui.home.userTask.UserTaskCompleteDialog;
import com.evdarex.sliao.ui.home.userTask.UserTaskObtainRewardDialog;
import com.evdarex.sliao.ui.main.MainActivity;
import com.evdarex.sliao.ui.verify.LoginActivity;
import com.evdarex.uikit.manager.LoadingManager;
import com.evdarex.uikit.util.CommonUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/*
    语音房任务注入器
 */
public class VoiceTaskInjector implements Application.ActivityLifecycleCallbacks {

    /**
     * Created on the first getInstance call, which does no locking.
     */
    private static VoiceTaskInjector sInstance = null;

    /**
     * Starts false, so no dialog appears until the main screen has started at least once after
     * this object was created.
     */
    private boolean mApplyReady = false;

    public static VoiceTaskInjector getInstance() {
        if (sInstance == null) {
            sInstance = new VoiceTaskInjector();
        }
        return sInstance;
    }

    /**
     * Registering here means events reach this object from its first getInstance call onward.
     */
    private VoiceTaskInjector() {
        VoiceTaskRepository.getInstance().getEventBus().register(this);
    }

    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Any other activity leaves the flag as it is, so a screen opened on top of the main
        // screen still gets dialogs.
        if (activity instanceof MainActivity) {
            mApplyReady = true;
        } else if (activity instanceof LoginActivity) {
            mApplyReady = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    private void showTaskCompletedDialog(Activity activity, UserTaskCompletedNotify.UserTaskCompletedData data){
        UserTaskCompleteDialog dialog = new UserTaskCompleteDialog(activity);
        dialog.setData(data);
        dialog.setListener(dialog1 -> {
            // doFinally hides the loading overlay on both success and error.
            LoadingManager.getInstance().showLoading();
            VoiceTaskRepository.getInstance()
                    .taskReward(dialog1.getData().getTaskInfo().getId())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally(() -> LoadingManager.getInstance().hideLoading())
                    .subscribe(obj -> {
                        dialog1.dismiss();
                        // The flag is read again when the response arrives, because the login
                        // screen may have started while the request was running. The completion
                        // dialog is dismissed either way.
                        if (mApplyReady) {
                            ListBean.TaskBean.TaskInfoBean.RewardBean taskReward = dialog1.getData().getTaskInfo().getReward();
                            UserTaskRewardBean reward = new UserTaskRewardBean();
                            reward.setExp(taskReward.getExp());
                            reward.setRedPacket(taskReward.getRedPacket());
                            // Uses whatever activity is on top when the response arrives, not the
                            // activity the completion dialog was shown on.
                            showUserTaskObtainRewardDialog(ActivityUtils.getTopActivity(), reward);
                        }
                    }, throwable -> {
                        // On failure the error is toasted and the dialog closes, so the reward is
                        // not claimed from this dialog.
                        CommonUtil.toastThrowable(ActivityUtils.getTopActivity(), throwable);
                        dialog1.dismiss();
                    });
        });
        dialog.show();
    }

    private void showUserTaskObtainRewardDialog(Activity activity, UserTaskRewardBean data){
        UserTaskObtainRewardDialog dialog = new UserTaskObtainRewardDialog(activity);
        dialog.setData(data);
        dialog.show();
    }

    /**
     * MAIN thread mode keeps dialog creation on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserTaskCompleted(UserTaskCompletedNotify notify){
        if(mApplyReady){
            showTaskCompletedDialog(ActivityUtils.getTopActivity(), notify.getData());
        }
    }

}
