package com.evdarex.datacenter.db;

/**
 * A failed database call; the cause is the exception Room or SQLite threw.
 */
public class DatabaseException extends Exception {
    public DatabaseException(Throwable cause) {
        super(cause);
    }
}
