/*
 * Pairs the user's current level with a list of per-level withdraw entries; this class and its
 * entries are plain mutable holders filled through setters, and nothing here links an entry to the
 * level or checks any value.
 */
package com.evdarex.datacenter.repository.beans;

import java.util.List;

/**
 * The user's level and, for each level, the red packet it can withdraw.
 */
public class UserWithdrawInfoBean {
    private UserTaskLevelInfoBean level;
    /**
     * Null until setWithdraws is called; the getter hands back the very list that was set.
     */
    private List<WithdrawBean> withdraws;

    public UserTaskLevelInfoBean getLevel() {
        return level;
    }

    public void setLevel(UserTaskLevelInfoBean level) {
        this.level = level;
    }

    public List<WithdrawBean> getWithdraws() {
        return withdraws;
    }

    public void setWithdraws(List<WithdrawBean> withdraws) {
        this.withdraws = withdraws;
    }

    public static class WithdrawBean {
        private int level;
        /** In cents. */
        private int withdraw;
        private boolean isReached;
        /** 0 can be withdrawn, 1 withdrawn. */
        private int state;

        public int getLevel() {
            return level;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        /**
         * A value of 150 stands for 1.50 in whole units.
         */
        public int getWithdraw() {
            return withdraw;
        }

        public void setWithdraw(int withdraw) {
            this.withdraw = withdraw;
        }

        public boolean getIsReached() {
            return isReached;
        }

        public void setIsReached(boolean isReached) {
            this.isReached = isReached;
        }

        /**
         * Kept apart from isReached: setting one never changes the other.
         */
        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
