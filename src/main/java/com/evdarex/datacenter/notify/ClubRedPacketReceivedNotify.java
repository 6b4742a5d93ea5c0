package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A club member opened a red packet (type 3001), an IM custom message.
 */
public class ClubRedPacketReceivedNotify extends BaseNotify<ClubRedPacketReceivedNotify.ClubRedPacketReceivedData> {

    public static class ClubRedPacketReceivedData {
        private TUser opener;//领取者
        private TUser sender;//发红包者
        private int remain;//剩余个数

        public TUser getOpener() {
            return opener;
        }

        public TUser getSender() {
            return sender;
        }

        public int getRemain() {
            return remain;
        }
    }
}
