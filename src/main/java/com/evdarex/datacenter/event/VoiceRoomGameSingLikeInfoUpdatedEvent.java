package com.evdarex.datacenter.event;

/**
 * The sing game's like gift, its price or whether the next like is free changed.
 */
public class VoiceRoomGameSingLikeInfoUpdatedEvent {
}
