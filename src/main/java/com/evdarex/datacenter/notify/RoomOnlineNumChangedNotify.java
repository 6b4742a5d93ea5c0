package com.evdarex.datacenter.notify;

/**
 * Pushed on the room's topic (type 4016) when users entered or left the room.
 */
public class RoomOnlineNumChangedNotify extends BaseNotify<RoomOnlineNumChangedNotify.Data> {

    public static class Data {
        private int num;

        public int getNum() {
            return num;
        }
    }
}
