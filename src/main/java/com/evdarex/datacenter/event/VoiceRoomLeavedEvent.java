package com.evdarex.datacenter.event;

/**
 * The user left the voice room.
 */
public class VoiceRoomLeavedEvent {
}
