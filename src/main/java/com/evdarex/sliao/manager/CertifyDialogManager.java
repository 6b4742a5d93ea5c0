/*
 * A stateless singleton that builds and shows a new AlertDialog on each call; the positive button
 * opens the authentication screen through RouterUtil, the negative one just closes the dialog.
 */
package com.evdarex.sliao.manager;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.evdarex.sliao.R;
import com.evdarex.sliao.util.RouterUtil;

/**
 * Tells the user to pass the real-name certification first, with the way to it.
 */
public final class CertifyDialogManager {
    private static volatile CertifyDialogManager sInstance;

    private CertifyDialogManager() {
    }

    public static CertifyDialogManager getInstance() {
        if (sInstance == null) {
            synchronized (CertifyDialogManager.class) {
                if (sInstance == null) {
                    sInstance = new CertifyDialogManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Each call shows another dialog, so calling twice stacks two; the activity must still be able
     * to show windows.
     */
    public void showDialog(Activity activity) {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.app_certify_tip)
                .setNegativeButton(R.string.app_cancel, null)
                .setPositiveButton(R.string.app_certify_go, (dialog, which) -> RouterUtil.getInstance().toAuthentication(activity))
                .show();
    }
}
