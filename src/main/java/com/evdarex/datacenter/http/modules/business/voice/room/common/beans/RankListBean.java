package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

/**
 * A room ranking, highest first: each room with the gift value it took in the period.
 */
public class RankListBean {
    private ItemBean[] list;

    public ItemBean[] getList() {
        return list;
    }

    public static class ItemBean {
        private RoomBean room;
        private long num;

        public RoomBean getRoom() {
            return room;
        }

        public long getNum() {
            return num;
        }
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
