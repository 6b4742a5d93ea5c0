/*
 * Same fields as the nested RewardBean in ListBean, but a separate type returned by taskv2
 * Api.reward.
 */
package com.evdarex.datacenter.http.modules.base.user.taskv2.beans;

/**
 * What claiming a task gave.
 */
public class RewardBean {
    private int exp;
    private int redPacket;

    public int getExp() {
        return exp;
    }

    public int getRedPacket() {
        return redPacket;
    }
}
