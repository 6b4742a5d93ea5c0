package com.evdarex.datacenter.http.modules.base.user.level.beans;

import com.evdarex.datacenter.http.modules.beans.UserBaseBean;

/**
 * A wealth ranking, highest first: each user with the wealth gained in the period.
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
