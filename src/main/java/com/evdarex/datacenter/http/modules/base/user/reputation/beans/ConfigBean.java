package com.evdarex.datacenter.http.modules.base.user.reputation.beans;

/**
 * The reputation levels: the total exp each starts at, and the red packet (cents) it can withdraw.
 */
public class ConfigBean {
    private LevelBean[] levels;

    public LevelBean[] getLevels() {
        return levels;
    }

    /**
     * One level.
     */
    public static class LevelBean {
        private int level;
        private int exp;
        private int withdraw;

        public int getLevel() {
            return level;
        }

        public int getExp() {
            return exp;
        }

        public int getWithdraw() {
            return withdraw;
        }
    }
}
