package com.evdarex.datacenter.notify.base;

/**
 * A gift named in a push message, by its id in the gift config.
 */
public class GiftBaseInfo {
    private long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }
}
