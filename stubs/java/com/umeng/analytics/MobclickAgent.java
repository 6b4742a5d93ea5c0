/*
 * Stand-in for the Umeng analytics SDK's reporting (com.umeng.analytics), which can't load on a
 * JVM (see UMConfigure); with no analytics service here, it reports nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public static void onProfileSignIn(String userId) {
    }

    public static void onProfileSignOff() {
    }
}
