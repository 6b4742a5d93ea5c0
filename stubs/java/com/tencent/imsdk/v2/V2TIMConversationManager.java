/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user's conversations, made from the kept messages: one per other user and per
 * group the user is in that has a message. Reached through
 * {@link V2TIMManager#getConversationManager()}.
 */
public class V2TIMConversationManager {

    private volatile V2TIMConversationListener listener;

    V2TIMConversationManager() {
    }

    /** The one listener of the conversation list; null removes it. */
    public void setConversationListener(V2TIMConversationListener listener) {
        this.listener = listener;
    }

    /**
     * Up to {@code count} conversations from position {@code nextSeq} (0 for the first page),
     * the one with the newest message first.
     */
    public void getConversationList(long nextSeq, int count,
                                    V2TIMValueCallback<V2TIMConversationResult> callback) {
        String user = V2TIMManager.getInstance().getLoginUser();
        if (user == null || count <= 0 || nextSeq < 0) {
            if (callback != null) {
                int code = user == null ? V2TIMManager.ERR_SDK_NOT_LOGGED_IN : V2TIMManager.ERR_INVALID_PARAMETERS;
                callback.onError(code, "cannot list conversations");
            }
            return;
        }
        List<V2TIMConversation> all = new ArrayList<>(V2TIMManager.getMessageManager().conversations(user).values());
        Collections.reverse(all);
        int from = (int) Math.min(nextSeq, all.size());
        int to = (int) Math.min((long) from + count, all.size());
        if (callback != null) {
            List<V2TIMConversation> page = new ArrayList<>(all.subList(from, to));
            callback.onSuccess(new V2TIMConversationResult(to, to == all.size(), page));
        }
    }

    /**
     * Tells the listener (called on the main thread) that the conversation got a message
     * ({@code byMessage}: new when this is its first) or was read.
     */
    void changed(String conversationID, boolean byMessage) {
        V2TIMConversationListener current = listener;
        String user = V2TIMManager.getInstance().getLoginUser();
        if (current == null || user == null) {
            return;
        }
        Map<String, V2TIMConversation> conversations = V2TIMManager.getMessageManager().conversations(user);
        V2TIMConversation conversation = conversations.get(conversationID);
        if (conversation == null) {
            return;
        }
        List<V2TIMConversation> list = Collections.singletonList(conversation);
        if (byMessage && V2TIMManager.getMessageManager().countIn(user, conversationID) == 1) {
            current.onNewConversation(list);
        } else {
            current.onConversationChanged(list);
        }
    }
}
