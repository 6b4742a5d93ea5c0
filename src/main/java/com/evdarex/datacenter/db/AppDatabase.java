/*
 * Declares the Room database over the TIM, TUser and TIMGroup entities at schema version 1, with
 * schema export off, and one abstract DAO getter per table that Room's implementation fills in.
 */
package com.evdarex.datacenter.db;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.evdarex.datacenter.db.dao.IMDao;
import com.evdarex.datacenter.db.dao.IMGroupDao;
import com.evdarex.datacenter.db.dao.UserDao;
import com.evdarex.datacenter.db.entity.TIM;
import com.evdarex.datacenter.db.entity.TIMGroup;
import com.evdarex.datacenter.db.entity.TUser;

/**
 * The local database. Room loads {@code AppDatabase_Impl} by name; get it through
 * {@link DatabaseHelper}.
 */
@Database(entities = {TIM.class, TUser.class, TIMGroup.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    public abstract IMDao imDao();

    public abstract UserDao userDao();

    public abstract IMGroupDao imGroupDao();
}
