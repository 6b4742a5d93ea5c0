/*
 * Stand-in for Tencent IM V2 (com.tencent.imsdk.v2): the served imsdk needs native code that
 * cannot load on a JVM under Robolectric. This one keeps its state in memory.
 */
package com.tencent.imsdk.v2;

/**
 * Builds messages. Reached through {@link V2TIMManager#getMessageManager()}.
 */
public class V2TIMMessageManager {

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
}
