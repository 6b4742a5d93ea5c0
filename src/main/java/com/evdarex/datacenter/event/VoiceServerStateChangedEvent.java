package com.evdarex.datacenter.event;

/**
 * The voice-match service started or stopped looking for a match.
 */
public class VoiceServerStateChangedEvent {
}
