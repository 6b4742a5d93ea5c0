/*
 * Stand-in for Tencent's TUIKit (com.tencent.qcloud.tim.uikit), which no registry here serves:
 * the message helper the app calls.
 */
package com.tencent.qcloud.tim.uikit.utils;

import com.tencent.imsdk.v2.V2TIMMessage;

/**
 * Message helpers.
 */
public class TUIKitUtils {

    private TUIKitUtils() {
    }

    /**
     * Whether the message is a group system tip (a member joined, the group info changed and the
     * like) rather than something a member said: such tips are not shown as a message.
     */
    public static boolean isGroupNotCareMessage(V2TIMMessage msg) {
        return msg.getGroupID() != null && !msg.getGroupID().isEmpty()
                && msg.getElemType() == V2TIMMessage.V2TIM_ELEM_TYPE_GROUP_TIPS;
    }
}
