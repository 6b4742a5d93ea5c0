package com.evdarex.datacenter.db;

import androidx.room.Room;

import com.blankj.utilcode.util.Utils;

/**
 * Holds the one {@link AppDatabase} of the process. Room refuses queries on the main thread, so
 * call {@link #doDB} from a worker thread.
 */
public final class DatabaseHelper {
    private static final String DB_NAME = "data_center.db";

    private static volatile DatabaseHelper sInstance;

    private final AppDatabase mDatabase;

    private DatabaseHelper() {
        mDatabase = Room.databaseBuilder(Utils.getApp(), AppDatabase.class, DB_NAME).build();
    }

    public static DatabaseHelper getInstance() {
        if (sInstance == null) {
            synchronized (DatabaseHelper.class) {
                if (sInstance == null) {
                    sInstance = new DatabaseHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Runs the function on the database and returns its result; whatever it throws comes back as
     * a DatabaseException.
     */
    public <T> T doDB(DBFunction<T> function) throws DatabaseException {
        try {
            return function.apply(mDatabase);
        } catch (RuntimeException e) {
            throw new DatabaseException(e);
        }
    }

    /**
     * Work done with the database, e.g. {@code db -> db.userDao().selectByUserId(id)}.
     */
    public interface DBFunction<T> {
        T apply(AppDatabase db);
    }
}
