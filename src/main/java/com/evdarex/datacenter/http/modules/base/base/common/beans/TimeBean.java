package com.evdarex.datacenter.http.modules.base.base.common.beans;

/**
 * The server's clock, in ms.
 */
public class TimeBean {
    private long time;

    public long getTime() {
        return time;
    }
}
