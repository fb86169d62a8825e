/*
 * Stores and loads SESite objects in the SQLite table sites through Room. The constructor builds
 * an insert adapter and an update adapter that bind the same 31 columns in one order, from uuid to
 * networkPassphrase, and the write methods run them inside transactions on the shared database
 * handle. The read methods run SELECT queries, find each column by name, and rebuild sites through
 * a positional 31-argument constructor in that same order. Booleans travel as 1/0 integers, and
 * the siteHours list travels as JSON text through Converters. observeAll wraps the full read in
 * LiveData that re-runs whenever the sites table changes, and getCount only counts rows.
 */
package com.ixlatix.storagesmartentry.database.daos;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixlatix.storagesmartentry.database.Converters;
import com.ixlatix.storagesmartentry.database.entities.SESite;
import com.ixlatix.storagesmartentry.models.SiteHours;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Collections;

@SuppressWarnings({"unchecked", "deprecation"})
public final class SESiteDao_Impl implements SESiteDao {
  // Database handle shared by both adapters and every query. Each transaction in this class begins
  // and ends on it, so calls made on the same thread while one is open nest inside that outer
  // transaction.
  private final RoomDatabase __db;

  // Adds new rows with INSERT OR IGNORE. A site that would break a table constraint, such as a key
  // already present, is skipped without an error and without overwriting the stored row.
  private final EntityInsertionAdapter<SESite> __insertionAdapterOfSESite;

  // Rewrites every column of the row whose uuid equals the site's uuid. Only update() uses it.
  private final EntityDeletionOrUpdateAdapter<SESite> __updateAdapterOfSESite;

