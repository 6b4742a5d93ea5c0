package com.evdarex.uikit.util;

import android.os.SystemClock;
import android.view.View;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A click listener that lets one click of a view through and drops the ones that follow it within
 * half a second, so a double tap doesn't open a screen or send a request twice.
 */
public interface ThrottleClickListener extends View.OnClickListener {
    long INTERVAL_MS = 500;
    /** When each view's last click went through. */
    Map<View, Long> LAST_CLICKS = Collections.synchronizedMap(new WeakHashMap<>());

    void onThrottleClick(View v);

    @Override
    default void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        Long last = LAST_CLICKS.get(v);
        if (last != null && now - last < INTERVAL_MS) {
            return;
        }
        LAST_CLICKS.put(v, now);
        onThrottleClick(v);
    }
}
