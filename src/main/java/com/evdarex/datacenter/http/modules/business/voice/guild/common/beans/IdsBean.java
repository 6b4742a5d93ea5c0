package com.evdarex.datacenter.http.modules.business.voice.guild.common.beans;

/**
 * The family (guild) each of the users asked for belongs to, in their order.
 */
public class IdsBean {
    private IdBean[] ids;

    public IdBean[] getIds() {
        return ids;
    }

    public static class IdBean {
        private long userId;
        /** Null when the user is in no family. */
        private Long guildId;

        public long getUserId() {
            return userId;
        }

        public Long getGuildId() {
            return guildId;
        }
    }
}
