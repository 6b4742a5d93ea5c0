package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

/**
 * The room the user owns; room is null when the user owns none.
 */
public class OwnerRoomBean {
    private RoomBean room;

    public RoomBean getRoom() {
        return room;
    }

    public static class RoomBean {
        private long id;
        private String name;
        private String cover;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }
    }
}
