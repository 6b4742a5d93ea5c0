/*
 * Stand-in for the Umeng analytics SDK's setup (com.umeng.commonsdk). The served jar's bytecode
 * carries no stack map frames, so a JVM (and Robolectric) refuses to load it; analytics has no
 * service to report to here, so it does nothing.
 */
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
