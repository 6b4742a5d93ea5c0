package com.evdarex.datacenter.notify;

/**
 * Pushed on the room's topic (type 4035) when a user was sent out of the room.
 */
public class RoomUserKickedNotify extends BaseNotify<RoomUserKickedNotify.Data> {

    public static class Data {
        private long userId;

        public long getUserId() {
            return userId;
        }
    }
}
