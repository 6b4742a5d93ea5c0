/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Entry point and in-memory state: the logged-in user and the groups this user knows, by id.
 * Callbacks run at once on the calling thread.
 */
public class V2TIMManager {

    /** A parameter was null, empty or out of range. */
    public static final int ERR_INVALID_PARAMETERS = 6017;
    /** No group with the given id is known. */
    public static final int ERR_GROUP_NOT_FOUND = 10010;
    /** createGroup was given an id that is already known. */
    public static final int ERR_GROUP_ID_IN_USE = 10021;

    private static final V2TIMManager INSTANCE = new V2TIMManager();

    private final V2TIMGroupManager groupManager = new V2TIMGroupManager(this);
    private final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private final Map<String, V2TIMGroupInfo> groups = new LinkedHashMap<>();
    private volatile String loginUser;

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMGroupManager getGroupManager() {
        return INSTANCE.groupManager;
    }

    public static V2TIMMessageManager getMessageManager() {
        return INSTANCE.messageManager;
    }

    /**
     * Logs {@code userID} in, replacing any user logged in before. Any non-empty sig is taken as
     * valid; an empty id or sig fails with ERR_INVALID_PARAMETERS and leaves the login as it was.
     */
    public void login(String userID, String userSig, V2TIMCallback callback) {
        int code = 0;
        String desc = null;
        if (userID == null || userID.isEmpty()) {
            code = ERR_INVALID_PARAMETERS;
            desc = "userID is empty";
        } else if (userSig == null || userSig.isEmpty()) {
            code = ERR_INVALID_PARAMETERS;
            desc = "userSig is empty";
        } else {
            loginUser = userID;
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

    /** Forgets the logged-in user; succeeds also when nobody is logged in. */
    public void logout(V2TIMCallback callback) {
        loginUser = null;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The logged-in user's id, or null. */
    public String getLoginUser() {
        return loginUser;
    }

    /**
     * Registers a group with receive option 0 and answers its id. {@code groupType} is accepted
     * but not kept. Fails for an empty id or one already registered.
     */
    public void createGroup(String groupType, String groupID, String groupName,
                            V2TIMValueCallback<String> callback) {
        int code = 0;
        String desc = null;
        synchronized (groups) {
            if (groupID == null || groupID.isEmpty()) {
                code = ERR_INVALID_PARAMETERS;
                desc = "groupID is empty";
            } else if (groups.containsKey(groupID)) {
                code = ERR_GROUP_ID_IN_USE;
                desc = "group id already in use: " + groupID;
            } else {
                groups.put(groupID, new V2TIMGroupInfo(groupID, groupName, 0));
            }
        }
        if (callback == null) {
            return;
        }
        if (code == 0) {
            callback.onSuccess(groupID);
        } else {
            callback.onError(code, desc);
        }
    }

    /** A copy of the known group, or null. */
    V2TIMGroupInfo findGroup(String groupID) {
        synchronized (groups) {
            V2TIMGroupInfo info = groups.get(groupID);
            return info == null ? null : new V2TIMGroupInfo(info.groupID, info.groupName, info.recvOpt);
        }
    }

    /** Stores the option; false if the group is unknown. */
    boolean updateRecvOpt(String groupID, int opt) {
        synchronized (groups) {
            V2TIMGroupInfo info = groups.get(groupID);
            if (info == null) {
                return false;
            }
            info.recvOpt = opt;
            return true;
        }
    }
}
