/*
 * Declares Room operations on im_group, keyed by groupId with an imId that may be null: REPLACE
 * and IGNORE inserts, update by groupId, and lookups by one or many group or IM ids.
 */
package com.evdarex.datacenter.db.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.evdarex.datacenter.db.entity.TIMGroup;

import java.util.List;

/**
 * Access to the `im_group` table (club id to IM group id).
 */
@Dao
public interface IMGroupDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(TIMGroup group);

    /**
     * Returns -1 when the group already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertIgnore(TIMGroup group);

    @Update
    int update(TIMGroup group);

    @Query("SELECT * FROM im_group WHERE groupId = :groupId")
    TIMGroup selectByGroupId(long groupId);

    /**
     * imId carries no unique constraint, so several rows may match; one of them is returned, or
     * null when none.
     */
    @Query("SELECT * FROM im_group WHERE imId = :imId")
    TIMGroup selectByIMId(String imId);

    @Query("SELECT * FROM im_group WHERE imId IN(:imIds)")
    List<TIMGroup> selectByIMIds(List<String> imIds);

    @Query("SELECT * FROM im_group WHERE groupId IN(:groupIds)")
    List<TIMGroup> selectByGroupIds(List<Long> groupIds);
}
