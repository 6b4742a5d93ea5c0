package com.evdarex.datacenter.notify;

/**
 * Pushed on the room's topic (type 4041) when the performer skipped the word; the word is told
 * to the others.
 */
public class RoomGameGuessPassedNotify extends BaseNotify<RoomGameGuessPassedNotify.Data> {

    public static class Data {
        private long userId;
        private String topic;

        /**
         * The performer.
         */
        public long getUserId() {
            return userId;
        }

        public String getTopic() {
            return topic;
        }
    }
}
