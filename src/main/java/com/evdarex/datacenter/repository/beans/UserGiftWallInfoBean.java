package com.evdarex.datacenter.repository.beans;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.List;

/**
 * A user's gift wall as the pages show it: each gift with how many of it the user has received.
 */
public class UserGiftWallInfoBean {
    private final List<GiftBean> gifts;

    public UserGiftWallInfoBean(List<GiftBean> gifts) {
        this.gifts = gifts;
    }

    public List<GiftBean> getGifts() {
        return gifts;
    }

    public static class GiftBean {
        @Nullable
        private final ConfigBean.GiftBean gift;
        private final long num;

        public GiftBean(@Nullable ConfigBean.GiftBean gift, long num) {
            this.gift = gift;
            this.num = num;
        }

        /**
         * The gift as the hall config has it, null when the config doesn't know it.
         */
        @Nullable
        public ConfigBean.GiftBean getGift() {
            return gift;
        }

        public long getNum() {
            return num;
        }
    }
}
