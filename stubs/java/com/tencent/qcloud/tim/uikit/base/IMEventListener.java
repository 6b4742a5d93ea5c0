/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * the IM event listener, with the callbacks the app overrides.
 */
package com.tencent.qcloud.tim.uikit.base;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * IM events; every method does nothing, so a listener overrides only what it needs.
 */
public abstract class IMEventListener {

    /** This account logged in on another device. */
    public void onForceOffline() {
    }

    /** The login signature expired. */
    public void onUserSigExpired() {
    }

    public void onConnected() {
    }

    public void onDisconnected(int code, String desc) {
    }

    public void onNewMessage(V2TIMMessage msg) {
    }
}
