package com.evdarex.sliao;

import com.evdarex.datacenter.IIMSDK;

/**
 * The IM SDK handed to DataCenter: Tencent IM through TUIKit. Login and logout are done by
 * VoiceModule.
 */
public final class IMSDKTUIKit extends IIMSDK {
    private static IMSDKTUIKit sInstance;

    private IMSDKTUIKit() {
    }

    public static synchronized IMSDKTUIKit getInstance() {
        if (sInstance == null) {
            sInstance = new IMSDKTUIKit();
        }
        return sInstance;
    }
}
