package com.evdarex.datacenter.event;

import com.evdarex.datacenter.notify.BaseNotify;

/**
 * A text or an emotion was said in the current room.
 */
public class VoiceRoomMessageAddedEvent {
    private final BaseNotify<?> message;

    public VoiceRoomMessageAddedEvent(BaseNotify<?> message) {
        this.message = message;
    }

    /**
     * A MessageTextNotify or a MessageExpressNotify.
     */
    public BaseNotify<?> getMessage() {
        return message;
    }
}
