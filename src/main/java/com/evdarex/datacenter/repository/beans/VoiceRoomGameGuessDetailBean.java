/*
 * Holds the state of a guessing game round in a voice room as plain fields with getters and
 * setters. It covers a state code with its start and end times, the seat count and player list,
 * the ids of the current player and answerer, the topic text and id, a mic flag, like info and a
 * like gift price. No setter validates or converts its argument, so each getter returns exactly
 * what was last set, or the Java default if nothing was set.
 */
package com.evdarex.datacenter.repository.beans;

import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.guess.beans.LikeInfoBean;

import java.util.List;

public class VoiceRoomGameGuessDetailBean {

    /**
     * Plain int, so it reads 0 until set; nothing here restricts which codes are allowed.
     */
    private int state;
    private long stateStartTime;
    private long stateEndTime;
    private int seats;
    /**
     * The setter keeps the caller's list object itself, so later changes to that list show through
     * getPlayers.
     */
    private List<DetailBean.PlayerBean> players;
    /**
     * Boxed Long, unlike the long time fields, so it can be null when no player has been set.
     */
    private Long player;
    private long playEndTime;
    /**
     * Also boxed, so it stays null until an answerer is set.
     */
    private Long answerer;
    private String topic;
    private int topicId;
    private boolean isMicOn;
    private LikeInfoBean likeInfo;
    private double likeGiftPrice;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    public void setStateStartTime(long stateStartTime) {
        this.stateStartTime = stateStartTime;
    }

    public long getStateStartTime() {
        return stateStartTime;
    }

    public void setStateEndTime(long stateEndTime) {
        this.stateEndTime = stateEndTime;
    }

    public long getStateEndTime() {
        return stateEndTime;
    }

    public void setSeats(int seats) {
        this.seats = seats;
    }

    public int getSeats() {
        return seats;
    }

    public void setPlayers(List<DetailBean.PlayerBean> players) {
        this.players = players;
    }

    public List<DetailBean.PlayerBean> getPlayers() {
        return players;
    }

    public void setPlayer(Long player) {
        this.player = player;
    }

    public Long getPlayer() {
        return player;
    }

    public void setPlayEndTime(long playEndTime) {
        this.playEndTime = playEndTime;
    }

    public long getPlayEndTime() {
        return playEndTime;
    }

    public void setAnswerer(Long answerer) {
        this.answerer = answerer;
    }

    public Long getAnswerer() {
        return answerer;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setIsMicOn(boolean isMicOn) {
        this.isMicOn = isMicOn;
    }

    public boolean getIsMicOn() {
        return isMicOn;
    }

    public void setLikeInfo(LikeInfoBean likeInfo) {
        this.likeInfo = likeInfo;
    }

    public LikeInfoBean getLikeInfo() {
        return likeInfo;
    }

    public void setLikeGiftPrice(double likeGiftPrice) {
        this.likeGiftPrice = likeGiftPrice;
    }

    public double getLikeGiftPrice() {
        return likeGiftPrice;
    }
}
