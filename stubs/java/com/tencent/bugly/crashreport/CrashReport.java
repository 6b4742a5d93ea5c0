/*
 * Stand-in for Tencent Bugly's crash reporting (com.tencent.bugly.crashreport). The served SDK
 * reports to Tencent's servers, which this host can't reach, and loads native code; crashes
 * simply go to the log here.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
