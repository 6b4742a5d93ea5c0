package com.evdarex.datacenter.http.modules.base.user.gift.beans;

/**
 * A user's gift wall: every gift of the hall with how many of it the user has received.
 */
public class WallBean {
    private GiftBean[] gifts;

    public GiftBean[] getGifts() {
        return gifts;
    }

    public static class GiftBean {
        private long giftId;
        private long num;

        public long getGiftId() {
            return giftId;
        }

        public long getNum() {
            return num;
        }
    }
}
