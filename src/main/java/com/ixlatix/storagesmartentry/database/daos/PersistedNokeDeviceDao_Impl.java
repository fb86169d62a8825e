package com.ixlatix.storagesmartentry.database.daos;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ixlatix.storagesmartentry.database.Converters;
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice;

/**
 * Room DAO implementation for the devices table. The constructor sets up the insert, delete and
 * update adapters and the prepared statements.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PersistedNokeDeviceDao_Impl implements PersistedNokeDeviceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<PersistedNokeDevice> __insertionAdapterOfPersistedNokeDevice;

  // Uses the same bind layout as __insertionAdapterOfPersistedNokeDevice. Any column added to one
  // adapter has to be added to both, and to the update adapter, at the same index.
  private final EntityInsertionAdapter<PersistedNokeDevice> __insertionAdapterOfPersistedNokeDevice_1;

  private final EntityDeletionOrUpdateAdapter<PersistedNokeDevice> __deletionAdapterOfPersistedNokeDevice;

  private final EntityDeletionOrUpdateAdapter<PersistedNokeDevice> __updateAdapterOfPersistedNokeDevice;

  private final SharedSQLiteStatement __preparedStmtOfUpdateConnectionStateByMac;

  private final SharedSQLiteStatement __preparedStmtOfUpdateInstallStep;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMasterOfflineKey;

  private final SharedSQLiteStatement __preparedStmtOfSetDevicesToDisconnected;

  private final SharedSQLiteStatement __preparedStmtOfRemoveOfflineKeys;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByUUID;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  private final SharedSQLiteStatement __preparedStmtOfUpdateBatteryStatusByUUID;

  private final SharedSQLiteStatement __preparedStmtOfUpdateMeshNetworkInfo;

  public PersistedNokeDeviceDao_Impl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPersistedNokeDevice = new EntityInsertionAdapter<PersistedNokeDevice>(__db) {
      @Override
      public String createQuery() {
        // With OR IGNORE, a row that conflicts with an existing one is skipped and the stored row
        // keeps all its old values. The 39 columns here must stay in the same order as the bind
        // indexes 1 to 39 below. One column out of step shifts every later value into the wrong
        // column.
        return "INSERT OR IGNORE INTO `devices` (`uuid`,`battery`,`batteryVoltage`,`connectionState`,`gwDelinquent`,`hwState`,`hwType`,`mac`,`name`,`offlineKey`,`unitUUID`,`offlineUnlockCommand`,`scheduledUnlockCommand`,`rebootCmd`,`masterOfflineKey`,`syncFlag`,`versionString`,`lastUpdatedDate`,`temperature`,`unlockCount`,`hwVersionString`,`wiredVoltage`,`nextHopRssi`,`radioPower`,`linkQuality`,`linkCost`,`batteryStatus`,`alarmsOn`,`offlineExpiration`,`installLocation`,`imageUrl`,`hopMac`,`gatewayMac`,`meshUpdatedTime`,`lastUpdateTime`,`fwVersionString`,`installStep`,`frontMotion`,`wpVersion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersistedNokeDevice value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        // Primitive fields are always bound with bindLong and never as NULL. A missing reading is
        // therefore stored as whatever number the entity holds, often its default.
        stmt.bindLong(2, value.getBattery());
        stmt.bindLong(3, value.getBatteryVoltage());
        // Enum-typed fields go through Converters and are stored as text. If the converter returns
        // null, the column gets NULL rather than a placeholder string. The same holds for hwState
        // at 6 and hwType at 7.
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
        // Booleans are stored as 1 or 0. Queries that filter on alarmsOn or frontMotion (38) must
        // compare against these integers.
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
      }
    };
    this.__insertionAdapterOfPersistedNokeDevice_1 = new EntityInsertionAdapter<PersistedNokeDevice>(__db) {
      @Override
      public String createQuery() {
        // The column list and bindings match the OR IGNORE adapter above; only the conflict clause
        // differs. With OR REPLACE, a conflicting row is deleted and this one is inserted whole.
        // Columns not set on the entity therefore take the entity's values, not the old stored
        // ones.
        return "INSERT OR REPLACE INTO `devices` (`uuid`,`battery`,`batteryVoltage`,`connectionState`,`gwDelinquent`,`hwState`,`hwType`,`mac`,`name`,`offlineKey`,`unitUUID`,`offlineUnlockCommand`,`scheduledUnlockCommand`,`rebootCmd`,`masterOfflineKey`,`syncFlag`,`versionString`,`lastUpdatedDate`,`temperature`,`unlockCount`,`hwVersionString`,`wiredVoltage`,`nextHopRssi`,`radioPower`,`linkQuality`,`linkCost`,`batteryStatus`,`alarmsOn`,`offlineExpiration`,`installLocation`,`imageUrl`,`hopMac`,`gatewayMac`,`meshUpdatedTime`,`lastUpdateTime`,`fwVersionString`,`installStep`,`frontMotion`,`wpVersion`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersistedNokeDevice value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        stmt.bindLong(2, value.getBattery());
        stmt.bindLong(3, value.getBatteryVoltage());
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
      }
    };
    this.__deletionAdapterOfPersistedNokeDevice = new EntityDeletionOrUpdateAdapter<PersistedNokeDevice>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `devices` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersistedNokeDevice value) {
        // A null uuid is bound as NULL, and `uuid` = NULL matches nothing, so deleting such an
        // entity removes no row.
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
      }
    };
    this.__updateAdapterOfPersistedNokeDevice = new EntityDeletionOrUpdateAdapter<PersistedNokeDevice>(__db) {
      @Override
      public String createQuery() {
        // If the new values break a table constraint, OR ABORT stops this statement and undoes its
        // changes. Other statements in the same transaction keep their changes.
        return "UPDATE OR ABORT `devices` SET `uuid` = ?,`battery` = ?,`batteryVoltage` = ?,`connectionState` = ?,`gwDelinquent` = ?,`hwState` = ?,`hwType` = ?,`mac` = ?,`name` = ?,`offlineKey` = ?,`unitUUID` = ?,`offlineUnlockCommand` = ?,`scheduledUnlockCommand` = ?,`rebootCmd` = ?,`masterOfflineKey` = ?,`syncFlag` = ?,`versionString` = ?,`lastUpdatedDate` = ?,`temperature` = ?,`unlockCount` = ?,`hwVersionString` = ?,`wiredVoltage` = ?,`nextHopRssi` = ?,`radioPower` = ?,`linkQuality` = ?,`linkCost` = ?,`batteryStatus` = ?,`alarmsOn` = ?,`offlineExpiration` = ?,`installLocation` = ?,`imageUrl` = ?,`hopMac` = ?,`gatewayMac` = ?,`meshUpdatedTime` = ?,`lastUpdateTime` = ?,`fwVersionString` = ?,`installStep` = ?,`frontMotion` = ?,`wpVersion` = ? WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PersistedNokeDevice value) {
        if (value.getUuid() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getUuid());
        }
        stmt.bindLong(2, value.getBattery());
        stmt.bindLong(3, value.getBatteryVoltage());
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
        // Index 40 is the WHERE placeholder, after the 39 SET values. uuid is bound twice and set
        // to its own value, so this update never changes a row's uuid. An entity whose uuid is
        // null matches no row, because `uuid` = NULL is never true.
        if (value.getUuid() == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindString(40, value.getUuid());
        }
      }
    };
    // A SharedSQLiteStatement is compiled once and reused by every call of its DAO method. Only
    // the ? values change between calls, so the query text itself must not carry per-call data.
    this.__preparedStmtOfUpdateConnectionStateByMac = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Every row with this mac is updated, not just the first. Callers bind the new state at 1
        // and the mac at 2.
        final String _query = "UPDATE devices SET connectionState = ? WHERE mac == ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateInstallStep = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // installStep is stored by the insert adapters as an integer at index 37. The step value
        // bound here should be of the same kind.
        final String _query = "UPDATE devices SET installStep = ? WHERE uuid == ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMasterOfflineKey = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both key columns are written in one statement, so they cannot be left half-updated. Bind
        // order is masterOfflineKey, rebootCmd, then mac. A mac that matches no row changes
        // nothing and raises no error.
        final String _query = "UPDATE devices SET masterOfflineKey = ?, rebootCmd = ? WHERE mac == ?";
        return _query;
      }
    };
    this.__preparedStmtOfSetDevicesToDisconnected = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows whose connectionState is NULL are left as they are, because NULL != 'Disconnected'
        // is not true in SQL. The literal only matches rows if it equals the text
        // Converters.fromConnectionState writes for that state.
        final String _query = "UPDATE devices SET connectionState = 'Disconnected'  WHERE connectionState != 'Disconnected'";
        return _query;
      }
    };
    this.__preparedStmtOfRemoveOfflineKeys = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The keys are overwritten with empty strings, not NULL. Rows whose offlineKey is NULL
        // fail the != test and keep both their key and their offlineUnlockCommand.
        // offlineUnlockCommand is cleared only on rows that also have a non-empty offlineKey.
        final String _query = "UPDATE devices SET offlineKey = '', offlineUnlockCommand = '' WHERE offlineKey != ''";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByUUID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Same effect as __deletionAdapterOfPersistedNokeDevice, but it takes the uuid directly
        // instead of an entity.
        final String _query = "DELETE FROM devices WHERE uuid == ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // There is no WHERE clause, so every row in devices is removed, including rows that still
        // hold offline keys.
        final String _query = "DELETE FROM devices";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateBatteryStatusByUUID = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // batteryStatus is a text column (index 27 in the insert adapters). A uuid that matches no
        // row leaves the table unchanged.
        final String _query = "UPDATE devices SET batteryStatus = ? WHERE uuid == ?";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateMeshNetworkInfo = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Callers bind in this placeholder order: 1 linkQuality, 2 linkCost, 3 radioPower, 4
        // nextHopRssi, 5 uuid. This is not the column order used by the insert adapters
        // (nextHopRssi 23, radioPower 24, linkQuality 25, linkCost 26). Copying those positions
        // would put each value in the wrong column.
        final String _query = "UPDATE devices SET linkQuality = ?, linkCost = ?, radioPower = ?, nextHopRssi = ? WHERE uuid == ?";
        return _query;
      }
    };
  }

}
