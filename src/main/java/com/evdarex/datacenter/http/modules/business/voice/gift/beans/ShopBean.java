package com.evdarex.datacenter.http.modules.business.voice.gift.beans;

/**
 * The gifts on sale.
 */
public class ShopBean {
    private GiftBean[] gifts;

    public GiftBean[] getGifts() {
        return gifts;
    }

    /**
     * A gift on sale: its price in coins; effect is the animation shown when it is sent.
     */
    public static class GiftBean {
        private long id;
        private String name;
        private String icon;
        private double price;
        private String effect;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public double getPrice() {
            return price;
        }

        public String getEffect() {
            return effect;
        }
    }
}
