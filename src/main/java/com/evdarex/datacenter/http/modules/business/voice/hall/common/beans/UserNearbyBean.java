package com.evdarex.datacenter.http.modules.business.voice.hall.common.beans;

import com.evdarex.datacenter.http.modules.beans.UserBaseBean;

/**
 * The users near the logged-in user, nearest first.
 */
public class UserNearbyBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    /**
     * A user, whether the logged-in user follows them, and how far away they are (metres).
     */
    public static class UserBean {
        private UserBaseBean user;
        private boolean isFocus;
        private double distance;

        public UserBaseBean getUser() {
            return user;
        }

        public boolean getIsFocus() {
            return isFocus;
        }

        public double getDistance() {
            return distance;
        }
    }
}
