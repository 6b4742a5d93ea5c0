package com.evdarex.datacenter.event;

/**
 * The guess game's like gift, its price or whether the next like is free changed.
 */
public class VoiceRoomGameGuessLikeInfoUpdatedEvent {
}
