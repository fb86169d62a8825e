package com.ixlatix.storagesmartentry.database.daos;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import com.ixlatix.storagesmartentry.database.Converters;
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Maps rows of the devices table to PersistedNokeDevice objects. Columns are looked up by name, so
 * the order that SELECT * returns them in does not matter. Every column read below must still
 * exist in the table. The two keypad queries repeat the same mapping, so a column added to or
 * removed from the entity has to be changed in both.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class PersistedNokeDeviceDao_Impl implements PersistedNokeDeviceDao {
  private final RoomDatabase __db;

  @Override
  public List<PersistedNokeDevice> getAllKeypads() {
    // LIKE '%K%' matches any hwVersionString that contains K anywhere, at the start, in the middle
    // or at the end. SQLite's LIKE ignores ASCII case by default, so a lowercase k matches as
    // well. A row whose hwVersionString is NULL never matches.
    final String _sql = "SELECT * FROM devices WHERE hwVersionString LIKE \'%K%\'";
    // The query has no bind arguments, so zero is passed. The statement comes from a shared pool
    // and has to be released exactly once, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This is a blocking query on the calling thread. Room refuses to run it inside a suspending
    // transaction, where it would not see that transaction's connection.
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory first, and null means the query has no
    // cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is resolved once, before the loop, rather than once per row. If a column has
      // been renamed or dropped, this throws before any row is read, instead of handing back
      // half-filled objects.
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
      // The list is sized from the row count up front. An empty table, or no matching rows, gives
      // an empty list and never null.
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PersistedNokeDevice _item;
        _item = new PersistedNokeDevice();
        final String _tmpUuid;
        // A NULL text column comes back as null here. The entity has to accept null for every
        // String field.
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final int _tmpBattery;
        // A NULL integer column reads as 0, so 0 cannot be told apart from a missing value for any
        // int field.
        _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
        _item.setBattery(_tmpBattery);
        final int _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
        _item.setBatteryVoltage(_tmpBatteryVoltage);
        // The enum-like fields are stored as text and rebuilt through Converters. Their behaviour
        // on null or on unknown text is whatever those converters do.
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
        // Booleans are stored as integers. Any nonzero value counts as true, so 1 and 2 both give
        // true, while 0 or NULL gives false.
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
        // This column is read as a long so that values above the int range, such as millisecond
        // timestamps, are not truncated.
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
        // This follows the same integer-to-boolean rule as alarmsOn. The second temporary name
        // only avoids clashing with the first.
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
      // The cursor is closed and the statement released even when mapping throws part way through.
      // A released statement must not be used again.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PersistedNokeDevice>> observeKeypads() {
    // This filter must stay identical to getAllKeypads so that the observed list and the one-shot
    // list agree.
    final String _sql = "SELECT * FROM devices WHERE hwVersionString LIKE \'%K%\'";
    // Unlike the one-shot query, this statement is not released after a run. The same instance is
    // reused every time the LiveData recomputes, and it is released only in finalize below.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Naming "devices" makes any insert, update or delete on that table re-run the query and push
    // a fresh list to active observers. false means the recompute is not wrapped in a transaction.
    // The callable runs on Room's background query executor, not the caller's thread.
    return __db.getInvalidationTracker().createLiveData(new String[]{"devices"}, false, new Callable<List<PersistedNokeDevice>>() {
      @Override
      public List<PersistedNokeDevice> call() throws Exception {
        // A new cursor is opened on each recompute and closed in the finally below. Only the
        // statement outlives a single run.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indices are resolved again on every run, because each run has its own cursor.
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
          // Each run builds a new list rather than changing the previous one, so observers receive
          // a separate object on every change.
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
          // When the query throws, no list is returned, and the cursor is still closed.
          return _result;
        } finally {
          // The statement is deliberately left unreleased here, since the next invalidation reuses
          // it.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

}
