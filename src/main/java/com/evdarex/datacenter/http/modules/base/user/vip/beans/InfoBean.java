/*
 * Vip grade with its modify and expire times; fields left unset keep Java's default 0.
 */
package com.evdarex.datacenter.http.modules.base.user.vip.beans;

/**
 * The user's vip state.
 */
public class InfoBean {
    private int vip;
    private long modifyTime;
    private long expireTime;

    public int getVip() {
        return vip;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public long getExpireTime() {
        return expireTime;
    }
}
