package com.evdarex.datacenter.http.modules.business.voice.room.guess.beans;

/**
 * A like sent: the gift each receiver got and its price, and the lucky multiple (0 none).
 */
public class LikeBean {
    private ReceiverBean[] receivers;
    private int lottery;

    public ReceiverBean[] getReceivers() {
        return receivers;
    }

    public int getLottery() {
        return lottery;
    }

    public static class ReceiverBean {
        private long userId;
        private long giftId;
        private double price;

        public long getUserId() {
            return userId;
        }

        public long getGiftId() {
            return giftId;
        }

        public double getPrice() {
            return price;
        }
    }
}
