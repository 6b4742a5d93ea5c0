package com.evdarex.datacenter.http.modules.business.voice.im.adventure.beans;

import java.util.List;

/**
 * The user's adventure tasks in a club not submitted yet.
 */
public class TaskUndoneBean {
    private List<TaskBean> tasks;

    public List<TaskBean> getTasks() {
        return tasks;
    }

    /**
     * One task: id, text, image (0) or video, and its end (server ms).
     */
    public static class TaskBean {
        private long id;
        private String content;
        private int type;
        private long endTime;

        public long getId() {
            return id;
        }

        public String getContent() {
            return content;
        }

        public int getType() {
            return type;
        }

        public long getEndTime() {
            return endTime;
        }
    }
}
