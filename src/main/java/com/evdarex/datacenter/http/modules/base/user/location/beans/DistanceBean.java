package com.evdarex.datacenter.http.modules.base.user.location.beans;

/**
 * How far the users asked for are from the logged-in user, in their order.
 */
public class DistanceBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public static class UserBean {
        private long userId;
        /** In metres; null when either place is unknown. */
        private Double distance;

        public long getUserId() {
            return userId;
        }

        public Double getDistance() {
            return distance;
        }
    }
}
