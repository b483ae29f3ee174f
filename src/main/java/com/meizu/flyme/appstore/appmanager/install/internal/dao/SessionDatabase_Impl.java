/*
 * Stores install sessions in a SQLite database managed by Room, with a single `Session` table
 * keyed by package and version. createOpenHelper hands RoomOpenHelper a delegate that creates,
 * drops and validates that table and passes lifecycle events on to any registered callbacks. On
 * open, the delegate keeps the database and starts the invalidation tracker, which
 * createInvalidationTracker sets to watch only `Session`. clearAllTables empties the table in a
 * transaction and then checkpoints and vacuums the file, while sessionDao lazily builds one
 * SessionDao_Impl that every caller shares.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.dao;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public final class SessionDatabase_Impl extends SessionDatabase {
  /**
   * Volatile so that the unlocked first read in sessionDao sees a fully built instance published
   * by another thread.
   */
  public volatile SessionDao _sessionDao;

  @Override
  public SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 3 is stored in the database; RoomOpenHelper compares it with the file's
    // version to choose between create, migrate or open. The two trailing strings are the identity
    // hash (the same one written below) and a legacy hash.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(3) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // The composite key (`pkg`, `version`) allows at most one row per package version; `ID` is
        // an ordinary non-null integer column, not the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `Session` (`name` TEXT, `state` TEXT NOT NULL, `versionName` TEXT, `type` INTEGER NOT NULL, `currentSize` INTEGER NOT NULL, `totalSize` INTEGER NOT NULL, `splitPosition` INTEGER NOT NULL, `errorCode` INTEGER NOT NULL, `errorDes` TEXT, `errorMsg` TEXT, `viceFile` TEXT, `createdTime` INTEGER NOT NULL, `pkg` TEXT NOT NULL, `version` INTEGER NOT NULL, `ID` INTEGER NOT NULL, PRIMARY KEY(`pkg`, `version`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id 42 combined with INSERT OR REPLACE keeps exactly one identity row, which
        // RoomOpenHelper reads on open and checks against the hash passed to its constructor.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '639891bd870d6b43c9dcbb77ab530daf')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `Session`");
        // Callbacks are told only after the table is gone, so a destructive migration hands them
        // an empty schema.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // Assigned before the tracker and callbacks run, so both already see the open database.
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
        // Removes Room's FTS sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Must mirror the CREATE statement exactly: name, type, nullability and primary-key
        // position for each column. For example, `pkg` is position 1, `version` is 2 and every
        // other column is 0. Any drift makes validation fail.
        final HashMap<String, TableInfo.Column> _columnsSession = new HashMap<String, TableInfo.Column>(15);
        _columnsSession.put("name", new TableInfo.Column("name", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("state", new TableInfo.Column("state", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("versionName", new TableInfo.Column("versionName", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("type", new TableInfo.Column("type", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("currentSize", new TableInfo.Column("currentSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("totalSize", new TableInfo.Column("totalSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("splitPosition", new TableInfo.Column("splitPosition", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("errorCode", new TableInfo.Column("errorCode", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("errorDes", new TableInfo.Column("errorDes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("errorMsg", new TableInfo.Column("errorMsg", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("viceFile", new TableInfo.Column("viceFile", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("createdTime", new TableInfo.Column("createdTime", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("pkg", new TableInfo.Column("pkg", "TEXT", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("version", new TableInfo.Column("version", "INTEGER", true, 2, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsSession.put("ID", new TableInfo.Column("ID", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSession = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSession = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSession = new TableInfo("Session", _columnsSession, _foreignKeysSession, _indicesSession);
        // Reads the real table layout; on a mismatch both descriptions go into the failure result
        // so the differing column is visible.
        final TableInfo _existingSession = TableInfo.read(_db, "Session");
        if (! _infoSession.equals(_existingSession)) {
          return new RoomOpenHelper.ValidationResult(false, "Session(com.meizu.flyme.appstore.appmanager.install.internal.dao.Session).\n"
                  + " Expected:\n" + _infoSession + "\n"
                  + " Found:\n" + _existingSession);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "639891bd870d6b43c9dcbb77ab530daf", "fe0c5d73dc62a3e084cd332b50d64084");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the configuration, so the builder decides which
    // SupportSQLiteOpenHelper implementation is used.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public InvalidationTracker createInvalidationTracker() {
    // Empty maps mean there are no FTS shadow tables and no views, so writes to `Session` are the
    // only changes tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "Session");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `Session`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after endTransaction so the write-ahead log is folded into the main file. VACUUM is
      // skipped while a caller's outer transaction is still open, because SQLite refuses to VACUUM
      // inside a transaction.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public SessionDao sessionDao() {
    // Double-checked locking: the fast path skips the lock once set, and the second check under
    // the lock stops two threads from each creating a DAO.
    if (_sessionDao != null) {
      return _sessionDao;
    } else {
      synchronized(this) {
        if(_sessionDao == null) {
          _sessionDao = new SessionDao_Impl(this);
        }
        return _sessionDao;
      }
    }
  }
}
