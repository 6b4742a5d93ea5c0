/*
 * Groups voice tasks into daily, weekly and achievement sets, each a TaskBean holding a not-ended
 * count and its task list; the beans only store what is set.
 */
package com.evdarex.datacenter.repository.beans;

import java.util.List;

public class VoiceTaskListBean {

    /**
     * Each of the three groups is null until its setter runs.
     */
    private TaskBean days;
    private TaskBean weeks;
    private TaskBean achievements;

    public void setDays(TaskBean days) {
        this.days = days;
    }

    public TaskBean getDays() {
        return days;
    }

    public void setWeeks(TaskBean weeks) {
        this.weeks = weeks;
    }

    public TaskBean getWeeks() {
        return weeks;
    }

    public void setAchievements(TaskBean achievements) {
        this.achievements = achievements;
    }

    public TaskBean getAchievements() {
        return achievements;
    }

    /**
     * notEndedNum is set on its own and is not computed from tasks, so the two can disagree if
     * only one is updated.
     */
    public static class TaskBean{
        private int notEndedNum;
        private List<VoiceTaskBean> tasks;

        public void setNotEndedNum(int notEndedNum) {
            this.notEndedNum = notEndedNum;
        }

        public int getNotEndedNum() {
            return notEndedNum;
        }

        public void setTasks(List<VoiceTaskBean> tasks) {
            this.tasks = tasks;
        }

        public List<VoiceTaskBean> getTasks() {
            return tasks;
        }
    }
}
