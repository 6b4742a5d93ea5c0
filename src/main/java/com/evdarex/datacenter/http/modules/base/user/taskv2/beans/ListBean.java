package com.evdarex.datacenter.http.modules.base.user.taskv2.beans;

import java.util.List;

/**
 * The user's tasks.
 */
public class ListBean {
    private List<TaskBean> tasks;

    public List<TaskBean> getTasks() {
        return tasks;
    }

    /**
     * A task and how far the user is: reward state 1 claimed.
     */
    public static class TaskBean {
        private TaskInfoBean taskInfo;
        private int rewardState;
        private int completeValue;

        public TaskInfoBean getTaskInfo() {
            return taskInfo;
        }

        public int getRewardState() {
            return rewardState;
        }

        public int getCompleteValue() {
            return completeValue;
        }

        /**
         * A task: period 1 daily, 2 weekly, 0 achievement; done when the complete value reaches the target.
         */
        public static class TaskInfoBean {
            private long id;
            private int type;
            private String title;
            private String content;
            private int period;
            private int target;
            private RewardBean reward;

            public long getId() {
                return id;
            }

            public int getType() {
                return type;
            }

            public String getTitle() {
                return title;
            }

            public String getContent() {
                return content;
            }

            public int getPeriod() {
                return period;
            }

            public int getTarget() {
                return target;
            }

            public RewardBean getReward() {
                return reward;
            }

            /**
             * What the task gives: exp, and a red packet in cents.
             */
            public static class RewardBean {
                private int exp;
                private int redPacket;

                public int getExp() {
                    return exp;
                }

                public int getRedPacket() {
                    return redPacket;
                }
            }
        }
    }
}
