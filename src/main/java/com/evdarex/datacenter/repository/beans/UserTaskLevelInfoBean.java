package com.evdarex.datacenter.repository.beans;

/**
 * The user's reputation level and the exp bar towards the next one.
 */
public class UserTaskLevelInfoBean {
    private int level;
    /** Exp gained within the level. */
    private int levelExp;
    private int nextLevel;
    /** Exp the level spans up to the next one. */
    private int nextLevelExp;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getLevelExp() {
        return levelExp;
    }

    public void setLevelExp(int levelExp) {
        this.levelExp = levelExp;
    }

    public int getNextLevel() {
        return nextLevel;
    }

    public void setNextLevel(int nextLevel) {
        this.nextLevel = nextLevel;
    }

    public int getNextLevelExp() {
        return nextLevelExp;
    }

    public void setNextLevelExp(int nextLevelExp) {
        this.nextLevelExp = nextLevelExp;
    }
}
