/*
 * Holds a type 2000 push as Gson parses it: Data names the winner and the room, and RewardBean
 * describes each reward won. Every field is getter-only and is filled by Gson from the key of the
 * same name.
 */
package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.http.modules.beans.UserBaseBean;
import com.evdarex.datacenter.notify.base.VoiceRoomBaseInfo;

/**
 * A user won rewards in a room's game (type 2000); announced to everyone.
 */
public class EggRewardNotify extends BaseNotify<EggRewardNotify.Data> {

    public static class Data {
        private UserBaseBean user;
        private VoiceRoomBaseInfo room;
        /**
         * Gson leaves this null when the message has no rewards key, so callers check before
         * iterating.
         */
        private RewardBean[] rewards;

        public UserBaseBean getUser() {
            return user;
        }

        public VoiceRoomBaseInfo getRoom() {
            return room;
        }

        public RewardBean[] getRewards() {
            return rewards;
        }
    }

    /**
     * Static, so Gson can build it without an enclosing EggRewardNotify instance.
     */
    public static class RewardBean {
        private long id;
        private String name;
        private String icon;
        private String effect;
        private int amount;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getIcon() {
            return icon;
        }

        public String getEffect() {
            return effect;
        }

        public int getAmount() {
            return amount;
        }
    }
}
