package com.evdarex.sliao.ui.room.model.beans;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;

/**
 * The game's state tip: its text with an avatar (by url) or an icon (by resource).
 */
public class RoomSingGameTipBean {
    private String content;
    private String url;
    @Nullable
    private Integer resId;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Nullable
    public Integer getResId() {
        return resId;
    }

    public void setResId(@DrawableRes int resId) {
        this.resId = resId;
    }
}
