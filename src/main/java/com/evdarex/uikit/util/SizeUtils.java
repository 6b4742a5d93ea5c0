package com.evdarex.uikit.util;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Converts dp and sp to pixels with the screen's metrics.
 */
public final class SizeUtils {

    private SizeUtils() {
    }

    /**
     * @return the pixels of dp, rounded to the nearest
     */
    public static int dp2px(float dp) {
        return toPx(TypedValue.COMPLEX_UNIT_DIP, dp);
    }

    /**
     * @return the pixels of sp (with the user's font scale), rounded to the nearest
     */
    public static int sp2px(float sp) {
        return toPx(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    private static int toPx(int unit, float value) {
        float px = TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
        return Math.round(px);
    }
}
