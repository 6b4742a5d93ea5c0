package com.evdarex.datacenter.http.modules.business.voice.room.common.beans;

/**
 * What the room holds against each user asked for, in their order: a mic ban, a chat ban, the
 * room's black list.
 */
public class UserInfoBean {
    private UserBean[] users;

    public UserBean[] getUsers() {
        return users;
    }

    public static class UserBean {
        private long userId;
        private boolean isMicBan;
        private boolean isChatBan;
        private boolean isBlack;

        public long getUserId() {
            return userId;
        }

        public boolean getIsMicBan() {
            return isMicBan;
        }

        public boolean getIsChatBan() {
            return isChatBan;
        }

        public boolean getIsBlack() {
            return isBlack;
        }
    }
}
