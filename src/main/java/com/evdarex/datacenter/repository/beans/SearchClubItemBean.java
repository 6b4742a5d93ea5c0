package com.evdarex.datacenter.repository.beans;

/**
 * A club in a search or ranking list, with its daily red packet.
 */
public class SearchClubItemBean {
    private long id;
    private String name;
    private String portrait;
    private RedPacketInfoBean redPacketInfo;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPortrait() {
        return portrait;
    }

    public RedPacketInfoBean getRedPacketInfo() {
        return redPacketInfo;
    }

    /**
     * The club's daily red packet: gift icon, gift count and its value in diamonds.
     */
    public static class RedPacketInfoBean {
        private String giftIcon;
        private int num;
        private long reward;

        public String getGiftIcon() {
            return giftIcon;
        }

        public int getNum() {
            return num;
        }

        public long getReward() {
            return reward;
        }
    }
}
