package com.evdarex.datacenter.http.modules.business.voice.room.guess.beans;

/**
 * The gift a like sends to the performer, and whether the user's next like is free.
 */
public class LikeInfoBean {
    private long giftId;
    private boolean isFree;

    public long getGiftId() {
        return giftId;
    }

    public boolean getIsFree() {
        return isFree;
    }

    public void setIsFree(boolean isFree) {
        this.isFree = isFree;
    }
}
