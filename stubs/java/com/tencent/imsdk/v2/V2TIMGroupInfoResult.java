/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

/**
 * The answer for one group id of {@link V2TIMGroupManager#getGroupsInfo}.
 */
public class V2TIMGroupInfoResult {

    private final int resultCode;
    private final String resultMessage;
    private final V2TIMGroupInfo groupInfo;

    V2TIMGroupInfoResult(int resultCode, String resultMessage, V2TIMGroupInfo groupInfo) {
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
        this.groupInfo = groupInfo;
    }

    /** 0 when the group is known. */
    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    /** A copy of the group's info; for an unknown group it holds only the asked id. */
    public V2TIMGroupInfo getGroupInfo() {
        return groupInfo;
    }
}
