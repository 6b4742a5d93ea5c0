package com.evdarex.sliao.ui.party.bean;

/**
 * The title of one room group: its place in the server's list, its name and whether it shows.
 */
public class HomeTitleBean {
    private int flag;
    private boolean show;
    private String title;

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
