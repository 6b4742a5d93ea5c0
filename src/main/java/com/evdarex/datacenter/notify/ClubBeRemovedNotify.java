/*
 * Parsed by NotifyRepository.handleNotify from a type 1005 push and posted on its bus; Gson fills
 * the getter-only data fields.
 */
package com.evdarex.datacenter.notify;

/**
 * The user was removed from a club (type 1005).
 */
public class ClubBeRemovedNotify extends BaseNotify<ClubBeRemovedNotify.ClubBeRemovedData> {

    public static class ClubBeRemovedData {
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
