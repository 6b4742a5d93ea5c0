package com.evdarex.sliao;

import androidx.annotation.Nullable;

/**
 * Holds the device's advertising id (OAID) for the app's activation; null where the device has
 * none.
 */
public final class VoiceActivator {
    private static volatile VoiceActivator sInstance;

    private String mOAID;

    private VoiceActivator() {
    }

    public static VoiceActivator getInstance() {
        if (sInstance == null) {
            synchronized (VoiceActivator.class) {
                if (sInstance == null) {
                    sInstance = new VoiceActivator();
                }
            }
        }
        return sInstance;
    }

    public void setOAID(@Nullable String oaid) {
        mOAID = oaid;
    }

    @Nullable
    public String getOAID() {
        return mOAID;
    }
}
