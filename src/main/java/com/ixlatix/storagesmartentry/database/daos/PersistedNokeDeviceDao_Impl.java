/*
 * Maps rows of the devices table to and from the device entity. Writes go either through the
 * entity adapters or through nine fixed UPDATE and DELETE statements. The adapters are
 * insert-or-ignore for one device, insert-or-replace for a list, and delete and full-row update
 * keyed by uuid. Each write runs in its own commit-or-rollback transaction, and upsert wraps the
 * interface's default body in one transaction. One-shot readers bind into a pooled query, copy
 * each row field by field and release the query in finally. Converters handles the enum-like text
 * and a non-zero test decodes the two booleans. LiveData readers keep their bound query and re-run
 * it whenever the devices table changes.
 */
package com.ixlatix.storagesmartentry.database.daos;

import android.database.Cursor;
import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixlatix.storagesmartentry.database.Converters;
import com.ixlatix.storagesmartentry.database.entities.ConnectionState;
import com.ixlatix.storagesmartentry.database.entities.HardwareType;
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.Collections;

/**
 * Room DAO implementation for the devices table. The constructor sets up the insert, delete and
 * update adapters and the prepared statements.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PersistedNokeDeviceDao_Impl implements PersistedNokeDeviceDao {
  // The database that every adapter, shared statement and query in this class runs against. It
  // owns the transactions opened by the write methods and the invalidation tracker that drives the
  // LiveData readers, so every call made through one DAO instance sees the same connection pool
  // and the same change notifications.
  private final RoomDatabase __db;

  // Adapter used only by insert(). Its statement is INSERT OR IGNORE, so when the incoming device
  // clashes with a stored row on its key, the stored row wins and nothing is written. insert()
  // then gets -1 back instead of a rowid. A caller that needs the newer values written must go
  // through update() or insertAll() instead.
  private final EntityInsertionAdapter<PersistedNokeDevice> __insertionAdapterOfPersistedNokeDevice;

  // Adapter used only by insertAll(). It binds every column exactly like the field above, but its
  // statement is INSERT OR REPLACE. A conflicting stored row is therefore deleted and the incoming
  // device takes its place with every column overwritten, rather than being skipped.
  private final EntityInsertionAdapter<PersistedNokeDevice> __insertionAdapterOfPersistedNokeDevice_1;

  // Adapter used only by delete(). It binds nothing but the uuid, so the entity handed in serves
  // purely as a carrier for its key and none of its other fields are read.
  private final EntityDeletionOrUpdateAdapter<PersistedNokeDevice> __deletionAdapterOfPersistedNokeDevice;

  // Adapter used only by update(). It rewrites every column of the row whose uuid equals the
  // entity's uuid and never inserts a row when that uuid is not stored.
  private final EntityDeletionOrUpdateAdapter<PersistedNokeDevice> __updateAdapterOfPersistedNokeDevice;

  // Shared statement for updateConnectionStateByMac(). It sets connectionState on every row whose
  // mac equals the argument. Each call acquires and releases it, so the compiled SQL is reused
  // across calls instead of being prepared again each time.
  private final SharedSQLiteStatement __preparedStmtOfUpdateConnectionStateByMac;

  // Shared statement for updateInstallStep(). Placeholder 1 is the step and placeholder 2 is the
  // uuid, which is the reverse of the Java parameter order.
  private final SharedSQLiteStatement __preparedStmtOfUpdateInstallStep;

  // Shared statement for updateMasterOfflineKey(). It writes masterOfflineKey and rebootCmd in the
  // same UPDATE for the rows with the given mac, so the two columns always change as a pair.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMasterOfflineKey;

  // Shared statement for setDevicesToDisconnected(). It has no placeholders, so nothing is bound
  // between acquire and execute.
  private final SharedSQLiteStatement __preparedStmtOfSetDevicesToDisconnected;

  // Shared statement for removeOfflineKeys(). It has no arguments; it blanks offlineKey and
  // offlineUnlockCommand on every row that still holds a non-empty key.
  private final SharedSQLiteStatement __preparedStmtOfRemoveOfflineKeys;

  // Shared statement for deleteByUUID(). It removes rows by a bare uuid string, the same rows
  // delete() removes when given a whole entity.
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUUID;

  // Shared statement for deleteAll(). It has no WHERE clause, so executing it empties the devices
  // table.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  // Shared statement for updateBatteryStatusByUUID(). Status is placeholder 1 and uuid is
  // placeholder 2, matching the Java parameter order.
  private final SharedSQLiteStatement __preparedStmtOfUpdateBatteryStatusByUUID;

  // Shared statement for updateMeshNetworkInfo(). It has five placeholders: the four link metrics
  // come first and the uuid last.
  private final SharedSQLiteStatement __preparedStmtOfUpdateMeshNetworkInfo;

  // Builds every adapter and shared statement but runs no SQL. Each object asks for its SQL
  // through createQuery() only when a statement is first acquired, so constructing this DAO does
  // not touch a connection. Every field is final and set exactly once here, which lets all methods
  // use them from any thread without further setup.
  public PersistedNokeDeviceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    // Insert-or-ignore adapter, handling one row per call. A device whose key is already stored is
    // dropped silently rather than replacing the stored device or throwing. The caller learns of
    // this only through the -1 that insert() returns.
    this.__insertionAdapterOfPersistedNokeDevice = new EntityInsertionAdapter<PersistedNokeDevice>(__db) {
      @Override
      public String createQuery() {
        // The column list fixes each placeholder's meaning by position, from uuid at 1 through
        // wpVersion at 39, and bind() below must use the same numbers. Adding a column means
        // extending this list, the count of ? marks and the bind() of every adapter in this class
        // together. Otherwise values land in the wrong columns without any error, because most
        // columns accept any text or number.
        return "INSERT OR IGNORE INTO `devices` (`uuid`,`battery`,`batteryVoltage`,`connectionState`,`gwDelinquent`,`hwState`,`hwType`,`mac`,`name`,`offlineKey`,`unitUUID`,`offlineUnlockCommand`,`scheduledUnlockCommand`,`rebootCmd`,`masterOfflineKey`,`syncFlag`,`versionString`,`lastUpdatedDate`,`temperature`,`unlockCount`,`hwVersionString`,`wiredVoltage`,`nextHopRssi`,`radioPower`,`linkQuality`,`linkCost`,`batteryStatus`,`alarmsOn`,`offlineExpiration`,`installLocation`,`imageUrl`,`hopMac`,`gatewayMac`,`meshUpdatedTime`,`lastUpdateTime`,`fwVersionString`,`installStep`,`frontMotion`,`wpVersion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersistedNokeDevice value) {
        // Every nullable text field follows this pattern. bindString rejects a Java null, so a
        // null getter result is written with bindNull instead. That NULL reads back later as null
        // through Cursor.getString, so a null field round-trips as null rather than as an empty
        // string.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        // Primitive int properties cannot be null, so battery and batteryVoltage are bound
        // directly with no null branch. The int widens to the long that bindLong takes without any
        // change in value; for example, a battery of 87 is stored as the integer 87.
        stmt.bindLong(2, value.getBattery());
        stmt.bindLong(3, value.getBatteryVoltage());
        // Connection state is stored as the text Converters.fromConnectionState returns, and a
        // null result becomes SQL NULL. A row with a NULL state matches neither connectionState !=
        // 'Disconnected' nor = 'Disconnected'. It therefore drops out of getConnectedDevices() and
        // observeNearbyDevices(), and setDevicesToDisconnected() also passes over it.
        final String _tmp = Converters.fromConnectionState(value.getConnectionState());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        // gwDelinquent is stored as the raw int. badGatewayDevices() later selects only rows where
        // it equals exactly 1, so another non-zero value such as 2 is stored here but not reported
        // as delinquent there.
        stmt.bindLong(5, value.getGwDelinquent());
        // Hardware state also goes through Converters as text. openDevices() compares this column
        // with the literals 'Open' and 'Unlocked', so it only finds rows whose converted text is
        // exactly one of those two strings.
        final String _tmp_1 = Converters.fromHardwareState(value.getHwState());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        // Hardware type is stored as converted text too. Several readers split devices by
        // comparing hwType with 'Fob'. A NULL here fails both the = and the != comparison, so such
        // a device appears in neither the fob lists nor the non-fob lists.
        final String _tmp_2 = Converters.fromHardwareType(value.getHwType());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        // mac is the lookup key for the mac-based updates and for deviceByMac(),
        // connectionStateByMac() and deviceByShortMac(). A device stored with a NULL mac can never
        // be found or updated through any of them.
        if (value.getMac() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMac());
        }
        // name is stored as given and no query in this class filters or sorts on it, so duplicate
        // or empty names are kept without complaint.
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        // removeOfflineKeys() later blanks offlineKey to an empty string rather than NULL. After
        // that call the column holds '' and reads back as "", not null, so callers that test for a
        // missing key must handle both forms.
        if (value.getOfflineKey() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOfflineKey());
        }
        // unitUUID is the filter column for observeDevicesForUnitUUID(). A NULL here keeps the
        // device out of every unit's list, because unitUUID == ? is never true against NULL.
        if (value.getUnitUUID() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUnitUUID());
        }
        // offlineUnlockCommand is cleared together with offlineKey by removeOfflineKeys(), but
        // only on rows whose offlineKey was non-empty. A command stored next to an empty or NULL
        // key survives that call.
        if (value.getOfflineUnlockCommand() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOfflineUnlockCommand());
        }
        if (value.getScheduledUnlockCommand() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getScheduledUnlockCommand());
        }
        if (value.getRebootCmd() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRebootCmd());
        }
        // masterOfflineKey here and rebootCmd at 14 are also rewritten as a pair by
        // updateMasterOfflineKey(). That method finds its rows by mac instead of uuid.
        if (value.getMasterOfflineKey() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMasterOfflineKey());
        }
        // syncFlag is stored as text rather than as a 0/1 boolean, and no query in this class
        // filters on it, so any string written here is kept as is.
        if (value.getSyncFlag() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSyncFlag());
        }
        if (value.getVersionString() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getVersionString());
        }
        // lastUpdatedDate is text, while lastUpdateTime at 35 is a separate long column. This
        // class never converts one into the other, so writers must keep them consistent
        // themselves.
        if (value.getLastUpdatedDate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLastUpdatedDate());
        }
        // temperature and unlockCount are primitive ints bound as they are. An entity whose
        // setters were never called for them stores whatever default value the entity class gives
        // those fields.
        stmt.bindLong(19, value.getTemperature());
        stmt.bindLong(20, value.getUnlockCount());
        // hwVersionString is the column the keypad readers test with LIKE. Values containing a K
        // count as keypads in getAllKeypads() and observeKeypads(), and the no-keypad readers
        // exclude them. A NULL value satisfies neither LIKE nor NOT LIKE, so it lands in neither
        // group.
        if (value.getHwVersionString() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getHwVersionString());
        }
        stmt.bindLong(22, value.getWiredVoltage());
        // Placeholders 23 to 26 hold nextHopRssi, radioPower, linkQuality and linkCost.
        // updateMeshNetworkInfo() later overwrites exactly these four columns in one statement
        // without touching the rest of the row.
        stmt.bindLong(23, value.getNextHopRssi());
        stmt.bindLong(24, value.getRadioPower());
        stmt.bindLong(25, value.getLinkQuality());
        stmt.bindLong(26, value.getLinkCost());
        // batteryStatus is free text. lowBatteryDeviceUUIDs() selects rows where it equals 'bad',
        // while lowBatteryDevices() tests the separate battery column for 0, so the two
        // low-battery readers apply different tests.
        if (value.getBatteryStatus() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getBatteryStatus());
        }
        // Booleans are stored as 1 or 0 because SQLite has no boolean type. Every reader in this
        // class decodes with != 0, so true written here reads back as true. A value such as 5
        // written by other code would also read as true.
        final int _tmp_3 = value.getAlarmsOn() ? 1 : 0;
        stmt.bindLong(28, _tmp_3);
        if (value.getOfflineExpiration() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getOfflineExpiration());
        }
        if (value.getInstallLocation() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getInstallLocation());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getImageUrl());
        }
        // hopMac and gatewayMac are plain text. None of the mac lookups in this class search them;
        // those lookups only ever test the mac column.
        if (value.getHopMac() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getHopMac());
        }
        if (value.getGatewayMac() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getGatewayMac());
        }
        // meshUpdatedTime is text and is not changed by updateMeshNetworkInfo(), so whoever
        // changes the mesh metrics that way must write this column separately through a full
        // update.
        if (value.getMeshUpdatedTime() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getMeshUpdatedTime());
        }
        // lastUpdateTime is a long bound without narrowing. The readers fetch it with getLong, so
        // values above the int range survive the round trip intact.
        stmt.bindLong(35, value.getLastUpdateTime());
        if (value.getFwVersionString() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getFwVersionString());
        }
        // installStep is also written on its own by updateInstallStep(). A full insert or update
        // from an entity read before that call would therefore put the older step back.
        stmt.bindLong(37, value.getInstallStep());
        // frontMotion uses the same 1/0 encoding as alarmsOn and is decoded with the same non-zero
        // test.
        final int _tmp_4 = value.getFrontMotion() ? 1 : 0;
        stmt.bindLong(38, _tmp_4);
        // wpVersion is placeholder 39, the last one. The number of ? marks in the SQL above must
        // stay equal to this highest index, or preparing the statement fails on an index mismatch.
        if (value.getWpVersion() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getWpVersion());
        }
      }
    };
    // Insert-or-replace adapter, used for batch loads. A conflicting stored row is removed and the
    // incoming device is written in its place, so repeated loads of the same device leave one row
    // holding the newest values.
    this.__insertionAdapterOfPersistedNokeDevice_1 = new EntityInsertionAdapter<PersistedNokeDevice>(__db) {
      @Override
      public String createQuery() {
        // Same column list and order as the insert-or-ignore statement; only the conflict clause
        // differs. REPLACE deletes the old row before inserting, so no column of the stored row
        // survives. A field the incoming object never set overwrites the stored value with the
        // entity's default.
        return "INSERT OR REPLACE INTO `devices` (`uuid`,`battery`,`batteryVoltage`,`connectionState`,`gwDelinquent`,`hwState`,`hwType`,`mac`,`name`,`offlineKey`,`unitUUID`,`offlineUnlockCommand`,`scheduledUnlockCommand`,`rebootCmd`,`masterOfflineKey`,`syncFlag`,`versionString`,`lastUpdatedDate`,`temperature`,`unlockCount`,`hwVersionString`,`wiredVoltage`,`nextHopRssi`,`radioPower`,`linkQuality`,`linkCost`,`batteryStatus`,`alarmsOn`,`offlineExpiration`,`installLocation`,`imageUrl`,`hopMac`,`gatewayMac`,`meshUpdatedTime`,`lastUpdateTime`,`fwVersionString`,`installStep`,`frontMotion`,`wpVersion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersistedNokeDevice value) {
        // This bind() is a field-for-field copy of the one in the insert-or-ignore adapter. A
        // change to one must be made to the other, or the same device would be stored differently
        // depending on which insert path wrote it.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        stmt.bindLong(2, value.getBattery());
        stmt.bindLong(3, value.getBatteryVoltage());
        // Enum-like columns are converted before the null check, so the test is on the converted
        // text rather than on the enum itself. A non-null enum whose converter returns null is
        // still stored as NULL.
        final String _tmp = Converters.fromConnectionState(value.getConnectionState());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.getGwDelinquent());
        final String _tmp_1 = Converters.fromHardwareState(value.getHwState());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2 = Converters.fromHardwareType(value.getHwType());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        if (value.getMac() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMac());
        }
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        if (value.getOfflineKey() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOfflineKey());
        }
        if (value.getUnitUUID() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUnitUUID());
        }
        if (value.getOfflineUnlockCommand() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOfflineUnlockCommand());
        }
        if (value.getScheduledUnlockCommand() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getScheduledUnlockCommand());
        }
        if (value.getRebootCmd() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRebootCmd());
        }
        if (value.getMasterOfflineKey() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMasterOfflineKey());
        }
        if (value.getSyncFlag() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSyncFlag());
        }
        if (value.getVersionString() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getVersionString());
        }
        if (value.getLastUpdatedDate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLastUpdatedDate());
        }
        stmt.bindLong(19, value.getTemperature());
        stmt.bindLong(20, value.getUnlockCount());
        if (value.getHwVersionString() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getHwVersionString());
        }
        stmt.bindLong(22, value.getWiredVoltage());
        stmt.bindLong(23, value.getNextHopRssi());
        stmt.bindLong(24, value.getRadioPower());
        stmt.bindLong(25, value.getLinkQuality());
        stmt.bindLong(26, value.getLinkCost());
        if (value.getBatteryStatus() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getBatteryStatus());
        }
        // Position 28 uses the same 1/0 boolean encoding as the insert-or-ignore path, so rows
        // written by either path read back identically.
        final int _tmp_3 = value.getAlarmsOn() ? 1 : 0;
        stmt.bindLong(28, _tmp_3);
        if (value.getOfflineExpiration() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getOfflineExpiration());
        }
        if (value.getInstallLocation() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getInstallLocation());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getImageUrl());
        }
        if (value.getHopMac() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getHopMac());
        }
        if (value.getGatewayMac() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getGatewayMac());
        }
        if (value.getMeshUpdatedTime() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getMeshUpdatedTime());
        }
        stmt.bindLong(35, value.getLastUpdateTime());
        if (value.getFwVersionString() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getFwVersionString());
        }
        stmt.bindLong(37, value.getInstallStep());
        final int _tmp_4 = value.getFrontMotion() ? 1 : 0;
        stmt.bindLong(38, _tmp_4);
        // Placeholder 39 closes the row. Unlike the update adapter there is no trailing key
        // placeholder, because INSERT has no WHERE clause.
        if (value.getWpVersion() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getWpVersion());
        }
      }
    };
    // Delete adapter keyed on uuid alone. Any entity carrying the right uuid deletes that row,
    // whatever its other fields hold, including a stale copy read long ago.
    this.__deletionAdapterOfPersistedNokeDevice = new EntityDeletionOrUpdateAdapter<PersistedNokeDevice>(__db) {
      @Override
      public String createQuery() {
        // Deleting a uuid that is not stored affects zero rows and raises no error, so deleting
        // the same device twice is harmless.
        return "DELETE FROM `devices` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersistedNokeDevice value) {
        // A null uuid binds NULL, and uuid = NULL is never true in SQL, so deleting an entity
        // without a uuid removes nothing.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
      }
    };
    // Full-row update adapter. Every column is rewritten from the entity in one statement, so
    // fields the caller did not mean to change are overwritten with whatever the entity object
    // currently holds.
    this.__updateAdapterOfPersistedNokeDevice = new EntityDeletionOrUpdateAdapter<PersistedNokeDevice>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure throw and undo only this statement. update() then
        // never reaches setTransactionSuccessful, so its transaction rolls back as well. A uuid
        // that matches no stored row updates nothing and inserts nothing.
        return "UPDATE OR ABORT `devices` SET `uuid` = ?,`battery` = ?,`batteryVoltage` = ?,`connectionState` = ?,`gwDelinquent` = ?,`hwState` = ?,`hwType` = ?,`mac` = ?,`name` = ?,`offlineKey` = ?,`unitUUID` = ?,`offlineUnlockCommand` = ?,`scheduledUnlockCommand` = ?,`rebootCmd` = ?,`masterOfflineKey` = ?,`syncFlag` = ?,`versionString` = ?,`lastUpdatedDate` = ?,`temperature` = ?,`unlockCount` = ?,`hwVersionString` = ?,`wiredVoltage` = ?,`nextHopRssi` = ?,`radioPower` = ?,`linkQuality` = ?,`linkCost` = ?,`batteryStatus` = ?,`alarmsOn` = ?,`offlineExpiration` = ?,`installLocation` = ?,`imageUrl` = ?,`hopMac` = ?,`gatewayMac` = ?,`meshUpdatedTime` = ?,`lastUpdateTime` = ?,`fwVersionString` = ?,`installStep` = ?,`frontMotion` = ?,`wpVersion` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersistedNokeDevice value) {
        // Placeholders 1 to 39 mirror the insert bind() exactly; the only addition is the key
        // binding at 40 after them.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        stmt.bindLong(2, value.getBattery());
        stmt.bindLong(3, value.getBatteryVoltage());
        // The state passes through the same converter as on insert, so the text written by
        // update() compares equal in SQL to text written by either insert path.
        final String _tmp = Converters.fromConnectionState(value.getConnectionState());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindLong(5, value.getGwDelinquent());
        final String _tmp_1 = Converters.fromHardwareState(value.getHwState());
        if (_tmp_1 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, _tmp_1);
        }
        final String _tmp_2 = Converters.fromHardwareType(value.getHwType());
        if (_tmp_2 == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp_2);
        }
        if (value.getMac() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getMac());
        }
        if (value.getName() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getName());
        }
        if (value.getOfflineKey() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getOfflineKey());
        }
        if (value.getUnitUUID() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getUnitUUID());
        }
        if (value.getOfflineUnlockCommand() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getOfflineUnlockCommand());
        }
        if (value.getScheduledUnlockCommand() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getScheduledUnlockCommand());
        }
        if (value.getRebootCmd() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getRebootCmd());
        }
        if (value.getMasterOfflineKey() == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.getMasterOfflineKey());
        }
        if (value.getSyncFlag() == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.getSyncFlag());
        }
        if (value.getVersionString() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getVersionString());
        }
        if (value.getLastUpdatedDate() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getLastUpdatedDate());
        }
        stmt.bindLong(19, value.getTemperature());
        stmt.bindLong(20, value.getUnlockCount());
        if (value.getHwVersionString() == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindString(21, value.getHwVersionString());
        }
        stmt.bindLong(22, value.getWiredVoltage());
        stmt.bindLong(23, value.getNextHopRssi());
        stmt.bindLong(24, value.getRadioPower());
        stmt.bindLong(25, value.getLinkQuality());
        stmt.bindLong(26, value.getLinkCost());
        if (value.getBatteryStatus() == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.getBatteryStatus());
        }
        // Same 1/0 encoding as the inserts, so updating a device never changes how alarmsOn reads
        // back.
        final int _tmp_3 = value.getAlarmsOn() ? 1 : 0;
        stmt.bindLong(28, _tmp_3);
        if (value.getOfflineExpiration() == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.getOfflineExpiration());
        }
        if (value.getInstallLocation() == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.getInstallLocation());
        }
        if (value.getImageUrl() == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindString(31, value.getImageUrl());
        }
        if (value.getHopMac() == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.getHopMac());
        }
        if (value.getGatewayMac() == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.getGatewayMac());
        }
        if (value.getMeshUpdatedTime() == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindString(34, value.getMeshUpdatedTime());
        }
        stmt.bindLong(35, value.getLastUpdateTime());
        if (value.getFwVersionString() == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindString(36, value.getFwVersionString());
        }
        stmt.bindLong(37, value.getInstallStep());
        final int _tmp_4 = value.getFrontMotion() ? 1 : 0;
        stmt.bindLong(38, _tmp_4);
        if (value.getWpVersion() == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.getWpVersion());
        }
        // uuid is bound a second time at 40 as the WHERE key. Both bindings read the same getter,
        // so SET uuid = ? always writes back the value the row was found by, and update() can
        // never move a device to a new uuid. Example: an entity with uuid "A" and battery 80 sets
        // row A's battery to 80 and keeps the key A.
        if (value.getUuid() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getUuid());
        }
      }
    };
    // Changes the connection state of devices found by mac; updateConnectionStateByMac() binds the
    // state and the mac on each call.
    this.__preparedStmtOfUpdateConnectionStateByMac = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // mac == ? is a plain equality, not a LIKE pattern, so % or _ in the argument are compared
        // literally. Every row sharing that mac is updated in the same statement.
        final String _query = "UPDATE devices SET connectionState = ? WHERE mac == ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInstallStep = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The uuid is the key matched by the entity adapters, so at most the one device with that
        // uuid has its installStep changed; every other column stays as stored.
        final String _query = "UPDATE devices SET installStep = ? WHERE uuid == ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMasterOfflineKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both columns are written from one call, so masterOfflineKey and rebootCmd for a mac
        // always change together. Binding null for either stores NULL in that column rather than
        // keeping its old value.
        final String _query = "UPDATE devices SET masterOfflineKey = ?, rebootCmd = ? WHERE mac == ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDevicesToDisconnected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The literal 'Disconnected' must equal the text Converters writes for that state, or this
        // statement and the readers comparing with the same literal would miss rows. The WHERE
        // clause skips rows already disconnected, so only rows that actually change are rewritten.
        // Rows with a NULL state stay NULL.
        final String _query = "UPDATE devices SET connectionState = 'Disconnected'  WHERE connectionState != 'Disconnected'";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveOfflineKeys = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Blanks both columns to empty strings on rows whose offlineKey is not already empty. A
        // NULL offlineKey also fails != '', so such rows keep their NULL key and their command.
        // Example: keys 'x', '' and NULL on three rows become '', '' and NULL, and only the first
        // row's command is cleared.
        final String _query = "UPDATE devices SET offlineKey = '', offlineUnlockCommand = '' WHERE offlineKey != ''";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUUID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Selects the same row as the delete adapter does, by uuid equality, but is driven by a
        // bare string rather than an entity.
        final String _query = "DELETE FROM devices WHERE uuid == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every row is removed in one statement. LiveData readers on the
        // devices table see this as an invalidation and re-query, getting empty results.
        final String _query = "DELETE FROM devices";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBatteryStatusByUUID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes batteryStatus only. Writing 'bad' is what makes a device show up in
        // lowBatteryDeviceUUIDs(); any other text takes it out again.
        final String _query = "UPDATE devices SET batteryStatus = ? WHERE uuid == ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMeshNetworkInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The four metrics are written together, so a reader never sees some new and some old
        // values for one device. meshUpdatedTime and every other column keep their stored values.
        final String _query = "UPDATE devices SET linkQuality = ?, linkCost = ?, radioPower = ?, nextHopRssi = ? WHERE uuid == ?";
        return _query;
      }
    };
  }

  // Inserts one device and returns the rowid SQLite assigned to it. It returns -1 when the
  // insert-or-ignore statement skipped the row because a device with the same key already exists.
  // A caller can test for -1 to tell a new device from a known one and, for example, follow up
  // with update() for the known one.
  @Override
  public long insert(final PersistedNokeDevice device) {
    // Throws when called from inside a coroutine-based transaction, which this blocking call could
    // not join. Each blocking method in this class makes this check before touching the database.
    __db.assertNotSuspendingTransaction();
    // This is the commit-or-rollback pattern every write here uses. Only a run that reaches
    // setTransactionSuccessful is committed. An exception before that point leaves endTransaction
    // in the finally block to roll the work back, and the exception still propagates to the
    // caller.
    __db.beginTransaction();
    try {
      final long _result = __insertionAdapterOfPersistedNokeDevice.insertAndReturnId(device);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }
  
  // Writes the whole list in one transaction, so if any element throws, none of the list is kept.
  // Within the list, a later entry with the same key replaces an earlier one. Example: [A with
  // battery 50, A with battery 40] leaves one row A with battery 40. An empty list commits a
  // transaction with no writes.
  @Override
  public void insertAll(final List<PersistedNokeDevice> devices) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insert(Iterable) runs the one compiled statement once per element, rebinding it each time,
      // instead of preparing a new statement for every device.
      __insertionAdapterOfPersistedNokeDevice_1.insert(devices);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
  
  // Deletes the row with the entity's uuid inside its own transaction. An unknown uuid deletes
  // nothing and raises no error.
  @Override
  public void delete(final PersistedNokeDevice device) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() binds the uuid and runs the DELETE. Its affected-row count is dropped here, so
      // the caller cannot tell whether a row was actually removed.
      __deletionAdapterOfPersistedNokeDevice.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
  
  // Overwrites every column of the stored row with this entity's values inside a transaction. A
  // uuid that is not stored leaves the table unchanged, and no error tells the caller so.
  @Override
  public void update(final PersistedNokeDevice device) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle() returns the number of rows changed, 0 or 1 for a key match; that count is
      // discarded here.
      __updateAdapterOfPersistedNokeDevice.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
  
  // Runs the interface's default upsert body inside one transaction. Every read and write that
  // body makes through this DAO then commits together, or, if it throws part-way, none of it is
  // kept.
  @Override
  public void upsert(final PersistedNokeDevice device) {
    __db.beginTransaction();
    try {
      // Kotlin puts interface default bodies in the DefaultImpls class. Passing this DAO as the
      // receiver makes the body's calls land on the methods of this class, and those calls run
      // inside the transaction opened above.
      PersistedNokeDeviceDao.DefaultImpls.upsert(PersistedNokeDeviceDao_Impl.this, device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }
  
  // Sets the state of every device with this mac. A mac with no stored device changes nothing, and
  // a null mac binds NULL, which matches no row.
  @Override
  public void updateConnectionStateByMac(final ConnectionState connectionState, final String mac) {
    __db.assertNotSuspendingTransaction();
    // acquire() hands out the cached compiled statement, or a fresh one if another thread holds
    // it. The release() in finally marks the cached one free again; without it, the cached copy
    // would stay marked busy and every later call would compile its own statement.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateConnectionStateByMac.acquire();
    int _argIndex = 1;
    // The enum is converted with the same Converters call the insert path uses, so the text
    // compared and stored here matches the text stored by inserts.
    final String _tmp = Converters.fromConnectionState(connectionState);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (mac == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mac);
    }
    // Arguments are bound before the transaction starts, and only the execution runs inside it. A
    // failure while binding therefore throws before any transaction has been opened.
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows changed; it is ignored here, so callers get
      // no signal when the mac was unknown.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // release() runs after endTransaction, still inside finally, so the statement is handed back
      // on both the success path and the exception path.
      __preparedStmtOfUpdateConnectionStateByMac.release(_stmt);
    }
  }
  
  // Sets installStep for one uuid and nothing else. An unknown uuid updates zero rows silently,
  // and a null uuid binds NULL, which matches no row.
  @Override
  public void updateInstallStep(final String uuid, final int step) {
    __db.assertNotSuspendingTransaction();
    // Values are bound in the order of the statement's placeholders, not the order of the method's
    // parameters. Here step is argument 1 and uuid is argument 2.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateInstallStep.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, step);
    _argIndex = 2;
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateInstallStep.release(_stmt);
    }
  }
  
  // Writes masterOfflineKey and rebootCmd for the rows with this mac in one statement. Example:
  // key "k", command "c" and mac "m" bind as 1="k", 2="c", 3="m". Passing null for key or command
  // stores NULL in that column rather than leaving the old value.
  @Override
  public void updateMasterOfflineKey(final String key, final String command,
      final String mac) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMasterOfflineKey.acquire();
    int _argIndex = 1;
    if (key == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, key);
    }
    _argIndex = 2;
    if (command == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, command);
    }
    _argIndex = 3;
    if (mac == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mac);
    }
    // As in the other single-statement writes, the transaction covers only the execute, so this
    // one UPDATE commits on its own.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMasterOfflineKey.release(_stmt);
    }
  }
  
  // Takes no arguments, so the statement runs straight after acquire. Once it commits,
  // observeNearbyDevices() and any other LiveData on the devices table re-run, and the nearby list
  // drops every device that was just marked disconnected.
  @Override
  public void setDevicesToDisconnected() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetDevicesToDisconnected.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetDevicesToDisconnected.release(_stmt);
    }
  }
  
  // Clears offline keys and offline unlock commands across the whole table in one statement. Which
  // rows are touched is decided entirely by the WHERE clause of the shared statement built in the
  // constructor.
  @Override
  public void removeOfflineKeys() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfRemoveOfflineKeys.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfRemoveOfflineKeys.release(_stmt);
    }
  }
  
  // Removes the device with this uuid. The effect is the same as delete() but only the key string
  // is needed. An unknown or null uuid removes nothing.
  @Override
  public void deleteByUUID(final String uuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByUUID.acquire();
    int _argIndex = 1;
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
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
  
  // Empties the devices table in one transaction. Any LiveData returned by the observe methods
  // then re-queries and emits an empty list, or null in the case of observeDeviceWithUUID().
  @Override
  public void deleteAll() {
    __db.assertNotSuspendingTransaction();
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
  
  // Sets batteryStatus for one uuid; status binds as 1 and uuid as 2. A null status stores NULL,
  // which then fails the == 'bad' test in lowBatteryDeviceUUIDs().
  @Override
  public void updateBatteryStatusByUUID(final String status, final String uuid) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateBatteryStatusByUUID.acquire();
    int _argIndex = 1;
    if (status == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, status);
    }
    _argIndex = 2;
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateBatteryStatusByUUID.release(_stmt);
    }
  }
  
  // Overwrites the four mesh link metrics for one uuid in a single UPDATE, so no reader sees a mix
  // of old and new values for that device. All other columns, meshUpdatedTime included, are left
  // alone.
  @Override
  public void updateMeshNetworkInfo(final String uuid, final int linkQuality, final int linkCost,
      final int radioPower, final int nextHopRssi) {
    __db.assertNotSuspendingTransaction();
    // Placeholder order is linkQuality, linkCost, radioPower, nextHopRssi, then uuid last as
    // argument 5. Keep these indexes in step with the statement text if either changes.
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateMeshNetworkInfo.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, linkQuality);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, linkCost);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, radioPower);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, nextHopRssi);
    _argIndex = 5;
    if (uuid == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, uuid);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateMeshNetworkInfo.release(_stmt);
    }
  }
  
  // Returns every stored device in the order SQLite scans the table, since the query has no ORDER
  // BY. An empty table gives an empty list, never null.
  @Override
  public List<PersistedNokeDevice> getAll() {
    final String _sql = "SELECT * FROM devices";
    // Borrows a pooled query object sized for zero arguments. The release() in finally returns it
    // to the shared pool, after which this method must not touch it again.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Checked before the query runs, so a blocking read from inside a coroutine transaction fails
    // fast instead of running outside that transaction.
    __db.assertNotSuspendingTransaction();
    // false asks for the cursor as the database returns it, without the optional in-memory copy.
    // The null argument means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once per call, by name. getColumnIndexOrThrow turns a
      // missing column into an IllegalArgumentException here rather than a wrong value later, so a
      // table lacking any of these 39 columns fails before the first row is read.
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      // Presizing with getCount() avoids the list growing while the loop appends one entity per
      // row.
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      // The cursor starts before the first row, so the first moveToNext() lands on row one. On an
      // empty cursor the loop body never runs.
      while(_cursor.moveToNext()) {
        // Each row gets a new entity filled through its setters, so no object is shared between
        // two rows of the result.
        final PersistedNokeDevice _item = new PersistedNokeDevice();
        final String _tmpUuid;
        // getString returns null for a NULL text column and the setter receives that null
        // unchanged; no reader here substitutes an empty string.
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final int _tmpBattery;
        // getInt on a NULL integer column yields 0 on Android's cursors, so a missing battery
        // value reads back as 0 rather than failing.
        _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
        _item.setBattery(_tmpBattery);
        final int _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
        _item.setBatteryVoltage(_tmpBatteryVoltage);
        final ConnectionState _tmpConnectionState;
        final String _tmp;
        // Enum-like columns are read as text and turned back by Converters. The setter receives
        // whatever Converters returns, including for text it does not recognise or for NULL.
        _tmp = _cursor.getString(_cursorIndexOfConnectionState);
        _tmpConnectionState = Converters.toConnectionState(_tmp);
        _item.setConnectionState(_tmpConnectionState);
        final int _tmpGwDelinquent;
        _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
        _item.setGwDelinquent(_tmpGwDelinquent);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfHwState);
        _item.setHwState(Converters.toHardwareState(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfHwType);
        _item.setHwType(Converters.toHardwareType(_tmp_2));
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _item.setMac(_tmpMac);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpOfflineKey;
        _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
        _item.setOfflineKey(_tmpOfflineKey);
        final String _tmpUnitUUID;
        _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
        _item.setUnitUUID(_tmpUnitUUID);
        final String _tmpOfflineUnlockCommand;
        _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
        _item.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
        final String _tmpScheduledUnlockCommand;
        _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
        _item.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
        final String _tmpRebootCmd;
        _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
        _item.setRebootCmd(_tmpRebootCmd);
        final String _tmpMasterOfflineKey;
        _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
        _item.setMasterOfflineKey(_tmpMasterOfflineKey);
        final String _tmpSyncFlag;
        _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
        _item.setSyncFlag(_tmpSyncFlag);
        final String _tmpVersionString;
        _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
        _item.setVersionString(_tmpVersionString);
        final String _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        _item.setLastUpdatedDate(_tmpLastUpdatedDate);
        final int _tmpTemperature;
        _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
        _item.setTemperature(_tmpTemperature);
        final int _tmpUnlockCount;
        _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
        _item.setUnlockCount(_tmpUnlockCount);
        final String _tmpHwVersionString;
        _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
        _item.setHwVersionString(_tmpHwVersionString);
        final int _tmpWiredVoltage;
        _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
        _item.setWiredVoltage(_tmpWiredVoltage);
        final int _tmpNextHopRssi;
        _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
        _item.setNextHopRssi(_tmpNextHopRssi);
        final int _tmpRadioPower;
        _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
        _item.setRadioPower(_tmpRadioPower);
        final int _tmpLinkQuality;
        _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
        _item.setLinkQuality(_tmpLinkQuality);
        final int _tmpLinkCost;
        _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
        _item.setLinkCost(_tmpLinkCost);
        final String _tmpBatteryStatus;
        _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
        _item.setBatteryStatus(_tmpBatteryStatus);
        final boolean _tmpAlarmsOn;
        final int _tmp_3;
        // Any non-zero integer reads as true: 1 gives true and 0 gives false. A NULL column, read
        // as 0, also gives false.
        _tmp_3 = _cursor.getInt(_cursorIndexOfAlarmsOn);
        _tmpAlarmsOn = _tmp_3 != 0;
        _item.setAlarmsOn(_tmpAlarmsOn);
        final String _tmpOfflineExpiration;
        _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
        _item.setOfflineExpiration(_tmpOfflineExpiration);
        final String _tmpInstallLocation;
        _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
        _item.setInstallLocation(_tmpInstallLocation);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpHopMac;
        _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
        _item.setHopMac(_tmpHopMac);
        final String _tmpGatewayMac;
        _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
        _item.setGatewayMac(_tmpGatewayMac);
        final String _tmpMeshUpdatedTime;
        _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
        _item.setMeshUpdatedTime(_tmpMeshUpdatedTime);
        final long _tmpLastUpdateTime;
        // Read with getLong rather than getInt, so timestamps beyond the 32-bit range come back
        // intact.
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _item.setLastUpdateTime(_tmpLastUpdateTime);
        final String _tmpFwVersionString;
        _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
        _item.setFwVersionString(_tmpFwVersionString);
        final int _tmpInstallStep;
        _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
        _item.setInstallStep(_tmpInstallStep);
        final boolean _tmpFrontMotion;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFrontMotion);
        _tmpFrontMotion = _tmp_4 != 0;
        _item.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _item.setWpVersion(_tmpWpVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed before the query is released back to the pool. Both steps run even
      // when a column lookup throws, so neither resource is leaked.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns devices whose hwType is not 'Fob' and whose hwVersionString contains no K. LIKE
  // ignores ASCII case in SQLite by default, so a lower-case k also excludes a device. Example:
  // "2.1" is kept, while "2.1K" and "k3" are dropped. A NULL version or a NULL type fails its
  // test, so that device is dropped too.
  @Override
  public List<PersistedNokeDevice> getAllUnitControllersNoKeypads() {
    final String _sql = "SELECT * FROM devices WHERE hwType != 'Fob' AND hwVersionString NOT LIKE '%K%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // Read without a transaction; a single SELECT already sees one consistent state of the table.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PersistedNokeDevice _item;
        _item = new PersistedNokeDevice();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final int _tmpBattery;
        _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
        _item.setBattery(_tmpBattery);
        final int _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
        _item.setBatteryVoltage(_tmpBatteryVoltage);
        _item.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
        final int _tmpGwDelinquent;
        _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
        _item.setGwDelinquent(_tmpGwDelinquent);
        // hwState and hwType come back through the same Converters calls as in getAll(), so
        // identical stored text maps to identical values in every reader.
        _item.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
        _item.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _item.setMac(_tmpMac);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpOfflineKey;
        _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
        _item.setOfflineKey(_tmpOfflineKey);
        final String _tmpUnitUUID;
        _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
        _item.setUnitUUID(_tmpUnitUUID);
        final String _tmpOfflineUnlockCommand;
        _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
        _item.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
        final String _tmpScheduledUnlockCommand;
        _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
        _item.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
        final String _tmpRebootCmd;
        _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
        _item.setRebootCmd(_tmpRebootCmd);
        final String _tmpMasterOfflineKey;
        _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
        _item.setMasterOfflineKey(_tmpMasterOfflineKey);
        final String _tmpSyncFlag;
        _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
        _item.setSyncFlag(_tmpSyncFlag);
        final String _tmpVersionString;
        _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
        _item.setVersionString(_tmpVersionString);
        final String _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        _item.setLastUpdatedDate(_tmpLastUpdatedDate);
        final int _tmpTemperature;
        _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
        _item.setTemperature(_tmpTemperature);
        final int _tmpUnlockCount;
        _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
        _item.setUnlockCount(_tmpUnlockCount);
        final String _tmpHwVersionString;
        _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
        _item.setHwVersionString(_tmpHwVersionString);
        final int _tmpWiredVoltage;
        _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
        _item.setWiredVoltage(_tmpWiredVoltage);
        final int _tmpNextHopRssi;
        _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
        _item.setNextHopRssi(_tmpNextHopRssi);
        final int _tmpRadioPower;
        _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
        _item.setRadioPower(_tmpRadioPower);
        final int _tmpLinkQuality;
        _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
        _item.setLinkQuality(_tmpLinkQuality);
        final int _tmpLinkCost;
        _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
        _item.setLinkCost(_tmpLinkCost);
        final String _tmpBatteryStatus;
        _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
        _item.setBatteryStatus(_tmpBatteryStatus);
        final boolean _tmpAlarmsOn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
        // alarmsOn, stored as 1 or 0, becomes a boolean through the != 0 test.
        _tmpAlarmsOn = _tmp != 0;
        _item.setAlarmsOn(_tmpAlarmsOn);
        final String _tmpOfflineExpiration;
        _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
        _item.setOfflineExpiration(_tmpOfflineExpiration);
        final String _tmpInstallLocation;
        _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
        _item.setInstallLocation(_tmpInstallLocation);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpHopMac;
        _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
        _item.setHopMac(_tmpHopMac);
        final String _tmpGatewayMac;
        _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
        _item.setGatewayMac(_tmpGatewayMac);
        final String _tmpMeshUpdatedTime;
        _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
        _item.setMeshUpdatedTime(_tmpMeshUpdatedTime);
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _item.setLastUpdateTime(_tmpLastUpdateTime);
        final String _tmpFwVersionString;
        _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
        _item.setFwVersionString(_tmpFwVersionString);
        final int _tmpInstallStep;
        _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
        _item.setInstallStep(_tmpInstallStep);
        final boolean _tmpFrontMotion;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
        _tmpFrontMotion = _tmp_1 != 0;
        _item.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _item.setWpVersion(_tmpWpVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Same filter as getAllUnitControllersNoKeypads(), returned as a LiveData. The query is prepared
  // once here and re-run whenever the devices table changes while the LiveData has active
  // observers.
  @Override
  public LiveData<List<PersistedNokeDevice>> observeDevicesNoKeypads() {
    final String _sql = "SELECT * FROM devices WHERE hwType != 'Fob' AND hwVersionString NOT LIKE '%K%'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The tables array names what the invalidation tracker watches, so only writes to devices
    // trigger a re-run. inTransaction false means call() is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[]{"devices"}, false, new Callable<List<PersistedNokeDevice>>() {
      @Override
      public List<PersistedNokeDevice> call() throws Exception {
        // call() runs on Room's background query executor, so the blocking read stays off the
        // thread that observes the LiveData.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
          final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
          final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
          final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
          final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
          final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
          final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
          final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
          final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
          final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
          final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
          final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
          final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
          final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
          final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
          final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
          final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
          final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
          final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
          final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
          final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
          final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
          final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
          final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
          final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
          final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
          final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
          final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
          final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
          final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
          final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PersistedNokeDevice _item;
            _item = new PersistedNokeDevice();
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _item.setUuid(_tmpUuid);
            final int _tmpBattery;
            _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            _item.setBattery(_tmpBattery);
            final int _tmpBatteryVoltage;
            _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
            _item.setBatteryVoltage(_tmpBatteryVoltage);
            _item.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
            final int _tmpGwDelinquent;
            _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
            _item.setGwDelinquent(_tmpGwDelinquent);
            _item.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
            _item.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
            final String _tmpMac;
            _tmpMac = _cursor.getString(_cursorIndexOfMac);
            _item.setMac(_tmpMac);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpOfflineKey;
            _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
            _item.setOfflineKey(_tmpOfflineKey);
            final String _tmpUnitUUID;
            _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
            _item.setUnitUUID(_tmpUnitUUID);
            final String _tmpOfflineUnlockCommand;
            _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
            _item.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
            final String _tmpScheduledUnlockCommand;
            _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
            _item.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
            final String _tmpRebootCmd;
            _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
            _item.setRebootCmd(_tmpRebootCmd);
            final String _tmpMasterOfflineKey;
            _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
            _item.setMasterOfflineKey(_tmpMasterOfflineKey);
            final String _tmpSyncFlag;
            _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            _item.setSyncFlag(_tmpSyncFlag);
            final String _tmpVersionString;
            _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
            _item.setVersionString(_tmpVersionString);
            final String _tmpLastUpdatedDate;
            _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
            _item.setLastUpdatedDate(_tmpLastUpdatedDate);
            final int _tmpTemperature;
            _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            _item.setTemperature(_tmpTemperature);
            final int _tmpUnlockCount;
            _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
            _item.setUnlockCount(_tmpUnlockCount);
            final String _tmpHwVersionString;
            _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
            _item.setHwVersionString(_tmpHwVersionString);
            final int _tmpWiredVoltage;
            _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
            _item.setWiredVoltage(_tmpWiredVoltage);
            final int _tmpNextHopRssi;
            _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
            _item.setNextHopRssi(_tmpNextHopRssi);
            final int _tmpRadioPower;
            _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
            _item.setRadioPower(_tmpRadioPower);
            final int _tmpLinkQuality;
            _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
            _item.setLinkQuality(_tmpLinkQuality);
            final int _tmpLinkCost;
            _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
            _item.setLinkCost(_tmpLinkCost);
            final String _tmpBatteryStatus;
            _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
            _item.setBatteryStatus(_tmpBatteryStatus);
            final boolean _tmpAlarmsOn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
            _tmpAlarmsOn = _tmp != 0;
            _item.setAlarmsOn(_tmpAlarmsOn);
            final String _tmpOfflineExpiration;
            _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
            _item.setOfflineExpiration(_tmpOfflineExpiration);
            final String _tmpInstallLocation;
            _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
            _item.setInstallLocation(_tmpInstallLocation);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpHopMac;
            _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
            _item.setHopMac(_tmpHopMac);
            final String _tmpGatewayMac;
            _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
            _item.setGatewayMac(_tmpGatewayMac);
            final String _tmpMeshUpdatedTime;
            _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
            _item.setMeshUpdatedTime(_tmpMeshUpdatedTime);
            final long _tmpLastUpdateTime;
            _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
            _item.setLastUpdateTime(_tmpLastUpdateTime);
            final String _tmpFwVersionString;
            _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
            _item.setFwVersionString(_tmpFwVersionString);
            final int _tmpInstallStep;
            _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
            _item.setInstallStep(_tmpInstallStep);
            final boolean _tmpFrontMotion;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
            _tmpFrontMotion = _tmp_1 != 0;
            _item.setFrontMotion(_tmpFrontMotion);
            final String _tmpWpVersion;
            _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
            _item.setWpVersion(_tmpWpVersion);
            _result.add(_item);
          }
          // Each run builds a fresh list, so observers receive a new list object per change rather
          // than an earlier list mutated in place.
          return _result;
        } finally {
          // Only the cursor is closed per run; the statement stays open for the next run.
          _cursor.close();
        }
      }

      // The garbage collector calls finalize() once the LiveData and this callable are
      // unreachable, and only then is the pooled statement returned. When that happens is up to
      // the collector.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns all devices whose hwType is not 'Fob', keypads included. A NULL hwType fails the !=
  // test and is left out. Example: rows typed Fob, some other type and NULL return only the row of
  // the other type.
  @Override
  public List<PersistedNokeDevice> getAllUnitControllers() {
    final String _sql = "SELECT * FROM devices WHERE hwType != 'Fob'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PersistedNokeDevice _item;
        _item = new PersistedNokeDevice();
        _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _item.setBattery(_cursor.getInt(_cursorIndexOfBattery));
        _item.setBatteryVoltage(_cursor.getInt(_cursorIndexOfBatteryVoltage));
        // Unrecognised state text is passed on as whatever Converters.toConnectionState returns;
        // this reader adds no check of its own.
        _item.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
        _item.setGwDelinquent(_cursor.getInt(_cursorIndexOfGwDelinquent));
        _item.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
        _item.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
        _item.setMac(_cursor.getString(_cursorIndexOfMac));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setOfflineKey(_cursor.getString(_cursorIndexOfOfflineKey));
        _item.setUnitUUID(_cursor.getString(_cursorIndexOfUnitUUID));
        _item.setOfflineUnlockCommand(_cursor.getString(_cursorIndexOfOfflineUnlockCommand));
        _item.setScheduledUnlockCommand(_cursor.getString(_cursorIndexOfScheduledUnlockCommand));
        _item.setRebootCmd(_cursor.getString(_cursorIndexOfRebootCmd));
        _item.setMasterOfflineKey(_cursor.getString(_cursorIndexOfMasterOfflineKey));
        _item.setSyncFlag(_cursor.getString(_cursorIndexOfSyncFlag));
        _item.setVersionString(_cursor.getString(_cursorIndexOfVersionString));
        _item.setLastUpdatedDate(_cursor.getString(_cursorIndexOfLastUpdatedDate));
        _item.setTemperature(_cursor.getInt(_cursorIndexOfTemperature));
        _item.setUnlockCount(_cursor.getInt(_cursorIndexOfUnlockCount));
        _item.setHwVersionString(_cursor.getString(_cursorIndexOfHwVersionString));
        _item.setWiredVoltage(_cursor.getInt(_cursorIndexOfWiredVoltage));
        _item.setNextHopRssi(_cursor.getInt(_cursorIndexOfNextHopRssi));
        _item.setRadioPower(_cursor.getInt(_cursorIndexOfRadioPower));
        _item.setLinkQuality(_cursor.getInt(_cursorIndexOfLinkQuality));
        _item.setLinkCost(_cursor.getInt(_cursorIndexOfLinkCost));
        _item.setBatteryStatus(_cursor.getString(_cursorIndexOfBatteryStatus));
        final boolean _tmpAlarmsOn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
        _tmpAlarmsOn = _tmp != 0;
        _item.setAlarmsOn(_tmpAlarmsOn);
        _item.setOfflineExpiration(_cursor.getString(_cursorIndexOfOfflineExpiration));
        _item.setInstallLocation(_cursor.getString(_cursorIndexOfInstallLocation));
        _item.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item.setHopMac(_cursor.getString(_cursorIndexOfHopMac));
        _item.setGatewayMac(_cursor.getString(_cursorIndexOfGatewayMac));
        _item.setMeshUpdatedTime(_cursor.getString(_cursorIndexOfMeshUpdatedTime));
        _item.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
        _item.setFwVersionString(_cursor.getString(_cursorIndexOfFwVersionString));
        _item.setInstallStep(_cursor.getInt(_cursorIndexOfInstallStep));
        final boolean _tmpFrontMotion;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
        _tmpFrontMotion = _tmp_1 != 0;
        _item.setFrontMotion(_tmpFrontMotion);
        _item.setWpVersion(_cursor.getString(_cursorIndexOfWpVersion));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns devices whose stored state text differs from 'Disconnected'. Rows with a NULL state
  // are excluded because NULL != 'Disconnected' is not true. observeNearbyDevices() applies the
  // same filter as a LiveData.
  @Override
  public List<PersistedNokeDevice> getConnectedDevices() {
    final String _sql = "SELECT * FROM devices WHERE connectionState != 'Disconnected'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // This is a one-shot read: the list reflects the table at this moment and does not update
    // later. observeNearbyDevices() is the live view of the same rows.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PersistedNokeDevice _item;
        _item = new PersistedNokeDevice();
        _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _item.setBattery(_cursor.getInt(_cursorIndexOfBattery));
        _item.setBatteryVoltage(_cursor.getInt(_cursorIndexOfBatteryVoltage));
        _item.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
        _item.setGwDelinquent(_cursor.getInt(_cursorIndexOfGwDelinquent));
        _item.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
        _item.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
        _item.setMac(_cursor.getString(_cursorIndexOfMac));
        _item.setName(_cursor.getString(_cursorIndexOfName));
        _item.setOfflineKey(_cursor.getString(_cursorIndexOfOfflineKey));
        _item.setUnitUUID(_cursor.getString(_cursorIndexOfUnitUUID));
        _item.setOfflineUnlockCommand(_cursor.getString(_cursorIndexOfOfflineUnlockCommand));
        _item.setScheduledUnlockCommand(_cursor.getString(_cursorIndexOfScheduledUnlockCommand));
        _item.setRebootCmd(_cursor.getString(_cursorIndexOfRebootCmd));
        _item.setMasterOfflineKey(_cursor.getString(_cursorIndexOfMasterOfflineKey));
        _item.setSyncFlag(_cursor.getString(_cursorIndexOfSyncFlag));
        _item.setVersionString(_cursor.getString(_cursorIndexOfVersionString));
        _item.setLastUpdatedDate(_cursor.getString(_cursorIndexOfLastUpdatedDate));
        _item.setTemperature(_cursor.getInt(_cursorIndexOfTemperature));
        _item.setUnlockCount(_cursor.getInt(_cursorIndexOfUnlockCount));
        _item.setHwVersionString(_cursor.getString(_cursorIndexOfHwVersionString));
        _item.setWiredVoltage(_cursor.getInt(_cursorIndexOfWiredVoltage));
        _item.setNextHopRssi(_cursor.getInt(_cursorIndexOfNextHopRssi));
        _item.setRadioPower(_cursor.getInt(_cursorIndexOfRadioPower));
        _item.setLinkQuality(_cursor.getInt(_cursorIndexOfLinkQuality));
        _item.setLinkCost(_cursor.getInt(_cursorIndexOfLinkCost));
        _item.setBatteryStatus(_cursor.getString(_cursorIndexOfBatteryStatus));
        final boolean _tmpAlarmsOn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
        _tmpAlarmsOn = _tmp != 0;
        _item.setAlarmsOn(_tmpAlarmsOn);
        _item.setOfflineExpiration(_cursor.getString(_cursorIndexOfOfflineExpiration));
        _item.setInstallLocation(_cursor.getString(_cursorIndexOfInstallLocation));
        _item.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item.setHopMac(_cursor.getString(_cursorIndexOfHopMac));
        _item.setGatewayMac(_cursor.getString(_cursorIndexOfGatewayMac));
        _item.setMeshUpdatedTime(_cursor.getString(_cursorIndexOfMeshUpdatedTime));
        _item.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
        _item.setFwVersionString(_cursor.getString(_cursorIndexOfFwVersionString));
        _item.setInstallStep(_cursor.getInt(_cursorIndexOfInstallStep));
        final boolean _tmpFrontMotion;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
        _tmpFrontMotion = _tmp_1 != 0;
        _item.setFrontMotion(_tmpFrontMotion);
        _item.setWpVersion(_cursor.getString(_cursorIndexOfWpVersion));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns devices whose battery column is exactly 0. A device stored with a NULL battery is not
  // included, because NULL == 0 is not true, even though getInt would read that NULL as 0.
  @Override
  public List<PersistedNokeDevice> lowBatteryDevices() {
    final String _sql = "SELECT * FROM devices WHERE battery == 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PersistedNokeDevice _item;
        _item = new PersistedNokeDevice();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final int _tmpBattery;
        // battery comes back through getInt as the same int the inserts bound with bindLong, so
        // values round-trip unchanged within the int range.
        _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
        _item.setBattery(_tmpBattery);
        final int _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
        _item.setBatteryVoltage(_tmpBatteryVoltage);
        _item.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
        final int _tmpGwDelinquent;
        _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
        _item.setGwDelinquent(_tmpGwDelinquent);
        _item.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
        _item.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _item.setMac(_tmpMac);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpOfflineKey;
        _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
        _item.setOfflineKey(_tmpOfflineKey);
        final String _tmpUnitUUID;
        _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
        _item.setUnitUUID(_tmpUnitUUID);
        final String _tmpOfflineUnlockCommand;
        _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
        _item.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
        final String _tmpScheduledUnlockCommand;
        _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
        _item.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
        final String _tmpRebootCmd;
        _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
        _item.setRebootCmd(_tmpRebootCmd);
        final String _tmpMasterOfflineKey;
        _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
        _item.setMasterOfflineKey(_tmpMasterOfflineKey);
        final String _tmpSyncFlag;
        _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
        _item.setSyncFlag(_tmpSyncFlag);
        final String _tmpVersionString;
        _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
        _item.setVersionString(_tmpVersionString);
        final String _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        _item.setLastUpdatedDate(_tmpLastUpdatedDate);
        final int _tmpTemperature;
        _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
        _item.setTemperature(_tmpTemperature);
        final int _tmpUnlockCount;
        _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
        _item.setUnlockCount(_tmpUnlockCount);
        final String _tmpHwVersionString;
        _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
        _item.setHwVersionString(_tmpHwVersionString);
        final int _tmpWiredVoltage;
        _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
        _item.setWiredVoltage(_tmpWiredVoltage);
        final int _tmpNextHopRssi;
        _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
        _item.setNextHopRssi(_tmpNextHopRssi);
        final int _tmpRadioPower;
        _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
        _item.setRadioPower(_tmpRadioPower);
        final int _tmpLinkQuality;
        _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
        _item.setLinkQuality(_tmpLinkQuality);
        final int _tmpLinkCost;
        _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
        _item.setLinkCost(_tmpLinkCost);
        final String _tmpBatteryStatus;
        _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
        _item.setBatteryStatus(_tmpBatteryStatus);
        final boolean _tmpAlarmsOn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
        _tmpAlarmsOn = _tmp != 0;
        _item.setAlarmsOn(_tmpAlarmsOn);
        final String _tmpOfflineExpiration;
        _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
        _item.setOfflineExpiration(_tmpOfflineExpiration);
        final String _tmpInstallLocation;
        _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
        _item.setInstallLocation(_tmpInstallLocation);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpHopMac;
        _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
        _item.setHopMac(_tmpHopMac);
        final String _tmpGatewayMac;
        _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
        _item.setGatewayMac(_tmpGatewayMac);
        final String _tmpMeshUpdatedTime;
        _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
        _item.setMeshUpdatedTime(_tmpMeshUpdatedTime);
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _item.setLastUpdateTime(_tmpLastUpdateTime);
        final String _tmpFwVersionString;
        _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
        _item.setFwVersionString(_tmpFwVersionString);
        final int _tmpInstallStep;
        _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
        _item.setInstallStep(_tmpInstallStep);
        final boolean _tmpFrontMotion;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
        _tmpFrontMotion = _tmp_1 != 0;
        _item.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _item.setWpVersion(_tmpWpVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns devices whose gwDelinquent equals exactly 1; a stored 2 or -1 is not included even
  // though it is non-zero.
  @Override
  public List<PersistedNokeDevice> badGatewayDevices() {
    final String _sql = "SELECT * FROM devices WHERE gwDelinquent == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PersistedNokeDevice _item;
        _item = new PersistedNokeDevice();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final int _tmpBattery;
        _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
        _item.setBattery(_tmpBattery);
        final int _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
        _item.setBatteryVoltage(_tmpBatteryVoltage);
        _item.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
        final int _tmpGwDelinquent;
        // gwDelinquent stays an int on the entity rather than being turned into a boolean, so
        // callers see the stored number unchanged.
        _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
        _item.setGwDelinquent(_tmpGwDelinquent);
        _item.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
        _item.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _item.setMac(_tmpMac);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpOfflineKey;
        _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
        _item.setOfflineKey(_tmpOfflineKey);
        final String _tmpUnitUUID;
        _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
        _item.setUnitUUID(_tmpUnitUUID);
        final String _tmpOfflineUnlockCommand;
        _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
        _item.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
        final String _tmpScheduledUnlockCommand;
        _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
        _item.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
        final String _tmpRebootCmd;
        _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
        _item.setRebootCmd(_tmpRebootCmd);
        final String _tmpMasterOfflineKey;
        _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
        _item.setMasterOfflineKey(_tmpMasterOfflineKey);
        final String _tmpSyncFlag;
        _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
        _item.setSyncFlag(_tmpSyncFlag);
        final String _tmpVersionString;
        _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
        _item.setVersionString(_tmpVersionString);
        final String _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        _item.setLastUpdatedDate(_tmpLastUpdatedDate);
        final int _tmpTemperature;
        _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
        _item.setTemperature(_tmpTemperature);
        final int _tmpUnlockCount;
        _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
        _item.setUnlockCount(_tmpUnlockCount);
        final String _tmpHwVersionString;
        _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
        _item.setHwVersionString(_tmpHwVersionString);
        final int _tmpWiredVoltage;
        _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
        _item.setWiredVoltage(_tmpWiredVoltage);
        final int _tmpNextHopRssi;
        _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
        _item.setNextHopRssi(_tmpNextHopRssi);
        final int _tmpRadioPower;
        _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
        _item.setRadioPower(_tmpRadioPower);
        final int _tmpLinkQuality;
        _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
        _item.setLinkQuality(_tmpLinkQuality);
        final int _tmpLinkCost;
        _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
        _item.setLinkCost(_tmpLinkCost);
        final String _tmpBatteryStatus;
        _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
        _item.setBatteryStatus(_tmpBatteryStatus);
        final boolean _tmpAlarmsOn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
        _tmpAlarmsOn = _tmp != 0;
        _item.setAlarmsOn(_tmpAlarmsOn);
        final String _tmpOfflineExpiration;
        _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
        _item.setOfflineExpiration(_tmpOfflineExpiration);
        final String _tmpInstallLocation;
        _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
        _item.setInstallLocation(_tmpInstallLocation);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpHopMac;
        _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
        _item.setHopMac(_tmpHopMac);
        final String _tmpGatewayMac;
        _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
        _item.setGatewayMac(_tmpGatewayMac);
        final String _tmpMeshUpdatedTime;
        _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
        _item.setMeshUpdatedTime(_tmpMeshUpdatedTime);
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _item.setLastUpdateTime(_tmpLastUpdateTime);
        final String _tmpFwVersionString;
        _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
        _item.setFwVersionString(_tmpFwVersionString);
        final int _tmpInstallStep;
        _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
        _item.setInstallStep(_tmpInstallStep);
        final boolean _tmpFrontMotion;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
        _tmpFrontMotion = _tmp_1 != 0;
        _item.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _item.setWpVersion(_tmpWpVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Returns devices whose hwState text is 'Open' or 'Unlocked'. The comparison is exact under the
  // column's collation, so these literals must match the text Converters.fromHardwareState writes
  // for those states. A NULL state never matches.
  @Override
  public List<PersistedNokeDevice> openDevices() {
    final String _sql = "SELECT * FROM devices WHERE hwState == 'Open' OR hwState == 'Unlocked'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PersistedNokeDevice _item;
        _item = new PersistedNokeDevice();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final int _tmpBattery;
        _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
        _item.setBattery(_tmpBattery);
        final int _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
        _item.setBatteryVoltage(_tmpBatteryVoltage);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfConnectionState);
        _item.setConnectionState(Converters.toConnectionState(_tmp));
        final int _tmpGwDelinquent;
        _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
        _item.setGwDelinquent(_tmpGwDelinquent);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfHwState);
        // The state filtered on above is turned back into its enum here, so every returned device
        // carries one of the two states the query selected, as Converters maps them.
        _item.setHwState(Converters.toHardwareState(_tmp_1));
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfHwType);
        _item.setHwType(Converters.toHardwareType(_tmp_2));
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _item.setMac(_tmpMac);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpOfflineKey;
        _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
        _item.setOfflineKey(_tmpOfflineKey);
        final String _tmpUnitUUID;
        _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
        _item.setUnitUUID(_tmpUnitUUID);
        final String _tmpOfflineUnlockCommand;
        _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
        _item.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
        final String _tmpScheduledUnlockCommand;
        _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
        _item.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
        final String _tmpRebootCmd;
        _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
        _item.setRebootCmd(_tmpRebootCmd);
        final String _tmpMasterOfflineKey;
        _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
        _item.setMasterOfflineKey(_tmpMasterOfflineKey);
        final String _tmpSyncFlag;
        _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
        _item.setSyncFlag(_tmpSyncFlag);
        final String _tmpVersionString;
        _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
        _item.setVersionString(_tmpVersionString);
        final String _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        _item.setLastUpdatedDate(_tmpLastUpdatedDate);
        final int _tmpTemperature;
        _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
        _item.setTemperature(_tmpTemperature);
        final int _tmpUnlockCount;
        _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
        _item.setUnlockCount(_tmpUnlockCount);
        final String _tmpHwVersionString;
        _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
        _item.setHwVersionString(_tmpHwVersionString);
        final int _tmpWiredVoltage;
        _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
        _item.setWiredVoltage(_tmpWiredVoltage);
        final int _tmpNextHopRssi;
        _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
        _item.setNextHopRssi(_tmpNextHopRssi);
        final int _tmpRadioPower;
        _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
        _item.setRadioPower(_tmpRadioPower);
        final int _tmpLinkQuality;
        _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
        _item.setLinkQuality(_tmpLinkQuality);
        final int _tmpLinkCost;
        _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
        _item.setLinkCost(_tmpLinkCost);
        final String _tmpBatteryStatus;
        _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
        _item.setBatteryStatus(_tmpBatteryStatus);
        final boolean _tmpAlarmsOn;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAlarmsOn);
        _tmpAlarmsOn = _tmp_3 != 0;
        _item.setAlarmsOn(_tmpAlarmsOn);
        final String _tmpOfflineExpiration;
        _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
        _item.setOfflineExpiration(_tmpOfflineExpiration);
        final String _tmpInstallLocation;
        _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
        _item.setInstallLocation(_tmpInstallLocation);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpHopMac;
        _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
        _item.setHopMac(_tmpHopMac);
        final String _tmpGatewayMac;
        _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
        _item.setGatewayMac(_tmpGatewayMac);
        final String _tmpMeshUpdatedTime;
        _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
        _item.setMeshUpdatedTime(_tmpMeshUpdatedTime);
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _item.setLastUpdateTime(_tmpLastUpdateTime);
        final String _tmpFwVersionString;
        _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
        _item.setFwVersionString(_tmpFwVersionString);
        final int _tmpInstallStep;
        _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
        _item.setInstallStep(_tmpInstallStep);
        final boolean _tmpFrontMotion;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFrontMotion);
        _tmpFrontMotion = _tmp_4 != 0;
        _item.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _item.setWpVersion(_tmpWpVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of devices whose state is not 'Disconnected'. It re-queries on every change to the
  // devices table, so writes such as setDevicesToDisconnected() or updateConnectionStateByMac()
  // push a new list to observers.
  @Override
  public LiveData<List<PersistedNokeDevice>> observeNearbyDevices() {
    final String _sql = "SELECT * FROM devices WHERE connectionState != 'Disconnected'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Invalidation is per table, not per row. Any write to devices, even to a column this view
    // ignores, makes call() run again and emit a new list.
    return __db.getInvalidationTracker().createLiveData(new String[]{"devices"}, false, new Callable<List<PersistedNokeDevice>>() {
      @Override
      public List<PersistedNokeDevice> call() throws Exception {
        // No argument is bound, so the statement is identical on every run; the cursor opened here
        // is the only resource created per run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
          final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
          final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
          final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
          final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
          final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
          final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
          final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
          final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
          final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
          final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
          final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
          final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
          final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
          final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
          final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
          final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
          final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
          final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
          final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
          final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
          final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
          final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
          final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
          final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
          final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
          final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
          final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
          final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
          final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
          final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PersistedNokeDevice _item;
            _item = new PersistedNokeDevice();
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _item.setUuid(_tmpUuid);
            final int _tmpBattery;
            _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            _item.setBattery(_tmpBattery);
            final int _tmpBatteryVoltage;
            _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
            _item.setBatteryVoltage(_tmpBatteryVoltage);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfConnectionState);
            _item.setConnectionState(Converters.toConnectionState(_tmp));
            final int _tmpGwDelinquent;
            _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
            _item.setGwDelinquent(_tmpGwDelinquent);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfHwState);
            _item.setHwState(Converters.toHardwareState(_tmp_1));
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfHwType);
            _item.setHwType(Converters.toHardwareType(_tmp_2));
            final String _tmpMac;
            _tmpMac = _cursor.getString(_cursorIndexOfMac);
            _item.setMac(_tmpMac);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpOfflineKey;
            _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
            _item.setOfflineKey(_tmpOfflineKey);
            final String _tmpUnitUUID;
            _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
            _item.setUnitUUID(_tmpUnitUUID);
            final String _tmpOfflineUnlockCommand;
            _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
            _item.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
            final String _tmpScheduledUnlockCommand;
            _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
            _item.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
            final String _tmpRebootCmd;
            _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
            _item.setRebootCmd(_tmpRebootCmd);
            final String _tmpMasterOfflineKey;
            _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
            _item.setMasterOfflineKey(_tmpMasterOfflineKey);
            final String _tmpSyncFlag;
            _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            _item.setSyncFlag(_tmpSyncFlag);
            final String _tmpVersionString;
            _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
            _item.setVersionString(_tmpVersionString);
            final String _tmpLastUpdatedDate;
            _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
            _item.setLastUpdatedDate(_tmpLastUpdatedDate);
            final int _tmpTemperature;
            _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            _item.setTemperature(_tmpTemperature);
            final int _tmpUnlockCount;
            _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
            _item.setUnlockCount(_tmpUnlockCount);
            final String _tmpHwVersionString;
            _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
            _item.setHwVersionString(_tmpHwVersionString);
            final int _tmpWiredVoltage;
            _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
            _item.setWiredVoltage(_tmpWiredVoltage);
            final int _tmpNextHopRssi;
            _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
            _item.setNextHopRssi(_tmpNextHopRssi);
            final int _tmpRadioPower;
            _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
            _item.setRadioPower(_tmpRadioPower);
            final int _tmpLinkQuality;
            _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
            _item.setLinkQuality(_tmpLinkQuality);
            final int _tmpLinkCost;
            _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
            _item.setLinkCost(_tmpLinkCost);
            final String _tmpBatteryStatus;
            _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
            _item.setBatteryStatus(_tmpBatteryStatus);
            final boolean _tmpAlarmsOn;
            final int _tmp_3;
            _tmp_3 = _cursor.getInt(_cursorIndexOfAlarmsOn);
            _tmpAlarmsOn = _tmp_3 != 0;
            _item.setAlarmsOn(_tmpAlarmsOn);
            final String _tmpOfflineExpiration;
            _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
            _item.setOfflineExpiration(_tmpOfflineExpiration);
            final String _tmpInstallLocation;
            _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
            _item.setInstallLocation(_tmpInstallLocation);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpHopMac;
            _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
            _item.setHopMac(_tmpHopMac);
            final String _tmpGatewayMac;
            _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
            _item.setGatewayMac(_tmpGatewayMac);
            final String _tmpMeshUpdatedTime;
            _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
            _item.setMeshUpdatedTime(_tmpMeshUpdatedTime);
            final long _tmpLastUpdateTime;
            _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
            _item.setLastUpdateTime(_tmpLastUpdateTime);
            final String _tmpFwVersionString;
            _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
            _item.setFwVersionString(_tmpFwVersionString);
            final int _tmpInstallStep;
            _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
            _item.setInstallStep(_tmpInstallStep);
            final boolean _tmpFrontMotion;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfFrontMotion);
            _tmpFrontMotion = _tmp_4 != 0;
            _item.setFrontMotion(_tmpFrontMotion);
            final String _tmpWpVersion;
            _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
            _item.setWpVersion(_tmpWpVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement is reused on every invalidation, so it is only released once the callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of devices whose unitUUID equals the argument. The argument is bound once here and
  // every re-run reuses it, so watching another unit means calling this again. A null unitUUID
  // binds NULL and the list stays empty, since unitUUID == NULL is never true.
  @Override
  public LiveData<List<PersistedNokeDevice>> observeDevicesForUnitUUID(String unitUUID) {
    final String _sql = "SELECT * FROM devices WHERE unitUUID == ?";
    // Pooled query with room for one argument. The LiveData keeps it, so it is not released when
    // this method returns.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (unitUUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, unitUUID);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"devices"}, false, new Callable<List<PersistedNokeDevice>>() {
      @Override
      public List<PersistedNokeDevice> call() throws Exception {
        // Runs the already-bound statement. Nothing is rebound between runs, so the unit filter
        // stays the same for the life of the LiveData.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
          final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
          final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
          final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
          final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
          final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
          final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
          final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
          final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
          final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
          final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
          final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
          final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
          final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
          final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
          final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
          final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
          final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
          final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
          final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
          final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
          final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
          final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
          final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
          final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
          final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
          final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
          final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
          final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
          final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
          final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PersistedNokeDevice _item;
            _item = new PersistedNokeDevice();
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _item.setUuid(_tmpUuid);
            final int _tmpBattery;
            _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            _item.setBattery(_tmpBattery);
            final int _tmpBatteryVoltage;
            _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
            _item.setBatteryVoltage(_tmpBatteryVoltage);
            _item.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
            final int _tmpGwDelinquent;
            _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
            _item.setGwDelinquent(_tmpGwDelinquent);
            _item.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
            _item.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
            final String _tmpMac;
            _tmpMac = _cursor.getString(_cursorIndexOfMac);
            _item.setMac(_tmpMac);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpOfflineKey;
            _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
            _item.setOfflineKey(_tmpOfflineKey);
            final String _tmpUnitUUID;
            _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
            _item.setUnitUUID(_tmpUnitUUID);
            final String _tmpOfflineUnlockCommand;
            _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
            _item.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
            final String _tmpScheduledUnlockCommand;
            _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
            _item.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
            final String _tmpRebootCmd;
            _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
            _item.setRebootCmd(_tmpRebootCmd);
            final String _tmpMasterOfflineKey;
            _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
            _item.setMasterOfflineKey(_tmpMasterOfflineKey);
            final String _tmpSyncFlag;
            _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            _item.setSyncFlag(_tmpSyncFlag);
            final String _tmpVersionString;
            _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
            _item.setVersionString(_tmpVersionString);
            final String _tmpLastUpdatedDate;
            _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
            _item.setLastUpdatedDate(_tmpLastUpdatedDate);
            final int _tmpTemperature;
            _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            _item.setTemperature(_tmpTemperature);
            final int _tmpUnlockCount;
            _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
            _item.setUnlockCount(_tmpUnlockCount);
            final String _tmpHwVersionString;
            _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
            _item.setHwVersionString(_tmpHwVersionString);
            final int _tmpWiredVoltage;
            _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
            _item.setWiredVoltage(_tmpWiredVoltage);
            final int _tmpNextHopRssi;
            _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
            _item.setNextHopRssi(_tmpNextHopRssi);
            final int _tmpRadioPower;
            _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
            _item.setRadioPower(_tmpRadioPower);
            final int _tmpLinkQuality;
            _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
            _item.setLinkQuality(_tmpLinkQuality);
            final int _tmpLinkCost;
            _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
            _item.setLinkCost(_tmpLinkCost);
            final String _tmpBatteryStatus;
            _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
            _item.setBatteryStatus(_tmpBatteryStatus);
            final boolean _tmpAlarmsOn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
            _tmpAlarmsOn = _tmp != 0;
            _item.setAlarmsOn(_tmpAlarmsOn);
            final String _tmpOfflineExpiration;
            _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
            _item.setOfflineExpiration(_tmpOfflineExpiration);
            final String _tmpInstallLocation;
            _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
            _item.setInstallLocation(_tmpInstallLocation);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpHopMac;
            _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
            _item.setHopMac(_tmpHopMac);
            final String _tmpGatewayMac;
            _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
            _item.setGatewayMac(_tmpGatewayMac);
            final String _tmpMeshUpdatedTime;
            _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
            _item.setMeshUpdatedTime(_tmpMeshUpdatedTime);
            final long _tmpLastUpdateTime;
            _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
            _item.setLastUpdateTime(_tmpLastUpdateTime);
            final String _tmpFwVersionString;
            _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
            _item.setFwVersionString(_tmpFwVersionString);
            final int _tmpInstallStep;
            _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
            _item.setInstallStep(_tmpInstallStep);
            final boolean _tmpFrontMotion;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
            _tmpFrontMotion = _tmp_1 != 0;
            _item.setFrontMotion(_tmpFrontMotion);
            final String _tmpWpVersion;
            _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
            _item.setWpVersion(_tmpWpVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The bound statement outlives this method and every run of call(). It goes back to the pool
      // only when the collector finalizes the callable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData of the single device with this uuid. When no row matches it emits null, and it emits
  // again, now with the device, once a matching row is written. A null uuid binds NULL, so that
  // LiveData only ever emits null.
  @Override
  public LiveData<PersistedNokeDevice> observeDeviceWithUUID(String uuid) {
    // uuid == ? is exact equality, while deviceByUUID() uses LIKE. The two can return different
    // rows for the same argument when it differs only in ASCII case or contains % or _.
    final String _sql = "SELECT * FROM devices WHERE uuid == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (uuid == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, uuid);
    }
    return __db.getInvalidationTracker().createLiveData(new String[]{"devices"}, false, new Callable<PersistedNokeDevice>() {
      @Override
      public PersistedNokeDevice call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
          final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
          final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
          final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
          final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
          final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
          final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
          final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
          final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
          final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
          final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
          final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
          final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
          final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
          final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
          final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
          final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
          final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
          final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
          final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
          final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
          final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
          final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
          final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
          final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
          final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
          final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
          final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
          final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
          final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
          final PersistedNokeDevice _result;
          // moveToFirst() looks at the first row only. An empty cursor leaves the result null
          // rather than producing an empty entity.
          if(_cursor.moveToFirst()) {
            _result = new PersistedNokeDevice();
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _result.setUuid(_tmpUuid);
            final int _tmpBattery;
            _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            _result.setBattery(_tmpBattery);
            final int _tmpBatteryVoltage;
            _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
            _result.setBatteryVoltage(_tmpBatteryVoltage);
            _result.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
            final int _tmpGwDelinquent;
            _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
            _result.setGwDelinquent(_tmpGwDelinquent);
            _result.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
            _result.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
            final String _tmpMac;
            _tmpMac = _cursor.getString(_cursorIndexOfMac);
            _result.setMac(_tmpMac);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _result.setName(_tmpName);
            final String _tmpOfflineKey;
            _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
            _result.setOfflineKey(_tmpOfflineKey);
            final String _tmpUnitUUID;
            _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
            _result.setUnitUUID(_tmpUnitUUID);
            final String _tmpOfflineUnlockCommand;
            _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
            _result.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
            final String _tmpScheduledUnlockCommand;
            _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
            _result.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
            final String _tmpRebootCmd;
            _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
            _result.setRebootCmd(_tmpRebootCmd);
            final String _tmpMasterOfflineKey;
            _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
            _result.setMasterOfflineKey(_tmpMasterOfflineKey);
            final String _tmpSyncFlag;
            _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            _result.setSyncFlag(_tmpSyncFlag);
            final String _tmpVersionString;
            _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
            _result.setVersionString(_tmpVersionString);
            final String _tmpLastUpdatedDate;
            _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
            _result.setLastUpdatedDate(_tmpLastUpdatedDate);
            final int _tmpTemperature;
            _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            _result.setTemperature(_tmpTemperature);
            final int _tmpUnlockCount;
            _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
            _result.setUnlockCount(_tmpUnlockCount);
            final String _tmpHwVersionString;
            _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
            _result.setHwVersionString(_tmpHwVersionString);
            final int _tmpWiredVoltage;
            _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
            _result.setWiredVoltage(_tmpWiredVoltage);
            final int _tmpNextHopRssi;
            _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
            _result.setNextHopRssi(_tmpNextHopRssi);
            final int _tmpRadioPower;
            _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
            _result.setRadioPower(_tmpRadioPower);
            final int _tmpLinkQuality;
            _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
            _result.setLinkQuality(_tmpLinkQuality);
            final int _tmpLinkCost;
            _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
            _result.setLinkCost(_tmpLinkCost);
            final String _tmpBatteryStatus;
            _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
            _result.setBatteryStatus(_tmpBatteryStatus);
            final boolean _tmpAlarmsOn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
            _tmpAlarmsOn = _tmp != 0;
            _result.setAlarmsOn(_tmpAlarmsOn);
            final String _tmpOfflineExpiration;
            _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
            _result.setOfflineExpiration(_tmpOfflineExpiration);
            final String _tmpInstallLocation;
            _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
            _result.setInstallLocation(_tmpInstallLocation);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _result.setImageUrl(_tmpImageUrl);
            final String _tmpHopMac;
            _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
            _result.setHopMac(_tmpHopMac);
            final String _tmpGatewayMac;
            _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
            _result.setGatewayMac(_tmpGatewayMac);
            final String _tmpMeshUpdatedTime;
            _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
            _result.setMeshUpdatedTime(_tmpMeshUpdatedTime);
            final long _tmpLastUpdateTime;
            _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
            _result.setLastUpdateTime(_tmpLastUpdateTime);
            final String _tmpFwVersionString;
            _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
            _result.setFwVersionString(_tmpFwVersionString);
            final int _tmpInstallStep;
            _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
            _result.setInstallStep(_tmpInstallStep);
            final boolean _tmpFrontMotion;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
            _tmpFrontMotion = _tmp_1 != 0;
            _result.setFrontMotion(_tmpFrontMotion);
            final String _tmpWpVersion;
            _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
            _result.setWpVersion(_tmpWpVersion);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement carries the bound uuid until the collector finalizes this callable; only
      // then does it go back to the pool.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Looks up one device by exact mac and returns null when none is stored. If several rows share a
  // mac, only the first row the scan meets is returned.
  @Override
  public PersistedNokeDevice deviceByMac(String mac) {
    // mac = ? and mac == ? mean the same in SQLite, so this lookup finds the same rows that the
    // mac-keyed update statements change.
    final String _sql = "SELECT * FROM devices where mac = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mac);
    }
    __db.assertNotSuspendingTransaction();
    // This read runs in an explicit transaction, unlike getAll() and the list readers.
    // setTransactionSuccessful is reached before return, so the transaction ends as committed even
    // though nothing was written.
    __db.beginTransaction();
    try {
      // The cursor is opened inside the transaction. The inner finally closes it and releases the
      // query before the outer finally ends the transaction, so resources are freed in the reverse
      // of the order they were taken.
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
        final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
        final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
        final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
        final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
        final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
        final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
        final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
        final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
        final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
        final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
        final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
        final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
        final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
        final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
        final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
        final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
        final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
        final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
        final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
        final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
        final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
        final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
        final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
        final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
        final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
        final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
        final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
        final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
        final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
        final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
        final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
        final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
        final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
        final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
        final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
        final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
        final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
        final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
        final PersistedNokeDevice _result;
        // Fields are filled only when a row exists; otherwise the method returns null, which
        // callers must check before use.
        if(_cursor.moveToFirst()) {
          _result = new PersistedNokeDevice();
          _result.setUuid(_cursor.getString(_cursorIndexOfUuid));
          _result.setBattery(_cursor.getInt(_cursorIndexOfBattery));
          _result.setBatteryVoltage(_cursor.getInt(_cursorIndexOfBatteryVoltage));
          _result.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
          _result.setGwDelinquent(_cursor.getInt(_cursorIndexOfGwDelinquent));
          _result.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
          _result.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
          _result.setMac(_cursor.getString(_cursorIndexOfMac));
          _result.setName(_cursor.getString(_cursorIndexOfName));
          _result.setOfflineKey(_cursor.getString(_cursorIndexOfOfflineKey));
          _result.setUnitUUID(_cursor.getString(_cursorIndexOfUnitUUID));
          _result.setOfflineUnlockCommand(_cursor.getString(_cursorIndexOfOfflineUnlockCommand));
          _result.setScheduledUnlockCommand(_cursor.getString(_cursorIndexOfScheduledUnlockCommand));
          _result.setRebootCmd(_cursor.getString(_cursorIndexOfRebootCmd));
          _result.setMasterOfflineKey(_cursor.getString(_cursorIndexOfMasterOfflineKey));
          _result.setSyncFlag(_cursor.getString(_cursorIndexOfSyncFlag));
          _result.setVersionString(_cursor.getString(_cursorIndexOfVersionString));
          _result.setLastUpdatedDate(_cursor.getString(_cursorIndexOfLastUpdatedDate));
          _result.setTemperature(_cursor.getInt(_cursorIndexOfTemperature));
          _result.setUnlockCount(_cursor.getInt(_cursorIndexOfUnlockCount));
          _result.setHwVersionString(_cursor.getString(_cursorIndexOfHwVersionString));
          _result.setWiredVoltage(_cursor.getInt(_cursorIndexOfWiredVoltage));
          _result.setNextHopRssi(_cursor.getInt(_cursorIndexOfNextHopRssi));
          _result.setRadioPower(_cursor.getInt(_cursorIndexOfRadioPower));
          _result.setLinkQuality(_cursor.getInt(_cursorIndexOfLinkQuality));
          _result.setLinkCost(_cursor.getInt(_cursorIndexOfLinkCost));
          _result.setBatteryStatus(_cursor.getString(_cursorIndexOfBatteryStatus));
          final int _tmp;
          _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
          _result.setAlarmsOn(_tmp != 0);
          _result.setOfflineExpiration(_cursor.getString(_cursorIndexOfOfflineExpiration));
          _result.setInstallLocation(_cursor.getString(_cursorIndexOfInstallLocation));
          _result.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
          _result.setHopMac(_cursor.getString(_cursorIndexOfHopMac));
          _result.setGatewayMac(_cursor.getString(_cursorIndexOfGatewayMac));
          _result.setMeshUpdatedTime(_cursor.getString(_cursorIndexOfMeshUpdatedTime));
          _result.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
          _result.setFwVersionString(_cursor.getString(_cursorIndexOfFwVersionString));
          _result.setInstallStep(_cursor.getInt(_cursorIndexOfInstallStep));
          final int _tmp_1;
          _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
          _result.setFrontMotion(_tmp_1 != 0);
          _result.setWpVersion(_cursor.getString(_cursorIndexOfWpVersion));
        } else {
          _result = null;
        }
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

  // Reads only the connectionState column for the given mac. It returns null when no row matches.
  // When a row exists, the result is whatever Converters.toConnectionState returns for its text,
  // including when that column is NULL.
  @Override
  public ConnectionState connectionStateByMac(String mac) {
    final String _sql = "SELECT connectionState FROM devices where mac = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (mac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mac);
    }
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final ConnectionState _result;
        if(_cursor.moveToFirst()) {
          // Index 0 is correct because the SELECT lists exactly one column, so no lookup by name
          // is needed.
          _result = Converters.toConnectionState(_cursor.getString(0));
        } else {
          _result = null;
        }
        // Marked successful before returning, so the read-only transaction ends cleanly. An
        // exception while reading skips this line and the transaction is rolled back.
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

  // Returns non-fob devices whose uuid is not in the given list, that is, stored devices the
  // caller's list does not contain. With uuidList ["a","b"] the SQL becomes SELECT * FROM devices
  // WHERE uuid NOT IN (?,?) AND hwType != 'Fob', with a bound at 1 and b at 2.
  @Override
  public List<PersistedNokeDevice> outdatedDevices(final List<String> uuidList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM devices WHERE uuid NOT IN (");
    // The list size decides the number of placeholders, so the SQL text changes with the size and
    // is built on each call rather than kept as a constant.
    final int _inputSize = uuidList.size();
    // An empty list yields NOT IN (), which SQLite accepts and treats as true for every row, so
    // all non-fob devices are returned.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND hwType != 'Fob'");
    final String _sql = _stringBuilder.toString();
    // The 0 means the statement has no fixed arguments, only the list's placeholders. SQLite caps
    // how many arguments one statement may take, so a very long list makes the query fail to
    // prepare.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : uuidList) {
      // A null element binds NULL. uuid NOT IN (..., NULL) is never true for a uuid outside the
      // list, so a single null entry makes the query return no rows.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      // Indexes run from 1 to the list size in list order, matching the placeholders appended
      // above.
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PersistedNokeDevice _item_1;
        _item_1 = new PersistedNokeDevice();
        _item_1.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _item_1.setBattery(_cursor.getInt(_cursorIndexOfBattery));
        _item_1.setBatteryVoltage(_cursor.getInt(_cursorIndexOfBatteryVoltage));
        _item_1.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
        _item_1.setGwDelinquent(_cursor.getInt(_cursorIndexOfGwDelinquent));
        _item_1.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
        _item_1.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
        _item_1.setMac(_cursor.getString(_cursorIndexOfMac));
        _item_1.setName(_cursor.getString(_cursorIndexOfName));
        _item_1.setOfflineKey(_cursor.getString(_cursorIndexOfOfflineKey));
        _item_1.setUnitUUID(_cursor.getString(_cursorIndexOfUnitUUID));
        _item_1.setOfflineUnlockCommand(_cursor.getString(_cursorIndexOfOfflineUnlockCommand));
        _item_1.setScheduledUnlockCommand(_cursor.getString(_cursorIndexOfScheduledUnlockCommand));
        _item_1.setRebootCmd(_cursor.getString(_cursorIndexOfRebootCmd));
        _item_1.setMasterOfflineKey(_cursor.getString(_cursorIndexOfMasterOfflineKey));
        _item_1.setSyncFlag(_cursor.getString(_cursorIndexOfSyncFlag));
        _item_1.setVersionString(_cursor.getString(_cursorIndexOfVersionString));
        _item_1.setLastUpdatedDate(_cursor.getString(_cursorIndexOfLastUpdatedDate));
        _item_1.setTemperature(_cursor.getInt(_cursorIndexOfTemperature));
        _item_1.setUnlockCount(_cursor.getInt(_cursorIndexOfUnlockCount));
        _item_1.setHwVersionString(_cursor.getString(_cursorIndexOfHwVersionString));
        _item_1.setWiredVoltage(_cursor.getInt(_cursorIndexOfWiredVoltage));
        _item_1.setNextHopRssi(_cursor.getInt(_cursorIndexOfNextHopRssi));
        _item_1.setRadioPower(_cursor.getInt(_cursorIndexOfRadioPower));
        _item_1.setLinkQuality(_cursor.getInt(_cursorIndexOfLinkQuality));
        _item_1.setLinkCost(_cursor.getInt(_cursorIndexOfLinkCost));
        _item_1.setBatteryStatus(_cursor.getString(_cursorIndexOfBatteryStatus));
        final boolean _tmpAlarmsOn;
        _tmpAlarmsOn = _cursor.getInt(_cursorIndexOfAlarmsOn) != 0;
        _item_1.setAlarmsOn(_tmpAlarmsOn);
        _item_1.setOfflineExpiration(_cursor.getString(_cursorIndexOfOfflineExpiration));
        _item_1.setInstallLocation(_cursor.getString(_cursorIndexOfInstallLocation));
        _item_1.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item_1.setHopMac(_cursor.getString(_cursorIndexOfHopMac));
        _item_1.setGatewayMac(_cursor.getString(_cursorIndexOfGatewayMac));
        _item_1.setMeshUpdatedTime(_cursor.getString(_cursorIndexOfMeshUpdatedTime));
        _item_1.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
        _item_1.setFwVersionString(_cursor.getString(_cursorIndexOfFwVersionString));
        _item_1.setInstallStep(_cursor.getInt(_cursorIndexOfInstallStep));
        final boolean _tmpFrontMotion;
        _tmpFrontMotion = _cursor.getInt(_cursorIndexOfFrontMotion) != 0;
        _item_1.setFrontMotion(_tmpFrontMotion);
        _item_1.setWpVersion(_cursor.getString(_cursorIndexOfWpVersion));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counterpart of outdatedDevices() for fobs: stored fobs whose uuid is not in the list. Example:
  // with stored fobs f1 and f2 and the list ["f1"], only f2 is returned. An empty list returns
  // every fob.
  @Override
  public List<PersistedNokeDevice> outdatedFobs(List<String> uuids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM devices WHERE uuid NOT IN (");
    final int _inputSize = uuids.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // hwType == 'Fob' here against != 'Fob' in outdatedDevices(). Rows with a NULL hwType satisfy
    // neither test, so neither method returns them.
    _stringBuilder.append(") AND hwType == 'Fob'");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    for (String _item : uuids) {
      // Null entries act as in outdatedDevices(): one NULL in the NOT IN list makes the test
      // unknown for every unlisted uuid, and the query returns nothing.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PersistedNokeDevice _item_1;
        _item_1 = new PersistedNokeDevice();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item_1.setUuid(_tmpUuid);
        final int _tmpBattery;
        _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
        _item_1.setBattery(_tmpBattery);
        final int _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
        _item_1.setBatteryVoltage(_tmpBatteryVoltage);
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfConnectionState);
        _item_1.setConnectionState(Converters.toConnectionState(_tmp));
        final int _tmpGwDelinquent;
        _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
        _item_1.setGwDelinquent(_tmpGwDelinquent);
        final String _tmp_1;
        _tmp_1 = _cursor.getString(_cursorIndexOfHwState);
        _item_1.setHwState(Converters.toHardwareState(_tmp_1));
        // Given the WHERE clause, every row here holds the fob type text, so the converted type is
        // the same for all returned devices.
        final HardwareType _tmpHwType;
        final String _tmp_2;
        _tmp_2 = _cursor.getString(_cursorIndexOfHwType);
        _tmpHwType = Converters.toHardwareType(_tmp_2);
        _item_1.setHwType(_tmpHwType);
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _item_1.setMac(_tmpMac);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item_1.setName(_tmpName);
        final String _tmpOfflineKey;
        _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
        _item_1.setOfflineKey(_tmpOfflineKey);
        final String _tmpUnitUUID;
        _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
        _item_1.setUnitUUID(_tmpUnitUUID);
        final String _tmpOfflineUnlockCommand;
        _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
        _item_1.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
        final String _tmpScheduledUnlockCommand;
        _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
        _item_1.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
        final String _tmpRebootCmd;
        _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
        _item_1.setRebootCmd(_tmpRebootCmd);
        final String _tmpMasterOfflineKey;
        _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
        _item_1.setMasterOfflineKey(_tmpMasterOfflineKey);
        final String _tmpSyncFlag;
        _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
        _item_1.setSyncFlag(_tmpSyncFlag);
        final String _tmpVersionString;
        _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
        _item_1.setVersionString(_tmpVersionString);
        final String _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        _item_1.setLastUpdatedDate(_tmpLastUpdatedDate);
        final int _tmpTemperature;
        _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
        _item_1.setTemperature(_tmpTemperature);
        final int _tmpUnlockCount;
        _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
        _item_1.setUnlockCount(_tmpUnlockCount);
        final String _tmpHwVersionString;
        _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
        _item_1.setHwVersionString(_tmpHwVersionString);
        final int _tmpWiredVoltage;
        _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
        _item_1.setWiredVoltage(_tmpWiredVoltage);
        final int _tmpNextHopRssi;
        _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
        _item_1.setNextHopRssi(_tmpNextHopRssi);
        final int _tmpRadioPower;
        _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
        _item_1.setRadioPower(_tmpRadioPower);
        final int _tmpLinkQuality;
        _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
        _item_1.setLinkQuality(_tmpLinkQuality);
        final int _tmpLinkCost;
        _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
        _item_1.setLinkCost(_tmpLinkCost);
        final String _tmpBatteryStatus;
        _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
        _item_1.setBatteryStatus(_tmpBatteryStatus);
        final boolean _tmpAlarmsOn;
        final int _tmp_3;
        _tmp_3 = _cursor.getInt(_cursorIndexOfAlarmsOn);
        _tmpAlarmsOn = _tmp_3 != 0;
        _item_1.setAlarmsOn(_tmpAlarmsOn);
        final String _tmpOfflineExpiration;
        _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
        _item_1.setOfflineExpiration(_tmpOfflineExpiration);
        final String _tmpInstallLocation;
        _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
        _item_1.setInstallLocation(_tmpInstallLocation);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item_1.setImageUrl(_tmpImageUrl);
        final String _tmpHopMac;
        _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
        _item_1.setHopMac(_tmpHopMac);
        final String _tmpGatewayMac;
        _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
        _item_1.setGatewayMac(_tmpGatewayMac);
        final String _tmpMeshUpdatedTime;
        _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
        _item_1.setMeshUpdatedTime(_tmpMeshUpdatedTime);
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _item_1.setLastUpdateTime(_tmpLastUpdateTime);
        final String _tmpFwVersionString;
        _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
        _item_1.setFwVersionString(_tmpFwVersionString);
        final int _tmpInstallStep;
        _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
        _item_1.setInstallStep(_tmpInstallStep);
        final boolean _tmpFrontMotion;
        final int _tmp_4;
        _tmp_4 = _cursor.getInt(_cursorIndexOfFrontMotion);
        _tmpFrontMotion = _tmp_4 != 0;
        _item_1.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _item_1.setWpVersion(_tmpWpVersion);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData of devices of one hardware type. The type is converted to its stored text with the
  // same Converters call the inserts use and bound once. If that conversion yields null, NULL is
  // bound and the list stays empty, because hwType == NULL is never true.
  @Override
  public LiveData<List<PersistedNokeDevice>> observeDevicesWithType(HardwareType hwType) {
    final String _sql = "SELECT * FROM devices WHERE hwType == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    // fromHardwareType is the conversion the insert adapters apply at placeholder 7, so the bound
    // text equals what was stored for that type.
    _tmp = Converters.fromHardwareType(hwType);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The callable keeps the bound statement for every re-run, as the other observe methods do, so
    // the filter type is fixed for the life of this LiveData.
    return __db.getInvalidationTracker().createLiveData(new String[] {"devices"}, false, new Callable<List<PersistedNokeDevice>>() {
      @Override
      public List<PersistedNokeDevice> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
          final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
          final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
          final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
          final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
          final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
          final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
          final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
          final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
          final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
          final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
          final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
          final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
          final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
          final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
          final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
          final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
          final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
          final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
          final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
          final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
          final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
          final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
          final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
          final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
          final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
          final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
          final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
          final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
          final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
          final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final PersistedNokeDevice _item;
            _item = new PersistedNokeDevice();
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _item.setUuid(_tmpUuid);
            final int _tmpBattery;
            _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            _item.setBattery(_tmpBattery);
            final int _tmpBatteryVoltage;
            _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
            _item.setBatteryVoltage(_tmpBatteryVoltage);
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfConnectionState);
            _item.setConnectionState(Converters.toConnectionState(_tmp_1));
            final int _tmpGwDelinquent;
            _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
            _item.setGwDelinquent(_tmpGwDelinquent);
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfHwState);
            _item.setHwState(Converters.toHardwareState(_tmp_2));
            final HardwareType _tmpHwType;
            final String _tmp_3;
            _tmp_3 = _cursor.getString(_cursorIndexOfHwType);
            _tmpHwType = Converters.toHardwareType(_tmp_3);
            _item.setHwType(_tmpHwType);
            final String _tmpMac;
            _tmpMac = _cursor.getString(_cursorIndexOfMac);
            _item.setMac(_tmpMac);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpOfflineKey;
            _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
            _item.setOfflineKey(_tmpOfflineKey);
            final String _tmpUnitUUID;
            _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
            _item.setUnitUUID(_tmpUnitUUID);
            final String _tmpOfflineUnlockCommand;
            _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
            _item.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
            final String _tmpScheduledUnlockCommand;
            _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
            _item.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
            final String _tmpRebootCmd;
            _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
            _item.setRebootCmd(_tmpRebootCmd);
            final String _tmpMasterOfflineKey;
            _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
            _item.setMasterOfflineKey(_tmpMasterOfflineKey);
            final String _tmpSyncFlag;
            _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            _item.setSyncFlag(_tmpSyncFlag);
            final String _tmpVersionString;
            _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
            _item.setVersionString(_tmpVersionString);
            final String _tmpLastUpdatedDate;
            _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
            _item.setLastUpdatedDate(_tmpLastUpdatedDate);
            final int _tmpTemperature;
            _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            _item.setTemperature(_tmpTemperature);
            final int _tmpUnlockCount;
            _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
            _item.setUnlockCount(_tmpUnlockCount);
            final String _tmpHwVersionString;
            _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
            _item.setHwVersionString(_tmpHwVersionString);
            final int _tmpWiredVoltage;
            _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
            _item.setWiredVoltage(_tmpWiredVoltage);
            final int _tmpNextHopRssi;
            _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
            _item.setNextHopRssi(_tmpNextHopRssi);
            final int _tmpRadioPower;
            _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
            _item.setRadioPower(_tmpRadioPower);
            final int _tmpLinkQuality;
            _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
            _item.setLinkQuality(_tmpLinkQuality);
            final int _tmpLinkCost;
            _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
            _item.setLinkCost(_tmpLinkCost);
            final String _tmpBatteryStatus;
            _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
            _item.setBatteryStatus(_tmpBatteryStatus);
            final boolean _tmpAlarmsOn;
            final int _tmp_4;
            _tmp_4 = _cursor.getInt(_cursorIndexOfAlarmsOn);
            _tmpAlarmsOn = _tmp_4 != 0;
            _item.setAlarmsOn(_tmpAlarmsOn);
            final String _tmpOfflineExpiration;
            _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
            _item.setOfflineExpiration(_tmpOfflineExpiration);
            final String _tmpInstallLocation;
            _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
            _item.setInstallLocation(_tmpInstallLocation);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpHopMac;
            _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
            _item.setHopMac(_tmpHopMac);
            final String _tmpGatewayMac;
            _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
            _item.setGatewayMac(_tmpGatewayMac);
            final String _tmpMeshUpdatedTime;
            _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
            _item.setMeshUpdatedTime(_tmpMeshUpdatedTime);
            final long _tmpLastUpdateTime;
            _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
            _item.setLastUpdateTime(_tmpLastUpdateTime);
            final String _tmpFwVersionString;
            _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
            _item.setFwVersionString(_tmpFwVersionString);
            final int _tmpInstallStep;
            _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
            _item.setInstallStep(_tmpInstallStep);
            final boolean _tmpFrontMotion;
            final int _tmp_5;
            _tmp_5 = _cursor.getInt(_cursorIndexOfFrontMotion);
            _tmpFrontMotion = _tmp_5 != 0;
            _item.setFrontMotion(_tmpFrontMotion);
            final String _tmpWpVersion;
            _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
            _item.setWpVersion(_tmpWpVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The statement, still holding the bound type text, returns to the pool only once the
      // callable is collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // Returns the uuids of every device whose hwType is not 'Fob', in table scan order; rows with a
  // NULL hwType are left out. Like deviceByMac(), it reads inside a transaction that commits
  // without having written anything.
  @Override
  public List<String> allDeviceUUIDs() {
    final String _sql = "SELECT uuid FROM devices WHERE hwType != 'Fob'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<String> _result = new ArrayList<String>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final String _item;
          // Column 0 is the only selected column, uuid. A NULL uuid would be added to the list as
          // null.
          _item = _cursor.getString(0);
          _result.add(_item);
        }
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

  // Returns the uuids of devices whose batteryStatus is exactly 'bad'. This text test is separate
  // from lowBatteryDevices(), which checks battery == 0, so a device may appear in one result and
  // not the other.
  @Override
  public List<String> lowBatteryDeviceUUIDs() {
    final String _sql = "SELECT uuid FROM devices WHERE batteryStatus == 'bad'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        final List<String> _result = new ArrayList<String>(_cursor.getCount());
        while (_cursor.moveToNext()) {
          final String _item;
          _item = _cursor.getString(0);
          _result.add(_item);
        }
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

  // Counts devices whose hwVersionString matches the caller's LIKE pattern; the caller supplies
  // any wildcards. "%K%" counts versions containing K or k, while "K" counts only versions that
  // are exactly K, ignoring ASCII case. A null pattern binds NULL and the count is 0.
  @Override
  public int countForVersionString(String query) {
    final String _sql = "SELECT COUNT(uuid) FROM devices WHERE hwVersionString LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT always yields one row, so the else branch only guards against a cursor with no rows.
      // Counting uuid skips rows whose uuid is NULL.
      if (_cursor.moveToFirst()) {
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

  // Finds one device by uuid using LIKE rather than =. The match ignores ASCII case, and % or _ in
  // the argument act as wildcards; for example, "ab%" returns the first device whose uuid starts
  // with ab. Returns null when nothing matches.
  @Override
  public PersistedNokeDevice deviceByUUID(final String UUID) {
    final String _sql = "SELECT * FROM devices WHERE uuid LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (UUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, UUID);
    }
    __db.assertNotSuspendingTransaction();
    // Not wrapped in a transaction, unlike deviceByMac(); the single SELECT still reads one
    // consistent state.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      final PersistedNokeDevice _result;
      // With a wildcard pattern several rows may match; moveToFirst() keeps only the first one the
      // scan reaches.
      if (_cursor.moveToFirst()) {
        _result = new PersistedNokeDevice();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _result.setUuid(_tmpUuid);
        final int _tmpBattery;
        _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
        _result.setBattery(_tmpBattery);
        final int _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
        _result.setBatteryVoltage(_tmpBatteryVoltage);
        _result.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
        final int _tmpGwDelinquent;
        _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
        _result.setGwDelinquent(_tmpGwDelinquent);
        _result.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
        _result.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _result.setMac(_tmpMac);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpOfflineKey;
        _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
        _result.setOfflineKey(_tmpOfflineKey);
        final String _tmpUnitUUID;
        _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
        _result.setUnitUUID(_tmpUnitUUID);
        final String _tmpOfflineUnlockCommand;
        _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
        _result.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
        final String _tmpScheduledUnlockCommand;
        _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
        _result.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
        final String _tmpRebootCmd;
        _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
        _result.setRebootCmd(_tmpRebootCmd);
        final String _tmpMasterOfflineKey;
        _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
        _result.setMasterOfflineKey(_tmpMasterOfflineKey);
        final String _tmpSyncFlag;
        _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
        _result.setSyncFlag(_tmpSyncFlag);
        final String _tmpVersionString;
        _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
        _result.setVersionString(_tmpVersionString);
        final String _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        _result.setLastUpdatedDate(_tmpLastUpdatedDate);
        final int _tmpTemperature;
        _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
        _result.setTemperature(_tmpTemperature);
        final int _tmpUnlockCount;
        _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
        _result.setUnlockCount(_tmpUnlockCount);
        final String _tmpHwVersionString;
        _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
        _result.setHwVersionString(_tmpHwVersionString);
        final int _tmpWiredVoltage;
        _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
        _result.setWiredVoltage(_tmpWiredVoltage);
        final int _tmpNextHopRssi;
        _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
        _result.setNextHopRssi(_tmpNextHopRssi);
        final int _tmpRadioPower;
        _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
        _result.setRadioPower(_tmpRadioPower);
        final int _tmpLinkQuality;
        _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
        _result.setLinkQuality(_tmpLinkQuality);
        final int _tmpLinkCost;
        _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
        _result.setLinkCost(_tmpLinkCost);
        final String _tmpBatteryStatus;
        _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
        _result.setBatteryStatus(_tmpBatteryStatus);
        final boolean _tmpAlarmsOn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
        _tmpAlarmsOn = _tmp != 0;
        _result.setAlarmsOn(_tmpAlarmsOn);
        final String _tmpOfflineExpiration;
        _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
        _result.setOfflineExpiration(_tmpOfflineExpiration);
        final String _tmpInstallLocation;
        _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
        _result.setInstallLocation(_tmpInstallLocation);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.setImageUrl(_tmpImageUrl);
        final String _tmpHopMac;
        _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
        _result.setHopMac(_tmpHopMac);
        final String _tmpGatewayMac;
        _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
        _result.setGatewayMac(_tmpGatewayMac);
        final String _tmpMeshUpdatedTime;
        _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
        _result.setMeshUpdatedTime(_tmpMeshUpdatedTime);
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _result.setLastUpdateTime(_tmpLastUpdateTime);
        final String _tmpFwVersionString;
        _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
        _result.setFwVersionString(_tmpFwVersionString);
        final int _tmpInstallStep;
        _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
        _result.setInstallStep(_tmpInstallStep);
        final boolean _tmpFrontMotion;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
        _tmpFrontMotion = _tmp_1 != 0;
        _result.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _result.setWpVersion(_tmpWpVersion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Finds one device whose mac matches a LIKE pattern, so callers can look a device up by part of
  // its mac. Example: "%1234" returns the first device whose mac ends in 1234. Without a %, the
  // argument must equal the whole mac, ignoring ASCII case. Returns null when nothing matches.
  @Override
  public PersistedNokeDevice deviceByShortMac(final String shortMac) {
    final String _sql = "SELECT * FROM devices WHERE mac LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (shortMac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shortMac);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      final PersistedNokeDevice _result;
      // Only the first matching row is used, so an ambiguous partial mac returns one device picked
      // by scan order rather than raising an error.
      if (_cursor.moveToFirst()) {
        _result = new PersistedNokeDevice();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _result.setUuid(_tmpUuid);
        final int _tmpBattery;
        _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
        _result.setBattery(_tmpBattery);
        final int _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
        _result.setBatteryVoltage(_tmpBatteryVoltage);
        _result.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
        final int _tmpGwDelinquent;
        _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
        _result.setGwDelinquent(_tmpGwDelinquent);
        _result.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
        _result.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _result.setMac(_tmpMac);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _result.setName(_tmpName);
        final String _tmpOfflineKey;
        _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
        _result.setOfflineKey(_tmpOfflineKey);
        final String _tmpUnitUUID;
        _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
        _result.setUnitUUID(_tmpUnitUUID);
        final String _tmpOfflineUnlockCommand;
        _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
        _result.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
        final String _tmpScheduledUnlockCommand;
        _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
        _result.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
        final String _tmpRebootCmd;
        _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
        _result.setRebootCmd(_tmpRebootCmd);
        final String _tmpMasterOfflineKey;
        _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
        _result.setMasterOfflineKey(_tmpMasterOfflineKey);
        final String _tmpSyncFlag;
        _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
        _result.setSyncFlag(_tmpSyncFlag);
        final String _tmpVersionString;
        _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
        _result.setVersionString(_tmpVersionString);
        final String _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        _result.setLastUpdatedDate(_tmpLastUpdatedDate);
        final int _tmpTemperature;
        _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
        _result.setTemperature(_tmpTemperature);
        final int _tmpUnlockCount;
        _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
        _result.setUnlockCount(_tmpUnlockCount);
        final String _tmpHwVersionString;
        _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
        _result.setHwVersionString(_tmpHwVersionString);
        final int _tmpWiredVoltage;
        _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
        _result.setWiredVoltage(_tmpWiredVoltage);
        final int _tmpNextHopRssi;
        _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
        _result.setNextHopRssi(_tmpNextHopRssi);
        final int _tmpRadioPower;
        _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
        _result.setRadioPower(_tmpRadioPower);
        final int _tmpLinkQuality;
        _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
        _result.setLinkQuality(_tmpLinkQuality);
        final int _tmpLinkCost;
        _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
        _result.setLinkCost(_tmpLinkCost);
        final String _tmpBatteryStatus;
        _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
        _result.setBatteryStatus(_tmpBatteryStatus);
        final boolean _tmpAlarmsOn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
        _tmpAlarmsOn = _tmp != 0;
        _result.setAlarmsOn(_tmpAlarmsOn);
        final String _tmpOfflineExpiration;
        _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
        _result.setOfflineExpiration(_tmpOfflineExpiration);
        final String _tmpInstallLocation;
        _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
        _result.setInstallLocation(_tmpInstallLocation);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _result.setImageUrl(_tmpImageUrl);
        final String _tmpHopMac;
        _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
        _result.setHopMac(_tmpHopMac);
        final String _tmpGatewayMac;
        _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
        _result.setGatewayMac(_tmpGatewayMac);
        final String _tmpMeshUpdatedTime;
        _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
        _result.setMeshUpdatedTime(_tmpMeshUpdatedTime);
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _result.setLastUpdateTime(_tmpLastUpdateTime);
        final String _tmpFwVersionString;
        _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
        _result.setFwVersionString(_tmpFwVersionString);
        final int _tmpInstallStep;
        _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
        _result.setInstallStep(_tmpInstallStep);
        final boolean _tmpFrontMotion;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
        _tmpFrontMotion = _tmp_1 != 0;
        _result.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _result.setWpVersion(_tmpWpVersion);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Counts rows with a non-NULL uuid, since COUNT(uuid) skips NULLs where COUNT(*) would not. An
  // empty table gives 0.
  @Override
  public int getCount() {
    final String _sql = "SELECT COUNT(uuid) FROM devices";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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

  // LIKE 'K' has no wildcard, so this counts only devices whose hwVersionString is exactly K or k.
  // That is narrower than the '%K%' test in getAllKeypads() and observeKeypads(): a version such
  // as "2K" is listed there but not counted here.
  @Override
  public int getKeypadCount() {
    final String _sql = "SELECT COUNT(uuid) FROM devices WHERE hwVersionString LIKE 'K'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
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

  // Returns devices whose hwVersionString contains K or k anywhere. These are the rows the
  // no-keypad readers drop for their version test; rows with a NULL version appear in neither.
  // Example: "2.1K" and "k9" are returned, "2.1" is not.
  @Override
  public List<PersistedNokeDevice> getAllKeypads() {
    // The backslash before each quote is only a Java escape for a plain single quote, so the SQL
    // text is exactly '%K%'.
    final String _sql = "SELECT * FROM devices WHERE hwVersionString LIKE \'%K%\'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PersistedNokeDevice _item;
        _item = new PersistedNokeDevice();
        final String _tmpUuid;
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final int _tmpBattery;
        _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
        _item.setBattery(_tmpBattery);
        final int _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
        _item.setBatteryVoltage(_tmpBatteryVoltage);
        _item.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
        final int _tmpGwDelinquent;
        _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
        _item.setGwDelinquent(_tmpGwDelinquent);
        _item.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
        _item.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
        final String _tmpMac;
        _tmpMac = _cursor.getString(_cursorIndexOfMac);
        _item.setMac(_tmpMac);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        _item.setName(_tmpName);
        final String _tmpOfflineKey;
        _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
        _item.setOfflineKey(_tmpOfflineKey);
        final String _tmpUnitUUID;
        _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
        _item.setUnitUUID(_tmpUnitUUID);
        final String _tmpOfflineUnlockCommand;
        _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
        _item.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
        final String _tmpScheduledUnlockCommand;
        _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
        _item.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
        final String _tmpRebootCmd;
        _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
        _item.setRebootCmd(_tmpRebootCmd);
        final String _tmpMasterOfflineKey;
        _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
        _item.setMasterOfflineKey(_tmpMasterOfflineKey);
        final String _tmpSyncFlag;
        _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
        _item.setSyncFlag(_tmpSyncFlag);
        final String _tmpVersionString;
        _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
        _item.setVersionString(_tmpVersionString);
        final String _tmpLastUpdatedDate;
        _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
        _item.setLastUpdatedDate(_tmpLastUpdatedDate);
        final int _tmpTemperature;
        _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
        _item.setTemperature(_tmpTemperature);
        final int _tmpUnlockCount;
        _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
        _item.setUnlockCount(_tmpUnlockCount);
        final String _tmpHwVersionString;
        _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
        _item.setHwVersionString(_tmpHwVersionString);
        final int _tmpWiredVoltage;
        _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
        _item.setWiredVoltage(_tmpWiredVoltage);
        final int _tmpNextHopRssi;
        _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
        _item.setNextHopRssi(_tmpNextHopRssi);
        final int _tmpRadioPower;
        _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
        _item.setRadioPower(_tmpRadioPower);
        final int _tmpLinkQuality;
        _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
        _item.setLinkQuality(_tmpLinkQuality);
        final int _tmpLinkCost;
        _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
        _item.setLinkCost(_tmpLinkCost);
        final String _tmpBatteryStatus;
        _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
        _item.setBatteryStatus(_tmpBatteryStatus);
        final boolean _tmpAlarmsOn;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
        _tmpAlarmsOn = _tmp != 0;
        _item.setAlarmsOn(_tmpAlarmsOn);
        final String _tmpOfflineExpiration;
        _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
        _item.setOfflineExpiration(_tmpOfflineExpiration);
        final String _tmpInstallLocation;
        _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
        _item.setInstallLocation(_tmpInstallLocation);
        final String _tmpImageUrl;
        _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
        _item.setImageUrl(_tmpImageUrl);
        final String _tmpHopMac;
        _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
        _item.setHopMac(_tmpHopMac);
        final String _tmpGatewayMac;
        _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
        _item.setGatewayMac(_tmpGatewayMac);
        final String _tmpMeshUpdatedTime;
        _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
        _item.setMeshUpdatedTime(_tmpMeshUpdatedTime);
        final long _tmpLastUpdateTime;
        _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
        _item.setLastUpdateTime(_tmpLastUpdateTime);
        final String _tmpFwVersionString;
        _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
        _item.setFwVersionString(_tmpFwVersionString);
        final int _tmpInstallStep;
        _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
        _item.setInstallStep(_tmpInstallStep);
        final boolean _tmpFrontMotion;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
        _tmpFrontMotion = _tmp_1 != 0;
        _item.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _item.setWpVersion(_tmpWpVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // LiveData form of getAllKeypads(): the same pattern, prepared once and re-run whenever the
  // devices table changes while the LiveData is observed.
  @Override
  public LiveData<List<PersistedNokeDevice>> observeKeypads() {
    final String _sql = "SELECT * FROM devices WHERE hwVersionString LIKE \'%K%\'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __db.getInvalidationTracker().createLiveData(new String[]{"devices"}, false, new Callable<List<PersistedNokeDevice>>() {
      @Override
      public List<PersistedNokeDevice> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
          final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
          final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
          final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
          final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
          final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
          final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
          final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
          final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
          final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
          final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
          final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
          final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
          final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
          final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
          final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
          final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
          final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
          final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
          final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
          final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
          final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
          final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
          final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
          final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
          final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
          final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
          final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
          final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
          final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
          final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
          final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
          final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
          final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
          final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
          final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
          final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final PersistedNokeDevice _item;
            _item = new PersistedNokeDevice();
            final String _tmpUuid;
            _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
            _item.setUuid(_tmpUuid);
            final int _tmpBattery;
            _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
            _item.setBattery(_tmpBattery);
            final int _tmpBatteryVoltage;
            _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
            _item.setBatteryVoltage(_tmpBatteryVoltage);
            _item.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
            final int _tmpGwDelinquent;
            _tmpGwDelinquent = _cursor.getInt(_cursorIndexOfGwDelinquent);
            _item.setGwDelinquent(_tmpGwDelinquent);
            _item.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
            _item.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
            final String _tmpMac;
            _tmpMac = _cursor.getString(_cursorIndexOfMac);
            _item.setMac(_tmpMac);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpOfflineKey;
            _tmpOfflineKey = _cursor.getString(_cursorIndexOfOfflineKey);
            _item.setOfflineKey(_tmpOfflineKey);
            final String _tmpUnitUUID;
            _tmpUnitUUID = _cursor.getString(_cursorIndexOfUnitUUID);
            _item.setUnitUUID(_tmpUnitUUID);
            final String _tmpOfflineUnlockCommand;
            _tmpOfflineUnlockCommand = _cursor.getString(_cursorIndexOfOfflineUnlockCommand);
            _item.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
            final String _tmpScheduledUnlockCommand;
            _tmpScheduledUnlockCommand = _cursor.getString(_cursorIndexOfScheduledUnlockCommand);
            _item.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
            final String _tmpRebootCmd;
            _tmpRebootCmd = _cursor.getString(_cursorIndexOfRebootCmd);
            _item.setRebootCmd(_tmpRebootCmd);
            final String _tmpMasterOfflineKey;
            _tmpMasterOfflineKey = _cursor.getString(_cursorIndexOfMasterOfflineKey);
            _item.setMasterOfflineKey(_tmpMasterOfflineKey);
            final String _tmpSyncFlag;
            _tmpSyncFlag = _cursor.getString(_cursorIndexOfSyncFlag);
            _item.setSyncFlag(_tmpSyncFlag);
            final String _tmpVersionString;
            _tmpVersionString = _cursor.getString(_cursorIndexOfVersionString);
            _item.setVersionString(_tmpVersionString);
            final String _tmpLastUpdatedDate;
            _tmpLastUpdatedDate = _cursor.getString(_cursorIndexOfLastUpdatedDate);
            _item.setLastUpdatedDate(_tmpLastUpdatedDate);
            final int _tmpTemperature;
            _tmpTemperature = _cursor.getInt(_cursorIndexOfTemperature);
            _item.setTemperature(_tmpTemperature);
            final int _tmpUnlockCount;
            _tmpUnlockCount = _cursor.getInt(_cursorIndexOfUnlockCount);
            _item.setUnlockCount(_tmpUnlockCount);
            final String _tmpHwVersionString;
            _tmpHwVersionString = _cursor.getString(_cursorIndexOfHwVersionString);
            _item.setHwVersionString(_tmpHwVersionString);
            final int _tmpWiredVoltage;
            _tmpWiredVoltage = _cursor.getInt(_cursorIndexOfWiredVoltage);
            _item.setWiredVoltage(_tmpWiredVoltage);
            final int _tmpNextHopRssi;
            _tmpNextHopRssi = _cursor.getInt(_cursorIndexOfNextHopRssi);
            _item.setNextHopRssi(_tmpNextHopRssi);
            final int _tmpRadioPower;
            _tmpRadioPower = _cursor.getInt(_cursorIndexOfRadioPower);
            _item.setRadioPower(_tmpRadioPower);
            final int _tmpLinkQuality;
            _tmpLinkQuality = _cursor.getInt(_cursorIndexOfLinkQuality);
            _item.setLinkQuality(_tmpLinkQuality);
            final int _tmpLinkCost;
            _tmpLinkCost = _cursor.getInt(_cursorIndexOfLinkCost);
            _item.setLinkCost(_tmpLinkCost);
            final String _tmpBatteryStatus;
            _tmpBatteryStatus = _cursor.getString(_cursorIndexOfBatteryStatus);
            _item.setBatteryStatus(_tmpBatteryStatus);
            final boolean _tmpAlarmsOn;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
            _tmpAlarmsOn = _tmp != 0;
            _item.setAlarmsOn(_tmpAlarmsOn);
            final String _tmpOfflineExpiration;
            _tmpOfflineExpiration = _cursor.getString(_cursorIndexOfOfflineExpiration);
            _item.setOfflineExpiration(_tmpOfflineExpiration);
            final String _tmpInstallLocation;
            _tmpInstallLocation = _cursor.getString(_cursorIndexOfInstallLocation);
            _item.setInstallLocation(_tmpInstallLocation);
            final String _tmpImageUrl;
            _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl);
            _item.setImageUrl(_tmpImageUrl);
            final String _tmpHopMac;
            _tmpHopMac = _cursor.getString(_cursorIndexOfHopMac);
            _item.setHopMac(_tmpHopMac);
            final String _tmpGatewayMac;
            _tmpGatewayMac = _cursor.getString(_cursorIndexOfGatewayMac);
            _item.setGatewayMac(_tmpGatewayMac);
            final String _tmpMeshUpdatedTime;
            _tmpMeshUpdatedTime = _cursor.getString(_cursorIndexOfMeshUpdatedTime);
            _item.setMeshUpdatedTime(_tmpMeshUpdatedTime);
            final long _tmpLastUpdateTime;
            _tmpLastUpdateTime = _cursor.getLong(_cursorIndexOfLastUpdateTime);
            _item.setLastUpdateTime(_tmpLastUpdateTime);
            final String _tmpFwVersionString;
            _tmpFwVersionString = _cursor.getString(_cursorIndexOfFwVersionString);
            _item.setFwVersionString(_tmpFwVersionString);
            final int _tmpInstallStep;
            _tmpInstallStep = _cursor.getInt(_cursorIndexOfInstallStep);
            _item.setInstallStep(_tmpInstallStep);
            final boolean _tmpFrontMotion;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
            _tmpFrontMotion = _tmp_1 != 0;
            _item.setFrontMotion(_tmpFrontMotion);
            final String _tmpWpVersion;
            _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
            _item.setWpVersion(_tmpWpVersion);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The pooled query goes back to the pool when the collector finalizes this callable; until
      // then each re-run reuses it.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // LiveData over a query the caller builds. The invalidation tracker only watches devices, so if
  // the query also reads other tables, changes there do not trigger a re-run. Rows are mapped by
  // the lenient helper at the end of this class, so the query may select fewer columns than a full
  // row.
  @Override
  public LiveData<List<PersistedNokeDevice>> observeDevicesWithFilter(SimpleSQLiteQuery _internalQuery) {
   // The query object belongs to the caller and does not come from Room's pool, so this callable
   // has nothing to release when it goes away.
   return __db.getInvalidationTracker().createLiveData(new String[]{"devices"}, false, new Callable<List<PersistedNokeDevice>>() {
      @Override
      public List<PersistedNokeDevice> call() throws Exception {
        // Each run executes the same caller-supplied SQL and arguments, meaning whatever values
        // were bound when the SimpleSQLiteQuery was built.
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
        try {

          final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            PersistedNokeDevice _item;
            // The helper looks the column indexes up again for every row; any column the query
            // leaves out keeps the entity's default value.
            _item = __entityCursorConverter_comNokeStoragesmartentryDatabaseEntitiesPersistedNokeDevice(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }
    });
  }

  // One-shot form of observeDevicesWithFilter(). It runs the caller's query once and maps each row
  // with the lenient helper; an empty result gives an empty list.
  @Override
  public List<PersistedNokeDevice> devicesWithFilter(SimpleSQLiteQuery _internalQuery) {
    __db.assertNotSuspendingTransaction();
    // No query is borrowed from the pool here, so only the cursor needs closing in finally.
    final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
    try {

      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        PersistedNokeDevice _item;
        _item = __entityCursorConverter_comNokeStoragesmartentryDatabaseEntitiesPersistedNokeDevice(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

  // Returns devices whose uuid is in the given list. Example: ["a","b","a"] builds uuid IN (?,?,?)
  // and returns rows a and b once each, in table scan order rather than list order. Uuids that are
  // not stored are simply absent. An empty list gives IN (), which matches nothing.
  @Override
  public List<PersistedNokeDevice> devicesWithIds(List<String> deviceId) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM devices WHERE uuid IN (");
    final int _inputSize = deviceId.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final int _argCount = 0 + _inputSize;
    // The argument count equals the list size because nothing else is bound, and the SQL text is
    // rebuilt from that size on every call.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
    int _argIndex = 1;
    for (String _item : deviceId) {
      // A null entry binds NULL, which IN never matches. Unlike with NOT IN, it does not change
      // the matches for the other entries.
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
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfBattery = CursorUtil.getColumnIndexOrThrow(_cursor, "battery");
      final int _cursorIndexOfBatteryVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryVoltage");
      final int _cursorIndexOfConnectionState = CursorUtil.getColumnIndexOrThrow(_cursor, "connectionState");
      final int _cursorIndexOfGwDelinquent = CursorUtil.getColumnIndexOrThrow(_cursor, "gwDelinquent");
      final int _cursorIndexOfHwState = CursorUtil.getColumnIndexOrThrow(_cursor, "hwState");
      final int _cursorIndexOfHwType = CursorUtil.getColumnIndexOrThrow(_cursor, "hwType");
      final int _cursorIndexOfMac = CursorUtil.getColumnIndexOrThrow(_cursor, "mac");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineKey");
      final int _cursorIndexOfUnitUUID = CursorUtil.getColumnIndexOrThrow(_cursor, "unitUUID");
      final int _cursorIndexOfOfflineUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineUnlockCommand");
      final int _cursorIndexOfScheduledUnlockCommand = CursorUtil.getColumnIndexOrThrow(_cursor, "scheduledUnlockCommand");
      final int _cursorIndexOfRebootCmd = CursorUtil.getColumnIndexOrThrow(_cursor, "rebootCmd");
      final int _cursorIndexOfMasterOfflineKey = CursorUtil.getColumnIndexOrThrow(_cursor, "masterOfflineKey");
      final int _cursorIndexOfSyncFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "syncFlag");
      final int _cursorIndexOfVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "versionString");
      final int _cursorIndexOfLastUpdatedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdatedDate");
      final int _cursorIndexOfTemperature = CursorUtil.getColumnIndexOrThrow(_cursor, "temperature");
      final int _cursorIndexOfUnlockCount = CursorUtil.getColumnIndexOrThrow(_cursor, "unlockCount");
      final int _cursorIndexOfHwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "hwVersionString");
      final int _cursorIndexOfWiredVoltage = CursorUtil.getColumnIndexOrThrow(_cursor, "wiredVoltage");
      final int _cursorIndexOfNextHopRssi = CursorUtil.getColumnIndexOrThrow(_cursor, "nextHopRssi");
      final int _cursorIndexOfRadioPower = CursorUtil.getColumnIndexOrThrow(_cursor, "radioPower");
      final int _cursorIndexOfLinkQuality = CursorUtil.getColumnIndexOrThrow(_cursor, "linkQuality");
      final int _cursorIndexOfLinkCost = CursorUtil.getColumnIndexOrThrow(_cursor, "linkCost");
      final int _cursorIndexOfBatteryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "batteryStatus");
      final int _cursorIndexOfAlarmsOn = CursorUtil.getColumnIndexOrThrow(_cursor, "alarmsOn");
      final int _cursorIndexOfOfflineExpiration = CursorUtil.getColumnIndexOrThrow(_cursor, "offlineExpiration");
      final int _cursorIndexOfInstallLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "installLocation");
      final int _cursorIndexOfImageUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "imageUrl");
      final int _cursorIndexOfHopMac = CursorUtil.getColumnIndexOrThrow(_cursor, "hopMac");
      final int _cursorIndexOfGatewayMac = CursorUtil.getColumnIndexOrThrow(_cursor, "gatewayMac");
      final int _cursorIndexOfMeshUpdatedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "meshUpdatedTime");
      final int _cursorIndexOfLastUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastUpdateTime");
      final int _cursorIndexOfFwVersionString = CursorUtil.getColumnIndexOrThrow(_cursor, "fwVersionString");
      final int _cursorIndexOfInstallStep = CursorUtil.getColumnIndexOrThrow(_cursor, "installStep");
      final int _cursorIndexOfFrontMotion = CursorUtil.getColumnIndexOrThrow(_cursor, "frontMotion");
      final int _cursorIndexOfWpVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "wpVersion");
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PersistedNokeDevice _item_1 = new PersistedNokeDevice();
        _item_1.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _item_1.setBattery(_cursor.getInt(_cursorIndexOfBattery));
        _item_1.setBatteryVoltage(_cursor.getInt(_cursorIndexOfBatteryVoltage));
        _item_1.setConnectionState(Converters.toConnectionState(_cursor.getString(_cursorIndexOfConnectionState)));
        _item_1.setGwDelinquent(_cursor.getInt(_cursorIndexOfGwDelinquent));
        _item_1.setHwState(Converters.toHardwareState(_cursor.getString(_cursorIndexOfHwState)));
        _item_1.setHwType(Converters.toHardwareType(_cursor.getString(_cursorIndexOfHwType)));
        _item_1.setMac(_cursor.getString(_cursorIndexOfMac));
        _item_1.setName(_cursor.getString(_cursorIndexOfName));
        _item_1.setOfflineKey(_cursor.getString(_cursorIndexOfOfflineKey));
        _item_1.setUnitUUID(_cursor.getString(_cursorIndexOfUnitUUID));
        _item_1.setOfflineUnlockCommand(_cursor.getString(_cursorIndexOfOfflineUnlockCommand));
        _item_1.setScheduledUnlockCommand(_cursor.getString(_cursorIndexOfScheduledUnlockCommand));
        _item_1.setRebootCmd(_cursor.getString(_cursorIndexOfRebootCmd));
        _item_1.setMasterOfflineKey(_cursor.getString(_cursorIndexOfMasterOfflineKey));
        _item_1.setSyncFlag(_cursor.getString(_cursorIndexOfSyncFlag));
        _item_1.setVersionString(_cursor.getString(_cursorIndexOfVersionString));
        _item_1.setLastUpdatedDate(_cursor.getString(_cursorIndexOfLastUpdatedDate));
        _item_1.setTemperature(_cursor.getInt(_cursorIndexOfTemperature));
        _item_1.setUnlockCount(_cursor.getInt(_cursorIndexOfUnlockCount));
        _item_1.setHwVersionString(_cursor.getString(_cursorIndexOfHwVersionString));
        _item_1.setWiredVoltage(_cursor.getInt(_cursorIndexOfWiredVoltage));
        _item_1.setNextHopRssi(_cursor.getInt(_cursorIndexOfNextHopRssi));
        _item_1.setRadioPower(_cursor.getInt(_cursorIndexOfRadioPower));
        _item_1.setLinkQuality(_cursor.getInt(_cursorIndexOfLinkQuality));
        _item_1.setLinkCost(_cursor.getInt(_cursorIndexOfLinkCost));
        _item_1.setBatteryStatus(_cursor.getString(_cursorIndexOfBatteryStatus));
        _item_1.setAlarmsOn(_cursor.getInt(_cursorIndexOfAlarmsOn) != 0);
        _item_1.setOfflineExpiration(_cursor.getString(_cursorIndexOfOfflineExpiration));
        _item_1.setInstallLocation(_cursor.getString(_cursorIndexOfInstallLocation));
        _item_1.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item_1.setHopMac(_cursor.getString(_cursorIndexOfHopMac));
        _item_1.setGatewayMac(_cursor.getString(_cursorIndexOfGatewayMac));
        _item_1.setMeshUpdatedTime(_cursor.getString(_cursorIndexOfMeshUpdatedTime));
        _item_1.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
        _item_1.setFwVersionString(_cursor.getString(_cursorIndexOfFwVersionString));
        _item_1.setInstallStep(_cursor.getInt(_cursorIndexOfInstallStep));
        _item_1.setFrontMotion(_cursor.getInt(_cursorIndexOfFrontMotion) != 0);
        _item_1.setWpVersion(_cursor.getString(_cursorIndexOfWpVersion));
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // Maps the current cursor row to a new entity when the selected columns are not known in
  // advance. It looks each column up with getColumnIndex, which returns -1 for a missing column
  // instead of throwing, and sets only the fields whose column is present. The cursor must already
  // be positioned on a row.
  private PersistedNokeDevice __entityCursorConverter_comNokeStoragesmartentryDatabaseEntitiesPersistedNokeDevice(
      Cursor cursor) {
    // The lookups run on every call, which means once per row, because the helper receives only
    // the cursor and caches nothing between rows.
    final int _cursorIndexOfUuid = cursor.getColumnIndex("uuid");
    final int _cursorIndexOfBattery = cursor.getColumnIndex("battery");
    final int _cursorIndexOfBatteryVoltage = cursor.getColumnIndex("batteryVoltage");
    final int _cursorIndexOfConnectionState = cursor.getColumnIndex("connectionState");
    final int _cursorIndexOfGwDelinquent = cursor.getColumnIndex("gwDelinquent");
    final int _cursorIndexOfHwState = cursor.getColumnIndex("hwState");
    final int _cursorIndexOfHwType = cursor.getColumnIndex("hwType");
    final int _cursorIndexOfMac = cursor.getColumnIndex("mac");
    final int _cursorIndexOfName = cursor.getColumnIndex("name");
    final int _cursorIndexOfOfflineKey = cursor.getColumnIndex("offlineKey");
    final int _cursorIndexOfUnitUUID = cursor.getColumnIndex("unitUUID");
    final int _cursorIndexOfOfflineUnlockCommand = cursor.getColumnIndex("offlineUnlockCommand");
    final int _cursorIndexOfScheduledUnlockCommand = cursor.getColumnIndex("scheduledUnlockCommand");
    final int _cursorIndexOfRebootCmd = cursor.getColumnIndex("rebootCmd");
    final int _cursorIndexOfMasterOfflineKey = cursor.getColumnIndex("masterOfflineKey");
    final int _cursorIndexOfSyncFlag = cursor.getColumnIndex("syncFlag");
    final int _cursorIndexOfVersionString = cursor.getColumnIndex("versionString");
    final int _cursorIndexOfLastUpdatedDate = cursor.getColumnIndex("lastUpdatedDate");
    final int _cursorIndexOfTemperature = cursor.getColumnIndex("temperature");
    final int _cursorIndexOfUnlockCount = cursor.getColumnIndex("unlockCount");
    final int _cursorIndexOfHwVersionString = cursor.getColumnIndex("hwVersionString");
    final int _cursorIndexOfWiredVoltage = cursor.getColumnIndex("wiredVoltage");
    final int _cursorIndexOfNextHopRssi = cursor.getColumnIndex("nextHopRssi");
    final int _cursorIndexOfRadioPower = cursor.getColumnIndex("radioPower");
    final int _cursorIndexOfLinkQuality = cursor.getColumnIndex("linkQuality");
    final int _cursorIndexOfLinkCost = cursor.getColumnIndex("linkCost");
    final int _cursorIndexOfBatteryStatus = cursor.getColumnIndex("batteryStatus");
    final int _cursorIndexOfAlarmsOn = cursor.getColumnIndex("alarmsOn");
    final int _cursorIndexOfOfflineExpiration = cursor.getColumnIndex("offlineExpiration");
    final int _cursorIndexOfInstallLocation = cursor.getColumnIndex("installLocation");
    final int _cursorIndexOfImageUrl = cursor.getColumnIndex("imageUrl");
    final int _cursorIndexOfHopMac = cursor.getColumnIndex("hopMac");
    final int _cursorIndexOfGatewayMac = cursor.getColumnIndex("gatewayMac");
    final int _cursorIndexOfMeshUpdatedTime = cursor.getColumnIndex("meshUpdatedTime");
    final int _cursorIndexOfLastUpdateTime = cursor.getColumnIndex("lastUpdateTime");
    final int _cursorIndexOfFwVersionString = cursor.getColumnIndex("fwVersionString");
    final int _cursorIndexOfInstallStep = cursor.getColumnIndex("installStep");
    final int _cursorIndexOfFrontMotion = cursor.getColumnIndex("frontMotion");
    final int _cursorIndexOfWpVersion = cursor.getColumnIndex("wpVersion");
    // Created before any column check, so a query that selects none of these columns still yields
    // an entity, holding only the defaults of its no-argument constructor.
    final PersistedNokeDevice _entity = new PersistedNokeDevice();
    // -1 means the query did not select uuid. The field then keeps its default, which the caller
    // cannot tell apart from a stored value.
    if (_cursorIndexOfUuid != -1) {
      final String _tmpUuid;
      _tmpUuid = cursor.getString(_cursorIndexOfUuid);
      _entity.setUuid(_tmpUuid);
    }
    if (_cursorIndexOfBattery != -1) {
      final int _tmpBattery;
      _tmpBattery = cursor.getInt(_cursorIndexOfBattery);
      _entity.setBattery(_tmpBattery);
    }
    if (_cursorIndexOfBatteryVoltage != -1) {
      final int _tmpBatteryVoltage;
      _tmpBatteryVoltage = cursor.getInt(_cursorIndexOfBatteryVoltage);
      _entity.setBatteryVoltage(_tmpBatteryVoltage);
    }
    // Present enum-like columns still go through Converters, so a filtered query that selects
    // connectionState yields the same values as the fixed readers do.
    if (_cursorIndexOfConnectionState != -1) {
      final String _tmp;
      _tmp = cursor.getString(_cursorIndexOfConnectionState);
      _entity.setConnectionState(Converters.toConnectionState(_tmp));
    }
    if (_cursorIndexOfGwDelinquent != -1) {
      final int _tmpGwDelinquent;
      _tmpGwDelinquent = cursor.getInt(_cursorIndexOfGwDelinquent);
      _entity.setGwDelinquent(_tmpGwDelinquent);
    }
    if (_cursorIndexOfHwState != -1) {
      final String _tmp_1;
      _tmp_1 = cursor.getString(_cursorIndexOfHwState);
      _entity.setHwState(Converters.toHardwareState(_tmp_1));
    }
    if (_cursorIndexOfHwType != -1) {
      final String _tmp_2;
      _tmp_2 = cursor.getString(_cursorIndexOfHwType);
      _entity.setHwType(Converters.toHardwareType(_tmp_2));
    }
    if (_cursorIndexOfMac != -1) {
      final String _tmpMac;
      _tmpMac = cursor.getString(_cursorIndexOfMac);
      _entity.setMac(_tmpMac);
    }
    if (_cursorIndexOfName != -1) {
      final String _tmpName;
      _tmpName = cursor.getString(_cursorIndexOfName);
      _entity.setName(_tmpName);
    }
    if (_cursorIndexOfOfflineKey != -1) {
      final String _tmpOfflineKey;
      _tmpOfflineKey = cursor.getString(_cursorIndexOfOfflineKey);
      _entity.setOfflineKey(_tmpOfflineKey);
    }
    if (_cursorIndexOfUnitUUID != -1) {
      final String _tmpUnitUUID;
      _tmpUnitUUID = cursor.getString(_cursorIndexOfUnitUUID);
      _entity.setUnitUUID(_tmpUnitUUID);
    }
    if (_cursorIndexOfOfflineUnlockCommand != -1) {
      final String _tmpOfflineUnlockCommand;
      _tmpOfflineUnlockCommand = cursor.getString(_cursorIndexOfOfflineUnlockCommand);
      _entity.setOfflineUnlockCommand(_tmpOfflineUnlockCommand);
    }
    if (_cursorIndexOfScheduledUnlockCommand != -1) {
      final String _tmpScheduledUnlockCommand;
      _tmpScheduledUnlockCommand = cursor.getString(_cursorIndexOfScheduledUnlockCommand);
      _entity.setScheduledUnlockCommand(_tmpScheduledUnlockCommand);
    }
    if (_cursorIndexOfRebootCmd != -1) {
      final String _tmpRebootCmd;
      _tmpRebootCmd = cursor.getString(_cursorIndexOfRebootCmd);
      _entity.setRebootCmd(_tmpRebootCmd);
    }
    if (_cursorIndexOfMasterOfflineKey != -1) {
      final String _tmpMasterOfflineKey;
      _tmpMasterOfflineKey = cursor.getString(_cursorIndexOfMasterOfflineKey);
      _entity.setMasterOfflineKey(_tmpMasterOfflineKey);
    }
    if (_cursorIndexOfSyncFlag != -1) {
      final String _tmpSyncFlag;
      _tmpSyncFlag = cursor.getString(_cursorIndexOfSyncFlag);
      _entity.setSyncFlag(_tmpSyncFlag);
    }
    if (_cursorIndexOfVersionString != -1) {
      final String _tmpVersionString;
      _tmpVersionString = cursor.getString(_cursorIndexOfVersionString);
      _entity.setVersionString(_tmpVersionString);
    }
    if (_cursorIndexOfLastUpdatedDate != -1) {
      final String _tmpLastUpdatedDate;
      _tmpLastUpdatedDate = cursor.getString(_cursorIndexOfLastUpdatedDate);
      _entity.setLastUpdatedDate(_tmpLastUpdatedDate);
    }
    if (_cursorIndexOfTemperature != -1) {
      final int _tmpTemperature;
      _tmpTemperature = cursor.getInt(_cursorIndexOfTemperature);
      _entity.setTemperature(_tmpTemperature);
    }
    if (_cursorIndexOfUnlockCount != -1) {
      final int _tmpUnlockCount;
      _tmpUnlockCount = cursor.getInt(_cursorIndexOfUnlockCount);
      _entity.setUnlockCount(_tmpUnlockCount);
    }
    if (_cursorIndexOfHwVersionString != -1) {
      final String _tmpHwVersionString;
      _tmpHwVersionString = cursor.getString(_cursorIndexOfHwVersionString);
      _entity.setHwVersionString(_tmpHwVersionString);
    }
    if (_cursorIndexOfWiredVoltage != -1) {
      final int _tmpWiredVoltage;
      _tmpWiredVoltage = cursor.getInt(_cursorIndexOfWiredVoltage);
      _entity.setWiredVoltage(_tmpWiredVoltage);
    }
    if (_cursorIndexOfNextHopRssi != -1) {
      final int _tmpNextHopRssi;
      _tmpNextHopRssi = cursor.getInt(_cursorIndexOfNextHopRssi);
      _entity.setNextHopRssi(_tmpNextHopRssi);
    }
    if (_cursorIndexOfRadioPower != -1) {
      final int _tmpRadioPower;
      _tmpRadioPower = cursor.getInt(_cursorIndexOfRadioPower);
      _entity.setRadioPower(_tmpRadioPower);
    }
    if (_cursorIndexOfLinkQuality != -1) {
      final int _tmpLinkQuality;
      _tmpLinkQuality = cursor.getInt(_cursorIndexOfLinkQuality);
      _entity.setLinkQuality(_tmpLinkQuality);
    }
    if (_cursorIndexOfLinkCost != -1) {
      final int _tmpLinkCost;
      _tmpLinkCost = cursor.getInt(_cursorIndexOfLinkCost);
      _entity.setLinkCost(_tmpLinkCost);
    }
    if (_cursorIndexOfBatteryStatus != -1) {
      final String _tmpBatteryStatus;
      _tmpBatteryStatus = cursor.getString(_cursorIndexOfBatteryStatus);
      _entity.setBatteryStatus(_tmpBatteryStatus);
    }
    // alarmsOn, when present, is decoded with the same non-zero test as the fixed readers; when
    // absent, the entity keeps its default.
    if (_cursorIndexOfAlarmsOn != -1) {
      final boolean _tmpAlarmsOn;
      final int _tmp_3;
      _tmp_3 = cursor.getInt(_cursorIndexOfAlarmsOn);
      _tmpAlarmsOn = _tmp_3 != 0;
      _entity.setAlarmsOn(_tmpAlarmsOn);
    }
    if (_cursorIndexOfOfflineExpiration != -1) {
      final String _tmpOfflineExpiration;
      _tmpOfflineExpiration = cursor.getString(_cursorIndexOfOfflineExpiration);
      _entity.setOfflineExpiration(_tmpOfflineExpiration);
    }
    if (_cursorIndexOfInstallLocation != -1) {
      final String _tmpInstallLocation;
      _tmpInstallLocation = cursor.getString(_cursorIndexOfInstallLocation);
      _entity.setInstallLocation(_tmpInstallLocation);
    }
    if (_cursorIndexOfImageUrl != -1) {
      final String _tmpImageUrl;
      _tmpImageUrl = cursor.getString(_cursorIndexOfImageUrl);
      _entity.setImageUrl(_tmpImageUrl);
    }
    if (_cursorIndexOfHopMac != -1) {
      final String _tmpHopMac;
      _tmpHopMac = cursor.getString(_cursorIndexOfHopMac);
      _entity.setHopMac(_tmpHopMac);
    }
    if (_cursorIndexOfGatewayMac != -1) {
      final String _tmpGatewayMac;
      _tmpGatewayMac = cursor.getString(_cursorIndexOfGatewayMac);
      _entity.setGatewayMac(_tmpGatewayMac);
    }
    if (_cursorIndexOfMeshUpdatedTime != -1) {
      final String _tmpMeshUpdatedTime;
      _tmpMeshUpdatedTime = cursor.getString(_cursorIndexOfMeshUpdatedTime);
      _entity.setMeshUpdatedTime(_tmpMeshUpdatedTime);
    }
    // lastUpdateTime keeps the long read used elsewhere, so large values are not truncated on this
    // path either.
    if (_cursorIndexOfLastUpdateTime != -1) {
      final long _tmpLastUpdateTime;
      _tmpLastUpdateTime = cursor.getLong(_cursorIndexOfLastUpdateTime);
      _entity.setLastUpdateTime(_tmpLastUpdateTime);
    }
    if (_cursorIndexOfFwVersionString != -1) {
      final String _tmpFwVersionString;
      _tmpFwVersionString = cursor.getString(_cursorIndexOfFwVersionString);
      _entity.setFwVersionString(_tmpFwVersionString);
    }
    if (_cursorIndexOfInstallStep != -1) {
      final int _tmpInstallStep;
      _tmpInstallStep = cursor.getInt(_cursorIndexOfInstallStep);
      _entity.setInstallStep(_tmpInstallStep);
    }
    if (_cursorIndexOfFrontMotion != -1) {
      final boolean _tmpFrontMotion;
      final int _tmp_4;
      _tmp_4 = cursor.getInt(_cursorIndexOfFrontMotion);
      _tmpFrontMotion = _tmp_4 != 0;
      _entity.setFrontMotion(_tmpFrontMotion);
    }
    if (_cursorIndexOfWpVersion != -1) {
      final String _tmpWpVersion;
      _tmpWpVersion = cursor.getString(_cursorIndexOfWpVersion);
      _entity.setWpVersion(_tmpWpVersion);
    }
    // Handed back to the caller's loop, which appends it to the result list.
    return _entity;
  }

  /** Called by Room's generated AppDatabase_Impl: this DAO needs no provided type converters. */
  public static List<Class<?>> getRequiredConverters() {
    // Collections.emptyList() is a shared immutable list, so callers cannot add to it.
    return Collections.emptyList();
  }
}
