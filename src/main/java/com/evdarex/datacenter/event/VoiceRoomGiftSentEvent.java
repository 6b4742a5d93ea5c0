package com.evdarex.datacenter.event;

import com.evdarex.datacenter.notify.RoomSendGiftNotify;

/**
 * A gift was sent in the current room.
 */
public class VoiceRoomGiftSentEvent {
    private final RoomSendGiftNotify notify;

    public VoiceRoomGiftSentEvent(RoomSendGiftNotify notify) {
        this.notify = notify;
    }

    public RoomSendGiftNotify getNotify() {
        return notify;
    }
}
