/*
 * Room entity for the im_group table, one row per groupId holding that group's IM id; imId has no
 * NonNull mark and may be null.
 */
package com.evdarex.datacenter.db.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * Maps a club (group) id to its IM group id.
 */
@Entity(tableName = "im_group")
public class TIMGroup {
    @PrimaryKey
    private long groupId;
    private String imId;

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }
}
