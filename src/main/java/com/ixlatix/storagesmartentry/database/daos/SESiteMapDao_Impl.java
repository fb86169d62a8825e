/*
 * Persists site maps in the SESiteMap table, each row holding a map UUID, a view box, a name, a
 * block of base site XML and the UUID of the site it belongs to. Writes go through one list-based
 * upsert adapter and two reusable delete statements, each run in its own transaction on the shared
 * database object. Reads run on the calling thread and rebuild each SESiteMap through its
 * five-argument constructor in column order.
 */
package com.ixlatix.storagesmartentry.database.daos;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixlatix.storagesmartentry.database.entities.SESiteMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;

@SuppressWarnings("unchecked")
public final class SESiteMapDao_Impl implements SESiteMapDao {
  /**
   * Shared by the adapter, both delete statements and every query; all transactions are opened on
   * it.
   */
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<SESiteMap> __insertionAdapterOfSESiteMap;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUUID;

  public SESiteMapDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSESiteMap = new EntityInsertionAdapter<SESiteMap>(__db) {
      @Override
      public String createQuery() {
        // A map that collides with a stored row on a unique constraint replaces that row, so
        // writing the same list again overwrites it rather than throwing.
        return "INSERT OR REPLACE INTO `SESiteMap` (`mapUUID`,`viewBox`,`name`,`baseSiteXML`,`siteUUID`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SESiteMap value) {
        // Every column is a string, so each gets the same null check: bindNull stores SQL NULL,
        // while bindString does not accept null.
        if (value.getMapUUID() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getMapUUID());
        }
        if (value.getViewBox() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getViewBox());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        if (value.getBaseSiteXML() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getBaseSiteXML());
        }
        if (value.getSiteUUID() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSiteUUID());
        }
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SESiteMap";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUUID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SESiteMap WHERE mapUUID == ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<SESiteMap> siteMaps) {
    __db.assertNotSuspendingTransaction();
    // All maps in the list are written inside one transaction. If any row fails, endTransaction
    // rolls back the rows already written, so the table never keeps part of a batch. An empty list
    // commits with no change.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSESiteMap.insert(siteMaps);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // Acquired before the transaction and released in finally after it ends, so the shared
    // statement is free for the next call even if the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public void deleteByUUID(final String mapUUID) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUUID.acquire();
    // A null mapUUID makes the comparison NULL, which matches no rows, so nothing is deleted.
    if (mapUUID == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, mapUUID);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByUUID.release(_stmt);
    }
  }

  @Override
  public List<SESiteMap> fetchMapsBySite(final String siteUUID) {
    // Returns the maps of one site. With a null siteUUID the filter is never true and the list
    // comes back empty.
    final String _sql = "SELECT * FROM SESiteMap WHERE siteUUID == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (siteUUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, siteUUID);
    }
    __db.assertNotSuspendingTransaction();
    // Runs synchronously on the caller's thread. No bindings are needed afterwards, so the query
    // is released as soon as the cursor closes.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Columns are found by name, so column order in the table does not matter here. A renamed or
      // missing column throws at this point.
      final int _cursorIndexOfMapUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "mapUUID");
      final int _cursorIndexOfViewBox = CursorUtil.getColumnIndexOrThrow(_cursor, "viewBox");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBaseSiteXML = CursorUtil.getColumnIndexOrThrow(_cursor, "baseSiteXML");
      final int _cursorIndexOfSiteUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "siteUUID");
      final List<SESiteMap> _result = new ArrayList<SESiteMap>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SESiteMap _item;
        final String _tmpMapUUID;
        _tmpMapUUID = _cursor.getString(_cursorIndexOfMapUUID);
        final String _tmpViewBox;
        _tmpViewBox = _cursor.getString(_cursorIndexOfViewBox);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpBaseSiteXML;
        _tmpBaseSiteXML = _cursor.getString(_cursorIndexOfBaseSiteXML);
        final String _tmpSiteUUID;
        _tmpSiteUUID = _cursor.getString(_cursorIndexOfSiteUUID);
        // Arguments follow the order mapUUID, viewBox, name, baseSiteXML, siteUUID. All are
        // String, so swapping two would compile and silently put one value in the other's field.
        _item = new SESiteMap(_tmpMapUUID,_tmpViewBox,_tmpName,_tmpBaseSiteXML,_tmpSiteUUID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<SESiteMap> fetchAll() {
    final String _sql = "SELECT * FROM SESiteMap";
    // With no arguments this reads every map of every site.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfMapUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "mapUUID");
      final int _cursorIndexOfViewBox = CursorUtil.getColumnIndexOrThrow(_cursor, "viewBox");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfBaseSiteXML = CursorUtil.getColumnIndexOrThrow(_cursor, "baseSiteXML");
      final int _cursorIndexOfSiteUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "siteUUID");
      final List<SESiteMap> _result = new ArrayList<SESiteMap>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SESiteMap _item;
        final String _tmpMapUUID;
        _tmpMapUUID = _cursor.getString(_cursorIndexOfMapUUID);
        final String _tmpViewBox;
        _tmpViewBox = _cursor.getString(_cursorIndexOfViewBox);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpBaseSiteXML;
        _tmpBaseSiteXML = _cursor.getString(_cursorIndexOfBaseSiteXML);
        final String _tmpSiteUUID;
        _tmpSiteUUID = _cursor.getString(_cursorIndexOfSiteUUID);
        _item = new SESiteMap(_tmpMapUUID,_tmpViewBox,_tmpName,_tmpBaseSiteXML,_tmpSiteUUID);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** Called by Room's generated AppDatabase_Impl: this DAO needs no provided type converters. */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
