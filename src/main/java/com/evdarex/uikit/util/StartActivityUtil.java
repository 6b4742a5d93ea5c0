/*
 * Provides one lazily created shared instance that starts a given intent from a given activity.
 */
package com.evdarex.uikit.util;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens screens.
 */
public final class StartActivityUtil {
    /**
     * The field is volatile so double-checked locking in getInstance never publishes a half-built
     * instance.
     */
    private static volatile StartActivityUtil sInstance;

    private StartActivityUtil() {
    }

    public static StartActivityUtil getInstance() {
        if (sInstance == null) {
            synchronized (StartActivityUtil.class) {
                if (sInstance == null) {
                    sInstance = new StartActivityUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts the intent's screen from the given one.
     */
    public void startActivity(Activity from, Intent intent) {
        // The intent is started as given; no flags are added.
        from.startActivity(intent);
    }
}
