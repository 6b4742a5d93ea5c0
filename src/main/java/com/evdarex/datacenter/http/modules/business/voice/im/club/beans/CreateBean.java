package com.evdarex.datacenter.http.modules.business.voice.im.club.beans;

/**
 * A club just created: its server id, IM group id and name.
 */
public class CreateBean {
    private long id;
    private String imId;
    private String name;

    public long getId() {
        return id;
    }

    public String getImId() {
        return imId;
    }

    public String getName() {
        return name;
    }
}
