package com.evdarex.sliao.ui.room.model.beans;

/**
 * A turn nobody guessed: the word that was to be guessed.
 */
public class RoomGuessFailedBean {
    private String topic;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
