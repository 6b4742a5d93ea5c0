package com.evdarex.sliao.ui.home.bean;

import java.util.List;

/**
 * A rank card of the room tab: the kind (0 wealth, 1 charm) and the top portraits.
 */
public class HomeRankBean {
    private int rankType;
    private List<String> covers;

    public int getRankType() {
        return rankType;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    public List<String> getCovers() {
        return covers;
    }

    public void setCovers(List<String> covers) {
        this.covers = covers;
    }
}
