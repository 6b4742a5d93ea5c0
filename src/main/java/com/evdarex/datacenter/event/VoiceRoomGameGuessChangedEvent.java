package com.evdarex.datacenter.event;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.repository.beans.VoiceRoomGameGuessDetailBean;

/**
 * The guess game of the current room changed; null when the user left it.
 */
public class VoiceRoomGameGuessChangedEvent {
    @Nullable
    private final VoiceRoomGameGuessDetailBean data;

    public VoiceRoomGameGuessChangedEvent(@Nullable VoiceRoomGameGuessDetailBean data) {
        this.data = data;
    }

    @Nullable
    public VoiceRoomGameGuessDetailBean getData() {
        return data;
    }
}
