package com.ixlatix.storagesmartentry.database.daos;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.ixlatix.storagesmartentry.database.Converters;
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps rows of the devices table onto PersistedNokeDevice. Both queries select every column and
 * fill the entity the same way. When a column is added or renamed, both the index lookups and the
 * setters in each method must change together.
 */
public final class PersistedNokeDeviceDao_Impl implements PersistedNokeDeviceDao {
  private final RoomDatabase __db;

  /**
   * Returns every device except those whose hwType is 'Fob'. It runs on the calling thread and
   * blocks until the whole result is read. It returns an empty list, never null, when nothing
   * matches.
   */
  @Override
  public List<PersistedNokeDevice> getAllUnitControllers() {
    // Rows whose hwType is NULL are also left out, because in SQL NULL != 'Fob' is not true. The
    // literal must match the exact text stored for fobs, or fobs come back in the result.
    final String _sql = "SELECT * FROM devices WHERE hwType != 'Fob'";
    // The query binds no arguments, so the count is 0. The statement comes from a shared pool and
    // has to be released in the finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Checks that this blocking query is not called from inside a suspending transaction, which it
    // would not take part in.
    __db.assertNotSuspendingTransaction();
    // The false flag means the rows are not copied into an in-memory cursor first. The null
    // cancellation signal means the query cannot be cancelled once it starts.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up once, before the row loop. A column missing from the result makes
      // the lookup throw, so a schema change fails here instead of reading the wrong field.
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
      // Sized to the row count so the list does not grow during the loop.
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PersistedNokeDevice _item;
        _item = new PersistedNokeDevice();
        // Text columns give null for SQL NULL. Integer columns read through getInt give 0 for
        // NULL, so a missing reading and a real zero look the same.
        _item.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _item.setBattery(_cursor.getInt(_cursorIndexOfBattery));
        _item.setBatteryVoltage(_cursor.getInt(_cursorIndexOfBatteryVoltage));
        // Stored text is turned back into typed values through Converters. The stored form must
        // stay what those converters read.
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
        // Booleans are stored as integers. Any nonzero value reads as true, and 0 or NULL reads as
        // false.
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
        // This column is read with getLong, so values above 2,147,483,647 are kept whole. getInt
        // would not keep them.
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
      // The cursor is closed before the pooled statement is released. The statement is not touched
      // after release, since the pool may hand it out again.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns every device whose connectionState is anything other than 'Disconnected'. The row
   * mapping is the same as in getAllUnitControllers, so keep the two in step.
   */
  @Override
  public List<PersistedNokeDevice> getConnectedDevices() {
    // Rows whose connectionState is NULL are left out as well, since NULL != 'Disconnected' is not
    // true. The literal must match the stored text exactly, or disconnected devices are returned.
    final String _sql = "SELECT * FROM devices WHERE connectionState != 'Disconnected'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // As in getAllUnitControllers: this cursor is not copied into memory first and the query
    // cannot be cancelled.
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
        // Any nonzero value reads as true, and 0 or NULL reads as false.
        _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
        _tmpAlarmsOn = _tmp != 0;
        _item.setAlarmsOn(_tmpAlarmsOn);
        _item.setOfflineExpiration(_cursor.getString(_cursorIndexOfOfflineExpiration));
        _item.setInstallLocation(_cursor.getString(_cursorIndexOfInstallLocation));
        _item.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item.setHopMac(_cursor.getString(_cursorIndexOfHopMac));
        _item.setGatewayMac(_cursor.getString(_cursorIndexOfGatewayMac));
        _item.setMeshUpdatedTime(_cursor.getString(_cursorIndexOfMeshUpdatedTime));
        // Read as a long so values outside the int range are kept.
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
      // Closed before the statement goes back to the pool.
      _cursor.close();
      _statement.release();
    }
  }
}
