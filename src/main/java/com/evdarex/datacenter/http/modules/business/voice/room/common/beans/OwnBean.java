package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

/**
 * The rooms a user owns or manages.
 */
public class OwnBean {
    private RoomBean[] rooms;

    public RoomBean[] getRooms() {
        return rooms;
    }

    public static class RoomBean {
        private long id;
        private String name;
        private String cover;
        /** The room's lucky number, shown instead of the id; null when it has none. */
        private String luckyNo;
        private long ownerId;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }

        public String getLuckyNo() {
            return luckyNo;
        }

        public long getOwnerId() {
            return ownerId;
        }
    }
}
