package com.evdarex.datacenter.http.modules.base.paywithdraw.virtualmall.beans;

import androidx.annotation.Nullable;

/**
 * The goods each asked gift is sold as, in the asked order.
 */
public class GiftGoodsBean {
    private GiftBean[] gifts;

    public GiftBean[] getGifts() {
        return gifts;
    }

    public static class GiftBean {
        private long giftId;
        private GoodsInfoBean goods;

        public long getGiftId() {
            return giftId;
        }

        /**
         * Null when the gift is not on sale.
         */
        @Nullable
        public GoodsInfoBean getGoods() {
            return goods;
        }
    }
}
