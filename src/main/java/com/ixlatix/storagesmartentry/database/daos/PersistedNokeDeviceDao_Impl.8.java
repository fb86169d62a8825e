package com.ixlatix.storagesmartentry.database.daos;

import android.database.Cursor;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import com.ixlatix.storagesmartentry.database.Converters;
import com.ixlatix.storagesmartentry.database.entities.ConnectionState;
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice;

import java.util.ArrayList;
import java.util.List;

// DAO query methods that look up a single device by MAC address, read one device's connection
// state, and list non-Fob devices whose UUIDs are not in a given set, mapping each database row
// onto a PersistedNokeDevice.
public final class PersistedNokeDeviceDao_Impl implements PersistedNokeDeviceDao {
  private final RoomDatabase __db;

  @Override
  public PersistedNokeDevice deviceByMac(String mac) {
    final String _sql = "SELECT * FROM devices where mac = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null mac is bound as SQL NULL, and "mac = NULL" never matches. A null argument therefore
    // always returns null rather than a device.
    if (mac == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mac);
    }
    // Room's check that this blocking call is not made from inside a coroutine-suspending
    // transaction. It throws in that case before the query starts.
    __db.assertNotSuspendingTransaction();
    // The read runs inside its own transaction, which endTransaction in the outer finally always
    // closes, even when the query or mapping throws.
    __db.beginTransaction();
    try {
      final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
      try {
        // Every column index is resolved before any row is read. If the table lacks a column the
        // entity expects, this throws instead of returning a partly filled device.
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
        // Only the first matching row is mapped. Further rows with the same mac are ignored, and
        // no match returns null.
        if(_cursor.moveToFirst()) {
          _result = new PersistedNokeDevice();
          _result.setUuid(_cursor.getString(_cursorIndexOfUuid));
          _result.setBattery(_cursor.getInt(_cursorIndexOfBattery));
          _result.setBatteryVoltage(_cursor.getInt(_cursorIndexOfBatteryVoltage));
          // The stored text is turned into a ConnectionState by Converters, so the column must
          // hold text that Converters.toConnectionState accepts.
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
          // The flag is stored as an integer. Any nonzero value maps to true, e.g. 1 or 2 gives
          // true and 0 gives false.
          _tmp = _cursor.getInt(_cursorIndexOfAlarmsOn);
          _result.setAlarmsOn(_tmp != 0);
          _result.setOfflineExpiration(_cursor.getString(_cursorIndexOfOfflineExpiration));
          _result.setInstallLocation(_cursor.getString(_cursorIndexOfInstallLocation));
          _result.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
          _result.setHopMac(_cursor.getString(_cursorIndexOfHopMac));
          _result.setGatewayMac(_cursor.getString(_cursorIndexOfGatewayMac));
          _result.setMeshUpdatedTime(_cursor.getString(_cursorIndexOfMeshUpdatedTime));
          // lastUpdateTime is read as a 64-bit long. Reading it with getInt would truncate larger
          // values.
          _result.setLastUpdateTime(_cursor.getLong(_cursorIndexOfLastUpdateTime));
          _result.setFwVersionString(_cursor.getString(_cursorIndexOfFwVersionString));
          _result.setInstallStep(_cursor.getInt(_cursorIndexOfInstallStep));
          final int _tmp_1;
          // Same integer-to-boolean rule as alarmsOn: nonzero is true.
          _tmp_1 = _cursor.getInt(_cursorIndexOfFrontMotion);
          _result.setFrontMotion(_tmp_1 != 0);
          _result.setWpVersion(_cursor.getString(_cursorIndexOfWpVersion));
        } else {
          _result = null;
        }
        // The transaction is marked successful only after the row is fully mapped. A failure while
        // reading (for example a missing column) skips this, so endTransaction rolls back.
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

  @Override
  public ConnectionState connectionStateByMac(String mac) {
    final String _sql = "SELECT connectionState FROM devices where mac = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // Same null rule as deviceByMac: a null mac matches no row, and the method returns null.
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
          // The query selects a single column, so index 0 is always connectionState. No matching
          // row gives null, the same as deviceByMac.
          _result = Converters.toConnectionState(_cursor.getString(0));
        } else {
          _result = null;
        }
        // Committed only after the value is converted, so a conversion failure rolls back through
        // endTransaction.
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

  @Override
  public List<PersistedNokeDevice> outdatedDevices(final List<String> uuidList) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM devices WHERE uuid NOT IN (");
    // The placeholder count always equals uuidList.size(), so a null list throws here before any
    // SQL runs. For three UUIDs the clause becomes "uuid NOT IN (?,?,?)" with an argument count of
    // 0 + 3 = 3. An empty list yields "NOT IN ()", which SQLite treats as true for every row, so
    // all non-Fob devices are returned.
    final int _inputSize = uuidList.size();
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    // A row whose hwType is NULL is also excluded, because NULL != 'Fob' is not true. Only rows
    // with a non-null type other than 'Fob' pass.
    _stringBuilder.append(") AND hwType != 'Fob'");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    // SQLite bind indices are 1-based. Arguments are bound in list order, matching the
    // placeholders left to right. Each UUID uses one host parameter, so a very long list can
    // exceed SQLite's parameter limit.
    int _argIndex = 1;
    for (String _item : uuidList) {
      // A null entry is bound as SQL NULL. Under SQL's three-valued logic, NOT IN with a NULL in
      // the list is never true, so every row is filtered out and the result is empty.
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindString(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    // Unlike the two single-device lookups, this query is not wrapped in a transaction. The cursor
    // is read directly and closed in the finally below.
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
      // Sized to the row count up front so the list does not grow while rows are added. Each row
      // becomes one device in cursor order.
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
        // Nonzero integers become true, matching the alarmsOn mapping in deviceByMac.
        _tmpAlarmsOn = _cursor.getInt(_cursorIndexOfAlarmsOn) != 0;
        _item_1.setAlarmsOn(_tmpAlarmsOn);
        _item_1.setOfflineExpiration(_cursor.getString(_cursorIndexOfOfflineExpiration));
        _item_1.setInstallLocation(_cursor.getString(_cursorIndexOfInstallLocation));
        _item_1.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item_1.setHopMac(_cursor.getString(_cursorIndexOfHopMac));
        _item_1.setGatewayMac(_cursor.getString(_cursorIndexOfGatewayMac));
        _item_1.setMeshUpdatedTime(_cursor.getString(_cursorIndexOfMeshUpdatedTime));
        // Read as a long for the same reason as in deviceByMac.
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
      // Closed before release for the same ordering reason as in deviceByMac. This runs even when
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
