package com.evdarex.datacenter.http.modules.base.user.charmLevel.beans;

/**
 * The way to the next charm level: the level now, the next one, the exp still lacking and the part
 * of the way done (0 to 1).
 */
public class DetailBean {
    private int level;
    private int nextLevel;
    private long lack;
    private double progress;

    public int getLevel() {
        return level;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public long getLack() {
        return lack;
    }

    public double getProgress() {
        return progress;
    }
}
