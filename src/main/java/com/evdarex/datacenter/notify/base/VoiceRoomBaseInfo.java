package com.evdarex.datacenter.notify.base;

/**
 * A room named in a push message.
 */
public class VoiceRoomBaseInfo {
    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
