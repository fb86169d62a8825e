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
 * Reads rows of the devices table into PersistedNokeDevice objects. Each column is matched by
 * name, and each row becomes a new object filled through its setters.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PersistedNokeDeviceDao_Impl implements PersistedNokeDeviceDao {
  // Database that every query in this class runs against.
  private final RoomDatabase __db;

  // Returns every stored device whose battery column equals 0. Each entry is a separate object
  // built from one row. Any column added to the table must be mapped both here and in
  // badGatewayDevices, or it stays at the entity's default.
  @Override
  public List<PersistedNokeDevice> lowBatteryDevices() {
    // Matches only rows whose battery is exactly 0. A NULL battery compares as NULL in SQLite and
    // is left out, as is any other value.
    final String _sql = "SELECT * FROM devices WHERE battery == 0";
    // No bind arguments, because the condition is a literal in the SQL text. The statement comes
    // from a shared pool and must be released exactly once, which the finally block does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Throws IllegalStateException when this thread carries a suspending transaction's context but
    // is not the thread running that transaction. This keeps the read from quietly running outside
    // it.
    __db.assertNotSuspendingTransaction();
    // The false flag means the cursor is read directly rather than copied first. The null means
    // this query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop, so the order in which SELECT
      // * returns columns does not matter. A missing column throws IllegalArgumentException here,
      // before any row is read.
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
      // The list is sized from the row count. No matching rows gives an empty list, never null.
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      // Each pass reads the current row only. All values are taken before the cursor moves on,
      // since the cursor cannot step back.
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
        // Enum-like columns are stored as text and rebuilt by Converters. What a NULL or unknown
        // string turns into is decided there, not here.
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
        // The flag is stored as an integer. Any nonzero value becomes true, so 2 or -1 read as
        // true, and only 0 reads as false.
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
        // Read as a long because SQLite integers are 64-bit. getInt here would cut off values
        // beyond the int range.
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
        // Same integer-to-boolean rule as alarmsOn: any nonzero value is true.
        _tmpFrontMotion = _tmp_1 != 0;
        _item.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _item.setWpVersion(_tmpWpVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs on a normal return and when any getter or converter throws. The cursor is closed
      // before the statement goes back to the pool, and neither may be touched after this.
      _cursor.close();
      _statement.release();
    }
  }

  // Returns every stored device whose gwDelinquent column equals 1. The mapping is the same
  // field-for-field as lowBatteryDevices, so the two must be changed together.
  @Override
  public List<PersistedNokeDevice> badGatewayDevices() {
    // Only the exact value 1 counts. Rows holding 0, NULL or any other number, such as 2, are not
    // returned, even though the mapped field is a plain int.
    final String _sql = "SELECT * FROM devices WHERE gwDelinquent == 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Same transaction-context check as in lowBatteryDevices.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Positions are resolved by name before the loop. A missing column fails here rather than
      // partway through the rows.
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
      // An empty result yields an empty list, not null.
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      // One new object per row. Objects are never shared between rows, so changing one list entry
      // does not affect another.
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
        // Text columns for state and type go through Converters, which alone decides how NULL or
        // unknown text is handled.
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
        // Any nonzero stored value reads as true; only 0 reads as false.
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
        // Kept as a 64-bit read so large stored values are not truncated.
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
        // Any nonzero stored value reads as true; only 0 reads as false.
        _tmpFrontMotion = _tmp_1 != 0;
        _item.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _item.setWpVersion(_tmpWpVersion);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Closes the cursor first, then returns the statement to the pool, on both success and
      // failure.
      _cursor.close();
      _statement.release();
    }
  }
}
