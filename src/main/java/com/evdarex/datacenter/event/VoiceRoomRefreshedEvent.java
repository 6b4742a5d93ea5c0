package com.evdarex.datacenter.event;

import com.evdarex.datacenter.repository.beans.VoiceRoomDetailBean;

/**
 * The current room's detail changed (its name, password, mode or game); carries the room.
 */
public class VoiceRoomRefreshedEvent extends BaseDataEvent<VoiceRoomDetailBean> {
    public VoiceRoomRefreshedEvent(VoiceRoomDetailBean data) {
        super(data);
    }
}
