package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.repository.beans.PacketInfoBean;

/**
 * A red packet sent to a club (type 3000), an IM custom message.
 */
public class ClubRedPacketNotify extends BaseNotify<ClubRedPacketNotify.ClubRedPacketData> {

    public static class ClubRedPacketData {
        private PacketInfoBean packet;

        public PacketInfoBean getPacket() {
            return packet;
        }
    }
}
