/*
 * Holds the result of listV2 as an array of groups, each with an id, a name and its rooms. Every
 * room carries its own column reference, so a room listed in the hot group can still show which
 * column it belongs to.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

/**
 * The rooms by group: the hot group (id -1), then one group per column.
 */
public class ListV2Bean {
    private GroupBean[] groups;

    public GroupBean[] getGroups() {
        return groups;
    }

    public static class GroupBean {
        /**
         * The value -1 marks the hot group, and any other value identifies the column that this
         * group stands for.
         */
        private long id;
        private String name;
        private RoomBean[] rooms;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public RoomBean[] getRooms() {
            return rooms;
        }
    }

    public static class RoomBean {
        private long id;
        private String name;
        private String cover;
        private long hot;
        /**
         * This boolean is read through getIsPk rather than isPk.
         */
        private boolean isPk;
        private String topic;
        /**
         * A room shown in the hot group uses this column to display where it actually belongs.
         */
        private ColumnBean column;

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

        public boolean getIsPk() {
            return isPk;
        }

        public String getTopic() {
            return topic;
        }

        public ColumnBean getColumn() {
            return column;
        }
    }

    /**
     * The column a room is in.
     */
    public static class ColumnBean {
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
