package com.evdarex.datacenter.http.modules.business.im.world.beans;

/**
 * The small world chat's IM group: its id and name.
 */
public class InfoBean {
    private String imId;
    private String name;

    public String getImId() {
        return imId;
    }

    public String getName() {
        return name;
    }
}
