package com.evdarex.datacenter.repository;

/**
 * The voice room the user is in. Posts VoiceRoomJoinedEvent and VoiceRoomLeavedEvent.
 */
public class VoiceRoomRepository extends BaseRepository {
    private static volatile VoiceRoomRepository sInstance;

    private VoiceRoomRepository() {
    }

    public static VoiceRoomRepository getInstance() {
        if (sInstance == null) {
            synchronized (VoiceRoomRepository.class) {
                if (sInstance == null) {
                    sInstance = new VoiceRoomRepository();
                }
            }
        }
        return sInstance;
    }
}
