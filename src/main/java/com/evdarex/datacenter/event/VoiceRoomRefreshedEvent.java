package com.evdarex.datacenter.event;

/**
 * The current room's detail changed (its name, password, mode or game).
 */
public class VoiceRoomRefreshedEvent {
}
