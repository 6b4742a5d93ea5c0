/*
 * Wealth level, exp and modify time decoded by level Api.info; same fields as the charm-level
 * InfoBean, separate type.
 */
package com.evdarex.datacenter.http.modules.base.user.level.beans;

/**
 * The user's wealth level.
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
