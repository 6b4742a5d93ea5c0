package com.evdarex.sliao.ui.home.bean;

/**
 * What claiming a task gave: exp, and a red packet in cents.
 */
public class UserTaskRewardBean {
    private int exp;
    private int redPacket;

    public int getExp() {
        return exp;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public int getRedPacket() {
        return redPacket;
    }

    public void setRedPacket(int redPacket) {
        this.redPacket = redPacket;
    }
}
