package com.evdarex.datacenter.notify;

/**
 * Pushed on the room's topic (type 4040) when the performer said the word itself: the turn
 * ends without an answer.
 */
public class RoomGameGuessShowedNotify extends BaseNotify<RoomGameGuessShowedNotify.Data> {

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
