/*
 * Holds the reply of the club mine call: the user's clubs. Each club has its server id, IM group
 * id, display fields, owner id and member ids.
 */
package com.evdarex.datacenter.http.modules.business.voice.im.club.beans;

import java.util.List;

/**
 * The clubs the user is in.
 */
public class ClubListBean {
    private List<Club> clubs;

    public List<Club> getClubs() {
        return clubs;
    }

    /**
     * One club of the list.
     */
    public static class Club {
        /**
         * The server id, passed as groupId to the club Api calls. imId, by contrast, is the IM
         * group's id.
         */
        private long id;
        private String imId;
        private String name;
        private String portrait;
        /**
         * Compare it with a user id to tell whether that user owns the club.
         */
        private long ownerId;
        private java.util.List<Long> memberIds;

        public long getId() {
            return id;
        }

        public String getImId() {
            return imId;
        }

        public String getName() {
            return name;
        }

        public String getPortrait() {
            return portrait;
        }

        public long getOwnerId() {
            return ownerId;
        }

        public java.util.List<Long> getMemberIds() {
            return memberIds;
        }
    }
}