  // Only builds the two adapters around the given database. No SQL runs here; each adapter
  // prepares its statement from createQuery when it is first used.
  public SESiteDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSESite = new EntityInsertionAdapter<SESite>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes placeholder positions 1 to 31, and bind() below must fill them in
        // exactly this order. Adding, removing or moving a column means changing this string, both
        // bind methods, the update SQL and the constructor calls in every reader together.
        return "INSERT OR IGNORE INTO `sites` (`uuid`,`city`,`closeTime`,`companyUUID`,`country`,`lastSyncDate`,`latitude`,`longitude`,`mainUrl`,`moveOutFeatureEnabled`,`installerAccountsEnabled`,`name`,`openTime`,`paymentUrl`,`phone`,`postalCode`,`pms`,`state`,`streetAddress`,`suite`,`syncId`,`siteHours`,`timeZone`,`eulaUrl`,`notificationsEnabledString`,`actualLatitude`,`actualLongitude`,`actualRadius`,`allowManagerShares`,`networkSSID`,`networkPassphrase`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      // Copies one site into the 31 placeholders. Nullable text fields go in as SQL NULL rather
      // than empty text, so a null field reads back as null and not as "".
      @Override
      public void bind(SupportSQLiteStatement stmt, SESite value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getCity() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCity());
        }
        if (value.getCloseTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCloseTime());
        }
        if (value.getCompanyUUID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCompanyUUID());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCountry());
        }
        if (value.getLastSyncDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastSyncDate());
        }
        // Latitude and longitude are bound with no null check, so every stored row has numbers
        // here. The readers get them back as primitive doubles.
        stmt.bindDouble(7, value.getLatitude());
        stmt.bindDouble(8, value.getLongitude());
        if (value.getMainUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMainUrl());
        }
        final int _tmp;
        // SQLite has no boolean type, so the flag is stored as an integer: true becomes 1 and
        // false becomes 0. The readers treat any nonzero value as true.
        _tmp = value.getMoveOutFeatureEnabled() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        // Same 1/0 encoding as the flag above. Positions 10 and 11 must stay in step with the
        // readers' decoding of the two flags.
        _tmp_1 = value.getInstallerAccountsEnabled() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.getName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getName());
        }
        if (value.getOpenTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getOpenTime());
        }
        if (value.getPaymentUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPaymentUrl());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPhone());
        }
        if (value.getPostalCode() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPostalCode());
        }
        if (value.getPms() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPms());
        }
        if (value.getState() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getState());
        }
        if (value.getStreetAddress() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getStreetAddress());
        }
        if (value.getSuite() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getSuite());
        }
        if (value.getSyncId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getSyncId());
        }
        // siteHours is a list, so Converters turns it into JSON text stored in one text column. If
        // the converter returns null, the column is stored as NULL rather than as text.
        final String _tmp_2 = Converters.listToJson(value.getSiteHours());
        if (_tmp_2 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_2);
        }
        if (value.getTimeZone() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getTimeZone());
        }
        if (value.getEulaUrl() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getEulaUrl());
        }
        if (value.getNotificationsEnabledString() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getNotificationsEnabledString());
        }
        // The three actual* values are boxed Doubles that may be absent. Null is stored as SQL
        // NULL rather than 0.0, so a reader can tell a missing position or radius from a real
        // zero.
        if (value.getActualLatitude() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindDouble(26, value.getActualLatitude());
        }
        if (value.getActualLongitude() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindDouble(27, value.getActualLongitude());
        }
        if (value.getActualRadius() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindDouble(28, value.getActualRadius());
        }
        final int _tmp_3;
        // allowManagerShares uses the same 1/0 integer encoding as the two flags at positions 10
        // and 11.
        _tmp_3 = value.getAllowManagerShares() ? 1 : 0;
        stmt.bindLong(29, _tmp_3);
        if (value.getNetworkSSID() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getNetworkSSID());
        }
        // Last insert placeholder. The update statement binds one more value after this one, the
        // uuid used as its key.
        if (value.getNetworkPassphrase() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getNetworkPassphrase());
        }
      }
    };
    // Its UPDATE OR REPLACE sets every column and selects the row by uuid. If the new values clash
    // with a different row on a unique constraint, SQLite deletes that other row instead of
    // failing the update.
    this.__updateAdapterOfSESite = new EntityDeletionOrUpdateAdapter<SESite>(__db) {
      @Override
      public String createQuery() {
        // Placeholders 1 to 31 hold the new column values, in the same order as the insert
        // statement. Placeholder 32 holds the uuid in the WHERE clause that picks the row.
        return "UPDATE OR REPLACE `sites` SET `uuid` = ?,`city` = ?,`closeTime` = ?,`companyUUID` = ?,`country` = ?,`lastSyncDate` = ?,`latitude` = ?,`longitude` = ?,`mainUrl` = ?,`moveOutFeatureEnabled` = ?,`installerAccountsEnabled` = ?,`name` = ?,`openTime` = ?,`paymentUrl` = ?,`phone` = ?,`postalCode` = ?,`pms` = ?,`state` = ?,`streetAddress` = ?,`suite` = ?,`syncId` = ?,`siteHours` = ?,`timeZone` = ?,`eulaUrl` = ?,`notificationsEnabledString` = ?,`actualLatitude` = ?,`actualLongitude` = ?,`actualRadius` = ?,`allowManagerShares` = ?,`networkSSID` = ?,`networkPassphrase` = ? WHERE `uuid` = ?";
      }

      // Binds the same 31 values as the insert adapter, then the uuid again as the key. The row is
      // set to the uuid it is matched on, so it keeps its key. A site whose uuid has no row
      // changes nothing.
      @Override
      public void bind(SupportSQLiteStatement stmt, SESite value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        if (value.getCity() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getCity());
        }
        if (value.getCloseTime() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getCloseTime());
        }
        if (value.getCompanyUUID() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCompanyUUID());
        }
        if (value.getCountry() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCountry());
        }
        if (value.getLastSyncDate() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLastSyncDate());
        }
        stmt.bindDouble(7, value.getLatitude());
        stmt.bindDouble(8, value.getLongitude());
        if (value.getMainUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getMainUrl());
        }
        final int _tmp;
        _tmp = value.getMoveOutFeatureEnabled() ? 1 : 0;
        stmt.bindLong(10, _tmp);
        final int _tmp_1;
        _tmp_1 = value.getInstallerAccountsEnabled() ? 1 : 0;
        stmt.bindLong(11, _tmp_1);
        if (value.getName() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getName());
        }
        if (value.getOpenTime() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getOpenTime());
        }
        if (value.getPaymentUrl() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getPaymentUrl());
        }
        if (value.getPhone() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getPhone());
        }
        if (value.getPostalCode() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getPostalCode());
        }
        if (value.getPms() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getPms());
        }
        if (value.getState() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getState());
        }
        if (value.getStreetAddress() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getStreetAddress());
        }
        if (value.getSuite() == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.getSuite());
        }
        if (value.getSyncId() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getSyncId());
        }
        final String _tmp_2 = Converters.listToJson(value.getSiteHours());
        if (_tmp_2 == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, _tmp_2);
        }
        if (value.getTimeZone() == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.getTimeZone());
        }
        if (value.getEulaUrl() == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.getEulaUrl());
        }
        if (value.getNotificationsEnabledString() == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.getNotificationsEnabledString());
        }
        if (value.getActualLatitude() == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindDouble(26, value.getActualLatitude());
        }
        if (value.getActualLongitude() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindDouble(27, value.getActualLongitude());
        }
        if (value.getActualRadius() == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindDouble(28, value.getActualRadius());
        }
        final int _tmp_3;
        _tmp_3 = value.getAllowManagerShares() ? 1 : 0;
        stmt.bindLong(29, _tmp_3);
        if (value.getNetworkSSID() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getNetworkSSID());
        }
        if (value.getNetworkPassphrase() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getNetworkPassphrase());
        }
        // With a null uuid the clause becomes uuid = NULL. SQL never treats that comparison as
        // true, so no row is updated.
        if (value.getUuid() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getUuid());
        }
      }
    };
  }

  // Returns the SQLite row id of the newly added row. Because the statement uses OR IGNORE, a
  // skipped insert returns -1 instead of throwing. For example, inserting a site whose uuid is
  // already stored leaves the table unchanged and returns -1, so callers can check the sign to
  // tell whether the site was added.
  @Override
  public long insert(SESite site) {
    // Room throws here if this blocking call runs inside a coroutine that inherited a suspending
    // transaction without holding its connection. This stops the write from silently running
    // outside that transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfSESite.insertAndReturnId(site);
      // The transaction is marked successful only after the insert returns. If binding or
      // inserting throws, this line is skipped and endTransaction in the finally block rolls the
      // work back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  // Overwrites all columns of the row with the site's uuid. handle() returns the number of rows
  // changed, but that count is dropped, so updating a site that is not stored does nothing and
  // reports nothing.
  @Override
  public void update(SESite site) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs the update statement once for this site, inside the transaction opened just above, so
      // a failure while binding leaves the table as it was.
      __updateAdapterOfSESite.handle(site);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Runs SESiteDao's default upsert inside one transaction, so every statement it issues commits
  // or rolls back as a unit.
  @Override
  public void upsert(SESite site) {
    __db.beginTransaction();
    try {
      // Passes this DAO object itself to the interface's default method. Any insert or update it
      // makes back through the DAO goes through the adapters above and nests in the transaction
      // opened on the line before.
      SESiteDao.DefaultImpls.upsert(SESiteDao_Impl.this, site);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  // Returns the first row whose uuid matches the argument under SQL LIKE, or null when nothing
  // matches. LIKE differs from =: ASCII letters match regardless of case, and any % or _ in the
  // argument acts as a wildcard. If several rows match, SQLite decides which comes first, and the
  // rest are ignored.
  @Override
  public SESite fetchSiteWithUUID(String uuid) {
    final String _sql = "SELECT * FROM sites where uuid LIKE(?)";
    // Borrows a pooled query with one argument slot. It must go back to the pool through release()
    // after the cursor is closed, which the finally block does on every path.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null uuid is bound as NULL. LIKE NULL is never true, so the query returns no rows and the
    // method returns null.
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not first copied into memory, and null means the query cannot be
    // cancelled. The cursor is read directly and closed in the finally block.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // SELECT * leaves column order to the table definition, so each index is looked up by name
      // once, before any row is read. A renamed or dropped column makes getColumnIndexOrThrow
      // throw here rather than returning wrong values.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCloseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "closeTime");
      final int _cursorIndexOfCompanyUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "companyUUID");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfLastSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncDate");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfMainUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mainUrl");
      final int _cursorIndexOfMoveOutFeatureEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "moveOutFeatureEnabled");
      final int _cursorIndexOfInstallerAccountsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "installerAccountsEnabled");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "openTime");
      final int _cursorIndexOfPaymentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentUrl");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
      final int _cursorIndexOfPms = CursorUtil.getColumnIndexOrThrow(_cursor, "pms");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfStreetAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "streetAddress");
      final int _cursorIndexOfSuite = CursorUtil.getColumnIndexOrThrow(_cursor, "suite");
      final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
      final int _cursorIndexOfSiteHours = CursorUtil.getColumnIndexOrThrow(_cursor, "siteHours");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
      final int _cursorIndexOfEulaUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "eulaUrl");
      final int _cursorIndexOfNotificationsEnabledString = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationsEnabledString");
      final int _cursorIndexOfActualLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "actualLatitude");
      final int _cursorIndexOfActualLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "actualLongitude");
      final int _cursorIndexOfActualRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "actualRadius");
      final int _cursorIndexOfAllowManagerShares = CursorUtil.getColumnIndexOrThrow(_cursor, "allowManagerShares");
      final int _cursorIndexOfNetworkSSID = CursorUtil.getColumnIndexOrThrow(_cursor, "networkSSID");
      final int _cursorIndexOfNetworkPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "networkPassphrase");
      final SESite _result;
      // moveToFirst is false only for an empty result, which is the only path that returns null.
      // Rows after the first are never read.
      if(_cursor.moveToFirst()) {
        final String _tmpUuid;
        // getString returns null for a NULL cell, so nullable text columns pass straight into the
        // entity without a separate isNull check.
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        final String _tmpCloseTime;
        _tmpCloseTime = _cursor.getString(_cursorIndexOfCloseTime);
        final String _tmpCompanyUUID;
        _tmpCompanyUUID = _cursor.getString(_cursorIndexOfCompanyUUID);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final String _tmpLastSyncDate;
        _tmpLastSyncDate = _cursor.getString(_cursorIndexOfLastSyncDate);
        final double _tmpLatitude;
        // Read as a primitive double. The insert and update binders always write a number here, so
        // no null check is made.
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpMainUrl;
        _tmpMainUrl = _cursor.getString(_cursorIndexOfMainUrl);
        final boolean _tmpMoveOutFeatureEnabled;
        final int _tmp;
        // Decodes the 1/0 flag written by bind(). For example, a stored 1 gives true and a stored
        // 0 gives false; any other nonzero value would also give true.
        _tmp = _cursor.getInt(_cursorIndexOfMoveOutFeatureEnabled);
        _tmpMoveOutFeatureEnabled = _tmp != 0;
        final boolean _tmpInstallerAccountsEnabled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInstallerAccountsEnabled);
        _tmpInstallerAccountsEnabled = _tmp_1 != 0;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpOpenTime;
        _tmpOpenTime = _cursor.getString(_cursorIndexOfOpenTime);
        final String _tmpPaymentUrl;
        _tmpPaymentUrl = _cursor.getString(_cursorIndexOfPaymentUrl);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final String _tmpPostalCode;
        _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
        final String _tmpPms;
        _tmpPms = _cursor.getString(_cursorIndexOfPms);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        final String _tmpStreetAddress;
        _tmpStreetAddress = _cursor.getString(_cursorIndexOfStreetAddress);
        final String _tmpSuite;
        _tmpSuite = _cursor.getString(_cursorIndexOfSuite);
        final String _tmpSyncId;
        _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
        final List<SiteHours> _tmpSiteHours;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSiteHours);
        // Rebuilds the SiteHours list from the JSON text written by listToJson. The text passed in
        // is null when the column is NULL, and what that produces is decided by Converters.
        _tmpSiteHours = Converters.jsonToList(_tmp_2);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final String _tmpEulaUrl;
        _tmpEulaUrl = _cursor.getString(_cursorIndexOfEulaUrl);
        final String _tmpNotificationsEnabledString;
        _tmpNotificationsEnabledString = _cursor.getString(_cursorIndexOfNotificationsEnabledString);
        final Double _tmpActualLatitude;
        // isNull is checked before getDouble so that a NULL cell becomes null rather than a
        // number. This mirrors the NULL binding on write and keeps a missing value apart from a
        // stored 0.0.
        if (_cursor.isNull(_cursorIndexOfActualLatitude)) {
          _tmpActualLatitude = null;
        } else {
          _tmpActualLatitude = _cursor.getDouble(_cursorIndexOfActualLatitude);
        }
        final Double _tmpActualLongitude;
        if (_cursor.isNull(_cursorIndexOfActualLongitude)) {
          _tmpActualLongitude = null;
        } else {
          _tmpActualLongitude = _cursor.getDouble(_cursorIndexOfActualLongitude);
        }
        final Double _tmpActualRadius;
        if (_cursor.isNull(_cursorIndexOfActualRadius)) {
          _tmpActualRadius = null;
        } else {
          _tmpActualRadius = _cursor.getDouble(_cursorIndexOfActualRadius);
        }
        final boolean _tmpAllowManagerShares;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowManagerShares);
        _tmpAllowManagerShares = _tmp_3 != 0;
        final String _tmpNetworkSSID;
        _tmpNetworkSSID = _cursor.getString(_cursorIndexOfNetworkSSID);
        final String _tmpNetworkPassphrase;
        _tmpNetworkPassphrase = _cursor.getString(_cursorIndexOfNetworkPassphrase);
        // Arguments follow the insert column order, and the constructor is positional. Reordering
        // SESite's constructor parameters without changing this call would put values into the
        // wrong properties, with no error when neighbouring types match.
        _result = new SESite(_tmpUuid,_tmpCity,_tmpCloseTime,_tmpCompanyUUID,_tmpCountry,_tmpLastSyncDate,_tmpLatitude,_tmpLongitude,_tmpMainUrl,_tmpMoveOutFeatureEnabled,_tmpInstallerAccountsEnabled,_tmpName,_tmpOpenTime,_tmpPaymentUrl,_tmpPhone,_tmpPostalCode,_tmpPms,_tmpState,_tmpStreetAddress,_tmpSuite,_tmpSyncId,_tmpSiteHours,_tmpTimeZone,_tmpEulaUrl,_tmpNotificationsEnabledString,_tmpActualLatitude,_tmpActualLongitude,_tmpActualRadius,_tmpAllowManagerShares,_tmpNetworkSSID,_tmpNetworkPassphrase);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed before the query goes back to the pool. Both steps run even when
      // reading or conversion throws.
      _cursor.close();
      _statement.release();
    }
  }

  // Reads every site, in the order SQLite returns them, into a new list. An empty table gives an
  // empty list, never null. Unlike searchAll, this read runs without an explicit transaction.
  @Override
  public List<SESite> fetchAll() {
    final String _sql = "SELECT * FROM sites";
    // 0 is the number of argument slots, since this query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are resolved once by name before the loop, so each row costs only
      // positional reads. A missing column throws before the list is created.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
      final int _cursorIndexOfCloseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "closeTime");
      final int _cursorIndexOfCompanyUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "companyUUID");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfLastSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncDate");
      final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
      final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
      final int _cursorIndexOfMainUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mainUrl");
      final int _cursorIndexOfMoveOutFeatureEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "moveOutFeatureEnabled");
      final int _cursorIndexOfInstallerAccountsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "installerAccountsEnabled");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "openTime");
      final int _cursorIndexOfPaymentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentUrl");
      final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
      final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
      final int _cursorIndexOfPms = CursorUtil.getColumnIndexOrThrow(_cursor, "pms");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfStreetAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "streetAddress");
      final int _cursorIndexOfSuite = CursorUtil.getColumnIndexOrThrow(_cursor, "suite");
      final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
      final int _cursorIndexOfSiteHours = CursorUtil.getColumnIndexOrThrow(_cursor, "siteHours");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
      final int _cursorIndexOfEulaUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "eulaUrl");
      final int _cursorIndexOfNotificationsEnabledString = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationsEnabledString");
      final int _cursorIndexOfActualLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "actualLatitude");
      final int _cursorIndexOfActualLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "actualLongitude");
      final int _cursorIndexOfActualRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "actualRadius");
      final int _cursorIndexOfAllowManagerShares = CursorUtil.getColumnIndexOrThrow(_cursor, "allowManagerShares");
      final int _cursorIndexOfNetworkSSID = CursorUtil.getColumnIndexOrThrow(_cursor, "networkSSID");
      final int _cursorIndexOfNetworkPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "networkPassphrase");
      // The list is sized from the cursor's row count, so it does not need to grow while being
      // filled.
      final List<SESite> _result = new ArrayList<SESite>(_cursor.getCount());
      // The cursor starts before the first row, so moveToNext visits every row once, first row
      // included, and the loop body never runs for an empty table.
      while(_cursor.moveToNext()) {
        final SESite _item;
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        final String _tmpCity;
        _tmpCity = _cursor.getString(_cursorIndexOfCity);
        final String _tmpCloseTime;
        _tmpCloseTime = _cursor.getString(_cursorIndexOfCloseTime);
        final String _tmpCompanyUUID;
        _tmpCompanyUUID = _cursor.getString(_cursorIndexOfCompanyUUID);
        final String _tmpCountry;
        _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
        final String _tmpLastSyncDate;
        _tmpLastSyncDate = _cursor.getString(_cursorIndexOfLastSyncDate);
        final double _tmpLatitude;
        _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
        final double _tmpLongitude;
        _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
        final String _tmpMainUrl;
        _tmpMainUrl = _cursor.getString(_cursorIndexOfMainUrl);
        final boolean _tmpMoveOutFeatureEnabled;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfMoveOutFeatureEnabled);
        _tmpMoveOutFeatureEnabled = _tmp != 0;
        final boolean _tmpInstallerAccountsEnabled;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfInstallerAccountsEnabled);
        _tmpInstallerAccountsEnabled = _tmp_1 != 0;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpOpenTime;
        _tmpOpenTime = _cursor.getString(_cursorIndexOfOpenTime);
        final String _tmpPaymentUrl;
        _tmpPaymentUrl = _cursor.getString(_cursorIndexOfPaymentUrl);
        final String _tmpPhone;
        _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
        final String _tmpPostalCode;
        _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
        final String _tmpPms;
        _tmpPms = _cursor.getString(_cursorIndexOfPms);
        final String _tmpState;
        _tmpState = _cursor.getString(_cursorIndexOfState);
        final String _tmpStreetAddress;
        _tmpStreetAddress = _cursor.getString(_cursorIndexOfStreetAddress);
        final String _tmpSuite;
        _tmpSuite = _cursor.getString(_cursorIndexOfSuite);
        final String _tmpSyncId;
        _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
        final List<SiteHours> _tmpSiteHours;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfSiteHours);
        // Same JSON-to-list conversion as in fetchSiteWithUUID. A change to the stored format has
        // to match listToJson in both bind methods.
        _tmpSiteHours = Converters.jsonToList(_tmp_2);
        final String _tmpTimeZone;
        _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
        final String _tmpEulaUrl;
        _tmpEulaUrl = _cursor.getString(_cursorIndexOfEulaUrl);
        final String _tmpNotificationsEnabledString;
        _tmpNotificationsEnabledString = _cursor.getString(_cursorIndexOfNotificationsEnabledString);
        final Double _tmpActualLatitude;
        // NULL becomes null here, as in the single-site read, so missing actual coordinates
        // survive a round trip.
        if (_cursor.isNull(_cursorIndexOfActualLatitude)) {
          _tmpActualLatitude = null;
        } else {
          _tmpActualLatitude = _cursor.getDouble(_cursorIndexOfActualLatitude);
        }
        final Double _tmpActualLongitude;
        if (_cursor.isNull(_cursorIndexOfActualLongitude)) {
          _tmpActualLongitude = null;
        } else {
          _tmpActualLongitude = _cursor.getDouble(_cursorIndexOfActualLongitude);
        }
        final Double _tmpActualRadius;
        if (_cursor.isNull(_cursorIndexOfActualRadius)) {
          _tmpActualRadius = null;
        } else {
          _tmpActualRadius = _cursor.getDouble(_cursorIndexOfActualRadius);
        }
        final boolean _tmpAllowManagerShares;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAllowManagerShares);
        _tmpAllowManagerShares = _tmp_3 != 0;
        final String _tmpNetworkSSID;
        _tmpNetworkSSID = _cursor.getString(_cursorIndexOfNetworkSSID);
        final String _tmpNetworkPassphrase;
        _tmpNetworkPassphrase = _cursor.getString(_cursorIndexOfNetworkPassphrase);
        // Built with the same positional argument order as in fetchSiteWithUUID. A change to the
        // column set has to be copied into the four readers and both binders.
        _item = new SESite(_tmpUuid,_tmpCity,_tmpCloseTime,_tmpCompanyUUID,_tmpCountry,_tmpLastSyncDate,_tmpLatitude,_tmpLongitude,_tmpMainUrl,_tmpMoveOutFeatureEnabled,_tmpInstallerAccountsEnabled,_tmpName,_tmpOpenTime,_tmpPaymentUrl,_tmpPhone,_tmpPostalCode,_tmpPms,_tmpState,_tmpStreetAddress,_tmpSuite,_tmpSyncId,_tmpSiteHours,_tmpTimeZone,_tmpEulaUrl,_tmpNotificationsEnabledString,_tmpActualLatitude,_tmpActualLongitude,_tmpActualRadius,_tmpAllowManagerShares,_tmpNetworkSSID,_tmpNetworkPassphrase);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns LiveData that runs the query when first observed and again each time Room reports a
  // write to the sites table, delivering a new list each time. The query object is acquired once
  // here and shared by every run, so it is released when the callable is finalized, not after each
  // query.
  @Override
  public LiveData<List<SESite>> observeAll() {
    final String _sql = "SELECT * FROM sites";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table array lists which tables trigger a re-run. true tells Room to run the callable as
    // a transactional query, which matches the begin and end pair inside call().
    return __db.getInvalidationTracker().createLiveData(new String[]{"sites"}, true, new Callable<List<SESite>>() {
      // Room runs this on a background executor each time the data must be reloaded, not on the
      // thread that called observeAll. Any exception thrown here goes to Room's executor instead
      // of back to the caller of observeAll.
      @Override
      public List<SESite> call() throws Exception {
        // The read runs inside a transaction, so all rows come from one consistent snapshot even
        // while other threads write to sites.
        __db.beginTransaction();
        try {
          // Uses the same shared query object on every run. It has no arguments, so nothing needs
          // re-binding between runs.
          final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
          try {
            final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
            final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
            final int _cursorIndexOfCloseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "closeTime");
            final int _cursorIndexOfCompanyUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "companyUUID");
            final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
            final int _cursorIndexOfLastSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncDate");
            final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
            final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
            final int _cursorIndexOfMainUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mainUrl");
            final int _cursorIndexOfMoveOutFeatureEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "moveOutFeatureEnabled");
            final int _cursorIndexOfInstallerAccountsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "installerAccountsEnabled");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
            final int _cursorIndexOfOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "openTime");
            final int _cursorIndexOfPaymentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentUrl");
            final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
            final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
            final int _cursorIndexOfPms = CursorUtil.getColumnIndexOrThrow(_cursor, "pms");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
            final int _cursorIndexOfStreetAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "streetAddress");
            final int _cursorIndexOfSuite = CursorUtil.getColumnIndexOrThrow(_cursor, "suite");
            final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
            final int _cursorIndexOfSiteHours = CursorUtil.getColumnIndexOrThrow(_cursor, "siteHours");
            final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
            final int _cursorIndexOfEulaUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "eulaUrl");
            final int _cursorIndexOfNotificationsEnabledString = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationsEnabledString");
            final int _cursorIndexOfActualLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "actualLatitude");
            final int _cursorIndexOfActualLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "actualLongitude");
            final int _cursorIndexOfActualRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "actualRadius");
            final int _cursorIndexOfAllowManagerShares = CursorUtil.getColumnIndexOrThrow(_cursor, "allowManagerShares");
            final int _cursorIndexOfNetworkSSID = CursorUtil.getColumnIndexOrThrow(_cursor, "networkSSID");
            final int _cursorIndexOfNetworkPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "networkPassphrase");
            // A new list is built on every run, so observers receive a new list each time rather
            // than one that changes underneath them.
            final List<SESite> _result = new ArrayList<SESite>(_cursor.getCount());
            while(_cursor.moveToNext()) {
              final SESite _item;
              final String _tmpUuid;
              _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
              final String _tmpCity;
              _tmpCity = _cursor.getString(_cursorIndexOfCity);
              final String _tmpCloseTime;
              _tmpCloseTime = _cursor.getString(_cursorIndexOfCloseTime);
              final String _tmpCompanyUUID;
              _tmpCompanyUUID = _cursor.getString(_cursorIndexOfCompanyUUID);
              final String _tmpCountry;
              _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
              final String _tmpLastSyncDate;
              _tmpLastSyncDate = _cursor.getString(_cursorIndexOfLastSyncDate);
              final double _tmpLatitude;
              _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
              final double _tmpLongitude;
              _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
              final String _tmpMainUrl;
              _tmpMainUrl = _cursor.getString(_cursorIndexOfMainUrl);
              final boolean _tmpMoveOutFeatureEnabled;
              final int _tmp;
              _tmp = _cursor.getInt(_cursorIndexOfMoveOutFeatureEnabled);
              _tmpMoveOutFeatureEnabled = _tmp != 0;
              final boolean _tmpInstallerAccountsEnabled;
              final int _tmp_1;
              _tmp_1 = _cursor.getInt(_cursorIndexOfInstallerAccountsEnabled);
              _tmpInstallerAccountsEnabled = _tmp_1 != 0;
              final String _tmpName;
              _tmpName = _cursor.getString(_cursorIndexOfName);
              final String _tmpOpenTime;
              _tmpOpenTime = _cursor.getString(_cursorIndexOfOpenTime);
              final String _tmpPaymentUrl;
              _tmpPaymentUrl = _cursor.getString(_cursorIndexOfPaymentUrl);
              final String _tmpPhone;
              _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
              final String _tmpPostalCode;
              _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
              final String _tmpPms;
              _tmpPms = _cursor.getString(_cursorIndexOfPms);
              final String _tmpState;
              _tmpState = _cursor.getString(_cursorIndexOfState);
              final String _tmpStreetAddress;
              _tmpStreetAddress = _cursor.getString(_cursorIndexOfStreetAddress);
              final String _tmpSuite;
              _tmpSuite = _cursor.getString(_cursorIndexOfSuite);
              final String _tmpSyncId;
              _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
              final List<SiteHours> _tmpSiteHours;
              final String _tmp_2;
              _tmp_2 = _cursor.getString(_cursorIndexOfSiteHours);
              // Same JSON-to-list conversion as the other readers, done again for every row on
              // every re-run.
              _tmpSiteHours = Converters.jsonToList(_tmp_2);
              final String _tmpTimeZone;
              _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
              final String _tmpEulaUrl;
              _tmpEulaUrl = _cursor.getString(_cursorIndexOfEulaUrl);
              final String _tmpNotificationsEnabledString;
              _tmpNotificationsEnabledString = _cursor.getString(_cursorIndexOfNotificationsEnabledString);
              final Double _tmpActualLatitude;
              if (_cursor.isNull(_cursorIndexOfActualLatitude)) {
                _tmpActualLatitude = null;
              } else {
                _tmpActualLatitude = _cursor.getDouble(_cursorIndexOfActualLatitude);
              }
              final Double _tmpActualLongitude;
              if (_cursor.isNull(_cursorIndexOfActualLongitude)) {
                _tmpActualLongitude = null;
              } else {
                _tmpActualLongitude = _cursor.getDouble(_cursorIndexOfActualLongitude);
              }
              final Double _tmpActualRadius;
              if (_cursor.isNull(_cursorIndexOfActualRadius)) {
                _tmpActualRadius = null;
              } else {
                _tmpActualRadius = _cursor.getDouble(_cursorIndexOfActualRadius);
              }
              final boolean _tmpAllowManagerShares;
              final int _tmp_3;
              _tmp_3 = _cursor.getInt(_cursorIndexOfAllowManagerShares);
              _tmpAllowManagerShares = _tmp_3 != 0;
              final String _tmpNetworkSSID;
              _tmpNetworkSSID = _cursor.getString(_cursorIndexOfNetworkSSID);
              final String _tmpNetworkPassphrase;
              _tmpNetworkPassphrase = _cursor.getString(_cursorIndexOfNetworkPassphrase);
              // Same positional constructor call as the other readers, with the same argument
              // order.
              _item = new SESite(_tmpUuid,_tmpCity,_tmpCloseTime,_tmpCompanyUUID,_tmpCountry,_tmpLastSyncDate,_tmpLatitude,_tmpLongitude,_tmpMainUrl,_tmpMoveOutFeatureEnabled,_tmpInstallerAccountsEnabled,_tmpName,_tmpOpenTime,_tmpPaymentUrl,_tmpPhone,_tmpPostalCode,_tmpPms,_tmpState,_tmpStreetAddress,_tmpSuite,_tmpSyncId,_tmpSiteHours,_tmpTimeZone,_tmpEulaUrl,_tmpNotificationsEnabledString,_tmpActualLatitude,_tmpActualLongitude,_tmpActualRadius,_tmpAllowManagerShares,_tmpNetworkSSID,_tmpNetworkPassphrase);
              _result.add(_item);
            }
            // The read-only transaction is marked successful only after every row has been built.
            // An exception skips this line, and endTransaction in the outer finally rolls back.
            __db.setTransactionSuccessful();
            return _result;
          } finally {
            // Only the cursor is closed here. The query stays acquired for the next re-run and
            // goes back to the pool in finalize().
            _cursor.close();
          }
        } finally {
          __db.endTransaction();
        }
      }

      // Returns the shared query to the pool when the garbage collector finalizes the callable,
      // after the LiveData holding it is no longer reachable. When that happens is up to the
      // collector.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns sites whose name matches the pattern under SQL LIKE, sorted by name ascending. The
  // argument is used as given, so the caller supplies any wildcards. For example, "sto%" matches
  // "Storage One" and "STO-2" but not "Main Store", since % stands for any run of characters and
  // ASCII letters match regardless of case. A pattern with no wildcard must match the whole name.
  @Override
  public List<SESite> searchAll(String search) {
    // ORDER BY name uses SQLite's default BINARY collation, which compares character codes. For
    // example, "Zeta" sorts before "alpha" because uppercase letters come before lowercase ones.
    final String _sql = "SELECT * FROM sites WHERE name LIKE ? ORDER BY name ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (search == null) {
      // A null pattern is bound as NULL. name LIKE NULL is never true, so the result is an empty
      // list.
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    __db.assertNotSuspendingTransaction();
    // The read runs in a transaction. The inner finally closes the cursor and releases the query
    // first, then the outer finally ends the transaction.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfCity = CursorUtil.getColumnIndexOrThrow(_cursor, "city");
        final int _cursorIndexOfCloseTime = CursorUtil.getColumnIndexOrThrow(_cursor, "closeTime");
        final int _cursorIndexOfCompanyUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "companyUUID");
        final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
        final int _cursorIndexOfLastSyncDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncDate");
        final int _cursorIndexOfLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "latitude");
        final int _cursorIndexOfLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "longitude");
        final int _cursorIndexOfMainUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "mainUrl");
        final int _cursorIndexOfMoveOutFeatureEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "moveOutFeatureEnabled");
        final int _cursorIndexOfInstallerAccountsEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "installerAccountsEnabled");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfOpenTime = CursorUtil.getColumnIndexOrThrow(_cursor, "openTime");
        final int _cursorIndexOfPaymentUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "paymentUrl");
        final int _cursorIndexOfPhone = CursorUtil.getColumnIndexOrThrow(_cursor, "phone");
        final int _cursorIndexOfPostalCode = CursorUtil.getColumnIndexOrThrow(_cursor, "postalCode");
        final int _cursorIndexOfPms = CursorUtil.getColumnIndexOrThrow(_cursor, "pms");
        final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
        final int _cursorIndexOfStreetAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "streetAddress");
        final int _cursorIndexOfSuite = CursorUtil.getColumnIndexOrThrow(_cursor, "suite");
        final int _cursorIndexOfSyncId = CursorUtil.getColumnIndexOrThrow(_cursor, "syncId");
        final int _cursorIndexOfSiteHours = CursorUtil.getColumnIndexOrThrow(_cursor, "siteHours");
        final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
        final int _cursorIndexOfEulaUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "eulaUrl");
        final int _cursorIndexOfNotificationsEnabledString = CursorUtil.getColumnIndexOrThrow(_cursor, "notificationsEnabledString");
        final int _cursorIndexOfActualLatitude = CursorUtil.getColumnIndexOrThrow(_cursor, "actualLatitude");
        final int _cursorIndexOfActualLongitude = CursorUtil.getColumnIndexOrThrow(_cursor, "actualLongitude");
        final int _cursorIndexOfActualRadius = CursorUtil.getColumnIndexOrThrow(_cursor, "actualRadius");
        final int _cursorIndexOfAllowManagerShares = CursorUtil.getColumnIndexOrThrow(_cursor, "allowManagerShares");
        final int _cursorIndexOfNetworkSSID = CursorUtil.getColumnIndexOrThrow(_cursor, "networkSSID");
        final int _cursorIndexOfNetworkPassphrase = CursorUtil.getColumnIndexOrThrow(_cursor, "networkPassphrase");
        // Sized from the row count like the other list readers. A pattern that matches nothing
        // gives an empty list.
        final List<SESite> _result = new ArrayList<SESite>(_cursor.getCount());
        // Rows arrive already ordered by name, and this loop keeps that order.
        while(_cursor.moveToNext()) {
          final SESite _item;
          final String _tmpUuid;
          _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
          final String _tmpCity;
          _tmpCity = _cursor.getString(_cursorIndexOfCity);
          final String _tmpCloseTime;
          _tmpCloseTime = _cursor.getString(_cursorIndexOfCloseTime);
          final String _tmpCompanyUUID;
          _tmpCompanyUUID = _cursor.getString(_cursorIndexOfCompanyUUID);
          final String _tmpCountry;
          _tmpCountry = _cursor.getString(_cursorIndexOfCountry);
          final String _tmpLastSyncDate;
          _tmpLastSyncDate = _cursor.getString(_cursorIndexOfLastSyncDate);
          final double _tmpLatitude;
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLatitude);
          final double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLongitude);
          final String _tmpMainUrl;
          _tmpMainUrl = _cursor.getString(_cursorIndexOfMainUrl);
          final boolean _tmpMoveOutFeatureEnabled;
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfMoveOutFeatureEnabled);
          _tmpMoveOutFeatureEnabled = _tmp != 0;
          final boolean _tmpInstallerAccountsEnabled;
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfInstallerAccountsEnabled);
          _tmpInstallerAccountsEnabled = _tmp_1 != 0;
          final String _tmpName;
          _tmpName = _cursor.getString(_cursorIndexOfName);
          final String _tmpOpenTime;
          _tmpOpenTime = _cursor.getString(_cursorIndexOfOpenTime);
          final String _tmpPaymentUrl;
          _tmpPaymentUrl = _cursor.getString(_cursorIndexOfPaymentUrl);
          final String _tmpPhone;
          _tmpPhone = _cursor.getString(_cursorIndexOfPhone);
          final String _tmpPostalCode;
          _tmpPostalCode = _cursor.getString(_cursorIndexOfPostalCode);
          final String _tmpPms;
          _tmpPms = _cursor.getString(_cursorIndexOfPms);
          final String _tmpState;
          _tmpState = _cursor.getString(_cursorIndexOfState);
          final String _tmpStreetAddress;
          _tmpStreetAddress = _cursor.getString(_cursorIndexOfStreetAddress);
          final String _tmpSuite;
          _tmpSuite = _cursor.getString(_cursorIndexOfSuite);
          final String _tmpSyncId;
          _tmpSyncId = _cursor.getString(_cursorIndexOfSyncId);
          final List<SiteHours> _tmpSiteHours;
          final String _tmp_2;
          _tmp_2 = _cursor.getString(_cursorIndexOfSiteHours);
          // Same JSON-to-list conversion as the other readers. Converters sees null when the
          // column is NULL.
          _tmpSiteHours = Converters.jsonToList(_tmp_2);
          final String _tmpTimeZone;
          _tmpTimeZone = _cursor.getString(_cursorIndexOfTimeZone);
          final String _tmpEulaUrl;
          _tmpEulaUrl = _cursor.getString(_cursorIndexOfEulaUrl);
          final String _tmpNotificationsEnabledString;
          _tmpNotificationsEnabledString = _cursor.getString(_cursorIndexOfNotificationsEnabledString);
          final Double _tmpActualLatitude;
          if (_cursor.isNull(_cursorIndexOfActualLatitude)) {
            _tmpActualLatitude = null;
          } else {
            _tmpActualLatitude = _cursor.getDouble(_cursorIndexOfActualLatitude);
          }
          final Double _tmpActualLongitude;
          if (_cursor.isNull(_cursorIndexOfActualLongitude)) {
            _tmpActualLongitude = null;
          } else {
            _tmpActualLongitude = _cursor.getDouble(_cursorIndexOfActualLongitude);
          }
          final Double _tmpActualRadius;
          if (_cursor.isNull(_cursorIndexOfActualRadius)) {
            _tmpActualRadius = null;
          } else {
            _tmpActualRadius = _cursor.getDouble(_cursorIndexOfActualRadius);
          }
          final boolean _tmpAllowManagerShares;
          final int _tmp_3;
          _tmp_3 = _cursor.getInt(_cursorIndexOfAllowManagerShares);
          _tmpAllowManagerShares = _tmp_3 != 0;
          final String _tmpNetworkSSID;
          _tmpNetworkSSID = _cursor.getString(_cursorIndexOfNetworkSSID);
          final String _tmpNetworkPassphrase;
          _tmpNetworkPassphrase = _cursor.getString(_cursorIndexOfNetworkPassphrase);
          // Same positional constructor call as the other readers, with the same argument order.
          _item = new SESite(_tmpUuid,_tmpCity,_tmpCloseTime,_tmpCompanyUUID,_tmpCountry,_tmpLastSyncDate,_tmpLatitude,_tmpLongitude,_tmpMainUrl,_tmpMoveOutFeatureEnabled,_tmpInstallerAccountsEnabled,_tmpName,_tmpOpenTime,_tmpPaymentUrl,_tmpPhone,_tmpPostalCode,_tmpPms,_tmpState,_tmpStreetAddress,_tmpSuite,_tmpSyncId,_tmpSiteHours,_tmpTimeZone,_tmpEulaUrl,_tmpNotificationsEnabledString,_tmpActualLatitude,_tmpActualLongitude,_tmpActualRadius,_tmpAllowManagerShares,_tmpNetworkSSID,_tmpNetworkPassphrase);
          _result.add(_item);
        }
        // Reached only after every row has converted. Otherwise the outer finally ends the
        // transaction without marking it successful.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      __db.endTransaction();
    }
  }

  // COUNT(uuid) counts only rows whose uuid is not NULL. An aggregate with no GROUP BY always
  // yields exactly one row, so the 0 branch is a guard and not the usual path for an empty table,
  // where COUNT itself returns 0.
  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(uuid) FROM sites";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
        // The single result column is read by position because the query gives it no alias.
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** Called by Room's generated AppDatabase_Impl: this DAO needs no provided type converters. */
  public static List<Class<?>> getRequiredConverters() {
    // Converters is used only through static calls in the binders and readers, so there is no
    // converter instance for the database to supply.
    return Collections.emptyList();
  }
}
