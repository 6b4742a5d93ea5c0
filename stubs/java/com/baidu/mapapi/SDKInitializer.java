/* Stand-in for the Baidu Map SDK's SDKInitializer (com.baidu.mapapi), not served by any registry
 * here: keeps the application context and the chosen coordinate system; no map engine is loaded. */
package com.baidu.mapapi;

import android.content.Context;

/**
 * Sets up the map SDK once per process.
 */
public final class SDKInitializer {

    private static Context appContext;
    private static CoordType coordType = CoordType.BD09LL;

    private SDKInitializer() {
    }

    public static void initialize(Context context) {
        appContext = context.getApplicationContext();
    }

    /** Chooses the coordinate system positions are given in. */
    public static void setCoordType(CoordType type) {
        if (type == null) {
            throw new IllegalArgumentException("coordinate type is null");
        }
        coordType = type;
    }
}
