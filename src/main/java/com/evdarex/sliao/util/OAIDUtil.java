package com.evdarex.sliao.util;

import android.content.Context;

import io.reactivex.Single;

/**
 * The device's advertising id (OAID), which the phone makers' identifier service hands out. This
 * host has no such service, so the answer is an error and the app goes on without one.
 */
public final class OAIDUtil {
    private OAIDUtil() {
    }

    public static Single<String> getOAID(Context context) {
        return Single.error(new UnsupportedOperationException("no OAID service on this device"));
    }
}
