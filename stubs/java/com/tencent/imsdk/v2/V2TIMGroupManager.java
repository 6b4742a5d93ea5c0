/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.List;

/**
 * Group look-ups and settings over the groups held by {@link V2TIMManager}.
 */
public class V2TIMGroupManager {

    private final V2TIMManager manager;

    V2TIMGroupManager(V2TIMManager manager) {
        this.manager = manager;
    }

    /**
     * Answers one result per id, in order: code 0 with a copy of the info for a known group,
     * {@link V2TIMManager#ERR_GROUP_NOT_FOUND} with an info holding only the id otherwise.
     */
    public void getGroupsInfo(List<String> groupIDList,
                              V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        if (groupIDList == null || groupIDList.isEmpty()) {
            if (callback != null) {
                callback.onError(V2TIMManager.ERR_INVALID_PARAMETERS, "groupIDList is empty");
            }
            return;
        }
        List<V2TIMGroupInfoResult> results = new ArrayList<>(groupIDList.size());
        for (String groupID : groupIDList) {
            V2TIMGroupInfo info = manager.findGroup(groupID);
            if (info != null) {
                results.add(new V2TIMGroupInfoResult(0, "", info));
            } else {
                results.add(new V2TIMGroupInfoResult(V2TIMManager.ERR_GROUP_NOT_FOUND,
                        "group not found: " + groupID, new V2TIMGroupInfo(groupID, null, 0)));
            }
        }
        if (callback != null) {
            callback.onSuccess(results);
        }
    }

    /**
     * Stores the receive option (0 receive, 1 do not receive, 2 receive without notification)
     * of a known group.
     */
    public void setReceiveMessageOpt(String groupID, int opt, V2TIMCallback callback) {
        int code = 0;
        String desc = null;
        if (opt < 0 || opt > 2) {
            code = V2TIMManager.ERR_INVALID_PARAMETERS;
            desc = "invalid receive option: " + opt;
        } else if (!manager.updateRecvOpt(groupID, opt)) {
            code = V2TIMManager.ERR_GROUP_NOT_FOUND;
            desc = "group not found: " + groupID;
        }
        if (callback == null) {
            return;
        }
        if (code == 0) {
            callback.onSuccess();
        } else {
            callback.onError(code, desc);
        }
    }
}
