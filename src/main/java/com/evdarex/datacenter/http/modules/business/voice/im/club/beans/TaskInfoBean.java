package com.evdarex.datacenter.http.modules.business.voice.im.club.beans;

/**
 * The club's current task: image (0) or video, its text and when it ends (server ms).
 */
public class TaskInfoBean {
    private int type;
    private String content;
    private long endTime;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public long getEndTime() {
        return endTime;
    }
}
