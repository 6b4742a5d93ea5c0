package com.evdarex.datacenter.http.modules.business.voice.room.box.beans;

/**
 * The gifts a treasure box can be made of, each with its price in the box.
 */
public class GiftListBean {
    private GiftBean[] gifts;

    public GiftBean[] getGifts() {
        return gifts;
    }

    public static class GiftBean {
        private long giftId;
        private double price;

        public long getGiftId() {
            return giftId;
        }

        public double getPrice() {
            return price;
        }
    }
}
