/*
 * Wraps the user's own room, or its absence, in a value fixed at construction. All fields in both
 * classes are final.
 */
package com.evdarex.datacenter.repository.beans;

import androidx.annotation.Nullable;

/**
 * The room the logged-in user owns; the room is null when the user owns none.
 */
public class SelfOwnerVoiceRoomBean {
    @Nullable
    private final RoomBean mRoom;

    /**
     * Pass null when the user owns no room. getRoom then returns null, so callers must check it.
     */
    public SelfOwnerVoiceRoomBean(@Nullable RoomBean room) {
        mRoom = room;
    }

    @Nullable
    public RoomBean getRoom() {
        return mRoom;
    }

    public static class RoomBean {
        private final long mId;
        private final String mName;
        private final String mCover;

        public RoomBean(long id, String name, String cover) {
            mId = id;
            mName = name;
            mCover = cover;
        }

        public long getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public String getCover() {
            return mCover;
        }
    }
}
