package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Pushed on the room's topic (type 4043): an emotion a user sent in the room.
 */
public class MessageExpressNotify extends BaseNotify<MessageExpressNotify.Data> {

    public static class Data {
        private TUser sender;
        private long emotionId;

        public TUser getSender() {
            return sender;
        }

        public long getEmotionId() {
            return emotionId;
        }
    }
}
