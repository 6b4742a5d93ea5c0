package com.evdarex.sliao.ui.message.home.widget.conversationlist;

/**
 * A one-to-one conversation of the user: the other user's server id, IM id and shown name.
 */
public class ConversationInfo {
    private final long id;
    private final String imId;
    private final String name;

    public ConversationInfo(long id, String imId, String name) {
        this.id = id;
        this.imId = imId;
        this.name = name;
    }

    /** The other user's server id. */
    public long getId() {
        return id;
    }

    /** The other user's IM id. */
    public String getImId() {
        return imId;
    }

    public String getName() {
        return name;
    }
}
