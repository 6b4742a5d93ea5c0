package com.evdarex.datacenter.http.modules.business.voice.gift.beans;

/**
 * After a send: the sender's coins left.
 */
public class SendBean {
    private long coins;

    public long getCoins() {
        return coins;
    }
}
