package com.evdarex.datacenter.http.modules.base.user.account.beans;

/**
 * How many of one coin the user holds: coin 1 is the coins gifts are bought with, coin 1000 the
 * red-packet balance in cents.
 */
public class CoinNumBean {
    private int coinId;
    private long num;

    public int getCoinId() {
        return coinId;
    }

    public long getNum() {
        return num;
    }
}
