/*
 * A mutable holder filled field by field through setters; each field keeps Java's default (0 or
 * null) until set, and the reward uses the server task list's RewardBean type as is.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.http.modules.base.user.taskv2.beans.ListBean;

/**
 * A task as the task page shows it.
 */
public class VoiceTaskBean {
    private long id;
    private int type;
    private String title;
    private String content;
    /**
     * Null until setReward is called, so readers of a fresh bean must expect it.
     */
    private ListBean.TaskBean.TaskInfoBean.RewardBean reward;
    /** 0 doing, 1 done and the reward can be claimed, 2 claimed. */
    private int state;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ListBean.TaskBean.TaskInfoBean.RewardBean getReward() {
        return reward;
    }

    public void setReward(ListBean.TaskBean.TaskInfoBean.RewardBean reward) {
        this.reward = reward;
    }

    public int getState() {
        return state;
    }

    /**
     * The value is stored as given; nothing here limits it to 0, 1 or 2.
     */
    public void setState(int state) {
        this.state = state;
    }
}
