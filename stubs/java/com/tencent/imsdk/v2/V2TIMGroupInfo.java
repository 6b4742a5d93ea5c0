/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

/**
 * A group's id, name and this user's receive option (0 receive, 1 do not receive, 2 receive
 * without notification).
 */
public class V2TIMGroupInfo {

    String groupID;
    String groupName;
    int recvOpt;

    V2TIMGroupInfo(String groupID, String groupName, int recvOpt) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.recvOpt = recvOpt;
    }

    public String getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public int getRecvOpt() {
        return recvOpt;
    }
}
