/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

import java.util.List;

/**
 * Changes of the logged-in user's conversation list; calls come on the main thread.
 */
public abstract class V2TIMConversationListener {

    /** Conversations that got their first message. */
    public void onNewConversation(List<V2TIMConversation> conversationList) {
    }

    /** Conversations whose last message or unread count changed. */
    public void onConversationChanged(List<V2TIMConversation> conversationList) {
    }
}
