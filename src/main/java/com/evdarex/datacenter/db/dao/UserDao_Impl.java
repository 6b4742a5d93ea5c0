/*
 * Reads and writes TUser rows in the Room-managed `user` table. The constructor builds four
 * statement adapters, one each for insert-or-replace, insert-or-ignore, delete by userId and
 * full-row update by userId. Each write method runs its adapter inside a begin/set-successful/end
 * transaction on the shared __db handle. Each read method binds a pooled RoomSQLiteQuery and runs
 * it through DBUtil.query. It then maps cursor rows back to TUser objects, or to bare ids, by
 * column name, and closes the cursor and releases the statement in a finally block. Every method
 * first calls assertNotSuspendingTransaction.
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

import com.evdarex.datacenter.db.entity.TUser;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
public final class UserDao_Impl implements UserDao {
  /**
   * Single database handle shared by all four adapters and every method; the transactions and
   * queries below all run on it.
   */
  private final RoomDatabase __db;

  /**
   * Used by both insert overloads; with OR REPLACE, a row that conflicts on a unique or primary
   * key is deleted and replaced by the new one instead of failing.
   */
  private final EntityInsertionAdapter<TUser> __insertionAdapterOfTUser;

  /**
   * Used only by insertIgnore; with OR IGNORE, a conflicting row is left untouched and nothing is
   * written.
   */
  private final EntityInsertionAdapter<TUser> __insertionAdapterOfTUser_1;

  /**
   * Matches rows by userId alone, so the other fields of the passed TUser have no effect on which
   * row is deleted.
   */
  private final EntityDeletionOrUpdateAdapter<TUser> __deletionAdapterOfTUser;

  /**
   * Rewrites every column of the row whose userId equals the object's userId; OR ABORT makes a
   * constraint violation abort the statement with an exception.
   */
  private final EntityDeletionOrUpdateAdapter<TUser> __updateAdapterOfTUser;

  public UserDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTUser = new EntityInsertionAdapter<TUser>(__db) {
      @Override
      public String createQuery() {
        // The column list and the 14 placeholders must stay in step with bind positions 1 to 14
        // below; adding or reordering a column means changing both together.
        return "INSERT OR REPLACE INTO `user` (`userId`,`nickName`,`chatNo`,`portrait`,`gender`,`sign`,`region`,`birthday`,`job`,`star`,`remark`,`level`,`charmLvl`,`isCertified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TUser value) {
        // Reference-typed fields (the strings, birthday and star) get an explicit null check and
        // bind NULL; userId, gender, level and charmLvl are bound without one.
        stmt.bindLong(1, value.getUserId());
        if (value.getNickName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickName());
        }
        if (value.getChatNo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChatNo());
        }
        if (value.getPortrait() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPortrait());
        }
        stmt.bindLong(5, value.getGender());
        if (value.getSign() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSign());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRegion());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getBirthday());
        }
        if (value.getJob() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getJob());
        }
        if (value.getStar() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getStar());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRemark());
        }
        stmt.bindLong(12, value.getLevel());
        stmt.bindLong(13, value.getCharmLvl());
        final int _tmp;
        // The boolean is stored as an integer column, true as 1 and false as 0; the read methods
        // turn any nonzero value back into true.
        _tmp = value.getIsCertified() ? 1 : 0;
        stmt.bindLong(14, _tmp);
      }
    };
    this.__insertionAdapterOfTUser_1 = new EntityInsertionAdapter<TUser>(__db) {
      @Override
      public String createQuery() {
        // Same columns and placeholders as the replace adapter; only the conflict clause differs.
        return "INSERT OR IGNORE INTO `user` (`userId`,`nickName`,`chatNo`,`portrait`,`gender`,`sign`,`region`,`birthday`,`job`,`star`,`remark`,`level`,`charmLvl`,`isCertified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TUser value) {
        // Binding is position-for-position identical to the replace adapter, so a change to either
        // must be copied to the other.
        stmt.bindLong(1, value.getUserId());
        if (value.getNickName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickName());
        }
        if (value.getChatNo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChatNo());
        }
        if (value.getPortrait() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPortrait());
        }
        stmt.bindLong(5, value.getGender());
        if (value.getSign() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSign());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRegion());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getBirthday());
        }
        if (value.getJob() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getJob());
        }
        if (value.getStar() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getStar());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRemark());
        }
        stmt.bindLong(12, value.getLevel());
        stmt.bindLong(13, value.getCharmLvl());
        final int _tmp;
        _tmp = value.getIsCertified() ? 1 : 0;
        stmt.bindLong(14, _tmp);
      }
    };
    this.__deletionAdapterOfTUser = new EntityDeletionOrUpdateAdapter<TUser>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `user` WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TUser value) {
        // Only the key is bound, filling the single placeholder in the WHERE clause.
        stmt.bindLong(1, value.getUserId());
      }
    };
    this.__updateAdapterOfTUser = new EntityDeletionOrUpdateAdapter<TUser>(__db) {
      @Override
      public String createQuery() {
        // Fifteen placeholders: fourteen for the SET list and one more for the WHERE clause.
        return "UPDATE OR ABORT `user` SET `userId` = ?,`nickName` = ?,`chatNo` = ?,`portrait` = ?,`gender` = ?,`sign` = ?,`region` = ?,`birthday` = ?,`job` = ?,`star` = ?,`remark` = ?,`level` = ?,`charmLvl` = ?,`isCertified` = ? WHERE `userId` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TUser value) {
        stmt.bindLong(1, value.getUserId());
        if (value.getNickName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getNickName());
        }
        if (value.getChatNo() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getChatNo());
        }
        if (value.getPortrait() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getPortrait());
        }
        stmt.bindLong(5, value.getGender());
        if (value.getSign() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getSign());
        }
        if (value.getRegion() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRegion());
        }
        if (value.getBirthday() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, value.getBirthday());
        }
        if (value.getJob() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getJob());
        }
        if (value.getStar() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getStar());
        }
        if (value.getRemark() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getRemark());
        }
        stmt.bindLong(12, value.getLevel());
        stmt.bindLong(13, value.getCharmLvl());
        final int _tmp;
        _tmp = value.getIsCertified() ? 1 : 0;
        stmt.bindLong(14, _tmp);
        // Position 15 repeats the userId from position 1, so the row is found by the object's
        // current id; for a user with id 42, the SET writes 42 back and WHERE userId = 42 selects
        // the row.
        stmt.bindLong(15, value.getUserId());
      }
    };
  }

  @Override
  public long insert(final TUser value) {
    // Rejects a call made inside a suspending transaction before any work starts.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
    // rolls the work back.
    try {
      // Returns the rowid of the inserted row; with OR REPLACE this is also the case when an
      // existing row was replaced.
      long _result = __insertionAdapterOfTUser.insertAndReturnId(value);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<Long> insert(final List<TUser> value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list is inserted in one transaction, so one failing element rolls back all of
      // them; the ids come back in the same order as the input list.
      List<Long> _result = __insertionAdapterOfTUser.insertAndReturnIdsList(value);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertIgnore(final TUser value) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // When the row is ignored because of a conflict, the returned id is -1 rather than an
      // existing row's id.
      long _result = __insertionAdapterOfTUser_1.insertAndReturnId(value);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final TUser value) {
    // Running count of affected rows; it starts at 0 so a missing row returns 0 rather than
    // failing.
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows the DELETE removed: 1 when a row had this userId, 0 when
      // none did.
      _total +=__deletionAdapterOfTUser.handle(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final List<TUser> value) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple runs the DELETE once per element and sums the counts; for three users of
      // which one is not stored, the result is 2.
      _total +=__deletionAdapterOfTUser.handleMultiple(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final TUser value) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns 0 when no row has this userId; an update never inserts a missing row.
      _total +=__updateAdapterOfTUser.handle(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final List<TUser> value) {
    int _total = 0;
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All elements are updated in one transaction and their row counts summed; an exception on
      // any element rolls back the earlier ones.
      _total +=__updateAdapterOfTUser.handleMultiple(value);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public TUser selectByUserId(final long id) {
    final String _sql = "SELECT * FROM user WHERE userId = ?";
    // The query object is taken from a shared pool with room for one argument; it must be released
    // in finally and not used afterwards.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    __db.assertNotSuspendingTransaction();
    // The third argument false asks for the live cursor rather than a copied one; the null means
    // no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name once, before any row is read; if a column is missing
      // from the result, the lookup throws.
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfChatNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chatNo");
      final int _cursorIndexOfPortrait = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfSign = CursorUtil.getColumnIndexOrThrow(_cursor, "sign");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "job");
      final int _cursorIndexOfStar = CursorUtil.getColumnIndexOrThrow(_cursor, "star");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfCharmLvl = CursorUtil.getColumnIndexOrThrow(_cursor, "charmLvl");
      final int _cursorIndexOfIsCertified = CursorUtil.getColumnIndexOrThrow(_cursor, "isCertified");
      final TUser _result;
      // Only the first matching row is read; when no row matches, the method returns null, and
      // callers must handle that.
      if(_cursor.moveToFirst()) {
        _result = new TUser();
        _result.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        // String columns are read with getString, which gives null for a NULL column, so no extra
        // check is needed.
        _result.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _result.setChatNo(_cursor.getString(_cursorIndexOfChatNo));
        _result.setPortrait(_cursor.getString(_cursorIndexOfPortrait));
        _result.setGender(_cursor.getInt(_cursorIndexOfGender));
        _result.setSign(_cursor.getString(_cursorIndexOfSign));
        _result.setRegion(_cursor.getString(_cursorIndexOfRegion));
        // birthday and star go through isNull because getLong and getInt cannot report NULL;
        // without the check a missing value could not be told apart from 0.
        final Long _tmpBirthday;
        if (_cursor.isNull(_cursorIndexOfBirthday)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
        }
        _result.setBirthday(_tmpBirthday);
        _result.setJob(_cursor.getString(_cursorIndexOfJob));
        final Integer _tmpStar;
        if (_cursor.isNull(_cursorIndexOfStar)) {
          _tmpStar = null;
        } else {
          _tmpStar = _cursor.getInt(_cursorIndexOfStar);
        }
        _result.setStar(_tmpStar);
        _result.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _result.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _result.setCharmLvl(_cursor.getInt(_cursorIndexOfCharmLvl));
        final boolean _tmpIsCertified;
        // Any nonzero integer reads as true, and only 0 reads as false.
        _tmpIsCertified = _cursor.getInt(_cursorIndexOfIsCertified) != 0;
        _result.setIsCertified(_tmpIsCertified);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the statement goes back to the pool, and both happen even when
      // mapping throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<TUser> selectByPage(final long limit, final long offset) {
    // limit 20 with offset 40 skips 40 rows and returns up to the next 20. With no ORDER BY,
    // SQLite decides the row order and so which rows fall into a page. A negative limit means no
    // upper bound.
    final String _sql = "SELECT * FROM user LIMIT (?) OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 2;
    // Binding follows placeholder order: limit at position 1 and offset at position 2.
    _statement.bindLong(_argIndex, offset);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfChatNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chatNo");
      final int _cursorIndexOfPortrait = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfSign = CursorUtil.getColumnIndexOrThrow(_cursor, "sign");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "job");
      final int _cursorIndexOfStar = CursorUtil.getColumnIndexOrThrow(_cursor, "star");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfCharmLvl = CursorUtil.getColumnIndexOrThrow(_cursor, "charmLvl");
      final int _cursorIndexOfIsCertified = CursorUtil.getColumnIndexOrThrow(_cursor, "isCertified");
      // The list is presized to the cursor's row count; a page past the last row yields an empty
      // list, not null.
      final List<TUser> _result = new ArrayList<TUser>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once.
      while(_cursor.moveToNext()) {
        final TUser _item;
        _item = new TUser();
        _item.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        _item.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item.setChatNo(_cursor.getString(_cursorIndexOfChatNo));
        _item.setPortrait(_cursor.getString(_cursorIndexOfPortrait));
        _item.setGender(_cursor.getInt(_cursorIndexOfGender));
        _item.setSign(_cursor.getString(_cursorIndexOfSign));
        _item.setRegion(_cursor.getString(_cursorIndexOfRegion));
        final Long _tmpBirthday;
        if (_cursor.isNull(_cursorIndexOfBirthday)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
        }
        _item.setBirthday(_tmpBirthday);
        _item.setJob(_cursor.getString(_cursorIndexOfJob));
        final Integer _tmpStar;
        if (_cursor.isNull(_cursorIndexOfStar)) {
          _tmpStar = null;
        } else {
          _tmpStar = _cursor.getInt(_cursorIndexOfStar);
        }
        _item.setStar(_tmpStar);
        _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _item.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _item.setCharmLvl(_cursor.getInt(_cursorIndexOfCharmLvl));
        final boolean _tmpIsCertified;
        _tmpIsCertified = _cursor.getInt(_cursorIndexOfIsCertified) != 0;
        _item.setIsCertified(_tmpIsCertified);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<Long> filterUserIds(final List<Long> ids) {
    // The IN list is built with one placeholder per id; three ids give "IN (?,?,?)". An empty list
    // gives "IN ()", which SQLite accepts and which matches no row.
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT user.userId FROM user WHERE userId ");
     _stringBuilder.append(" IN (");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The argument count is just the list size; there are no fixed arguments besides the IN list.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (Long _item : ids) {
      // A null id is bound as NULL; because userId IN (NULL) is never true, such entries match
      // nothing.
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
      // Returns only the ids that exist in the table, in the order SQLite returns them rather than
      // input order. Duplicates in the input are not repeated: for ids [5, 7, 5] with only 5
      // stored, the result is [5].
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final Long _item_1;
        // Column 0 is the only selected column, userId, so it is read by position instead of by
        // name.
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
  public List<TUser> selectByUserIds(final List<Long> ids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // Builds the same IN clause as filterUserIds but selects whole rows, so every TUser column
    // index is resolved below.
    _stringBuilder.append(" FROM user WHERE user.userId ");
     _stringBuilder.append(" IN(");
    final int _inputSize = ids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Arguments are bound from position 1 in list order, matching the placeholders appended above.
    for (Long _item : ids) {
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
      final int _cursorIndexOfNickName = CursorUtil.getColumnIndexOrThrow(_cursor, "nickName");
      final int _cursorIndexOfChatNo = CursorUtil.getColumnIndexOrThrow(_cursor, "chatNo");
      final int _cursorIndexOfPortrait = CursorUtil.getColumnIndexOrThrow(_cursor, "portrait");
      final int _cursorIndexOfGender = CursorUtil.getColumnIndexOrThrow(_cursor, "gender");
      final int _cursorIndexOfSign = CursorUtil.getColumnIndexOrThrow(_cursor, "sign");
      final int _cursorIndexOfRegion = CursorUtil.getColumnIndexOrThrow(_cursor, "region");
      final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
      final int _cursorIndexOfJob = CursorUtil.getColumnIndexOrThrow(_cursor, "job");
      final int _cursorIndexOfStar = CursorUtil.getColumnIndexOrThrow(_cursor, "star");
      final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "remark");
      final int _cursorIndexOfLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "level");
      final int _cursorIndexOfCharmLvl = CursorUtil.getColumnIndexOrThrow(_cursor, "charmLvl");
      final int _cursorIndexOfIsCertified = CursorUtil.getColumnIndexOrThrow(_cursor, "isCertified");
      // Each stored user whose id appears in the input yields one TUser, however many times that
      // id was listed; ids with no row are simply absent from the result.
      final List<TUser> _result = new ArrayList<TUser>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final TUser _item_1;
        _item_1 = new TUser();
        _item_1.setUserId(_cursor.getLong(_cursorIndexOfUserId));
        _item_1.setNickName(_cursor.getString(_cursorIndexOfNickName));
        _item_1.setChatNo(_cursor.getString(_cursorIndexOfChatNo));
        _item_1.setPortrait(_cursor.getString(_cursorIndexOfPortrait));
        _item_1.setGender(_cursor.getInt(_cursorIndexOfGender));
        _item_1.setSign(_cursor.getString(_cursorIndexOfSign));
        _item_1.setRegion(_cursor.getString(_cursorIndexOfRegion));
        final Long _tmpBirthday;
        if (_cursor.isNull(_cursorIndexOfBirthday)) {
          _tmpBirthday = null;
        } else {
          _tmpBirthday = _cursor.getLong(_cursorIndexOfBirthday);
        }
        // Same null-preserving read for birthday as in selectByUserId, so a NULL column gives a
        // null Long rather than 0.
        _item_1.setBirthday(_tmpBirthday);
        _item_1.setJob(_cursor.getString(_cursorIndexOfJob));
        final Integer _tmpStar;
        if (_cursor.isNull(_cursorIndexOfStar)) {
          _tmpStar = null;
        } else {
          _tmpStar = _cursor.getInt(_cursorIndexOfStar);
        }
        _item_1.setStar(_tmpStar);
        _item_1.setRemark(_cursor.getString(_cursorIndexOfRemark));
        _item_1.setLevel(_cursor.getInt(_cursorIndexOfLevel));
        _item_1.setCharmLvl(_cursor.getInt(_cursorIndexOfCharmLvl));
        final boolean _tmpIsCertified;
        _tmpIsCertified = _cursor.getInt(_cursorIndexOfIsCertified) != 0;
        _item_1.setIsCertified(_tmpIsCertified);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      // The cursor and the pooled statement are released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
