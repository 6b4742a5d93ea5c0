package com.evdarex.datacenter.http.modules.base.user.voice.beans;

/**
 * The users' voice introductions, one entry per user asked for.
 */
public class InfoBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    /**
     * A user's voice introduction: its path on the file server (empty when the user has none)
     * and its length in ms.
     */
    public static class UserBean {
        private long userId;
        private String url;
        private long duration;

        public long getUserId() {
            return userId;
        }

        public String getUrl() {
            return url;
        }

        public long getDuration() {
            return duration;
        }
    }
}
