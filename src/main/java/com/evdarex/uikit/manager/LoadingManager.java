/*
 * Keeps one reference-counted loading state for the app, and shows a loading dialog over
 * activities while the count is above zero. Each showLoading raises the count, and only the step
 * from zero to one puts a dialog on the top activity. Each hideLoading lowers it, and only the
 * return to zero dismisses every tracked dialog. As activity lifecycle callbacks, it adds a dialog
 * to activities created while loading is active and drops an activity's dialog when it is
 * destroyed. These hooks take effect only once the instance is registered as
 * ActivityLifecycleCallbacks.
 */
package com.evdarex.uikit.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.LogUtils;
import com.evdarex.sliao.ui.widget.CommonLoadingDialog;

import java.util.WeakHashMap;

public class LoadingManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Counts showLoading calls minus hideLoading calls. It can go negative when hides outnumber
     * shows.
     */
    private int mLoadingCount;
    /**
     * Dialogs keyed weakly by the activity that shows them, so an entry can vanish once its
     * activity is collected.
     */
    private WeakHashMap<Activity, CommonLoadingDialog> mLoadingMap = new WeakHashMap<>();

    private LoadingManager() {
    }

    private static LoadingManager sInstance;

    public static LoadingManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoadingManager();
        }
        return sInstance;
    }

    public void showLoading() {
        mLoadingCount++;
        // Example: two shows give counts 1 and then 2, and only the first shows a dialog. If the
        // count was -1, a show brings it to 0 and logs a warning instead.
        if (mLoadingCount == 1) {
            Activity activity = ActivityUtils.getTopActivity();
            showLoadingUI(activity);
        } else if (mLoadingCount <= 0) {
            LogUtils.w("Loading not show");
        }
    }

    public void hideLoading() {
        mLoadingCount--;
        // 只有当count=0时才hide
        if (mLoadingCount == 0) {
            for (CommonLoadingDialog dialog : mLoadingMap.values()) {
                dialog.dismiss();
            }
            mLoadingMap.clear();
        } else if (mLoadingCount < 0) {
            LogUtils.w("Loading not hide, because count < 0");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // An activity created while loading is active gets its own dialog, so the loading state
        // carries over to new screens.
        if (mLoadingCount > 0) {
            showLoadingUI(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Dismisses this activity's dialog as the activity goes, and removes the map entry even
        // when no dialog was tracked.
        hideLoadingUI(activity);
    }

    private void showLoadingUI(Activity activity) {
        CommonLoadingDialog dialog = new CommonLoadingDialog(activity);
        dialog.show();
        // put replaces any earlier entry for the same activity.
        mLoadingMap.put(activity, dialog);
    }

    private void hideLoadingUI(Activity activity) {
        CommonLoadingDialog dialog = mLoadingMap.get(activity);
        if (dialog != null) {
            dialog.dismiss();
        }
        mLoadingMap.remove(activity);
    }
}
