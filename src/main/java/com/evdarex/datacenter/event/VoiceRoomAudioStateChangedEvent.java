package com.evdarex.datacenter.event;

import java.util.List;

/**
 * The users speaking in the current room now (their user ids).
 */
public class VoiceRoomAudioStateChangedEvent extends BaseDataEvent<List<Long>> {
    public VoiceRoomAudioStateChangedEvent(List<Long> data) {
        super(data);
    }
}
