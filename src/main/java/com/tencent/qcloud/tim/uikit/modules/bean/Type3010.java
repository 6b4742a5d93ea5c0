/*
 * Plain Gson-style bean for the JSON of message 3010; the nesting of type, data and room mirrors
 * that JSON.
 */
package com.tencent.qcloud.tim.uikit.modules.bean;

/**
 * Custom IM message 3010, a voice room shared into a chat:
 * {"type":3010,"data":{"room":{"id":..,"name":..,"cover":..}}}. The sharer is the message's
 * sender.
 */
public class Type3010 {
    /**
     * The value senders put in type; the type field holds whatever the parsed JSON carried.
     */
    public static final int TYPE = 3010;

    private int type;
    private DataBean data;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Holds only the room; the sharer is not in the payload.
     */
    public static class DataBean {
        private RoomBean room;

        public RoomBean getRoom() {
            return room;
        }

        public void setRoom(RoomBean room) {
            this.room = room;
        }

        /**
         * The shared room: its id, name and cover (a file path).
         */
        public static class RoomBean {
            /**
             * Stays 0 when the JSON has no id.
             */
            private long id;
            private String name;
            /**
             * Stored as given, possibly a relative path that a full url must still be built from.
             */
            private String cover;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCover() {
                return cover;
            }

            public void setCover(String cover) {
                this.cover = cover;
            }
        }
    }
}
