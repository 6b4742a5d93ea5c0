package com.evdarex.datacenter.http.modules.base.user.focus.beans;

/**
 * How many users follow a user, and how many the user follows.
 */
public class InfoBean {
    private long fansNum;
    private long focusNum;

    public long getFansNum() {
        return fansNum;
    }

    public long getFocusNum() {
        return focusNum;
    }
}
