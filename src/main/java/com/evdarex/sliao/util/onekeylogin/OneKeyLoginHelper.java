package com.evdarex.sliao.util.onekeylogin;

/**
 * The carrier's one-key phone login. It needs a SIM card and the carrier's sign-in service, which
 * this host doesn't have: it only keeps the app's secret.
 */
public final class OneKeyLoginHelper {
    private static volatile OneKeyLoginHelper sInstance;

    private String mAppSecret;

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
        mAppSecret = appSecret;
    }
}
