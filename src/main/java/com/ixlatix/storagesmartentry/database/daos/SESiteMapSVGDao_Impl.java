/*
 * Stores and reads site-map shape rows in the SESiteMapSVG table through a RoomDatabase passed to
 * the constructor. The constructor builds two reusable statements, an insert that binds all 21
 * entity fields and a bulk delete, and insert and deleteAll each run one of them inside their own
 * transaction. fetchSVGs builds a new query on each call, binds the map id and the layer type as
 * converted by Converters, and maps each cursor row back into an entity. Layer types reach the
 * database only as the strings Converters produces, so writes and reads must use the same
 * conversion.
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

import com.ixlatix.storagesmartentry.database.Converters;
import com.ixlatix.storagesmartentry.database.entities.SESiteMapSVG;
import com.ixlatix.storagesmartentry.helpers.SiteMapLayerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Collections;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SESiteMapSVGDao_Impl implements SESiteMapSVGDao {
  private final RoomDatabase __db;

  // Holds the INSERT OR REPLACE statement and the per-field binder, which Room applies to each
  // element of a list in turn.
  private final EntityInsertionAdapter<SESiteMapSVG> __insertionAdapterOfSESiteMapSVG;

  // Shared DELETE statement that callers must acquire and then release after use so later calls
  // can reuse it.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public SESiteMapSVGDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSESiteMapSVG = new EntityInsertionAdapter<SESiteMapSVG>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE makes a row that conflicts with an existing row's unique key overwrite that
        // row instead of failing. The 21 placeholders follow the column order listed here, and
        // bind() must use the same 1-based positions.
        return "INSERT OR REPLACE INTO `SESiteMapSVG` (`uuid`,`unitName`,`mapUUID`,`siteUUID`,`xCoordinate`,`yCoordinate`,`width`,`height`,`note`,`unitUUID`,`gatewayUUID`,`entryUUID`,`shapeString`,`path`,`transform`,`xRadius`,`yRadius`,`points`,`style`,`floorID`,`layerType`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SESiteMapSVG value) {
        // Each nullable string takes a null branch so that a missing value is stored as SQL NULL.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getUnitName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUnitName());
        }
        if (value.getMapUUID() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getMapUUID());
        }
        if (value.getSiteUUID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSiteUUID());
        }
        // Coordinates, size and radii are primitive doubles, so they are bound directly with no
        // null branch.
        stmt.bindDouble(5, value.getXCoordinate());
        stmt.bindDouble(6, value.getYCoordinate());
        stmt.bindDouble(7, value.getWidth());
        stmt.bindDouble(8, value.getHeight());
        if (value.getNote() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNote());
        }
        if (value.getUnitUUID() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getUnitUUID());
        }
        if (value.getGatewayUUID() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getGatewayUUID());
        }
        if (value.getEntryUUID() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getEntryUUID());
        }
        if (value.getShapeString() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getShapeString());
        }
        if (value.getPath() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPath());
        }
        if (value.getTransform() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getTransform());
        }
        stmt.bindDouble(16, value.getXRadius());
        stmt.bindDouble(17, value.getYRadius());
        if (value.getPoints() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getPoints());
        }
        if (value.getStyle() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getStyle());
        }
        if (value.getFloorID() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getFloorID());
        }
        // The enum is stored as the string Converters returns, and a null result writes NULL into
        // column 21.
        final String _tmp = Converters.fromLayerType(value.getLayerType());
        if (_tmp == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, _tmp);
        }
      }
    };
    // Clears every row of the table; the SQL never changes, so one compiled statement serves every
    // call.
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM SESiteMapSVG";
        return _query;
      }
    };
  }

  @Override
  public void insert(final List<SESiteMapSVG> list) {
    // Room rejects this blocking call if a suspending transaction is in progress.
    __db.assertNotSuspendingTransaction();
    // The whole list is written in one transaction. If any row fails, setTransactionSuccessful is
    // skipped and endTransaction rolls back every row from this call.
    __db.beginTransaction();
    try {
      __insertionAdapterOfSESiteMapSVG.insert(list);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released in the finally block, so it
    // returns to the shared pool even if the delete throws.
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
  public List<SESiteMapSVG> fetchSVGs(final String sMapUUID, final SiteMapLayerType layerType) {
    // The query is built on each call, and RoomSQLiteQuery.acquire takes a pooled query sized for
    // 2 arguments that release() hands back.
    final String _sql = "SELECT * FROM SESiteMapSVG WHERE mapUUID = ? AND layerType = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // A null map id binds NULL, and in SQL "mapUUID = NULL" never matches, so a null argument
    // gives an empty list. The same holds when the converted layer type is null.
    if (sMapUUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, sMapUUID);
    }
    _argIndex = 2;
    // Uses the same Converters function as the insert, so the argument matches the stored string
    // form.
    final String _tmp = Converters.fromLayerType(layerType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indices are looked up by name once, before the loop, so a missing column throws
      // here rather than partway through a row, and the table's column order does not matter.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfUnitName = CursorUtil.getColumnIndexOrThrow(_cursor, "unitName");
      final int _cursorIndexOfMapUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "mapUUID");
      final int _cursorIndexOfSiteUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "siteUUID");
      final int _cursorIndexOfXCoordinate = CursorUtil.getColumnIndexOrThrow(_cursor, "xCoordinate");
      final int _cursorIndexOfYCoordinate = CursorUtil.getColumnIndexOrThrow(_cursor, "yCoordinate");
      final int _cursorIndexOfWidth = CursorUtil.getColumnIndexOrThrow(_cursor, "width");
      final int _cursorIndexOfHeight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfGatewayUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayUUID");
      final int _cursorIndexOfEntryUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "entryUUID");
      final int _cursorIndexOfShapeString = CursorUtil.getColumnIndexOrThrow(_cursor, "shapeString");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "path");
      final int _cursorIndexOfTransform = CursorUtil.getColumnIndexOrThrow(_cursor, "transform");
      final int _cursorIndexOfXRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "xRadius");
      final int _cursorIndexOfYRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "yRadius");
      final int _cursorIndexOfPoints = CursorUtil.getColumnIndexOrThrow(_cursor, "points");
      final int _cursorIndexOfStyle = CursorUtil.getColumnIndexOrThrow(_cursor, "style");
      final int _cursorIndexOfFloorID = CursorUtil.getColumnIndexOrThrow(_cursor, "floorID");
      final int _cursorIndexOfLayerType = CursorUtil.getColumnIndexOrThrow(_cursor, "layerType");
      // The list is presized to the cursor's row count, and zero rows give an empty list rather
      // than null.
      final List<SESiteMapSVG> _result = new ArrayList<SESiteMapSVG>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpUnitName;
        _tmpUnitName = _cursor.getString(_cursorIndexOfUnitName);
        final String _tmpMapUUID;
        _tmpMapUUID = _cursor.getString(_cursorIndexOfMapUUID);
        final String _tmpSiteUUID;
        _tmpSiteUUID = _cursor.getString(_cursorIndexOfSiteUUID);
        final double _tmpXCoordinate;
        _tmpXCoordinate = _cursor.getDouble(_cursorIndexOfXCoordinate);
        final double _tmpYCoordinate;
        _tmpYCoordinate = _cursor.getDouble(_cursorIndexOfYCoordinate);
        final double _tmpWidth;
        _tmpWidth = _cursor.getDouble(_cursorIndexOfWidth);
        final double _tmpHeight;
        _tmpHeight = _cursor.getDouble(_cursorIndexOfHeight);
        final String _tmpNote;
        _tmpNote = _cursor.getString(_cursorIndexOfNote);
        final String _tmpUnitUUID;
        _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
        final String _tmpGatewayUUID;
        _tmpGatewayUUID = _cursor.getString(_cursorIndexOfGatewayUUID);
        final String _tmpEntryUUID;
        _tmpEntryUUID = _cursor.getString(_cursorIndexOfEntryUUID);
        final String _tmpShapeString;
        _tmpShapeString = _cursor.getString(_cursorIndexOfShapeString);
        final String _tmpPath;
        _tmpPath = _cursor.getString(_cursorIndexOfPath);
        final String _tmpTransform;
        _tmpTransform = _cursor.getString(_cursorIndexOfTransform);
        final double _tmpXRadius;
        _tmpXRadius = _cursor.getDouble(_cursorIndexOfXRadius);
        final double _tmpYRadius;
        _tmpYRadius = _cursor.getDouble(_cursorIndexOfYRadius);
        final String _tmpPoints;
        _tmpPoints = _cursor.getString(_cursorIndexOfPoints);
        final String _tmpStyle;
        _tmpStyle = _cursor.getString(_cursorIndexOfStyle);
        final String _tmpFloorID;
        _tmpFloorID = _cursor.getString(_cursorIndexOfFloorID);
        final SiteMapLayerType _tmpLayerType;
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfLayerType);
        // toLayerType turns the stored string back into the enum, the reverse of fromLayerType on
        // insert.
        _tmpLayerType = Converters.toLayerType(_tmp_1);
        final SESiteMapSVG _item;
        // Arguments follow the entity constructor's order by position. Adding or reordering a
        // field requires matching changes here, in the insert column list and in bind().
        _item = new SESiteMapSVG(_tmpUuid,_tmpUnitName,_tmpMapUUID,_tmpSiteUUID,_tmpXCoordinate,_tmpYCoordinate,_tmpWidth,_tmpHeight,_tmpNote,_tmpUnitUUID,_tmpGatewayUUID,_tmpEntryUUID,_tmpShapeString,_tmpPath,_tmpTransform,_tmpXRadius,_tmpYRadius,_tmpPoints,_tmpStyle,_tmpFloorID,_tmpLayerType);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled query released even when mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  /** Called by Room's generated AppDatabase_Impl: this DAO needs no provided type converters. */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
