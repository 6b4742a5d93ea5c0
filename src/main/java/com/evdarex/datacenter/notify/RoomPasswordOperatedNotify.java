package com.evdarex.datacenter.notify;

/**
 * Pushed on the room's topic (type 4019) when a password was set on the room or cleared.
 */
public class RoomPasswordOperatedNotify extends BaseNotify<RoomPasswordOperatedNotify.Data> {

    public static class Data {
        private boolean hasPassword;

        public boolean getHasPassword() {
            return hasPassword;
        }
    }
}
