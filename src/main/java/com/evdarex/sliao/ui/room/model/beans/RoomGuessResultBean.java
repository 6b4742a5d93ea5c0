/*
 * Holds a guessing-round result: the current user's own entry, the list of player entries and an
 * end time, with no logic beyond getters and setters. Instances start empty from the no-argument
 * constructor and are filled through setters, so every field is null, 0 or false until it is set.
 * SelfBean and PlayerBean both carry user, rank and score; PlayerBean adds two display flags. None
 * of these classes overrides equals or hashCode, so two instances are equal only if they are the
 * same object.
 */
package com.evdarex.sliao.ui.room.model.beans;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

public class RoomGuessResultBean
{
    /**
     * Stays null until setSelf is called; callers reading it must allow for that.
     */
    private SelfBean self;
    /**
     * The list reference is stored as given, so later changes to it by the caller show here.
     */
    private List<PlayerBean> players;
    private long endTime;

    public RoomGuessResultBean()
    {
    }

    public void setSelf(SelfBean self)
    {
        this.self = self;
    }

    public SelfBean getSelf()
    {
        return self;
    }

    public void setPlayers(List<PlayerBean> players)
    {
        this.players = players;
    }

    public List<PlayerBean> getPlayers()
    {
        return players;
    }

    public void setEndTime(long endTime)
    {
        this.endTime = endTime;
    }

    public long getEndTime()
    {
        return endTime;
    }

    /**
     * Same user, rank and score as PlayerBean, but without the flags.
     */
    public static class SelfBean
    {
        private TUser user;
        private int rank;
        private int score;

        public SelfBean()
        {
        }

        public void setUser(TUser user)
        {
            this.user = user;
        }

        public TUser getUser()
        {
            return user;
        }

        public void setRank(int rank)
        {
            this.rank = rank;
        }

        public int getRank()
        {
            return rank;
        }

        public void setScore(int score)
        {
            this.score = score;
        }

        public int getScore()
        {
            return score;
        }
    }

    public static class PlayerBean
    {
        private TUser user;
        private int rank;
        private int score;
        /**
         * Both flags default to false until their setters run.
         */
        private boolean isSelf;
        private boolean isShowFocus;

        public PlayerBean()
        {
        }

        public void setUser(TUser user)
        {
            this.user = user;
        }

        public TUser getUser()
        {
            return user;
        }

        public void setRank(int rank)
        {
            this.rank = rank;
        }

        public int getRank()
        {
            return rank;
        }

        public void setScore(int score)
        {
            this.score = score;
        }

        public int getScore()
        {
            return score;
        }

        public void setIsSelf(boolean isSelf)
        {
            this.isSelf = isSelf;
        }

        public boolean getIsSelf() {
            return isSelf;
        }

        public void setIsShowFocus(boolean isShowFocus)
        {
            this.isShowFocus = isShowFocus;
        }

        public boolean getIsShowFocus() {
            return isShowFocus;
        }
    }
}
