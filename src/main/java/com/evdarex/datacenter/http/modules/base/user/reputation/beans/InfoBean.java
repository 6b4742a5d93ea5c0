package com.evdarex.datacenter.http.modules.base.user.reputation.beans;

/**
 * The user's reputation: level, total exp, and the levels already withdrawn.
 */
public class InfoBean {
    private int level;
    private int exp;
    private int[] withdrawLevels;

    public int getLevel() {
        return level;
    }

    public int getExp() {
        return exp;
    }

    public int[] getWithdrawLevels() {
        return withdrawLevels;
    }
}
