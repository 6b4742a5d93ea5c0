package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * The users in a guess room, split into the players on the seats and the audience.
 */
public class VoiceRoomGameGuessOnlineBean {
    private List<TUser> players;
    private List<TUser> audiences;

    public List<TUser> getPlayers() {
        return players;
    }

    public void setPlayers(List<TUser> players) {
        this.players = players;
    }

    public List<TUser> getAudiences() {
        return audiences;
    }

    public void setAudiences(List<TUser> audiences) {
        this.audiences = audiences;
    }
}
