/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

/**
 * Conversation kinds, and one conversation of the logged-in user as it stood when asked.
 */
public class V2TIMConversation {

    /** One-to-one chat. */
    public static final int V2TIM_C2C = 1;
    /** Group chat. */
    public static final int V2TIM_GROUP = 2;

    private String conversationID;
    private int type;
    private String userID;
    private String groupID;
    private String showName;
    private String faceUrl;
    private int unreadCount;
    private V2TIMMessage lastMessage;

    V2TIMConversation(String conversationID, int type, String userID, String groupID,
                      String showName, String faceUrl, int unreadCount, V2TIMMessage lastMessage) {
        this.conversationID = conversationID;
        this.type = type;
        this.userID = userID;
        this.groupID = groupID;
        this.showName = showName;
        this.faceUrl = faceUrl;
        this.unreadCount = unreadCount;
        this.lastMessage = lastMessage;
    }

    /** "c2c_" + the other user's id, or "group_" + the group id. */
    public String getConversationID() {
        return conversationID;
    }

    /** {@link #V2TIM_C2C} or {@link #V2TIM_GROUP}. */
    public int getType() {
        return type;
    }

    /** The other user of a one-to-one conversation, otherwise null. */
    public String getUserID() {
        return userID;
    }

    /** The group of a group conversation, otherwise null. */
    public String getGroupID() {
        return groupID;
    }

    /** The other user's nickname (else id), or the group's name (else id). */
    public String getShowName() {
        return showName;
    }

    public String getFaceUrl() {
        return faceUrl;
    }

    /** Messages from others after the last one the user read. */
    public int getUnreadCount() {
        return unreadCount;
    }

    public V2TIMMessage getLastMessage() {
        return lastMessage;
    }
}
