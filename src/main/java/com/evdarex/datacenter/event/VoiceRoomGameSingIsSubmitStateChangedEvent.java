package com.evdarex.datacenter.event;

/**
 * The singer's own submit state changed (0 idle, 1 submitting, 2 submitted).
 */
public class VoiceRoomGameSingIsSubmitStateChangedEvent {
    private final int submitState;

    public VoiceRoomGameSingIsSubmitStateChangedEvent(int submitState) {
        this.submitState = submitState;
    }

    public int getSubmitState() {
        return submitState;
    }
}
