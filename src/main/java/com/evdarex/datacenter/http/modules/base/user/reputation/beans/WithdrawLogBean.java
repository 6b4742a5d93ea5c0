package com.evdarex.datacenter.http.modules.base.user.reputation.beans;

/**
 * A page of withdraw records, newest first.
 */
public class WithdrawLogBean {
    private LogBean[] logs;

    public LogBean[] getLogs() {
        return logs;
    }

    /**
     * One withdraw: the amount in cents, the time in ms.
     */
    public static class LogBean {
        private long id;
        private int amount;
        private long time;

        public long getId() {
            return id;
        }

        public int getAmount() {
            return amount;
        }

        public long getTime() {
            return time;
        }
    }
}
