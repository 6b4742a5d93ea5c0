/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

/**
 * What an offline receiver's push notification shows. The in-memory SDK sends no pushes.
 */
public class V2TIMOfflinePushInfo {

    public V2TIMOfflinePushInfo() {
    }
}
