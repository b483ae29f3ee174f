/*
 * Maps Session objects to rows of the Session table and back, using Room statement adapters for
 * writes and cursor reads for lookups. Status and viceFile values pass through the two Session
 * converters as text in both directions, so a change to either converter changes both what is
 * stored and what is read back. Updates and deletes find rows by pkg and version together, while
 * one lookup uses the ID column instead. Each lookup statement is bound when its method is called,
 * and the listening streams re-run their query whenever Room reports a change to the Session
 * table.
 */
package com.meizu.flyme.appstore.appmanager.install.internal.dao;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import android.database.Cursor;

import io.reactivex.Flowable;
import io.reactivex.Maybe;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * DAO for the Session table. Each write runs in its own transaction and returns a count or row id.
 * Lookups return Maybe or Flowable and touch the database only when subscribed. queryAll blocks
 * on the calling thread.
 */
@SuppressWarnings("unchecked")
public final class SessionDao_Impl implements SessionDao {
  /**
   * Database that every statement and transaction here runs against; all the adapters below share
   * it.
   */
  public final RoomDatabase __db;

  /**
   * Writes a whole Session with INSERT OR REPLACE, so a row that breaks a uniqueness constraint is
   * deleted and the new one inserted, instead of the insert failing.
   */
  public final EntityInsertionAdapter<Session> __insertionAdapterOfSession;

  /**
   * Deletes the rows whose pkg and version equal the given Session's; all other fields of the
   * object are ignored.
   */
  public final EntityDeletionOrUpdateAdapter<Session> __deletionAdapterOfSession;

  /**
   * One converter instance serves both binding and reading, so state is written and read back
   * through the same mapping.
   */
  public final Session.StatusConverter __statusConverter = new Session.StatusConverter();

  /**
   * Turns the viceFile value into the text stored in its column and back again.
   */
  public final Session.FileConverter __fileConverter = new Session.FileConverter();

  /**
   * Rewrites every column of the rows matching the Session's pkg and version; UPDATE OR ABORT
   * makes a constraint violation throw and undo that statement.
   */
  public final EntityDeletionOrUpdateAdapter<Session> __updateAdapterOfSession;

  /**
   * Reusable compiled delete statement that must be acquired, bound, executed and released in that
   * order, as delete(String, long) does.
   */
  public final SharedSQLiteStatement __preparedStmtOfDelete;

