/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * one message of the chat list.
 */
package com.tencent.qcloud.tim.uikit.modules.message;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * An IM message as the chat list shows it: its kind, sender and time.
 */
public class MessageInfo {
    public static final int MSG_TYPE_TEXT = 0x00;
    public static final int MSG_TYPE_IMAGE = 0x20;
    public static final int MSG_TYPE_AUDIO = 0x30;
    public static final int MSG_TYPE_VIDEO = 0x40;
    public static final int MSG_TYPE_CUSTOM = 0x80;
    /** Anything else (group tips and the like). */
    public static final int MSG_TYPE_TIPS = 0x100;

    private final V2TIMMessage timMessage;

    public MessageInfo(V2TIMMessage timMessage) {
        this.timMessage = timMessage;
    }

    public V2TIMMessage getTimMessage() {
        return timMessage;
    }

    /** The IM message id. */
    public String getId() {
        return timMessage.getMsgID();
    }

    /** The sender's IM user id. */
    public String getFromUser() {
        return timMessage.getSender();
    }

    public boolean isSelf() {
        return timMessage.isSelf();
    }

    /** When it was sent, in ms. */
    public long getMsgTime() {
        return timMessage.getTimestamp() * 1000;
    }

    /** One of the MSG_TYPE_ constants, from the message's elem type. */
    public int getMsgType() {
        switch (timMessage.getElemType()) {
            case V2TIMMessage.V2TIM_ELEM_TYPE_TEXT:
                return MSG_TYPE_TEXT;
            case V2TIMMessage.V2TIM_ELEM_TYPE_IMAGE:
                return MSG_TYPE_IMAGE;
            case V2TIMMessage.V2TIM_ELEM_TYPE_SOUND:
                return MSG_TYPE_AUDIO;
            case V2TIMMessage.V2TIM_ELEM_TYPE_VIDEO:
                return MSG_TYPE_VIDEO;
            case V2TIMMessage.V2TIM_ELEM_TYPE_CUSTOM:
                return MSG_TYPE_CUSTOM;
            default:
                return MSG_TYPE_TIPS;
        }
    }
}
