/*
 * Holds the reply of the guild detail call: the family's card, the user id of its head and its
 * members.
 */
package com.evdarex.datacenter.http.modules.business.voice.guild.common.beans;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * A family (guild): its card, its head and its members.
 */
public class DetailBean {
    private GuildInfoBean guildInfo;
    /**
     * The head's user id. Compare it with the logged-in user's id to tell whether they head this
     * family.
     */
    private long masterId;
    private TUser[] members;

    public GuildInfoBean getGuildInfo() {
        return guildInfo;
    }

    public long getMasterId() {
        return masterId;
    }

    public TUser[] getMembers() {
        return members;
    }

    /**
     * The family's card: its id, name, portrait image and description.
     */
    public static class GuildInfoBean {
        private long id;
        private String name;
        private String portrait;
        private String desc;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPortrait() {
            return portrait;
        }

        public String getDesc() {
            return desc;
        }
    }
}