  public SessionDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSession = new EntityInsertionAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // The placeholder order fixes the bind indices below: 1 is name, 2 is state, and so on up
        // to 15 for ID.
        return "INSERT OR REPLACE INTO `Session` (`name`,`state`,`versionName`,`type`,`currentSize`,`totalSize`,`splitPosition`,`errorCode`,`errorDes`,`errorMsg`,`viceFile`,`createdTime`,`pkg`,`version`,`ID`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        // Nullable text columns get an explicit NULL because bindString does not accept a null
        // string.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        final String _tmp;
        // State is converted to text first; if the converter yields null, the column stores NULL.
        _tmp = __statusConverter.toValue(value.getState());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getVersionName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersionName());
        }
        // Primitive fields cannot be null, so they are bound directly; the int fields type and
        // errorCode widen to long.
        stmt.bindLong(4, value.getType());
        stmt.bindLong(5, value.getCurrentSize());
        stmt.bindLong(6, value.getTotalSize());
        stmt.bindLong(7, value.getSplitPosition());
        stmt.bindLong(8, value.getErrorCode());
        if (value.getErrorDes() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getErrorDes());
        }
        if (value.getErrorMsg() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getErrorMsg());
        }
        final String _tmp_1;
        // viceFile is stored in the converter's text form, or as NULL when the converter returns
        // null.
        _tmp_1 = __fileConverter.toValue(value.getViceFile());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
        stmt.bindLong(12, value.getCreatedTime());
        if (value.getPkg() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPkg());
        }
        stmt.bindLong(14, value.getVersion());
        // ID is bound as given, with no mapping of 0 to NULL, so the row keeps exactly the
        // object's ID value.
        stmt.bindLong(15, value.getID());
      }
    };
    this.__deletionAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // Matching uses only pkg and version, so every row sharing both values is removed; handle
        // returns that count.
        return "DELETE FROM `Session` WHERE `pkg` = ? AND `version` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        if (value.getPkg() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getPkg());
        }
        // version is primitive, so only pkg needs the null check.
        stmt.bindLong(2, value.getVersion());
      }
    };
    this.__updateAdapterOfSession = new EntityDeletionOrUpdateAdapter<Session>(__db) {
      @Override
      public String createQuery() {
        // All fifteen columns are set, pkg and version included, and the row is found by pkg and
        // version bound again as parameters 16 and 17.
        return "UPDATE OR ABORT `Session` SET `name` = ?,`state` = ?,`versionName` = ?,`type` = ?,`currentSize` = ?,`totalSize` = ?,`splitPosition` = ?,`errorCode` = ?,`errorDes` = ?,`errorMsg` = ?,`viceFile` = ?,`createdTime` = ?,`pkg` = ?,`version` = ?,`ID` = ? WHERE `pkg` = ? AND `version` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Session value) {
        // Parameters 1 to 15 are bound exactly as in the insert adapter; only 16 and 17 differ.
        if (value.getName() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getName());
        }
        final String _tmp;
        _tmp = __statusConverter.toValue(value.getState());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
        if (value.getVersionName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getVersionName());
        }
        stmt.bindLong(4, value.getType());
        stmt.bindLong(5, value.getCurrentSize());
        stmt.bindLong(6, value.getTotalSize());
        stmt.bindLong(7, value.getSplitPosition());
        stmt.bindLong(8, value.getErrorCode());
        if (value.getErrorDes() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getErrorDes());
        }
        if (value.getErrorMsg() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getErrorMsg());
        }
        final String _tmp_1;
        _tmp_1 = __fileConverter.toValue(value.getViceFile());
        if (_tmp_1 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_1);
        }
        stmt.bindLong(12, value.getCreatedTime());
        if (value.getPkg() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getPkg());
        }
        stmt.bindLong(14, value.getVersion());
        stmt.bindLong(15, value.getID());
        // Parameters 16 and 17 repeat pkg and version for the WHERE clause, so the key columns are
        // rewritten with their current values; an object whose pkg or version was changed finds no
        // old row and update returns 0.
        if (value.getPkg() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPkg());
        }
        stmt.bindLong(17, value.getVersion());
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same deletion as the entity adapter but taking raw pkg and version, so callers need no
        // Session object.
        final String _query = "DELETE FROM Session WHERE pkg=? and version=?";
        return _query;
      }
    };
  }

  @Override
  public long insert(final Session session) {
    // Room check that throws if this blocking call runs inside one of its suspending transactions.
    __db.assertNotSuspendingTransaction();
    // Opening the transaction before the adapter runs means a failure leaves nothing written.
    __db.beginTransaction();
    try {
      // Returns the rowid of the inserted row; when REPLACE removed an older row, this is the id
      // of the new row.
      long _result = __insertionAdapterOfSession.insertAndReturnId(session);
      // endTransaction commits only a transaction marked successful; an exception skips this line,
      // and the finally block then rolls back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final Session session) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Starts at zero, so a Session with no matching row returns 0 rather than failing.
      int _total = 0;
      _total += __deletionAdapterOfSession.handle(session);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final Session session) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      int _total = 0;
      // A result of 0 means no row had this pkg and version; nothing is inserted in that case.
      _total += __updateAdapterOfSession.handle(session);
      __db.setTransactionSuccessful();
      return _total;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final String pkg, final long version) {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired and bound before the transaction begins, and released in
    // finally after endTransaction, so it returns to reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null pkg is bound as NULL, and since pkg=NULL is never true in SQL, the delete then
    // removes nothing and returns 0.
    if (pkg == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, pkg);
    }
    _argIndex = 2;
    _stmt.bindLong(_argIndex, version);
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns how many rows were removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public Maybe<Session> query(final int id) {
    // The statement is taken from Room's pool and bound when query is called, not when the Maybe
    // is subscribed; the lower-case id matches the ID column because SQLite column names ignore
    // case.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Session WHERE id = ?", 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // With no matching row the callable returns null, which RxJava's Maybe.fromCallable reports
    // as completing empty instead of a value.
    return Maybe.fromCallable(new Callable<Session>() {
      @Override
      public Session call() throws Exception {
        // No cursor copy and no cancellation signal are used; the cursor reads straight from the
        // database.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column positions are looked up by name on every run, and a missing column throws
          // instead of yielding -1, so a table lacking any of these columns fails here.
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
          final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
          final int _cursorIndexOfSplitPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "splitPosition");
          final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
          final int _cursorIndexOfErrorDes = CursorUtil.getColumnIndexOrThrow(_cursor, "errorDes");
          final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
          final int _cursorIndexOfViceFile = CursorUtil.getColumnIndexOrThrow(_cursor, "viceFile");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
          final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final Session _result;
          // Only the first row is read; any further matching rows are ignored.
          if(_cursor.moveToFirst()) {
            final String _tmpPkg;
            _tmpPkg = _cursor.getString(_cursorIndexOfPkg);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfID);
            // pkg, version and ID go through the constructor; the remaining fields are filled in
            // by setters.
            _result = new Session(_tmpPkg,_tmpVersion,_tmpId);
            _result.setName(_cursor.getString(_cursorIndexOfName));
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfState);
            // State text goes back through the same converter that wrote it.
            _result.setState(__statusConverter.toStatus(_tmp));
            _result.setVersionName(_cursor.getString(_cursorIndexOfVersionName));
            // type and errorCode are read as int, although they were written with bindLong.
            _result.setType(_cursor.getInt(_cursorIndexOfType));
            _result.setCurrentSize(_cursor.getLong(_cursorIndexOfCurrentSize));
            _result.setTotalSize(_cursor.getLong(_cursorIndexOfTotalSize));
            _result.setSplitPosition(_cursor.getLong(_cursorIndexOfSplitPosition));
            _result.setErrorCode(_cursor.getInt(_cursorIndexOfErrorCode));
            _result.setErrorDes(_cursor.getString(_cursorIndexOfErrorDes));
            _result.setErrorMsg(_cursor.getString(_cursorIndexOfErrorMsg));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfViceFile);
            // viceFile text is turned back into its file form by the converter that produced it.
            _result.setViceFile(__fileConverter.toFile(_tmp_1));
            _result.setCreatedTime(_cursor.getLong(_cursorIndexOfCreatedTime));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled statement is released only when this callable is garbage collected, because the
      // Maybe may be subscribed again and still needs it bound.
      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Maybe<Session> query(final String pkg, final long version) {
    // Same mapping as query(int), filtered by pkg and version instead; a null pkg binds NULL,
    // which matches no row, so the Maybe completes empty.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Session WHERE pkg=? and version=?", 2);
    int _argIndex = 1;
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, version);
    // Maybe.fromCallable runs the query again for each subscription, on whichever thread
    // subscribes.
    return Maybe.fromCallable(new Callable<Session>() {
      @Override
      public Session call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
          final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
          final int _cursorIndexOfSplitPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "splitPosition");
          final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
          final int _cursorIndexOfErrorDes = CursorUtil.getColumnIndexOrThrow(_cursor, "errorDes");
          final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
          final int _cursorIndexOfViceFile = CursorUtil.getColumnIndexOrThrow(_cursor, "viceFile");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
          final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final Session _result;
          if(_cursor.moveToFirst()) {
            final String _tmpPkg;
            _tmpPkg = _cursor.getString(_cursorIndexOfPkg);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfID);
            _result = new Session(_tmpPkg,_tmpVersion,_tmpId);
            _result.setName(_cursor.getString(_cursorIndexOfName));
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfState);
            _result.setState(__statusConverter.toStatus(_tmp));
            _result.setVersionName(_cursor.getString(_cursorIndexOfVersionName));
            _result.setType(_cursor.getInt(_cursorIndexOfType));
            _result.setCurrentSize(_cursor.getLong(_cursorIndexOfCurrentSize));
            _result.setTotalSize(_cursor.getLong(_cursorIndexOfTotalSize));
            _result.setSplitPosition(_cursor.getLong(_cursorIndexOfSplitPosition));
            _result.setErrorCode(_cursor.getInt(_cursorIndexOfErrorCode));
            _result.setErrorDes(_cursor.getString(_cursorIndexOfErrorDes));
            _result.setErrorMsg(_cursor.getString(_cursorIndexOfErrorMsg));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfViceFile);
            _result.setViceFile(__fileConverter.toFile(_tmp_1));
            _result.setCreatedTime(_cursor.getLong(_cursorIndexOfCreatedTime));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Flowable<Session> listen(final String pkg, final long version) {
    // Bound once here and reused for every re-query the stream triggers, so pkg and version stay
    // fixed for the life of the stream.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM Session WHERE pkg=? and version=?", 2);
    int _argIndex = 1;
    if (pkg == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, pkg);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, version);
    // RxRoom runs the query on subscription and again after each write to the Session table, even
    // a write touching other rows, so the same Session can be emitted repeatedly; false means the
    // query is not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"Session"}, new Callable<Session>() {
      @Override
      public Session call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
          final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
          final int _cursorIndexOfSplitPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "splitPosition");
          final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
          final int _cursorIndexOfErrorDes = CursorUtil.getColumnIndexOrThrow(_cursor, "errorDes");
          final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
          final int _cursorIndexOfViceFile = CursorUtil.getColumnIndexOrThrow(_cursor, "viceFile");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
          final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final Session _result;
          // When no row matches, the null result produces no emission, so removing the row leaves
          // the stream silent rather than ending it.
          if(_cursor.moveToFirst()) {
            final String _tmpPkg;
            _tmpPkg = _cursor.getString(_cursorIndexOfPkg);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfID);
            _result = new Session(_tmpPkg,_tmpVersion,_tmpId);
            _result.setName(_cursor.getString(_cursorIndexOfName));
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfState);
            _result.setState(__statusConverter.toStatus(_tmp));
            _result.setVersionName(_cursor.getString(_cursorIndexOfVersionName));
            _result.setType(_cursor.getInt(_cursorIndexOfType));
            _result.setCurrentSize(_cursor.getLong(_cursorIndexOfCurrentSize));
            _result.setTotalSize(_cursor.getLong(_cursorIndexOfTotalSize));
            _result.setSplitPosition(_cursor.getLong(_cursorIndexOfSplitPosition));
            _result.setErrorCode(_cursor.getInt(_cursorIndexOfErrorCode));
            _result.setErrorDes(_cursor.getString(_cursorIndexOfErrorDes));
            _result.setErrorMsg(_cursor.getString(_cursorIndexOfErrorMsg));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfViceFile);
            _result.setViceFile(__fileConverter.toFile(_tmp_1));
            _result.setCreatedTime(_cursor.getLong(_cursorIndexOfCreatedTime));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public List<Session> queryAll() {
    final String _sql = "SELECT * FROM Session";
    // The query has no parameters, so the pooled statement is acquired with zero arguments.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Unlike the Maybe and Flowable lookups, this read runs immediately on the calling thread.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
      final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
      final int _cursorIndexOfSplitPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "splitPosition");
      final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
      final int _cursorIndexOfErrorDes = CursorUtil.getColumnIndexOrThrow(_cursor, "errorDes");
      final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
      final int _cursorIndexOfViceFile = CursorUtil.getColumnIndexOrThrow(_cursor, "viceFile");
      final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
      final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
      final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
      final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
      // Sized from the row count; an empty table yields an empty list, never null.
      final List<Session> _result = new ArrayList<Session>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits each row exactly once, the
      // first included.
      while(_cursor.moveToNext()) {
        final Session _item;
        final String _tmpPkg;
        _tmpPkg = _cursor.getString(_cursorIndexOfPkg);
        final long _tmpVersion;
        _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfID);
        _item = new Session(_tmpPkg,_tmpVersion,_tmpId);
        _item.setName(_cursor.getString(_cursorIndexOfName));
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfState);
        _item.setState(__statusConverter.toStatus(_tmp));
        _item.setVersionName(_cursor.getString(_cursorIndexOfVersionName));
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setCurrentSize(_cursor.getLong(_cursorIndexOfCurrentSize));
        _item.setTotalSize(_cursor.getLong(_cursorIndexOfTotalSize));
        _item.setSplitPosition(_cursor.getLong(_cursorIndexOfSplitPosition));
        _item.setErrorCode(_cursor.getInt(_cursorIndexOfErrorCode));
        _item.setErrorDes(_cursor.getString(_cursorIndexOfErrorDes));
        _item.setErrorMsg(_cursor.getString(_cursorIndexOfErrorMsg));
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfViceFile);
        _item.setViceFile(__fileConverter.toFile(_tmp_1));
        _item.setCreatedTime(_cursor.getLong(_cursorIndexOfCreatedTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // The statement is released right after use here, because no later subscription needs it.
      _statement.release();
    }
  }

  @Override
  public Flowable<Session> listenAll() {
    final String _sql = "SELECT * FROM Session";
    // Acquired once for the lifetime of the returned Flowable and released only by the callable's
    // finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Although the whole table is selected, each emission is a single Session: the first row the
    // cursor returns, with no ORDER BY to fix which row that is.
    return RxRoom.createFlowable(__db, false, new String[]{"Session"}, new Callable<Session>() {
      @Override
      public Session call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
          final int _cursorIndexOfVersionName = CursorUtil.getColumnIndexOrThrow(_cursor, "versionName");
          final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
          final int _cursorIndexOfCurrentSize = CursorUtil.getColumnIndexOrThrow(_cursor, "currentSize");
          final int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "totalSize");
          final int _cursorIndexOfSplitPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "splitPosition");
          final int _cursorIndexOfErrorCode = CursorUtil.getColumnIndexOrThrow(_cursor, "errorCode");
          final int _cursorIndexOfErrorDes = CursorUtil.getColumnIndexOrThrow(_cursor, "errorDes");
          final int _cursorIndexOfErrorMsg = CursorUtil.getColumnIndexOrThrow(_cursor, "errorMsg");
          final int _cursorIndexOfViceFile = CursorUtil.getColumnIndexOrThrow(_cursor, "viceFile");
          final int _cursorIndexOfCreatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "createdTime");
          final int _cursorIndexOfPkg = CursorUtil.getColumnIndexOrThrow(_cursor, "pkg");
          final int _cursorIndexOfVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "version");
          final int _cursorIndexOfID = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
          final Session _result;
          // On an empty table the result is null, which the stream does not emit.
          if(_cursor.moveToFirst()) {
            final String _tmpPkg;
            _tmpPkg = _cursor.getString(_cursorIndexOfPkg);
            final long _tmpVersion;
            _tmpVersion = _cursor.getLong(_cursorIndexOfVersion);
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfID);
            _result = new Session(_tmpPkg,_tmpVersion,_tmpId);
            _result.setName(_cursor.getString(_cursorIndexOfName));
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfState);
            _result.setState(__statusConverter.toStatus(_tmp));
            _result.setVersionName(_cursor.getString(_cursorIndexOfVersionName));
            _result.setType(_cursor.getInt(_cursorIndexOfType));
            _result.setCurrentSize(_cursor.getLong(_cursorIndexOfCurrentSize));
            _result.setTotalSize(_cursor.getLong(_cursorIndexOfTotalSize));
            _result.setSplitPosition(_cursor.getLong(_cursorIndexOfSplitPosition));
            _result.setErrorCode(_cursor.getInt(_cursorIndexOfErrorCode));
            _result.setErrorDes(_cursor.getString(_cursorIndexOfErrorDes));
            _result.setErrorMsg(_cursor.getString(_cursorIndexOfErrorMsg));
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfViceFile);
            _result.setViceFile(__fileConverter.toFile(_tmp_1));
            _result.setCreatedTime(_cursor.getLong(_cursorIndexOfCreatedTime));
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      public void finalize() {
        _statement.release();
      }
    });
  }
}
