/*
 * Charm level, exp and modify time as charmLevel Api.info decodes them; unset fields keep Java's
 * default 0.
 */
package com.evdarex.datacenter.http.modules.base.user.charmLevel.beans;

/**
 * The user's charm level.
 */
public class InfoBean {
    private int level;
    private long modifyTime;
    private int exp;

    public int getLevel() {
        return level;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public int getExp() {
        return exp;
    }
}
