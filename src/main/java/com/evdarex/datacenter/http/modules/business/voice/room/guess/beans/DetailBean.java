package com.evdarex.datacenter.http.modules.business.voice.room.guess.beans;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * The guess game of a room: its state (1 waiting for players, 2 ready countdown, 3 start countdown,
 * 4 performing, 5 turn result, 6 turn ended without answer, 7 final ranking), the state's times,
 * the seats and players, the performer, the answerer of the turn, the end of the whole play and
 * the topic.
 */
public class DetailBean {
    private int state;
    private long stateStartTime;
    private long stateEndTime;
    private int seats;
    private List<PlayerBean> players;
    private Long player;
    private Long answerer;
    private long playEndTime;
    private String topic;
    private int topicId;

    public int getState() {
        return state;
    }

    public long getStateStartTime() {
        return stateStartTime;
    }

    public long getStateEndTime() {
        return stateEndTime;
    }

    public int getSeats() {
        return seats;
    }

    public List<PlayerBean> getPlayers() {
        return players;
    }

    /**
     * The performer's user id, null outside a turn.
     */
    @Nullable
    public Long getPlayer() {
        return player;
    }

    /**
     * Who guessed the word this turn, null when nobody did.
     */
    @Nullable
    public Long getAnswerer() {
        return answerer;
    }

    public long getPlayEndTime() {
        return playEndTime;
    }

    @Nullable
    public String getTopic() {
        return topic;
    }

    public int getTopicId() {
        return topicId;
    }

    /**
     * A player on a seat (1-based): ready, the score so far and, in the ranking, the rank.
     */
    public static class PlayerBean {
        private TUser user;
        private int seatNo;
        private boolean isReady;
        private int score;
        private int rank;
        private boolean isOut;

        public TUser getUser() {
            return user;
        }

        public int getSeatNo() {
            return seatNo;
        }

        public boolean getIsReady() {
            return isReady;
        }

        public int getScore() {
            return score;
        }

        public int getRank() {
            return rank;
        }

        /** Whether the player is out of the running game (the seat shows "out"). */
        public boolean getIsOut() {
            return isOut;
        }
    }
}
