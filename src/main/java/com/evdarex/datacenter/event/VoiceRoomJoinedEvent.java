package com.evdarex.datacenter.event;

/**
 * The user entered a voice room.
 */
public class VoiceRoomJoinedEvent {
}
