package com.evdarex.sliao.ui.room.model;

import androidx.annotation.Nullable;

import com.evdarex.datacenter.db.entity.TUser;

/**
 * One line of a room's chat: the welcome tip, a text, an emotion or a gift.
 */
public class RoomMessageViewModel {
    public static final int TYPE_TIP = 0;
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_EMOTION = 2;
    public static final int TYPE_GIFT = 3;

    private static long sNextId;

    private final long id = ++sNextId;
    private final int type;
    @Nullable
    private final TUser sender;
    @Nullable
    private final String content;
    private final long emotionId;
    private boolean isEmotionPlayed;

    /**
     * @param content the text, or the gift's line; null otherwise
     */
    public RoomMessageViewModel(int type, @Nullable TUser sender, @Nullable String content, long emotionId) {
        this.type = type;
        this.sender = sender;
        this.content = content;
        this.emotionId = emotionId;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    @Nullable
    public TUser getSender() {
        return sender;
    }

    @Nullable
    public String getContent() {
        return content;
    }

    public long getEmotionId() {
        return emotionId;
    }

    /**
     * An emotion plays once; when the list is shown again it shows still.
     */
    public boolean getIsEmotionPlayed() {
        return isEmotionPlayed;
    }

    void setIsEmotionPlayed(boolean emotionPlayed) {
        isEmotionPlayed = emotionPlayed;
    }
}
