package com.evdarex.datacenter.repository.beans;

import java.util.List;

/**
 * The gifts a treasure box can be made of, each with the hall config's name and icon.
 */
public class VoiceRoomBoxGiftListBean {
    private List<GiftBean> gifts;

    public List<GiftBean> getGifts() {
        return gifts;
    }

    public void setGifts(List<GiftBean> gifts) {
        this.gifts = gifts;
    }

    /**
     * A gift for a box and its price in the box; a box holds ten.
     */
    public static class GiftBean {
        private GiftInfoBean gift;
        private double price;

        public GiftBean(GiftInfoBean gift, double price) {
            this.gift = gift;
            this.price = price;
        }

        public GiftInfoBean getGift() {
            return gift;
        }

        public double getPrice() {
            return price;
        }
    }

    public static class GiftInfoBean {
        private final Long giftId;
        private final String name;
        private final String icon;

        public GiftInfoBean(Long giftId, String name, String icon) {
            this.giftId = giftId;
            this.name = name;
            this.icon = icon;
        }

        public Long getGiftId() {
            return giftId;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }
    }
}
