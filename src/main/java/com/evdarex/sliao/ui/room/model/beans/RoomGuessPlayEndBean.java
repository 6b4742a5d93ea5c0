package com.evdarex.sliao.ui.room.model.beans;

/**
 * A turn that ended without an answer (time ran out or the performer said the word): its word.
 */
public class RoomGuessPlayEndBean {
    private String topic;

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }
}
