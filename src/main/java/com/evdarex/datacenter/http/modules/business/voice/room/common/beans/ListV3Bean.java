package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

/**
 * The link-friend rooms of the home page: open rooms first, then the hottest.
 */
public class ListV3Bean {
    private RoomBean[] rooms;

    public RoomBean[] getRooms() {
        return rooms;
    }

    /**
     * A room: type 0 personal, 1 party, 2 anchor; role is the owner's (2 an anchor); owner is the
     * owner's user id.
     */
    public static class RoomBean {
        private long id;
        private String name;
        private String cover;
        private long hot;
        private boolean isOpen;
        private int type;
        private int role;
        private long owner;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getCover() {
            return cover;
        }

        public long getHot() {
            return hot;
        }

        public boolean getIsOpen() {
            return isOpen;
        }

        public int getType() {
            return type;
        }

        public int getRole() {
            return role;
        }

        public long getOwner() {
            return owner;
        }
    }
}
