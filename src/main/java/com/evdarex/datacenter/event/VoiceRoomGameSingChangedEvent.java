package com.evdarex.datacenter.event;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.repository.beans.VoiceRoomGameSingDetailBean;

/**
 * The sing game of the current room changed; null when the user left it.
 */
public class VoiceRoomGameSingChangedEvent {
    @Nullable
    private final VoiceRoomGameSingDetailBean data;

    public VoiceRoomGameSingChangedEvent(@Nullable VoiceRoomGameSingDetailBean data) {
        this.data = data;
    }

    @Nullable
    public VoiceRoomGameSingDetailBean getData() {
        return data;
    }
}
