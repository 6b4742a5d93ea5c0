/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

/**
 * SDK start-up settings. The in-memory SDK has none to apply.
 */
public class V2TIMSDKConfig {

    public V2TIMSDKConfig() {
    }
}
