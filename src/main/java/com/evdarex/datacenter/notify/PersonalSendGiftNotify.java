package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.notify.base.GiftBaseInfo;

/**
 * A gift sent to a user in a private chat (type 3013), an IM custom message.
 */
public class PersonalSendGiftNotify extends BaseNotify<PersonalSendGiftNotify.PersonalSendGiftData> {

    public static class PersonalSendGiftData {
        private GiftBaseInfo gift;
        private int amount;

        public GiftBaseInfo getGift() {
            return gift;
        }

        public int getAmount() {
            return amount;
        }
    }
}
