/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

import android.os.Handler;
import android.os.Looper;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Entry point and in-memory state: the logged-in user, the groups with their members, the users'
 * profiles, and (in the message manager) every message. Callbacks run at once on the calling
 * thread; listeners are called on the main thread. The IM service's side, which the backend
 * stand-in drives (profiles, groups, messages from other users), is reached through the
 * "stand-in entries" at the end, which are no SDK members.
 */
public class V2TIMManager {

    /** A parameter was null, empty or out of range. */
    public static final int ERR_INVALID_PARAMETERS = 6017;
    /** The call needs a logged-in user. */
    public static final int ERR_SDK_NOT_LOGGED_IN = 6014;
    /** The user is not a member of the group. */
    public static final int ERR_NOT_GROUP_MEMBER = 10007;
    /** joinGroup: the user is a member already. */
    public static final int ERR_ALREADY_GROUP_MEMBER = 10013;
    /** No group with the given id is known. */
    public static final int ERR_GROUP_NOT_FOUND = 10010;
    /** createGroup was given an id that is already known. */
    public static final int ERR_GROUP_ID_IN_USE = 10021;

    private static final V2TIMManager INSTANCE = new V2TIMManager();

    private final V2TIMGroupManager groupManager = new V2TIMGroupManager(this);
    private final V2TIMMessageManager messageManager = new V2TIMMessageManager();
    private final V2TIMConversationManager conversationManager = new V2TIMConversationManager();
    private final Map<String, V2TIMGroupInfo> groups = new LinkedHashMap<>();
    /** Per group id, its members' ids; guarded by groups. */
    private final Map<String, Set<String>> groupMembers = new HashMap<>();
    /** Per user id, {nickname, face url}; guarded by groups. */
    private final Map<String, String[]> profiles = new HashMap<>();
    private Handler mainHandler;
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

    public static V2TIMConversationManager getConversationManager() {
        return INSTANCE.conversationManager;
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
     * Registers a group with receive option 0, the logged-in user (if any) its member, and
     * answers its id. {@code groupType} is accepted but not kept. Fails for an empty id or one
     * already registered.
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
                if (loginUser != null) {
                    members(groupID).add(loginUser);
                }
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

    /**
     * Makes the logged-in user a member of a known group. Fails when nobody is logged in, for an
     * unknown group, and for a member ({@link #ERR_ALREADY_GROUP_MEMBER}).
     */
    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        int code = 0;
        String desc = null;
        synchronized (groups) {
            String user = loginUser;
            if (user == null) {
                code = ERR_SDK_NOT_LOGGED_IN;
                desc = "not logged in";
            } else if (groupID == null || !groups.containsKey(groupID)) {
                code = ERR_GROUP_NOT_FOUND;
                desc = "group not found: " + groupID;
            } else if (!members(groupID).add(user)) {
                code = ERR_ALREADY_GROUP_MEMBER;
                desc = "already a member of " + groupID;
            }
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

    /** 0 when the group is known and the user its member, else the error code. */
    int checkMember(String groupID, String userID) {
        synchronized (groups) {
            if (groupID == null || !groups.containsKey(groupID)) {
                return ERR_GROUP_NOT_FOUND;
            }
            return members(groupID).contains(userID) ? 0 : ERR_NOT_GROUP_MEMBER;
        }
    }

    /** The group's name, or null for an unknown group. */
    String groupName(String groupID) {
        synchronized (groups) {
            V2TIMGroupInfo info = groups.get(groupID);
            return info == null ? null : info.groupName;
        }
    }

    /** {nickname, face url} of the user; both null when the server set none. */
    String[] profile(String userID) {
        synchronized (groups) {
            String[] profile = profiles.get(userID);
            return profile == null ? new String[2] : profile.clone();
        }
    }

    private Set<String> members(String groupID) {
        return groupMembers.computeIfAbsent(groupID, id -> new LinkedHashSet<>());
    }

    /** Runs the listener call at once on the main thread, else posts it there. */
    static void runOnMain(Runnable call) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            call.run();
            return;
        }
        synchronized (INSTANCE) {
            if (INSTANCE.mainHandler == null) {
                INSTANCE.mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        INSTANCE.mainHandler.post(call);
    }

    // ---- stand-in entries: the IM service's side, for the backend stand-in (no SDK members) ----

    /** Sets a user's nickname and face url, which messages and conversations then show. */
    public void putUser(String userID, String nickName, String faceUrl) {
        synchronized (groups) {
            profiles.put(userID, new String[]{nickName, faceUrl});
        }
    }

    /**
     * Registers the group, or renames a known one (keeping its receive option), and adds the
     * members.
     */
    public void putGroup(String groupID, String groupName, Collection<String> memberIDs) {
        synchronized (groups) {
            V2TIMGroupInfo info = groups.get(groupID);
            if (info == null) {
                groups.put(groupID, new V2TIMGroupInfo(groupID, groupName, 0));
            } else {
                info.groupName = groupName;
            }
            members(groupID).addAll(memberIDs);
        }
    }

    /**
     * Another user ({@code sender}) sends {@code message} (made with the message manager's
     * create methods): into the group when {@code groupID} is set, else to the user
     * {@code receiver}. It is kept in the history and reaches the listeners when it concerns the
     * logged-in user. Answers the message id.
     *
     * @throws IllegalArgumentException for an unknown group, no receiver, or a message sent
     *                                  before
     */
    public String deliverMessage(String sender, String receiver, String groupID, V2TIMMessage message) {
        if (message == null || message.msgID != null || sender == null) {
            throw new IllegalArgumentException("a new message and its sender are needed");
        }
        if (groupID != null) {
            if (checkMember(groupID, sender) == ERR_GROUP_NOT_FOUND) {
                throw new IllegalArgumentException("group not found: " + groupID);
            }
        } else if (receiver == null || receiver.isEmpty()) {
            throw new IllegalArgumentException("no receiver");
        }
        V2TIMMessage stored = messageManager.store(sender, groupID != null ? null : receiver, groupID, message, true);
        messageManager.dispatch(stored);
        return stored.msgID;
    }

    /** Forgets the IM service's side: profiles, groups and messages. The login stays. */
    public void reset() {
        synchronized (groups) {
            groups.clear();
            groupMembers.clear();
            profiles.clear();
        }
        messageManager.clear();
    }
}
