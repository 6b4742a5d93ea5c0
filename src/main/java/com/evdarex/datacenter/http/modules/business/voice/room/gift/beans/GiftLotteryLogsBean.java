/*
 * Holds one page from lotteryLogs as an array of records, each giving an id, the user and a
 * number.
 */
package com.evdarex.datacenter.http.modules.business.voice.room.gift.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A page of lucky-gift records, newest first.
 */
public class GiftLotteryLogsBean {
    private LogBean[] logs;

    public LogBean[] getLogs() {
        return logs;
    }

    public static class LogBean {
        /**
         * Pass the id of a page's last record as lastId to get the next page; a page that ends at
         * id 500 asks for the next with lastId 500.
         */
        private long id;
        private TUser userInfo;
        private long num;

        public long getId() {
            return id;
        }

        public TUser getUserInfo() {
            return userInfo;
        }

        public long getNum() {
            return num;
        }
    }
}
