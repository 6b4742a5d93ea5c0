package com.evdarex.datacenter.utils;

import android.util.Log;

import com.blankj.utilcode.util.AppUtils;

/**
 * Small helpers of the data layer.
 */
public final class CommonUtil {
    private static final String TAG = "DataCenter";

    private CommonUtil() {
    }

    /**
     * A state that should never happen: thrown in a debug build, logged in a release build.
     */
    public static void debugThrow(String message) {
        debugThrow(new IllegalStateException(message));
    }

    public static void debugThrow(Throwable throwable) {
        if (AppUtils.isAppDebug()) {
            throw throwable instanceof RuntimeException ? (RuntimeException) throwable : new RuntimeException(throwable);
        }
        Log.e(TAG, "debugThrow", throwable);
    }

    /**
     * Joins a base url and a relative path with exactly one slash; a path that is already a whole
     * url is kept.
     */
    public static String buildUrl(String baseUrl, String path) {
        if (path == null || path.isEmpty()) {
            return baseUrl;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        if (baseUrl.endsWith("/")) {
            return path.startsWith("/") ? baseUrl + path.substring(1) : baseUrl + path;
        }
        return path.startsWith("/") ? baseUrl + path : baseUrl + "/" + path;
    }
}
