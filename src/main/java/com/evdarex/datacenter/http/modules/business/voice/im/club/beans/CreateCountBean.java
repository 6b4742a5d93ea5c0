package com.evdarex.datacenter.http.modules.business.voice.im.club.beans;

/**
 * How many clubs the user has created and may create.
 */
public class CreateCountBean {
    private int created;
    private int total;

    public int getCreated() {
        return created;
    }

    public int getTotal() {
        return total;
    }
}
