/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * what a chat view is opened on.
 */
package com.tencent.qcloud.tim.uikit.modules.chat.base;

import com.tencent.imsdk.v2.V2TIMConversation;

import java.io.Serializable;

/**
 * The conversation of a chat view: its IM id (the other user's, or the group's), its kind
 * ({@link V2TIMConversation#V2TIM_C2C} or {@link V2TIMConversation#V2TIM_GROUP}), its title, and
 * the app's server id of the user or club.
 */
public class ChatInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private int type = V2TIMConversation.V2TIM_C2C;
    private String chatName;
    private long serverId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getChatName() {
        return chatName;
    }

    public void setChatName(String chatName) {
        this.chatName = chatName;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }
}
