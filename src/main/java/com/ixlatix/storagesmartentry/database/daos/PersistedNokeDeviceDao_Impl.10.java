package com.ixlatix.storagesmartentry.database.daos;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.ixlatix.storagesmartentry.database.Converters;
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice;

// Device lookups by UUID and by short MAC, plus the row counts for all devices and keypad devices.
@SuppressWarnings({"unchecked", "deprecation"})
public final class PersistedNokeDeviceDao_Impl implements PersistedNokeDeviceDao {
  // All four queries run against this database on the calling thread.
  private final RoomDatabase __db;

  // Looks up one device by uuid, treating the argument as a LIKE pattern. Returns null when
  // nothing matches.
  @Override
  public PersistedNokeDevice deviceByUUID(final String UUID) {
    // LIKE instead of = makes % and _ in the argument act as wildcards and ignores ASCII letter
    // case, so several rows can match. Only the first row the cursor yields is returned, and with
    // no ORDER BY that row is not fixed.
    final String _sql = "SELECT * FROM devices WHERE uuid LIKE ?";
    // The statement is taken from Room's shared pool with one bind slot, and bind indices start at
    // 1.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL. "uuid LIKE NULL" is never true, so no row matches and the
    // method returns null instead of throwing.
    if (UUID == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, UUID);
    }
    // This is a blocking read. Room throws here if it is called while a suspending transaction is
    // open on this database.
    __db.assertNotSuspendingTransaction();
    // The query runs without a cancellation signal, so it cannot be interrupted once started.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Every column index is resolved before any row is checked, so a renamed or dropped column
      // throws IllegalArgumentException even when nothing matches. These names must stay in step
      // with the devices table.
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
      // Only the first row is mapped, and any other matches are ignored.
      if (_cursor.moveToFirst()) {
        _result = new PersistedNokeDevice();
        final String _tmpUuid;
        // getString keeps SQL NULL as a Java null, and the string fields are passed to the setters
        // without defaults.
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _result.setUuid(_tmpUuid);
        final int _tmpBattery;
        // Cursor.getInt reads a NULL column as 0, so a stored NULL and a stored 0 look the same.
        // This holds for every int field below and for the long field read with getLong.
        _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
        _result.setBattery(_tmpBattery);
        final int _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
        _result.setBatteryVoltage(_tmpBatteryVoltage);
        // The stored text is passed straight to Converters, and whatever it returns is set
        // unchanged.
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
        // The flag is stored as an integer and any non-zero value reads as true. For example, 1 or
        // 2 give true, while 0 or NULL (read as 0) give false.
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
        // This is the only field read as a 64-bit value. Reading it with getInt would lose values
        // outside the int range, such as 3000000000.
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
        // Same integer-to-boolean rule as alarmsOn: non-zero is true, 0 or NULL is false.
        _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
        _tmpFrontMotion = _tmp_1 != 0;
        _result.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _result.setWpVersion(_tmpWpVersion);
      } else {
        // No matching row gives null, so callers must handle an unknown device.
        _result = null;
      }
      return _result;
    } finally {
      // On every path, including a failed column lookup, the cursor is closed and the statement
      // goes back to the shared pool. The statement must not be used after release.
      _cursor.close();
      _statement.release();
    }
  }

  // Looks up one device by mac, treating the argument as a LIKE pattern. Returns null when nothing
  // matches.
  @Override
  public PersistedNokeDevice deviceByShortMac(final String shortMac) {
    // With no wildcard in the argument, the whole stored mac must match, ignoring case. For
    // example "AB:CD" finds no row stored as "11:22:AB:CD"; the argument would have to be
    // "%AB:CD".
    final String _sql = "SELECT * FROM devices WHERE mac LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null argument binds SQL NULL, which matches no row, so the result is null.
    if (shortMac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, shortMac);
    }
    // Blocking read; Room rejects it while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Same up-front column lookup as deviceByUUID: a missing column throws even when no row
      // matches.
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
      // Only the first matching row is mapped, so two devices whose mac matches the same pattern
      // give just one of them.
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
        // No matching row gives null.
        _result = null;
      }
      return _result;
    } finally {
      // Close the cursor and return the pooled statement on every path.
      _cursor.close();
      _statement.release();
    }
  }

  // Counts devices with a non-NULL uuid. Returns 0 for an empty table.
  @Override
  public int getCount() {
    // COUNT(uuid) skips rows whose uuid is NULL, so it can be less than the row count. For
    // example, three rows with one NULL uuid give 2.
    final String _sql = "SELECT COUNT(uuid) FROM devices";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocking read; Room rejects it while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY yields exactly one row, so the 0 branch only covers an
      // unexpected empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Close the cursor and return the pooled statement on every path.
      _cursor.close();
      _statement.release();
    }
  }

  // Counts devices with a non-NULL uuid whose hwVersionString is "K" in either case.
  @Override
  public int getKeypadCount() {
    // With no wildcard, LIKE 'K' matches only the whole value ignoring ASCII case: "K" and "k" are
    // counted, "KP" and "K1" are not.
    final String _sql = "SELECT COUNT(uuid) FROM devices WHERE hwVersionString LIKE 'K'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Blocking read; Room rejects it while a suspending transaction is open.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // An aggregate without GROUP BY yields one row, so 0 is only a fallback for an empty cursor.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      // Close the cursor and return the pooled statement on every path.
      _cursor.close();
      _statement.release();
    }
  }
}
