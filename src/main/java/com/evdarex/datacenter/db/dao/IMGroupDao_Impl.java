/*
 * Implements IMGroupDao over a RoomDatabase with three statement adapters built once in the
 * constructor and reused on every call. Writes bind groupId and a nullable imId into an adapter
 * and commit only if it returns without throwing. Reads bind their arguments into a pooled
 * RoomSQLiteQuery, turn each cursor row into a new TIMGroup, and close the cursor and release the
 * statement in finally. The single-row lookups return null when nothing matches; the list lookups
 * return an empty list.
 */
package com.evdarex.datacenter.db.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.evdarex.datacenter.db.entity.TIMGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * DAO over the `im_group` table, written in the form Room generates. REPLACE for insert, IGNORE
 * for insertIgnore; every write runs in its own transaction.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class IMGroupDao_Impl implements IMGroupDao {
  // The database all adapters and queries run on; its transaction calls wrap every write.
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<TIMGroup> __insertionAdapterOfTIMGroup;

  private final EntityInsertionAdapter<TIMGroup> __insertionAdapterOfTIMGroup_1;

  private final EntityDeletionOrUpdateAdapter<TIMGroup> __updateAdapterOfTIMGroup;

  public IMGroupDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    // Parameters 1 and 2 follow the column list in the SQL; a null imId is bound with bindNull
    // rather than passed to bindString.
    this.__insertionAdapterOfTIMGroup = new EntityInsertionAdapter<TIMGroup>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `im_group` (`groupId`,`imId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TIMGroup value) {
        stmt.bindLong(1, value.getGroupId());
        if (value.getImId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImId());
        }
      }
    };
    // Binds exactly like the REPLACE adapter; only the conflict clause differs.
    this.__insertionAdapterOfTIMGroup_1 = new EntityInsertionAdapter<TIMGroup>(__db) {
      @Override
      public String createQuery() {
        // On a conflict the existing row stays and insertAndReturnId yields -1.
        return "INSERT OR IGNORE INTO `im_group` (`groupId`,`imId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TIMGroup value) {
        stmt.bindLong(1, value.getGroupId());
        if (value.getImId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImId());
        }
      }
    };
    this.__updateAdapterOfTIMGroup = new EntityDeletionOrUpdateAdapter<TIMGroup>(__db) {
      @Override
      public String createQuery() {
        // The row is found by groupId, parameter 3. No row with that id gives a count of 0.
        return "UPDATE OR ABORT `im_group` SET `groupId` = ?,`imId` = ? WHERE `groupId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TIMGroup value) {
        // Parameter 1 sets groupId to its own value; parameter 3 selects the row.
        stmt.bindLong(1, value.getGroupId());
        if (value.getImId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getImId());
        }
        stmt.bindLong(3, value.getGroupId());
      }
    };
  }

  @Override
  public long insert(final TIMGroup group) {
    // Fails if the database is held by a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // groupId is the rowid alias, so a stored group 7 yields 7; REPLACE first deletes any row
      // already at 7.
      long _result = __insertionAdapterOfTIMGroup.insertAndReturnId(group);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      // Without setTransactionSuccessful, as when the insert throws, ending the transaction rolls
      // it back.
      __db.endTransaction();
    }
  }

  @Override
  public long insertIgnore(final TIMGroup group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // For example, group 7 already stored gives -1 and leaves its imId unchanged; a new group 8
      // gives 8.
      long _result = __insertionAdapterOfTIMGroup_1.insertAndReturnId(group);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final TIMGroup group) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the rows changed, 0 or 1 here since groupId is the key.
      _total +=__updateAdapterOfTIMGroup.handle(group);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TIMGroup selectByGroupId(final long groupId) {
    final String _sql = "SELECT * FROM im_group WHERE groupId = ?";
    // A pooled statement with one argument slot; it is released in finally to go back to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, groupId);
    __db.assertNotSuspendingTransaction();
    // No cursor copy and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Throws IllegalArgumentException if the result lacks the column.
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "imId");
      final TIMGroup _result;
      // groupId is NOT NULL, so getLong reads it directly; getString gives null for a NULL imId.
      if(_cursor.moveToFirst()) {
        _result = new TIMGroup();
        _result.setGroupId(_cursor.getLong(_cursorIndexOfGroupId));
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
  public TIMGroup selectByIMId(final String imId) {
    final String _sql = "SELECT * FROM im_group WHERE imId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null imId binds NULL, which matches no row.
    if (imId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, imId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "imId");
      final TIMGroup _result;
      // Only the first matching row is read.
      if(_cursor.moveToFirst()) {
        _result = new TIMGroup();
        _result.setGroupId(_cursor.getLong(_cursorIndexOfGroupId));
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
  public List<TIMGroup> selectByIMIds(final List<String> imIds) {
    // The SQL is built per call because the placeholder count follows the list size: three ids
    // give IN(?,?,?).
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM im_group WHERE imId IN(");
    final int _inputSize = imIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // One argument per id, bound in list order from index 1.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : imIds) {
      // A null element binds NULL, which matches no row.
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
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "imId");
      // An ArrayList, so callers may remove matched rows from it.
      final List<TIMGroup> _result = new ArrayList<TIMGroup>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row once.
      while(_cursor.moveToNext()) {
        final TIMGroup _item_1;
        _item_1 = new TIMGroup();
        _item_1.setGroupId(_cursor.getLong(_cursorIndexOfGroupId));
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
  public List<TIMGroup> selectByGroupIds(final List<Long> groupIds) {
    // Built the same way as selectByIMIds, with ids bound as longs.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM im_group WHERE groupId IN(");
    final int _inputSize = groupIds.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : groupIds) {
      // A null Long binds NULL rather than being unboxed, and matches no row.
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
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
      final int _cursorIndexOfImId = CursorUtil.getColumnIndexOrThrow(_cursor, "imId");
      // Sized to the row count, so adding the rows does not regrow it.
      final List<TIMGroup> _result = new ArrayList<TIMGroup>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TIMGroup _item_1;
        _item_1 = new TIMGroup();
        _item_1.setGroupId(_cursor.getLong(_cursorIndexOfGroupId));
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
