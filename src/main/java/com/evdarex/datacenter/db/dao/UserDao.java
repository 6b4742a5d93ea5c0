/*
 * Room DAO for the user table: inserts that either overwrite a row with the same userId or keep
 * the stored one, deletes and updates matched by userId, and lookups by one id, by a page, or by a
 * list of ids.
 */
package com.evdarex.datacenter.db.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.evdarex.datacenter.db.entity.TUser;

import java.util.List;

/**
 * Access to the `user` table.
 */
@Dao
public interface UserDao {
    /**
     * REPLACE removes the conflicting row and writes this one, so a profile fetched again
     * overwrites every stored column.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(TUser value);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    List<Long> insert(List<TUser> value);

    /**
     * Returns -1 when the user already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    long insertIgnore(TUser value);

    @Delete
    int delete(TUser value);

    @Delete
    int delete(List<TUser> value);

    @Update
    int update(TUser value);

    @Update
    int update(List<TUser> value);

    @Query("SELECT * FROM user WHERE userId = :id")
    TUser selectByUserId(long id);

    /**
     * Page n of size s is limit s, offset n times s; limit 20, offset 40 gives rows 41 to 60.
     * There is no ORDER BY, so that order is whatever the table yields.
     */
    @Query("SELECT * FROM user LIMIT (:limit) OFFSET :offset")
    List<TUser> selectByPage(long limit, long offset);

    /**
     * Those of the given ids that have a row.
     */
    @Query("SELECT user.userId FROM user WHERE userId IN (:ids)")
    List<Long> filterUserIds(List<Long> ids);

    @Query("SELECT * FROM user WHERE user.userId IN(:ids)")
    List<TUser> selectByUserIds(List<Long> ids);
}
