package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A user joined a club (type 3007), an IM custom message.
 */
public class ClubManagementMemberJoinedNotify extends BaseNotify<ClubManagementMemberJoinedNotify.ClubManagementMemberJoinedData> {

    public static class ClubManagementMemberJoinedData {
        private TUser user;

        public TUser getUser() {
            return user;
        }
    }
}
