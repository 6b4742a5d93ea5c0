/*
 * Holds the reply that lists the gifts in the user's backpack. Each item has a gift id, display
 * fields and a count.
 */
package com.evdarex.datacenter.http.modules.business.voice.gift.beans;

/**
 * The gifts in the user's backpack.
 */
public class BagBean {
    /**
     * Stays null when nothing sets it, so check it before looping.
     */
    private ItemBean[] items;

    public ItemBean[] getItems() {
        return items;
    }

    /**
     * num of one gift; id is the gift's.
     */
    public static class ItemBean {
        /**
         * The gift's id. This is the value to pass as giftId to sendBag.
         */
        private long id;
        private String name;
        private String icon;
        private String effect;
        private int num;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getEffect() {
            return effect;
        }

        public int getNum() {
            return num;
        }
    }
}
