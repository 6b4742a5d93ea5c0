/*
 * Holds one push message as received: the topic it came on and its raw text, which subscribers
 * parse themselves.
 */
package com.evdarex.datacenter.event;

/**
 * A push message as it came: JSON {"type":..,"time":..,"data":..}.
 */
public class MQTTEvent {
    private final String mTopic;
    private final String mMessage;

    public MQTTEvent(String topic, String message) {
        mTopic = topic;
        mMessage = message;
    }

    public String getTopic() {
        return mTopic;
    }

    public String getMessage() {
        return mMessage;
    }
}
