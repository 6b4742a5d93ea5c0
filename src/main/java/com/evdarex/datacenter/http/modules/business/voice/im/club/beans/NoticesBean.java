package com.evdarex.datacenter.http.modules.business.voice.im.club.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A page of club notices: join requests and invitations.
 */
public class NoticesBean {
    private NoticeBean[] notices;

    public NoticeBean[] getNotices() {
        return notices;
    }

    /**
     * One notice: who, which club, apply (0) or invite, and its state (1 = agreed).
     */
    public static class NoticeBean {
        private long id;
        private TUser userInfo;
        private int type;
        private GroupInfoBean groupInfo;
        private int state;

        public long getId() {
            return id;
        }

        public TUser getUserInfo() {
            return userInfo;
        }

        public int getType() {
            return type;
        }

        public GroupInfoBean getGroupInfo() {
            return groupInfo;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }

    /**
     * The club a notice is about.
     */
    public static class GroupInfoBean {
        private long groupId;
        private String groupName;

        public long getGroupId() {
            return groupId;
        }

        public String getGroupName() {
            return groupName;
        }
    }
}
