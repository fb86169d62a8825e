/*
 * Stores and reads share rows in the shares table of a Room database. Each row links a recipient,
 * held both as a UUID and as a numeric id, to a unit, also held as a UUID and an id, and carries a
 * demo-mode flag and an end date stored as text. The constructor builds one insertion adapter and
 * five reusable delete statements, all tied to the same database object. Every write method binds
 * its arguments, runs inside its own transaction and hands any shared statement back when done.
 * Reads turn cursor rows into SEShare objects, either once on the calling thread or repeatedly
 * through LiveData that reruns whenever the shares table changes.
 */
package com.ixlatix.storagesmartentry.database.daos;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixlatix.storagesmartentry.database.entities.SEShare;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Collections;

@SuppressWarnings("unchecked")
public final class SEShareDao_Impl implements SEShareDao {
  /**
   * Every statement below is compiled against this database, and every method opens its
   * transaction on it.
   */
  private final RoomDatabase __db;

  /**
   * Binds an SEShare to the seven-column upsert and keeps the compiled statement for reuse across
   * insert calls.
   */
  private final EntityInsertionAdapter<SEShare> __insertionAdapterOfSEShare;

  /**
   * Each SharedSQLiteStatement compiles its SQL once and hands the same statement out through
   * acquire while it is free. Every caller must release it afterwards; otherwise later calls
   * compile a fresh copy.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteShare;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllDemoModeShares;

  private final SharedSQLiteStatement __preparedStmtOfDeleteSharesForUser;

  private final SharedSQLiteStatement __preparedStmtOfDeleteShareForRecipientAndUnit;

  public SEShareDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSEShare = new EntityInsertionAdapter<SEShare>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE means that if a share collides with a stored row on a unique
        // constraint, that row is removed and this one written. Inserting the same share twice
        // therefore overwrites the row instead of throwing.
        return "INSERT OR REPLACE INTO `shares` (`uuid`,`recipientUUID`,`recipientId`,`unitUUID`,`unitId`,`demoMode`,`endDate`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SEShare value) {
        // Placeholders are 1-based and follow the column order in createQuery. A null string has
        // to go through bindNull because bindString does not accept null.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getRecipientUUID() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getRecipientUUID());
        }
        // recipientId and unitId are primitives, so they are bound directly with no null check.
        stmt.bindLong(3, value.getRecipientId());
        if (value.getUnitUUID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getUnitUUID());
        }
        stmt.bindLong(5, value.getUnitId());
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false. The
        // demo-mode delete matches on that 1.
        _tmp = value.getDemoMode() ? 1 : 0;
        stmt.bindLong(6, _tmp);
        if (value.getEndDate() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getEndDate());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM shares";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteShare = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM shares WHERE uuid == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAllDemoModeShares = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The literal 1 is the value bind writes when demoMode is true, so rows with demoMode
        // false are left alone.
        final String _query = "DELETE FROM shares WHERE demoMode == 1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteSharesForUser = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM shares WHERE recipientUUID == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteShareForRecipientAndUnit = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM shares WHERE recipientUUID == ? AND unitUUID == ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SEShare share) {
    // Fails at once if the current thread is inside a suspending transaction, which this blocking
    // call is not meant to join.
    __db.assertNotSuspendingTransaction();
    // Wrapping the single insert in a transaction means that if insert throws,
    // setTransactionSuccessful is never reached and endTransaction rolls the write back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSEShare.insert(share);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction opens. It is released in finally after
    // endTransaction, so it goes back to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // With no WHERE clause every share row is removed; the count of affected rows is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteShare(final String shareUUID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteShare.acquire();
    // uuid == NULL is never true in SQL, so deleteShare(null) binds NULL and removes nothing.
    if (shareUUID == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, shareUUID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteShare.release(_stmt);
    }
  }

  @Override
  public void deleteAllDemoModeShares() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllDemoModeShares.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllDemoModeShares.release(_stmt);
    }
  }

  @Override
  public void deleteSharesForUser(final String recipientUUID) {
    __db.assertNotSuspendingTransaction();
    // Removes every share of one recipient. As with deleteShare, a null UUID matches no rows.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSharesForUser.acquire();
    if (recipientUUID == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, recipientUUID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteSharesForUser.release(_stmt);
    }
  }

  @Override
  public void deleteShare(final String recipientUUID, final String unitUUID) {
    __db.assertNotSuspendingTransaction();
    // Both conditions must hold, so only this recipient's shares on this unit are deleted; the
    // same recipient's shares on other units remain.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteShareForRecipientAndUnit.acquire();
    if (recipientUUID == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, recipientUUID);
    }
    if (unitUUID == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, unitUUID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteShareForRecipientAndUnit.release(_stmt);
    }
  }

  @Override
  public LiveData<List<SEShare>> observeSharesForUser(final String userUUID) {
    // Same SQL as fetchSharesForUser, but here the bound query stays alive as long as the LiveData
    // instead of being released after one run.
    final String _sql = "SELECT * FROM shares WHERE recipientUUID == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userUUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userUUID);
    }
    // createLiveData watches the shares table through the invalidation tracker and reruns call on
    // a background executor each time the table is invalidated while observed. The false argument
    // means the query is not wrapped in a transaction. Any insert or delete in this DAO therefore
    // pushes a fresh list to observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"shares"}, false, new Callable<List<SEShare>>() {
      @Override
      public List<SEShare> call() throws Exception {
        // Each rerun opens a new cursor over the same bound statement and closes it in finally, so
        // no cursor outlives one emission.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so the mapping does not depend on the column order
          // SELECT * returns. A missing column throws instead of filling the wrong field.
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfRecipientUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientUUID");
          final int _cursorIndexOfRecipientId = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientId");
          final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
          final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
          final int _cursorIndexOfDemoMode = CursorUtil.getColumnIndexOrThrow(_cursor, "demoMode");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          // Capacity is preset to the row count. When no rows match, the result is an empty list,
          // never null.
          final List<SEShare> _result = new ArrayList<SEShare>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SEShare _item;
            _item = new SEShare();
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _item.setUuid(_tmpUuid);
            final String _tmpRecipientUUID;
            _tmpRecipientUUID = _cursor.getString(_cursorIndexOfRecipientUUID);
            _item.setRecipientUUID(_tmpRecipientUUID);
            final int _tmpRecipientId;
            _tmpRecipientId = _cursor.getInt(_cursorIndexOfRecipientId);
            _item.setRecipientId(_tmpRecipientId);
            final String _tmpUnitUUID;
            _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
            _item.setUnitUUID(_tmpUnitUUID);
            final int _tmpUnitId;
            _tmpUnitId = _cursor.getInt(_cursorIndexOfUnitId);
            _item.setUnitId(_tmpUnitId);
            final boolean _tmpDemoMode;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDemoMode);
            // Any nonzero value reads as true, so a stored 2 becomes demoMode true just like 1.
            _tmpDemoMode = _tmp != 0;
            _item.setDemoMode(_tmpDemoMode);
            final String _tmpEndDate;
            _tmpEndDate = _cursor.getString(_cursorIndexOfEndDate);
            _item.setEndDate(_tmpEndDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query is released only when this callable is garbage-collected. Until then, call may
        // run many times, and each run needs its bindings still in place.
        _statement.release();
      }
    });
  }

  @Override
  public List<SEShare> fetchSharesForUser(final String userUUID) {
    final String _sql = "SELECT * FROM shares WHERE recipientUUID == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (userUUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, userUUID);
    }
    // The argument is bound before the assertion. The query then runs on the calling thread and
    // blocks it until every row has been read.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfRecipientUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientUUID");
      final int _cursorIndexOfRecipientId = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientId");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
      final int _cursorIndexOfDemoMode = CursorUtil.getColumnIndexOrThrow(_cursor, "demoMode");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final List<SEShare> _result = new ArrayList<SEShare>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SEShare _item;
        _item = new SEShare();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final String _tmpRecipientUUID;
        _tmpRecipientUUID = _cursor.getString(_cursorIndexOfRecipientUUID);
        _item.setRecipientUUID(_tmpRecipientUUID);
        final int _tmpRecipientId;
        _tmpRecipientId = _cursor.getInt(_cursorIndexOfRecipientId);
        _item.setRecipientId(_tmpRecipientId);
        final String _tmpUnitUUID;
        _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
        _item.setUnitUUID(_tmpUnitUUID);
        final int _tmpUnitId;
        _tmpUnitId = _cursor.getInt(_cursorIndexOfUnitId);
        _item.setUnitId(_tmpUnitId);
        final boolean _tmpDemoMode;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDemoMode);
        _tmpDemoMode = _tmp != 0;
        _item.setDemoMode(_tmpDemoMode);
        final String _tmpEndDate;
        _tmpEndDate = _cursor.getString(_cursorIndexOfEndDate);
        _item.setEndDate(_tmpEndDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      // Release returns the query object to RoomSQLiteQuery's pool. It comes after closing the
      // cursor that was reading from it.
      _statement.release();
    }
  }

  @Override
  public List<SEShare> fetchAll() {
    final String _sql = "SELECT * FROM shares";
    // With zero bind arguments this acquires a pooled query without parameters and returns every
    // share of every recipient.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfRecipientUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientUUID");
      final int _cursorIndexOfRecipientId = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientId");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
      final int _cursorIndexOfDemoMode = CursorUtil.getColumnIndexOrThrow(_cursor, "demoMode");
      final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
      final List<SEShare> _result = new ArrayList<SEShare>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SEShare _item;
        _item = new SEShare();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final String _tmpRecipientUUID;
        _tmpRecipientUUID = _cursor.getString(_cursorIndexOfRecipientUUID);
        _item.setRecipientUUID(_tmpRecipientUUID);
        final int _tmpRecipientId;
        _tmpRecipientId = _cursor.getInt(_cursorIndexOfRecipientId);
        _item.setRecipientId(_tmpRecipientId);
        final String _tmpUnitUUID;
        _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
        _item.setUnitUUID(_tmpUnitUUID);
        final int _tmpUnitId;
        _tmpUnitId = _cursor.getInt(_cursorIndexOfUnitId);
        _item.setUnitId(_tmpUnitId);
        final boolean _tmpDemoMode;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfDemoMode);
        _tmpDemoMode = _tmp != 0;
        _item.setDemoMode(_tmpDemoMode);
        final String _tmpEndDate;
        _tmpEndDate = _cursor.getString(_cursorIndexOfEndDate);
        _item.setEndDate(_tmpEndDate);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<SEShare>> observeSharesForUnit(final String unitUUID) {
    // Same shape as observeSharesForUser but filtered on unitUUID, so observers see every
    // recipient of one unit.
    final String _sql = "SELECT * FROM shares WHERE unitUUID == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (unitUUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, unitUUID);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"shares"}, false, new Callable<List<SEShare>>() {
      @Override
      public List<SEShare> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfRecipientUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientUUID");
          final int _cursorIndexOfRecipientId = CursorUtil.getColumnIndexOrThrow(_cursor, "recipientId");
          final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
          final int _cursorIndexOfUnitId = CursorUtil.getColumnIndexOrThrow(_cursor, "unitId");
          final int _cursorIndexOfDemoMode = CursorUtil.getColumnIndexOrThrow(_cursor, "demoMode");
          final int _cursorIndexOfEndDate = CursorUtil.getColumnIndexOrThrow(_cursor, "endDate");
          final List<SEShare> _result = new ArrayList<SEShare>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final SEShare _item;
            _item = new SEShare();
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _item.setUuid(_tmpUuid);
            final String _tmpRecipientUUID;
            _tmpRecipientUUID = _cursor.getString(_cursorIndexOfRecipientUUID);
            _item.setRecipientUUID(_tmpRecipientUUID);
            final int _tmpRecipientId;
            _tmpRecipientId = _cursor.getInt(_cursorIndexOfRecipientId);
            _item.setRecipientId(_tmpRecipientId);
            final String _tmpUnitUUID;
            _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
            _item.setUnitUUID(_tmpUnitUUID);
            final int _tmpUnitId;
            _tmpUnitId = _cursor.getInt(_cursorIndexOfUnitId);
            _item.setUnitId(_tmpUnitId);
            final boolean _tmpDemoMode;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfDemoMode);
            _tmpDemoMode = _tmp != 0;
            _item.setDemoMode(_tmpDemoMode);
            final String _tmpEndDate;
            _tmpEndDate = _cursor.getString(_cursorIndexOfEndDate);
            _item.setEndDate(_tmpEndDate);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void deleteStaleShares(final List<String> validUUIDs) {
    __db.assertNotSuspendingTransaction();
    // The SQL text depends on the list length, so it cannot live in a SharedSQLiteStatement and is
    // compiled fresh on each call.
    StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    // SQLite accepts an empty list here, and NOT IN () is true for every row. An empty validUUIDs
    // therefore deletes every share.
    _stringBuilder.append("DELETE FROM shares WHERE uuid NOT IN (");
    // validUUIDs must be non-null; size() is read before anything is compiled.
    final int _inputSize = validUUIDs.size();
    // Writes one ? per element, separated by commas. For ["a","b","c"] the SQL becomes DELETE FROM
    // shares WHERE uuid NOT IN (?,?,?), and the loop binds a, b and c to positions 1, 2 and 3.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SupportSQLiteStatement _stmt = __db.compileStatement(_sql);
    int _argIndex = 1;
    // A null element binds NULL. Under SQL's NOT IN rules, a NULL anywhere in the list leaves the
    // test unknown for every row not otherwise excluded, so no row is deleted.
    for (String _item : validUUIDs) {
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /** Called by Room's generated AppDatabase_Impl: this DAO needs no provided type converters. */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
