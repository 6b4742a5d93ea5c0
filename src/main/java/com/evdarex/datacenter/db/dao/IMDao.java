/*
 * Declares Room operations on the im table, whose rows pair a user id with an IM id and which
 * allows one row per user: REPLACE and IGNORE inserts, deletes and updates by primary key, deletes
 * by either id, and lookups by user or IM ids.
 */
package com.evdarex.datacenter.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.evdarex.datacenter.db.entity.TIM;

import java.util.List;

/**
 * Access to the `im` table (user id to IM id).
 */
@Dao
public interface IMDao {
    /**
     * Returns the new rowid; a stored row for the same user is deleted first, even if its IM id
     * differs.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(TIM t);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(List<TIM> t);

    /**
     * Returns -1 when the row already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertIgnore(TIM t);

    @Insert(onConflict = OnConflictStrategy.IGNORE)
    List<Long> insertIgnore(List<TIM> t);

    @Delete
    int delete(TIM t);

    @Delete
    int delete(List<TIM> t);

    @Update
    int update(TIM t);

    @Update
    int update(List<TIM> t);

    @Query("DELETE FROM im WHERE userId = :userId")
    void deleteByUserId(long userId);

    @Query("DELETE FROM im WHERE imId = :imId")
    void deleteIMId(String imId);

    @Query("SELECT * FROM im WHERE im.userId = :userId")
    TIM selectByUserId(long userId);

    /**
     * Ids with no row are left out, so the result may be shorter than the input.
     */
    @Query("SELECT * FROM im WHERE im.userId IN (:userIds)")
    List<TIM> selectByUserIds(List<Long> userIds);

    /**
     * Those of the given ids that have a row.
     */
    @Query("SELECT userId FROM im WHERE userId  IN (:userIds)")
    List<Long> filterUserIds(List<Long> userIds);

    @Query("SELECT * FROM im WHERE im.imId IN(:imIds)")
    List<TIM> selectByIMIds(List<String> imIds);
}
