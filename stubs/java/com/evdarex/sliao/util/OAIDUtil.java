/*
 * Stand-in for the phone makers' OAID identifier service (a device service this host doesn't have).
 */
package com.evdarex.sliao.util;

import android.content.Context;

import io.reactivex.Single;

/**
 * The device's advertising id (OAID): with no identifier service, the answer is an error and the
 * app goes on without one.
 */
public final class OAIDUtil {
    private OAIDUtil() {
    }

    public static Single<String> getOAID(Context context) {
        return Single.error(new UnsupportedOperationException("no OAID service on this device"));
    }
}
