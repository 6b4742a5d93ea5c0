package com.evdarex.datacenter.db.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;

/**
 * Maps a user to his IM account. A user has one IM id: the unique index on userId makes a REPLACE
 * insert swap the old imId for the new one.
 */
@Entity(tableName = "im", primaryKeys = {"userId", "imId"},
        indices = {@Index(value = {"userId"}, unique = true)})
public class TIM {
    private long userId;
    @NonNull
    private String imId;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    @NonNull
    public String getImId() {
        return imId;
    }

    public void setImId(@NonNull String imId) {
        this.imId = imId;
    }
}
