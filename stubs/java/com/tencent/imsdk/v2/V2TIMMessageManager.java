/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Builds, sends and keeps messages. Reached through {@link V2TIMManager#getMessageManager()}.
 * Every message sent or delivered is kept (the IM service's history) in the order it came; it
 * reaches the listeners when it concerns the logged-in user, the sender included.
 */
public class V2TIMMessageManager {

    private final List<V2TIMMessage> history = new ArrayList<>();
    /** Per user, per conversation id: the seq of the last message read; guarded by history. */
    private final Map<String, Map<String, Long>> readSeqs = new HashMap<>();
    private final List<V2TIMAdvancedMsgListener> listeners = new CopyOnWriteArrayList<>();
    private long lastSeq;

    V2TIMMessageManager() {
    }

    /** A text message created by the current user. */
    public V2TIMMessage createTextMessage(String text) {
        V2TIMMessage message = new V2TIMMessage();
        message.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_TEXT;
        message.textElem = new V2TIMTextElem(text);
        message.self = true;
        return message;
    }

    /** A custom message created by the current user; {@code data} is kept as given. */
    public V2TIMMessage createCustomMessage(byte[] data) {
        V2TIMMessage message = new V2TIMMessage();
        message.elemType = V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM;
        message.customElem = new V2TIMCustomElem(data);
        message.self = true;
        return message;
    }

    /** Adds a listener once; null and one already added are ignored. */
    public void addAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAdvancedMsgListener(V2TIMAdvancedMsgListener listener) {
        listeners.remove(listener);
    }

    /**
     * Sends a message the current user created: into the group {@code groupID} when set, else
     * to the user {@code receiver}. On success the message itself gets its id, sender, time and
     * conversation and goes to the callback; then the listeners get it. An online-only message
     * is not kept in the history. Priority and push info are accepted but not used.
     *
     * @return the message id, or null when it failed
     */
    public String sendMessage(V2TIMMessage message, String receiver, String groupID, int priority,
                              boolean onlineUserOnly, V2TIMOfflinePushInfo offlinePushInfo,
                              V2TIMSendCallback<V2TIMMessage> callback) {
        String sender = V2TIMManager.getInstance().getLoginUser();
        boolean toGroup = groupID != null && !groupID.isEmpty();
        int code = 0;
        String desc = null;
        if (sender == null) {
            code = V2TIMManager.ERR_SDK_NOT_LOGGED_IN;
            desc = "not logged in";
        } else if (message == null || message.msgID != null) {
            code = V2TIMManager.ERR_INVALID_PARAMETERS;
            desc = message == null ? "message is null" : "message already sent";
        } else if (toGroup) {
            code = V2TIMManager.getInstance().checkMember(groupID, sender);
            desc = code == 0 ? null : "cannot send to group " + groupID;
        } else if (receiver == null || receiver.isEmpty()) {
            code = V2TIMManager.ERR_INVALID_PARAMETERS;
            desc = "no receiver";
        }
        if (code != 0) {
            if (callback != null) {
                callback.onError(code, desc);
            }
            return null;
        }
        V2TIMMessage stored = store(sender, toGroup ? null : receiver, toGroup ? groupID : null, message,
                !onlineUserOnly);
        V2TIMMessage seen = stored.copyFor(sender);
        message.msgID = seen.msgID;
        message.sender = seen.sender;
        message.receiver = seen.receiver;
        message.groupID = seen.groupID;
        message.userID = seen.userID;
        message.timestamp = seen.timestamp;
        message.seq = seen.seq;
        message.nickName = seen.nickName;
        message.faceUrl = seen.faceUrl;
        message.self = true;
        if (callback != null) {
            callback.onSuccess(message);
        }
        dispatch(stored);
        return message.msgID;
    }

    /**
     * Up to {@code count} messages of the one-to-one conversation with {@code userID}, newest
     * first, older than {@code lastMsg} when it is given.
     */
    public void getC2CHistoryMessageList(String userID, int count, V2TIMMessage lastMsg,
                                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        history("c2c_" + userID, 0, count, lastMsg, callback);
    }

    /**
     * Up to {@code count} messages of the group, newest first, older than {@code lastMsg} when it
     * is given. Only a member may read them.
     */
    public void getGroupHistoryMessageList(String groupID, int count, V2TIMMessage lastMsg,
                                           V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        history("group_" + groupID, user == null ? 0 : V2TIMManager.getInstance().checkMember(groupID, user),
                count, lastMsg, callback);
    }

    /** Marks every message of the one-to-one conversation with {@code userID} read. */
    public void markC2CMessageAsRead(String userID, V2TIMCallback callback) {
        markRead("c2c_" + userID, callback);
    }

    /** Marks every message of the group read. */
    public void markGroupMessageAsRead(String groupID, V2TIMCallback callback) {
        markRead("group_" + groupID, callback);
    }

    private void history(String conversationID, int code, int count, V2TIMMessage lastMsg,
                         V2TIMValueCallback<List<V2TIMMessage>> callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        List<V2TIMMessage> page = new ArrayList<>();
        if (user == null) {
            code = V2TIMManager.ERR_SDK_NOT_LOGGED_IN;
        } else if (count <= 0) {
            code = V2TIMManager.ERR_INVALID_PARAMETERS;
        }
        if (code == 0) {
            long before = lastMsg == null || lastMsg.msgID == null ? Long.MAX_VALUE : lastMsg.seq;
            synchronized (history) {
                for (int i = history.size() - 1; i >= 0 && page.size() < count; i--) {
                    V2TIMMessage message = history.get(i);
                    if (message.seq < before && conversationID.equals(conversationID(message, user))) {
                        page.add(message.copyFor(user));
                    }
                }
            }
        }
        if (callback == null) {
            return;
        }
        if (code == 0) {
            callback.onSuccess(page);
        } else {
            callback.onError(code, "cannot read " + conversationID);
        }
    }

    private void markRead(String conversationID, V2TIMCallback callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null) {
            if (callback != null) {
                callback.onError(V2TIMManager.ERR_SDK_NOT_LOGGED_IN, "not logged in");
            }
            return;
        }
        boolean changed;
        synchronized (history) {
            Map<String, Long> marks = readSeqs.computeIfAbsent(user, u -> new HashMap<>());
            Long before = marks.put(conversationID, lastSeq);
            changed = unreadAfter(user, conversationID, before == null ? 0 : before) > 0;
        }
        if (callback != null) {
            callback.onSuccess();
        }
        if (changed) {
            V2TIMManager.runOnMain(() -> V2TIMManager.getConversationManager().changed(conversationID, false));
        }
    }

    /** Unread messages of others in the conversation after seq {@code readSeq}; guarded by history. */
    private int unreadAfter(String user, String conversationID, long readSeq) {
        int unread = 0;
        for (V2TIMMessage message : history) {
            if (message.seq > readSeq && !user.equals(message.sender)
                    && conversationID.equals(conversationID(message, user))) {
                unread++;
            }
        }
        return unread;
    }

    /** How many kept messages the user's conversation holds. */
    int countIn(String user, String conversationID) {
        int count = 0;
        synchronized (history) {
            for (V2TIMMessage message : history) {
                if (conversationID.equals(conversationID(message, user))) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * The conversation id of a kept message for {@code user}, or null when the message is not in
     * one of the user's conversations (a group the user is not in, a chat of others).
     */
    static String conversationID(V2TIMMessage message, String user) {
        if (message.groupID != null) {
            boolean member = V2TIMManager.getInstance().checkMember(message.groupID, user) == 0;
            return member ? "group_" + message.groupID : null;
        }
        if (user.equals(message.sender)) {
            return "c2c_" + message.receiver;
        }
        return user.equals(message.receiver) ? "c2c_" + message.sender : null;
    }

    /** The user's conversations, by id, in the order of their last message, oldest first. */
    Map<String, V2TIMConversation> conversations(String user) {
        Map<String, V2TIMMessage> last = new LinkedHashMap<>();
        Map<String, Integer> unread = new HashMap<>();
        synchronized (history) {
            Map<String, Long> marks = readSeqs.getOrDefault(user, new HashMap<>());
            for (V2TIMMessage message : history) {
                String id = conversationID(message, user);
                if (id == null) {
                    continue;
                }
                last.remove(id);
                last.put(id, message);
                if (!user.equals(message.sender) && message.seq > marks.getOrDefault(id, 0L)) {
                    unread.merge(id, 1, Integer::sum);
                }
            }
        }
        Map<String, V2TIMConversation> conversations = new LinkedHashMap<>();
        for (Map.Entry<String, V2TIMMessage> entry : last.entrySet()) {
            String id = entry.getKey();
            V2TIMMessage message = entry.getValue().copyFor(user);
            V2TIMConversation conversation;
            if (message.groupID != null) {
                String name = V2TIMManager.getInstance().groupName(message.groupID);
                conversation = new V2TIMConversation(id, V2TIMConversation.V2TIM_GROUP, null, message.groupID,
                        name != null ? name : message.groupID, null, unread.getOrDefault(id, 0), message);
            } else {
                String[] profile = V2TIMManager.getInstance().profile(message.userID);
                conversation = new V2TIMConversation(id, V2TIMConversation.V2TIM_C2C, message.userID, null,
                        profile[0] != null ? profile[0] : message.userID, profile[1], unread.getOrDefault(id, 0),
                        message);
            }
            conversations.put(id, conversation);
        }
        return conversations;
    }

    /** Keeps (unless {@code keep} is false) a copy of the message as sent now by {@code sender}. */
    V2TIMMessage store(String sender, String receiver, String groupID, V2TIMMessage message, boolean keep) {
        V2TIMMessage stored = new V2TIMMessage();
        stored.elemType = message.elemType;
        stored.textElem = message.textElem;
        stored.customElem = message.customElem;
        stored.sender = sender;
        stored.receiver = receiver;
        stored.groupID = groupID;
        stored.timestamp = System.currentTimeMillis() / 1000;
        synchronized (history) {
            stored.seq = ++lastSeq;
            stored.msgID = "msg-" + stored.seq;
            if (keep) {
                history.add(stored);
            }
        }
        return stored;
    }

    /**
     * On the main thread: when the message concerns whoever is logged in then, the listeners get
     * it as that user sees it, and the conversation manager hears of the change.
     */
    void dispatch(V2TIMMessage stored) {
        V2TIMManager.runOnMain(() -> {
            String user = V2TIMManager.getInstance().getLoginUser();
            String id = user == null ? null : conversationID(stored, user);
            if (id == null) {
                return;
            }
            V2TIMMessage seen = stored.copyFor(user);
            for (V2TIMAdvancedMsgListener listener : listeners) {
                listener.onRecvNewMessage(seen);
            }
            V2TIMManager.getConversationManager().changed(id, true);
        });
    }

    /** Forgets every message and read mark; the listeners stay. */
    void clear() {
        synchronized (history) {
            history.clear();
            readSeqs.clear();
        }
    }
}
