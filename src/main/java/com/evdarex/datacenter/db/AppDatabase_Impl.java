/*
 * Implements AppDatabase for Room: an open helper that creates, validates and drops the three
 * tables, an invalidation tracker over them, a routine that empties them, and DAOs made on first
 * request. createOpenHelper passes Room a delegate whose callbacks run when the file is created,
 * opened or migrated. The CREATE statements in createAllTables, the table descriptions in
 * onValidateSchema and the stored identity hash must agree; changing one without the others leaves
 * the file rejected on open. The three DAO getters share this instance's monitor.
 */
package com.evdarex.datacenter.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.evdarex.datacenter.db.dao.IMDao;
import com.evdarex.datacenter.db.dao.IMDao_Impl;
import com.evdarex.datacenter.db.dao.IMGroupDao;
import com.evdarex.datacenter.db.dao.IMGroupDao_Impl;
import com.evdarex.datacenter.db.dao.UserDao;
import com.evdarex.datacenter.db.dao.UserDao_Impl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The database in the form Room generates: the schema of version 1 and lazily built DAOs. Room
 * finds this class by name ({@code AppDatabase} + "_Impl").
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class AppDatabase_Impl extends AppDatabase {
  // Volatile, so the unlocked first check in each getter sees a DAO that is fully built; the other
  // two DAO fields work the same way.
  private volatile IMDao _iMDao;

  private volatile UserDao _userDao;

  private volatile IMGroupDao _iMGroupDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The identity hash is stored in room_master_table on create and checked on every open. A
    // schema change needs a new version and a new hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The key is (userId, imId), and the unique index below also limits each userId to one
        // row: with (5, "a") stored, inserting (5, "b") conflicts, so REPLACE removes the old row
        // and IGNORE keeps it.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `im` (`userId` INTEGER NOT NULL, `imId` TEXT NOT NULL, PRIMARY KEY(`userId`, `imId`))");
        _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_im_userId` ON `im` (`userId`)");
        // Columns declared NOT NULL here must stay notNull in onValidateSchema; birthday and star,
        // though INTEGER, may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `user` (`userId` INTEGER NOT NULL, `nickName` TEXT, `chatNo` TEXT, `portrait` TEXT, `gender` INTEGER NOT NULL, `sign` TEXT, `region` TEXT, `birthday` INTEGER, `job` TEXT, `star` INTEGER, `remark` TEXT, `level` INTEGER NOT NULL, `charmLvl` INTEGER NOT NULL, `isCertified` INTEGER NOT NULL, PRIMARY KEY(`userId`))");
        // groupId alone is the key, and as a single INTEGER PRIMARY KEY it is also the rowid; imId
        // may be NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `im_group` (`groupId` INTEGER NOT NULL, `imId` TEXT, PRIMARY KEY(`groupId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // This hash must equal the first hash passed to RoomOpenHelper below, or Room rejects the
        // file when it opens.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '76a0cc8abd68384bdaf4b145b1371245')");
      }

      // Removes the three entity tables but not room_master_table, then tells each registered
      // callback of the destructive migration.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `im`");
        _db.execSQL("DROP TABLE IF EXISTS `user`");
        _db.execSQL("DROP TABLE IF EXISTS `im_group`");
        // mCallbacks is null when the builder had no callbacks, hence the check.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs after createAllTables on a new file, to hand the new database to each callback.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored and invalidation tracking started before any callback sees the open
        // database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes full-text-search sync triggers before a migration runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each table as the entities describe it is compared with what the file holds.
        final HashMap<String, TableInfo.Column> _columnsIm = new HashMap<String, TableInfo.Column>(2);
        // Arguments: name, affinity, not-null flag, position in the primary key (0 for none) and
        // default; positions 1 and 2 follow PRIMARY KEY(userId, imId).
        _columnsIm.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsIm.put("imId", new TableInfo.Column("imId", "TEXT", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysIm = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesIm = new HashSet<TableInfo.Index>(1);
        // Must match the unique index in createAllTables by name, uniqueness and column.
        _indicesIm.add(new TableInfo.Index("index_im_userId", true, Arrays.asList("userId")));
        final TableInfo _infoIm = new TableInfo("im", _columnsIm, _foreignKeysIm, _indicesIm);
        final TableInfo _existingIm = TableInfo.read(_db, "im");
        // TableInfo.read describes the table as it is in the file; any difference in columns, keys
        // or indexes fails validation with both forms in the message.
        if (! _infoIm.equals(_existingIm)) {
          return new RoomOpenHelper.ValidationResult(false, "im(com.evdarex.datacenter.db.entity.TIM).\n"
                  + " Expected:\n" + _infoIm + "\n"
                  + " Found:\n" + _existingIm);
        }
        // Fourteen columns, one per column of the user CREATE statement; only userId is in the
        // key.
        final HashMap<String, TableInfo.Column> _columnsUser = new HashMap<String, TableInfo.Column>(14);
        _columnsUser.put("userId", new TableInfo.Column("userId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("nickName", new TableInfo.Column("nickName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("chatNo", new TableInfo.Column("chatNo", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("portrait", new TableInfo.Column("portrait", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("gender", new TableInfo.Column("gender", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("sign", new TableInfo.Column("sign", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("region", new TableInfo.Column("region", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("birthday", new TableInfo.Column("birthday", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("job", new TableInfo.Column("job", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("star", new TableInfo.Column("star", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("remark", new TableInfo.Column("remark", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("level", new TableInfo.Column("level", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("charmLvl", new TableInfo.Column("charmLvl", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsUser.put("isCertified", new TableInfo.Column("isCertified", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysUser = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesUser = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoUser = new TableInfo("user", _columnsUser, _foreignKeysUser, _indicesUser);
        final TableInfo _existingUser = TableInfo.read(_db, "user");
        if (! _infoUser.equals(_existingUser)) {
          return new RoomOpenHelper.ValidationResult(false, "user(com.evdarex.datacenter.db.entity.TUser).\n"
                  + " Expected:\n" + _infoUser + "\n"
                  + " Found:\n" + _existingUser);
        }
        final HashMap<String, TableInfo.Column> _columnsImGroup = new HashMap<String, TableInfo.Column>(2);
        // groupId is key position 1; imId is nullable and outside the key, matching the CREATE
        // statement.
        _columnsImGroup.put("groupId", new TableInfo.Column("groupId", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsImGroup.put("imId", new TableInfo.Column("imId", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysImGroup = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesImGroup = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoImGroup = new TableInfo("im_group", _columnsImGroup, _foreignKeysImGroup, _indicesImGroup);
        final TableInfo _existingImGroup = TableInfo.read(_db, "im_group");
        if (! _infoImGroup.equals(_existingImGroup)) {
          return new RoomOpenHelper.ValidationResult(false, "im_group(com.evdarex.datacenter.db.entity.TIMGroup).\n"
                  + " Expected:\n" + _infoImGroup + "\n"
                  + " Found:\n" + _existingImGroup);
        }
        // Reached only when all three tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "76a0cc8abd68384bdaf4b145b1371245", "54bc707165a4d21e48a15352153db73c");
    // Room's configured factory builds the SQLite helper for the given file name, with the
    // callback above driving create, open and migration.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // No shadow or view tables, so the tracker watches just the three entity tables for writes.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "im","user","im_group");
  }

  @Override
  public void clearAllTables() {
    // Fails on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // The three deletes commit together or not at all.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `im`");
      _db.execSQL("DELETE FROM `user`");
      _db.execSQL("DELETE FROM `im_group`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The checkpoint moves write-ahead log pages into the main file; VACUUM cannot run inside a
      // transaction, so it is skipped when a caller's outer transaction is still open after
      // endTransaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // No DAO uses a type converter.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(IMDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(UserDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(IMGroupDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public IMDao imDao() {
    // The first call locks this instance and builds the DAO once; later calls return it without
    // locking. userDao and imGroupDao follow the same pattern.
    if (_iMDao != null) {
      return _iMDao;
    } else {
      synchronized(this) {
        if(_iMDao == null) {
          _iMDao = new IMDao_Impl(this);
        }
        return _iMDao;
      }
    }
  }

  @Override
  public UserDao userDao() {
    if (_userDao != null) {
      return _userDao;
    } else {
      synchronized(this) {
        if(_userDao == null) {
          _userDao = new UserDao_Impl(this);
        }
        return _userDao;
      }
    }
  }

  @Override
  public IMGroupDao imGroupDao() {
    if (_iMGroupDao != null) {
      return _iMGroupDao;
    } else {
      synchronized(this) {
        if(_iMGroupDao == null) {
          _iMGroupDao = new IMGroupDao_Impl(this);
        }
        return _iMGroupDao;
      }
    }
  }
}
