package com.evdarex.datacenter.http.modules.business.voice.im.club.beans;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * Who received how much of a club red packet, and how many packets it had.
 */
public class PacketReceiveInfoBean {
    private int num;
    private List<ReceiverBean> receivers;

    public int getNum() {
        return num;
    }

    public List<ReceiverBean> getReceivers() {
        return receivers;
    }

    /**
     * One receiver.
     */
    public static class ReceiverBean {
        private TUser user;
        private long time;
        private int num;

        public TUser getUser() {
            return user;
        }

        public long getTime() {
            return time;
        }

        public int getNum() {
            return num;
        }
    }
}
