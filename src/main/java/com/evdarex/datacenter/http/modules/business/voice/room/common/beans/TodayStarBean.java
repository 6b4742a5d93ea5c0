/*
 * Holds the result of todayStar as an array of rooms, each with an id, a name, a cover and a hot
 * value.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

/**
 * Today's star rooms, the best first.
 */
public class TodayStarBean {
    private RoomBean[] rooms;

    public RoomBean[] getRooms() {
        return rooms;
    }

    public static class RoomBean {
        private long id;
        private String name;
        private String cover;
        /**
         * Nothing here sorts by this value; the order of rooms is the order the server sent.
         */
        private long hot;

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
    }
}
