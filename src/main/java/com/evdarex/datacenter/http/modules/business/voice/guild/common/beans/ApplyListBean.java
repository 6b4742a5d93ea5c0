/*
 * Holds one page of requests to join a family, as returned by applyList. Each request has its own
 * id, a state and the user who asked.
 */
package com.evdarex.datacenter.http.modules.business.voice.guild.common.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A page of requests to join a family, newest first.
 */
public class ApplyListBean {
    /**
     * The last element's id is what applyList takes as lastId for the next page.
     */
    private ApplyBean[] applies;

    public ApplyBean[] getApplies() {
        return applies;
    }

    public static class ApplyBean {
        private long id;
        /** 0 waiting, 1 agreed. */
        private int state;
        private TUser userInfo;

        /**
         * The value operateApply takes as applyId.
         */
        public long getId() {
            return id;
        }

        public int getState() {
            return state;
        }

        /**
         * The only setter. It lets a request's state be changed locally, for example to 1 once
         * operateApply has agreed to it.
         */
        public void setState(int state) {
            this.state = state;
        }

        public TUser getUserInfo() {
            return userInfo;
        }
    }
}
