package com.evdarex.sliao.ui.home.rankList.bean;

/**
 * A row of a ranking: place, cover, the user's or room's id and name, and the number shown (the
 * first place's own, the others' gap to the place above).
 */
public class HomeRankListBean {
    private int rank;
    private String cover;
    private long id;
    private String name;
    private long num;

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }
}
