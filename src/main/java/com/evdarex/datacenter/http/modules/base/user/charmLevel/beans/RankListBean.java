package com.evdarex.datacenter.http.modules.base.user.charmLevel.beans;

import com.evdarex.datacenter.http.modules.beans.UserBaseBean;

/**
 * A charm ranking, highest first: each user with the charm gained in the period.
 */
public class RankListBean {
    private ItemBean[] list;

    public ItemBean[] getList() {
        return list;
    }

    public static class ItemBean {
        private UserBaseBean user;
        private long num;

        public UserBaseBean getUser() {
            return user;
        }

        public long getNum() {
            return num;
        }
    }
}
