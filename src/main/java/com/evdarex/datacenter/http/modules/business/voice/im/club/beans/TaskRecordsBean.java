package com.evdarex.datacenter.http.modules.business.voice.im.club.beans;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * The submissions of a club's tasks, newest first.
 */
public class TaskRecordsBean {
    private List<RecordBean> records;

    public List<RecordBean> getRecords() {
        return records;
    }

    /**
     * One submission: who, the task text, when, image (0) or video, and the files' paths.
     */
    public static class RecordBean {
        private TUser user;
        private String content;
        private long time;
        private int type;
        private List<String> files;

        public TUser getUser() {
            return user;
        }

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }

        public int getType() {
            return type;
        }

        public List<String> getFiles() {
            return files;
        }
    }
}
