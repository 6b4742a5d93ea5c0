package com.evdarex.datacenter.notify;

/**
 * Pushed on the room's topic (type 4029) when the room's name changed.
 */
public class RoomNameChangedNotify extends BaseNotify<RoomNameChangedNotify.Data> {

    public static class Data {
        private String name;

        public String getName() {
            return name;
        }
    }
}
