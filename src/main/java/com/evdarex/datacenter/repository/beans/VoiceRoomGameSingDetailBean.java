/*
 * Holds the state of a singing game in a voice room: the state code and its time window, seats and
 * players, the current singer and whether the singing succeeded, the round counts, the song, a mic
 * flag, a submit state, like info, a like gift price and a recording file path. Only getters and
 * setters live here, and none of them validate or copy their arguments.
 */
package com.evdarex.datacenter.repository.beans;

import androidx.annotation.IntDef;

import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.DetailBean;
import com.evdarex.datacenter.http.modules.business.voice.room.sing.beans.LikeInfoBean;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class VoiceRoomGameSingDetailBean {

    /**
     * The three submit-state values; a new bean starts at SUBMIT_STATE_IDLE because the int field
     * defaults to 0.
     */
    public static final int SUBMIT_STATE_IDLE = 0;
    public static final int SUBMIT_STATE_SUBMITTING = 1;
    public static final int SUBMIT_STATE_SUBMITTED = 2;

    /**
     * Source retention means this annotation only lets lint check arguments at build time; at run
     * time any int can still reach setSubmitState.
     */
    @IntDef({
            SUBMIT_STATE_IDLE,
            SUBMIT_STATE_SUBMITTING,
            SUBMIT_STATE_SUBMITTED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface SubmitState {
    }

    private int state;
    private long stateStartTime;
    private long stateEndTime;
    private int seats;
    /**
     * The setter keeps the caller's list object itself rather than a copy.
     */
    private List<DetailBean.PlayerBean> players;
    /**
     * Boxed Long, so it is null when no singer is set.
     */
    private Long singer;
    /**
     * Boxed Boolean gives three values: null before any result is set, then true or false.
     */
    private Boolean singSuccess;
    /**
     * round and totalRound are independent ints; nothing here keeps round within totalRound.
     */
    private int round;
    private int totalRound;
    private DetailBean.SongBean song;
    private boolean isMicOn;
    private int submitState;
    private LikeInfoBean likeInfo;
    private double likeGiftPrice;
    private String audioRecordingFilePath;/*录音文件路径*/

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

    public void setSinger(Long singer) {
        this.singer = singer;
    }

    public Long getSinger() {
        return singer;
    }

    public void setSingSuccess(Boolean singSuccess) {
        this.singSuccess = singSuccess;
    }

    public Boolean getSingSuccess() {
        return singSuccess;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public int getRound() {
        return round;
    }

    public void setTotalRound(int totalRound) {
        this.totalRound = totalRound;
    }

    public int getTotalRound() {
        return totalRound;
    }

    public void setSong(DetailBean.SongBean song) {
        this.song = song;
    }

    public DetailBean.SongBean getSong() {
        return song;
    }

    public void setIsMicOn(boolean isMicOn) {
        this.isMicOn = isMicOn;
    }

    public boolean getIsMicOn() {
        return isMicOn;
    }

    public void setSubmitState(@SubmitState int submitState) {
        this.submitState = submitState;
    }

    public int getSubmitState() {
        return submitState;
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

    public void setAudioRecordingFilePath(String audioRecordingFilePath) {
        this.audioRecordingFilePath = audioRecordingFilePath;
    }

    public String getAudioRecordingFilePath() {
        return audioRecordingFilePath;
    }
}
