/*
 * Keeps the `im` table, which pairs a numeric userId with a string imId, and maps its rows to and
 * from `TIM` objects. The constructor prepares four entity adapters and two shared delete
 * statements once, and the public methods reuse them. Each write wraps its work in a transaction
 * that commits only if `setTransactionSuccessful` is reached. An exception skips that call, so
 * `endTransaction` rolls the write back. Reads build a pooled `RoomSQLiteQuery`, map cursor
 * columns by name or position, and close the cursor and release the query in `finally`.
 */
package com.evdarex.datacenter.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdarex.datacenter.db.entity.TIM;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class IMDao_Impl implements IMDao {
  private final RoomDatabase __db;

  // Insert adapter with REPLACE on conflict: a row that clashes with an existing key overwrites it
  // instead of failing.
  private final EntityInsertionAdapter<TIM> __insertionAdapterOfTIM;

  // Same column binding as the REPLACE adapter, but with IGNORE: a clashing row is skipped and the
  // existing row stays unchanged.
  private final EntityInsertionAdapter<TIM> __insertionAdapterOfTIM_1;

  // Matches a row on both userId and imId, so a `TIM` is deleted only when both values equal a
  // stored row.
  private final EntityDeletionOrUpdateAdapter<TIM> __deletionAdapterOfTIM;

  // UPDATE OR ABORT: a constraint clash aborts the statement rather than replacing rows.
  private final EntityDeletionOrUpdateAdapter<TIM> __updateAdapterOfTIM;

  // Compiled once and handed out with acquire/release, so repeated deletes by userId reuse one
  // statement.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUserId;

  private final SharedSQLiteStatement __preparedStmtOfDeleteIMId;

  public IMDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTIM = new EntityInsertionAdapter<TIM>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `im` (`userId`,`imId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TIM value) {
        stmt.bindLong(1, value.getUserId());
        if (value.getImId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImId());
        }
      }
    };
    this.__insertionAdapterOfTIM_1 = new EntityInsertionAdapter<TIM>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `im` (`userId`,`imId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TIM value) {
        stmt.bindLong(1, value.getUserId());
        if (value.getImId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImId());
        }
      }
    };
    this.__deletionAdapterOfTIM = new EntityDeletionOrUpdateAdapter<TIM>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `im` WHERE `userId` = ? AND `imId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TIM value) {
        stmt.bindLong(1, value.getUserId());
        if (value.getImId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImId());
        }
      }
    };
    this.__updateAdapterOfTIM = new EntityDeletionOrUpdateAdapter<TIM>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `im` SET `userId` = ?,`imId` = ? WHERE `userId` = ? AND `imId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TIM value) {
        stmt.bindLong(1, value.getUserId());
        if (value.getImId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImId());
        }
        // Positions 3 and 4 feed the WHERE clause and repeat the same getters as positions 1 and
        // 2. The row is located by the same pair the SET writes.
        stmt.bindLong(3, value.getUserId());
        // A null imId binds NULL, and `imId = NULL` is never true in SQL, so such an entity
        // matches no row here or in the delete adapter.
        if (value.getImId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImId());
        }
      }
    };
    this.__preparedStmtOfDeleteByUserId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM im WHERE userId = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteIMId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM im WHERE imId = ?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final TIM t) {
    // Fails fast if the thread is inside a suspending transaction. A blocking transaction opened
    // there could not be nested correctly.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new rowid; under REPLACE a clash deletes the old row and inserts a fresh one,
      // so the id can differ from the previous row's.
      long _result = __insertionAdapterOfTIM.insertAndReturnId(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<TIM> t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // One transaction for the whole list, so either every row is written or, if one throws, none
      // are; ids come back in input order.
      List<Long> _result = __insertionAdapterOfTIM.insertAndReturnIdsList(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertIgnore(final TIM t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // With IGNORE, a skipped row yields -1 instead of a rowid, which lets callers tell new rows
      // from existing ones.
      long _result = __insertionAdapterOfTIM_1.insertAndReturnId(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insertIgnore(final List<TIM> t) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      List<Long> _result = __insertionAdapterOfTIM_1.insertAndReturnIdsList(t);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final TIM t) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `handle` returns the number of rows the DELETE removed, 0 when nothing matched, so the
      // result is 0 or 1 per entity.
      _total +=__deletionAdapterOfTIM.handle(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<TIM> t) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // `handleMultiple` runs the statement per entity and sums the counts. Deleting three
      // entities of which two exist returns 2.
      _total +=__deletionAdapterOfTIM.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final TIM t) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfTIM.handle(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final List<TIM> t) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      _total +=__updateAdapterOfTIM.handleMultiple(t);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByUserId(final long userId) {
    __db.assertNotSuspendingTransaction();
    // The statement is bound before the transaction opens and released in `finally` even if
    // execution throws, so the shared instance is never left checked out.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUserId.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    __db.beginTransaction();
    try {
      // Removes every row with this userId, whatever imId it holds; the row count is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUserId.release(_stmt);
    }
  }

  @Override
  public void deleteIMId(final String imId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIMId.acquire();
    int _argIndex = 1;
    // Binding NULL makes `imId = NULL` unknown for every row, so a null argument deletes nothing.
    if (imId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, imId);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteIMId.release(_stmt);
    }
  }

  @Override
  public TIM selectByUserId(final long userId) {
    final String _sql = "SELECT * FROM im WHERE im.userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    __db.assertNotSuspendingTransaction();
    // Queries outside a transaction with no cancellation signal. The cursor must be closed in
    // `finally` to free its window.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "imId");
      final TIM _result;
      // Only the first matching row is mapped. If several rows share this userId, the rest are
      // ignored, and with none the method returns null.
      if(_cursor.moveToFirst()) {
        _result = new TIM();
        _result.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        _result.setImId(_cursor.getString(_cursorIndexOfImId));
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TIM> selectByUserIds(final List<Long> userIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM im WHERE im.userId IN (");
    final int _inputSize = userIds.size();
    // One `?` per list element: three ids give `IN (?,?,?)`, and the argument count passed to
    // acquire must equal that size.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : userIds) {
      // A null element binds NULL, which matches no row but still uses up its placeholder
      // position.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "imId");
      // The result follows cursor order, not the order of `userIds`, and has one entry per
      // matching row.
      final List<TIM> _result = new ArrayList<TIM>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TIM _item_1;
        _item_1 = new TIM();
        _item_1.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        _item_1.setImId(_cursor.getString(_cursorIndexOfImId));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> filterUserIds(final List<Long> userIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // Selects only userId, so the cursor has a single column and the loop reads it by position 0
    // instead of by name.
    _stringBuilder.append("SELECT userId FROM im WHERE userId  IN (");
    final int _inputSize = userIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : userIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      // Returns the input ids that have rows. An id stored in several rows appears several times,
      // and an id with no row is absent.
      while(_cursor.moveToNext()) {
        final Long _item_1;
        // Checks `isNull` first because `getLong` on NULL would give 0 instead of a null entry.
        if (_cursor.isNull(0)) {
          _item_1 = null;
        } else {
          _item_1 = _cursor.getLong(0);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TIM> selectByIMIds(final List<String> imIds) {
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // Same placeholder scheme as the userId lookup, but binds strings; a null element again
    // matches nothing.
    _stringBuilder.append(" FROM im WHERE im.imId IN(");
    final int _inputSize = imIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : imIds) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex ++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "imId");
      final List<TIM> _result = new ArrayList<TIM>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TIM _item_1;
        _item_1 = new TIM();
        _item_1.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        _item_1.setImId(_cursor.getString(_cursorIndexOfImId));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
