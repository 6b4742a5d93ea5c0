/*
 * Stand-in for the carriers' one-key phone login (a sign-in service that needs a SIM card and the
 * carrier, which this host doesn't have).
 */
package com.evdarex.sliao.util.onekeylogin;

/**
 * The carrier's one-key phone login: set up with the app's secret, nothing more to do here.
 */
public final class OneKeyLoginHelper {
    private static volatile OneKeyLoginHelper sInstance;

    private OneKeyLoginHelper() {
    }

    public static OneKeyLoginHelper getInstance() {
        if (sInstance == null) {
            synchronized (OneKeyLoginHelper.class) {
                if (sInstance == null) {
                    sInstance = new OneKeyLoginHelper();
                }
            }
        }
        return sInstance;
    }

    public void init(String appSecret) {
    }
}
