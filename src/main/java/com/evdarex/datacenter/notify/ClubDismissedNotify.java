package com.evdarex.datacenter.notify;

/**
 * A club the user was in was dismissed (type 1004).
 */
public class ClubDismissedNotify extends BaseNotify<ClubDismissedNotify.ClubDismissedData> {

    public static class ClubDismissedData {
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
