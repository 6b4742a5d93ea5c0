/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

/**
 * New messages of the logged-in user's conversations. Every method does nothing, so a listener
 * overrides only what it needs; calls come on the main thread.
 */
public abstract class V2TIMAdvancedMsgListener {

    /** A message reached one of the user's conversations (also one the user sent). */
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
