/*
 * Carries a game reward announcement: the user, the voice room and the list of rewards, on top of
 * a BaseAnnouncement built with the business type passed in. The outer fields are fixed at
 * construction and only read afterwards. Each nested Reward is a mutable bean filled through
 * setters.
 */
package com.evdarex.sliao.manager.announce;

import com.evdarex.datacenter.db.entity.TUser;
import com.evdarex.datacenter.notify.base.VoiceRoomBaseInfo;

import java.util.List;

public class GameRewardAnnouncement extends BaseAnnouncement{
    private TUser user;
    private VoiceRoomBaseInfo room;
    private List<Reward> rewards;

    /**
     * Stores the references as given; no null or empty check is made on user, room or rewards.
     */
    public GameRewardAnnouncement(int businessType, TUser user, VoiceRoomBaseInfo room, List<Reward> rewards) {
        super(businessType);
        this.user = user;
        this.room = room;
        this.rewards = rewards;
    }

    public TUser getUser() {
        return user;
    }

    public VoiceRoomBaseInfo getRoom() {
        return room;
    }

    public List<Reward> getRewards() {
        return rewards;
    }

    /**
     * One reward item. amount is an int while id is a long, and no field is validated.
     */
    public static class Reward {
        private long id;
        private String name;
        private String icon;
        private String effect;
        private int amount;

        public void setId(long id) {
            this.id = id;
        }

        public long getId() {
            return id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIcon() {
            return icon;
        }

        public void setEffect(String effect) {
            this.effect = effect;
        }

        public String getEffect() {
            return effect;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public int getAmount() {
            return amount;
        }
    }
}
