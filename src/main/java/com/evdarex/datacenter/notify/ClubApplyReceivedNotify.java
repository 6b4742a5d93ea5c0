package com.evdarex.datacenter.notify;

/**
 * A join request or invitation reached the user (type 1000, 1001).
 */
public class ClubApplyReceivedNotify extends BaseNotify<ClubApplyReceivedNotify.ClubApplyReceivedData> {

    public static class ClubApplyReceivedData {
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
