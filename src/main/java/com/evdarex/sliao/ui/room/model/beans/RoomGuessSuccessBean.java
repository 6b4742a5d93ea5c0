/*
 * Holds one successful guess: the topic, two separate score increments for player and answerer,
 * the user and seat number, a score and a self flag. Fields are filled through setters after the
 * no-argument constructor and stay null, 0 or false until set. There is no equals override, so
 * comparison is by identity.
 */
package com.evdarex.sliao.ui.room.model.beans;

import com.evdarex.datacenter.db.entity.TUser;

public class RoomGuessSuccessBean
{
    private String topic;
    /**
     * The two increments are kept apart from score; nothing here adds them together, so any total
     * has to be computed by the caller.
     */
    private int playerAddScore;
    private int answerAddScore;
    private TUser user;
    private int seatNo;
    private int score;
    private boolean isSelf;

    public RoomGuessSuccessBean()
    {
    }

    public void setTopic(String topic)
    {
        this.topic = topic;
    }

    public String getTopic()
    {
        return topic;
    }

    public void setPlayerAddScore(int playerAddScore)
    {
        this.playerAddScore = playerAddScore;
    }

    public int getPlayerAddScore()
    {
        return playerAddScore;
    }

    public void setAnswerAddScore(int answerAddScore)
    {
        this.answerAddScore = answerAddScore;
    }

    public int getAnswerAddScore()
    {
        return answerAddScore;
    }

    public void setUser(TUser user)
    {
        this.user = user;
    }

    public TUser getUser()
    {
        return user;
    }

    public void setSeatNo(int seatNo)
    {
        this.seatNo = seatNo;
    }

    public int getSeatNo()
    {
        return seatNo;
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
}
