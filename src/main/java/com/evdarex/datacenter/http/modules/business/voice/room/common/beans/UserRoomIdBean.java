package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

/**
 * The rooms that the users asked about are in; users in no room are left out.
 */
public class UserRoomIdBean {
    private RoomIdBean[] roomIds;

    public RoomIdBean[] getRoomIds() {
        return roomIds;
    }

    public static class RoomIdBean {
        private long userId;
        /** Null when the user is in no room. */
        private Long roomId;

        public long getUserId() {
            return userId;
        }

        public Long getRoomId() {
            return roomId;
        }
    }
}
