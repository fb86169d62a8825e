package com.ixlatix.storagesmartentry.database.daos;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.ixlatix.storagesmartentry.database.Converters;
import com.ixlatix.storagesmartentry.database.entities.HardwareType;
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps rows of the devices table to PersistedNokeDevice objects. Every method here except
 * observeDevicesWithType runs its query synchronously on the calling thread.
 */
public final class PersistedNokeDeviceDao_Impl implements PersistedNokeDeviceDao {
  /**
   * Every query in this class goes through this database, and its invalidation tracker drives the
   * LiveData result.
   */
  private final RoomDatabase __db;

  /**
   * Returns Fob rows whose uuid is not in the given list. The caller's list is read once and is
   * not kept.
   */
  @Override
  public List<PersistedNokeDevice> outdatedFobs(List<String> uuids) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // The IN list is sized to the input, one placeholder per uuid. For example, three uuids give
    // "NOT IN (?,?,?)" and three bound arguments.
    _stringBuilder.append(" FROM devices WHERE uuid NOT IN (");
    final int _inputSize = uuids.size();
    // An empty list gives "NOT IN ()". SQLite treats that as true for every row, so every Fob row
    // is returned.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(") AND hwType == 'Fob'");
    final String _sql = _stringBuilder.toString();
    // The argument count must equal the number of placeholders appended above, or binding by index
    // fails.
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite bind indexes start at 1 and follow placeholder order. This order must match the order
    // in which the placeholders were appended.
    int _argIndex = 1;
    for (String _item : uuids) {
      // A null element makes NOT IN yield NULL for every uuid not equal to another element, so no
      // row matches and the method returns an empty list.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    // This throws if the current thread is inside a suspending transaction, where a blocking query
    // could not proceed.
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Indexes are looked up once before the loop. A missing column throws here, so renaming a
      // column in the entity without updating these names fails on the first query.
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
      // The list is presized to the row count. moveToNext starts before the first row, so every
      // row is visited exactly once.
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final PersistedNokeDevice _item_1;
        _item_1 = new PersistedNokeDevice();
        final String _tmpUuid;
        // getString returns null for a NULL column, so text fields may be null after mapping.
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item_1.setUuid(_tmpUuid);
        final int _tmpBattery;
        // A NULL in an integer column is read as 0, so a missing value cannot be told apart from a
        // stored 0.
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
        // SQLite has no boolean type. Any nonzero stored value maps to true, and 0 or NULL maps to
        // false.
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
        // This is the only column read as a long. Reading it with getInt would truncate stored
        // values beyond the int range.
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
      // The cursor is closed before the statement is released back to the pool. Once released,
      // _statement must not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns a LiveData of all devices with the given hardware type. The type is converted to its
   * stored text before binding.
   */
  @Override
  public LiveData<List<PersistedNokeDevice>> observeDevicesWithType(HardwareType hwType) {
    final String _sql = "SELECT * FROM devices WHERE hwType == ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = Converters.fromHardwareType(hwType);
    // A null hwType binds NULL, and "hwType == NULL" is never true, so the LiveData always holds
    // an empty list.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // The callable re-runs whenever the "devices" table is invalidated. Writes to any other table
    // do not refresh this LiveData, even if the query were changed to join them.
    return __db.getInvalidationTracker().createLiveData(new String[] {"devices"}, false, new Callable<List<PersistedNokeDevice>>() {
      @Override
      public List<PersistedNokeDevice> call() throws Exception {
        // This reuses the statement bound once above. Each re-run sees the same hwType argument
        // for the life of this LiveData.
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
          // Only the cursor is closed here. The statement outlives each run and is released in
          // finalize.
          _cursor.close();
        }
      }

      // The statement is released only when the callable is collected, not after each run. The
      // same bound statement is reused every time the query re-runs, so releasing it in call()
      // would break later runs.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  /**
   * Returns the uuids of all devices whose stored type is not 'Fob'.
   */
  @Override
  public List<String> allDeviceUUIDs() {
    // NULL is not unequal to 'Fob' in SQL, so rows with a NULL hwType are excluded along with the
    // Fobs.
    final String _sql = "SELECT uuid FROM devices WHERE hwType != 'Fob'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The read runs inside a transaction. The outer finally ends it only after the inner finally
    // has closed the cursor and released the statement.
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
        // This is marked successful only after every row is copied. If an exception is thrown
        // during the copy, the transaction is rolled back instead of committed.
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        _cursor.close();
        _statement.release();
      }
    } finally {
      // This must stay in the outermost finally so that every beginTransaction above is matched,
      // even when the query itself throws.
      __db.endTransaction();
    }
  }

  /**
   * Returns the uuids of devices whose batteryStatus text is exactly 'bad'.
   */
  @Override
  public List<String> lowBatteryDeviceUUIDs() {
    // '==' uses SQLite's default binary collation. Only the exact lowercase text 'bad' matches;
    // 'Bad' or 'BAD' do not.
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

  /**
   * Counts devices whose hwVersionString matches the given LIKE pattern.
   */
  @Override
  public int countForVersionString(String query) {
    // The argument is used as a LIKE pattern exactly as given. Callers must supply their own % or
    // _ wildcards. SQLite's default LIKE ignores ASCII case. COUNT(uuid) skips rows whose uuid is
    // NULL.
    final String _sql = "SELECT COUNT(uuid) FROM devices WHERE hwVersionString LIKE ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null query makes "LIKE NULL" evaluate to NULL for every row, so the count is 0.
    if (query == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, query);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // COUNT returns one row even when nothing matches. The 0 branch covers a cursor with no rows
      // at all.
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
}
