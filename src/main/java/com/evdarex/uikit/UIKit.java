package com.evdarex.uikit;

import android.app.Activity;
import android.app.Application;

/**
 * The UI kit's link to the app: it knows whether the app came up through its start screen. A
 * process brought back straight into an inner screen is sent to the start screen first.
 */
public final class UIKit {
    private static volatile UIKit sInstance;

    private UIKitImpl mImpl;

    private UIKit() {
    }

    public static UIKit getInstance() {
        if (sInstance == null) {
            synchronized (UIKit.class) {
                if (sInstance == null) {
                    sInstance = new UIKit();
                }
            }
        }
        return sInstance;
    }

    /**
     * @param application the app, which implements UIKitImpl
     */
    public void init(Application application) {
        mImpl = (UIKitImpl) application;
    }

    /**
     * The start screen calls this as it comes up.
     */
    public void setStartActivityLaunched() {
        if (mImpl != null) {
            mImpl.setStartActivityLaunched(true);
        }
    }

    /**
     * @return false when the app didn't come up through its start screen: the activity is then
     * closed and the start screen opened instead
     */
    public boolean checkStarted(Activity activity) {
        if (mImpl == null || mImpl.isStartActivityLaunched()) {
            return true;
        }
        mImpl.switchToStartActivity(activity);
        activity.finish();
        return false;
    }

    public interface UIKitImpl {
        boolean isStartActivityLaunched();

        void setStartActivityLaunched(boolean launched);

        void switchToStartActivity(Activity activity);
    }
}
