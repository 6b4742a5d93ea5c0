/*
 * Describes the room gift broadcast notification. Its BaseNotify payload is the nested
 * RoomSendGiftData, which holds the sender, receiver, gift, count, price, win multiple and the
 * swapped chest gift.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * @packageName com.evdarex.datacenter.notify
 * @description 房间送礼播报
 */
public class RoomSendGiftNotify extends BaseNotify<RoomSendGiftNotify.RoomSendGiftData> {

    /**
     * Plain mutable holder with one getter and one setter per field and no validation, so any
     * field may be null or zero if whoever fills it leaves it unset.
     */
    public static class RoomSendGiftData {
        private TUser sender;//送礼者
        private GiftBaseInfo gift;//礼物
        private int amount;//礼物数量
        private TUser receiver;//接收者
        private double price;//礼物价格
        /**
         * Defaults to 0, the no-win value, when never set; for example, 5 means a win at five
         * times.
         */
        private int lottery;//是否中奖，大于0的话说明中奖倍数
        private GiftBaseInfo srcGift;//被换的宝箱礼物

        public void setSender(TUser sender) {
            this.sender = sender;
        }

        public TUser getSender() {
            return sender;
        }

        public void setGift(GiftBaseInfo gift) {
            this.gift = gift;
        }

        public GiftBaseInfo getGift() {
            return gift;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }

        public void setReceiver(TUser receiver) {
            this.receiver = receiver;
        }

        public TUser getReceiver() {
            return receiver;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getPrice() {
            return price;
        }

        public void setLottery(int lottery) {
            this.lottery = lottery;
        }

        public int getLottery() {
            return lottery;
        }

        public void setSrcGift(GiftBaseInfo srcGift) {
            this.srcGift = srcGift;
        }

        public GiftBaseInfo getSrcGift() {
            return srcGift;
        }
    }

}
