/* Stand-in for the OpenInstall SDK (com.fm.openinstall), not served by any registry here: no
 * install referral exists on this machine, so getInstall reports empty install data at once. */
package com.fm.openinstall;

import android.content.Context;

import com.fm.openinstall.listener.AppInstallAdapter;
import com.fm.openinstall.model.AppData;

/**
 * Reads the parameters of the link the app was installed from.
 */
public final class OpenInstall {

    private static Context appContext;

    private OpenInstall() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Calls the adapter, on the calling thread, with the install data ("" when none). */
    public static void getInstall(AppInstallAdapter adapter) {
        if (appContext == null) {
            throw new IllegalStateException("OpenInstall.init has not been called");
        }
        adapter.onInstall(new AppData(""));
    }
}
