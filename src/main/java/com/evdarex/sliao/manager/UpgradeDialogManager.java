package com.evdarex.sliao.manager;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.http.modules.beans.serverconfig.AndroidBean;
import com.evdarex.sliao.ui.UpgradeActivity;

/**
 * Shows a newer version of the app, as a dialog-like screen over the current one.
 */
public final class UpgradeDialogManager {
    private static volatile UpgradeDialogManager sInstance;

    private UpgradeDialogManager() {
    }

    public static UpgradeDialogManager getInstance() {
        if (sInstance == null) {
            synchronized (UpgradeDialogManager.class) {
                if (sInstance == null) {
                    sInstance = new UpgradeDialogManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param onShown run once the upgrade screen has been asked for
     */
    public void showDialog(Activity activity, AndroidBean data, @Nullable Runnable onShown) {
        activity.startActivity(new Intent(activity, UpgradeActivity.class).putExtras(UpgradeActivity.createBundle(data)));
        if (onShown != null) {
            onShown.run();
        }
    }
}
