package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * Who received how much of a game red packet, with the punish ranks.
 */
public class AdventurePacketReceiveInfoBean {
    private int num;
    private List<ReceiverBean> receivers;

    public int getNum() {
        return num;
    }

    public List<ReceiverBean> getReceivers() {
        return receivers;
    }

    /**
     * One receiver; punishRank 1..3 marks who must do the task.
     */
    public static class ReceiverBean {
        private TUser user;
        private long time;
        private int num;
        private Integer punishRank;

        public TUser getUser() {
            return user;
        }

        public long getTime() {
            return time;
        }

        public int getNum() {
            return num;
        }

        public Integer getPunishRank() {
            return punishRank;
        }
    }
}
