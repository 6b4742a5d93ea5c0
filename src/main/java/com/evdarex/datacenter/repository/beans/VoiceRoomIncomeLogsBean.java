/*
 * Holds a list of voice-room income log entries, each pairing a sender and receiver user with a
 * gift, a count, an income figure and a time. The outer class only wraps the list, and the nested
 * LogBean carries one record. Every field is set and read through its own setter and getter, with
 * no checks on any value.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.http.modules.business.voice.hall.common.beans.ConfigBean;

import java.util.List;

public class VoiceRoomIncomeLogsBean {
    /**
     * Null until setLogs is called; getLogs returns the same reference that was set.
     */
    private List<LogBean> logs;

    public void setLogs(List<LogBean> logs) {
        this.logs = logs;
    }

    public List<LogBean> getLogs() {
        return logs;
    }

    /**
     * One income record. num, income and time are plain longs with no relation enforced here, so
     * income is stored as given rather than computed from the gift and num.
     */
    public static class LogBean {
        private long id;
        private TUser senderInfo;
        private TUser receiverInfo;
        private ConfigBean.GiftBean gift;
        private long num;
        private long income;
        private long time;

        public void setId(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }

        public void setSenderInfo(TUser senderInfo) {
            this.senderInfo = senderInfo;
        }

        public TUser getSenderInfo() {
            return senderInfo;
        }

        public void setReceiverInfo(TUser receiverInfo) {
            this.receiverInfo = receiverInfo;
        }

        public TUser getReceiverInfo() {
            return receiverInfo;
        }

        public void setGift(ConfigBean.GiftBean gift) {
            this.gift = gift;
        }

        public ConfigBean.GiftBean getGift() {
            return gift;
        }

        public void setNum(long num) {
            this.num = num;
        }

        public long getNum() {
            return num;
        }

        public void setIncome(long income) {
            this.income = income;
        }

        public long getIncome() {
            return income;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public long getTime() {
            return time;
        }
    }
}
