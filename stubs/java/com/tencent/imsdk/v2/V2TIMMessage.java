/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

/**
 * A chat message. Built by {@link V2TIMMessageManager}; the fields are filled in by this
 * package.
 */
public class V2TIMMessage {

    public static final int V2TIM_ELEM_TYPE_NONE = 0;
    public static final int V2TIM_ELEM_TYPE_TEXT = 1;
    public static final int V2TIM_ELEM_TYPE_CUSTOM = 2;
    public static final int V2TIM_ELEM_TYPE_IMAGE = 3;
    public static final int V2TIM_ELEM_TYPE_SOUND = 4;
    public static final int V2TIM_ELEM_TYPE_VIDEO = 5;
    public static final int V2TIM_ELEM_TYPE_FILE = 6;
    public static final int V2TIM_ELEM_TYPE_LOCATION = 7;
    public static final int V2TIM_ELEM_TYPE_FACE = 8;
    public static final int V2TIM_ELEM_TYPE_GROUP_TIPS = 9;

    public static final int V2TIM_PRIORITY_DEFAULT = 0;
    public static final int V2TIM_PRIORITY_HIGH = 1;
    public static final int V2TIM_PRIORITY_NORMAL = 2;
    public static final int V2TIM_PRIORITY_LOW = 3;

    int elemType = V2TIM_ELEM_TYPE_NONE;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    String groupID;
    String userID;
    String nickName;
    String nameCard;
    String friendRemark;
    boolean self;
    /** Set when the message is sent (or delivered by the server), with the fields below. */
    String msgID;
    String sender;
    /** The user a one-to-one message went to. */
    String receiver;
    String faceUrl;
    /** Seconds since the epoch. */
    long timestamp;
    /** Order of the message in the IM service. */
    long seq;

    V2TIMMessage() {
    }

    public int getElemType() {
        return elemType;
    }

    /** Null unless the elem type is TEXT. */
    public V2TIMTextElem getTextElem() {
        return textElem;
    }

    /** Null unless the elem type is CUSTOM. */
    public V2TIMCustomElem getCustomElem() {
        return customElem;
    }

    /** The group of a group message, otherwise null. */
    public String getGroupID() {
        return groupID;
    }

    /** The other user of a one-to-one message, otherwise null. */
    public String getUserID() {
        return userID;
    }

    public String getNickName() {
        return nickName;
    }

    public String getNameCard() {
        return nameCard;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    /** Whether the current user sent (or created) this message. */
    public boolean isSelf() {
        return self;
    }

    /** Null until the message is sent. */
    public String getMsgID() {
        return msgID;
    }

    /** The sender's user id; null until the message is sent. */
    public String getSender() {
        return sender;
    }

    /** The sender's face url. */
    public String getFaceUrl() {
        return faceUrl;
    }

    /** When the message was sent, in seconds since the epoch. */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * The stored message as {@code viewer} sees it: whether it is the viewer's own, the other
     * user of a one-to-one message, and the sender's nickname and face from the profiles.
     */
    V2TIMMessage copyFor(String viewer) {
        V2TIMMessage copy = new V2TIMMessage();
        copy.elemType = elemType;
        copy.textElem = textElem;
        copy.customElem = customElem;
        copy.groupID = groupID;
        copy.msgID = msgID;
        copy.sender = sender;
        copy.receiver = receiver;
        copy.timestamp = timestamp;
        copy.seq = seq;
        copy.self = sender != null && sender.equals(viewer);
        copy.userID = groupID != null ? null : copy.self ? receiver : sender;
        String[] profile = V2TIMManager.getInstance().profile(sender);
        copy.nickName = profile[0];
        copy.faceUrl = profile[1];
        return copy;
    }
}
