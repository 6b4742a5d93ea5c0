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

    int elemType = V2TIM_ELEM_TYPE_NONE;
    V2TIMTextElem textElem;
    V2TIMCustomElem customElem;
    String groupID;
    String userID;
    String nickName;
    String nameCard;
    String friendRemark;
    boolean self;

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
}
