package com.evdarex.datacenter.repository.beans;

/**
 * The result of entering a room: the room, and whether the user came in from outside it (false
 * when the user was in it already).
 */
public class VoiceRoomJoinBean {
    private final VoiceRoomDetailBean mRoom;
    private final boolean mIsNewJoin;

    public VoiceRoomJoinBean(VoiceRoomDetailBean room, boolean isNewJoin) {
        mRoom = room;
        mIsNewJoin = isNewJoin;
    }

    public VoiceRoomDetailBean getRoom() {
        return mRoom;
    }

    public boolean getIsNewJoin() {
        return mIsNewJoin;
    }
}
