package com.evdarex.datacenter.http.modules.business.voice.hall.common.beans;

import java.util.Objects;

/**
 * The voice hall's settings: the gifts that can be sent, and the one a club red packet is made of.
 */
public class ConfigBean {
    private GiftBean[] gifts;
    private long packetGiftId;

    public GiftBean[] getGifts() {
        return gifts;
    }

    public long getPacketGiftId() {
        return packetGiftId;
    }

    /**
     * @return the gift with that id, null when there's none
     */
    public GiftBean getGiftById(long id) {
        if (gifts != null) {
            for (GiftBean gift : gifts) {
                if (gift.getId() == id) {
                    return gift;
                }
            }
        }
        return null;
    }

    /**
     * A gift: its price in coins; type 2 is a box that turns into another gift when sent.
     */
    public static class GiftBean {
        private long id;
        private String name;
        private String icon;
        private double price;
        private int type;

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

        public int getType() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            GiftBean that = (GiftBean) o;
            return id == that.id && Double.compare(that.price, price) == 0 && type == that.type
                    && Objects.equals(name, that.name) && Objects.equals(icon, that.icon);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name, icon, price, type);
        }
    }
}
