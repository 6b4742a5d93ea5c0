package com.evdarex.datacenter.http.modules.business.voice.room.match.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A page of the logged-in user's voice-match chats, newest first.
 */
public class LogsBean {
    private LogBean[] logs;

    public LogBean[] getLogs() {
        return logs;
    }

    public static class LogBean {
        private long id;
        /** Epoch ms. */
        private long startTime;
        private long endTime;
        /** The coins the chat earned (or cost). */
        private long num;
        /** The other side. */
        private TUser user;

        public long getId() {
            return id;
        }

        public long getStartTime() {
            return startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public long getNum() {
            return num;
        }

        public TUser getUser() {
            return user;
        }
    }
}
