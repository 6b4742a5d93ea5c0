package com.evdarex.datacenter.notify;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * Pushed on the room's topic (type 4042): a user's text in the room's chat.
 */
public class MessageTextNotify extends BaseNotify<MessageTextNotify.Data> {

    public static class Data {
        private TUser sender;
        private String content;

        public TUser getSender() {
            return sender;
        }

        public String getContent() {
            return content;
        }
    }
}
