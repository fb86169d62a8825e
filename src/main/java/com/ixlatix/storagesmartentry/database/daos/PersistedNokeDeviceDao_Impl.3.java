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
 * Reads rows of the devices table into PersistedNokeDevice objects, either once or as observable
 * LiveData. Both methods copy every column by hand, so a column added to the entity must be read
 * in both mapping blocks.
 */
public final class PersistedNokeDeviceDao_Impl implements PersistedNokeDeviceDao {

  private final RoomDatabase __db;

  @Override
  public List<PersistedNokeDevice> getAllUnitControllersNoKeypads() {
    // Keeps rows whose hwType is not 'Fob' and whose hwVersionString has no K. In SQL a comparison
    // with NULL is not true, so rows with a NULL hwType or NULL hwVersionString are dropped as
    // well. SQLite LIKE ignores ASCII case by default, so a lowercase k also drops a row.
    final String _sql = "SELECT * FROM devices WHERE hwType != 'Fob' AND hwVersionString NOT LIKE '%K%'";
    // The query has no placeholders, hence zero bind arguments. The statement comes from a shared
    // pool and must be released once, which the finally block below does.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // This call blocks the calling thread, so it is checked against being made inside a suspending
    // transaction.
    __db.assertNotSuspendingTransaction();
    // False means the rows are read through the live cursor rather than copied into memory first.
    // Null means the query cannot be cancelled.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Each index is looked up by column name, not position, so the order of columns in the table
      // does not matter. A renamed or missing column throws here, before any row is read.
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
      // Sized to the row count so the list does not grow while it is filled. No matching rows
      // gives an empty list, never null.
      final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
      // A new entity is built for every row, so the caller owns every returned object and nothing
      // is shared between rows.
      while(_cursor.moveToNext()) {
        final PersistedNokeDevice _item;
        _item = new PersistedNokeDevice();
        final String _tmpUuid;
        // A NULL text column comes back as null, so any String field of the entity may be null.
        _tmpUuid = _cursor.getString(_cursorIndexOfUuid);
        _item.setUuid(_tmpUuid);
        final int _tmpBattery;
        // A NULL integer column reads as 0 here, so a 0 battery cannot be told apart from a
        // missing value.
        _tmpBattery = _cursor.getInt(_cursorIndexOfBattery);
        _item.setBattery(_tmpBattery);
        final int _tmpBatteryVoltage;
        _tmpBatteryVoltage = _cursor.getInt(_cursorIndexOfBatteryVoltage);
        _item.setBatteryVoltage(_tmpBatteryVoltage);
        // Enum-like columns are stored as text and turned back into their types by Converters. The
        // same converter must be used wherever these columns are written.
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
        // Booleans are stored as integers. Any nonzero value, for example 2, reads as true, and
        // only 0 or NULL reads as false.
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
        // This is the only column read as a long. The other numeric columns are read as int and
        // must stay within int range.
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
        // Same integer-to-boolean rule as alarmsOn: nonzero is true.
        _tmpFrontMotion = _tmp_1 != 0;
        _item.setFrontMotion(_tmpFrontMotion);
        final String _tmpWpVersion;
        _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
        _item.setWpVersion(_tmpWpVersion);
        _result.add(_item);
      }
      // The list is complete before the cursor is closed, so no entity reads from the cursor
      // afterwards.
      return _result;
    } finally {
      // Runs even if a converter or column lookup throws, so the cursor is closed and the pooled
      // statement goes back on every path.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<PersistedNokeDevice>> observeDevicesNoKeypads() {
    // This text must stay the same as in getAllUnitControllersNoKeypads, or the one-shot list and
    // the observed list will disagree on which devices they include.
    final String _sql = "SELECT * FROM devices WHERE hwType != 'Fob' AND hwVersionString NOT LIKE '%K%'";
    // Acquired once and kept for the life of the LiveData, because the callable below reruns this
    // same statement each time the data changes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Only writes to the devices table trigger a rerun, so nothing else needs to be listed here.
    // False means each rerun is not wrapped in a transaction. The callable runs off the main
    // thread while the LiveData has active observers.
    return __db.getInvalidationTracker().createLiveData(new String[]{"devices"}, false, new Callable<List<PersistedNokeDevice>>() {
      @Override
      public List<PersistedNokeDevice> call() throws Exception {
        // There is no transaction check here, unlike the blocking method, because this runs on a
        // background executor that the tracker owns.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Indexes are looked up again on every run, so each refresh holds only its own cursor.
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
          // Each run builds a new list, so observers get a fresh list and earlier emissions are
          // never changed later.
          final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
          // Every emission is a full snapshot of the matching rows, not a change list.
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
            // Nonzero integers read as true, the same as in the blocking method.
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
            // Read as a long here too, so both methods keep the full 64-bit value.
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
            // Nonzero integers read as true, as for alarmsOn.
            _tmpFrontMotion = _tmp_1 != 0;
            _item.setFrontMotion(_tmpFrontMotion);
            final String _tmpWpVersion;
            _tmpWpVersion = _cursor.getString(_cursorIndexOfWpVersion);
            _item.setWpVersion(_tmpWpVersion);
            _result.add(_item);
          }
          // An empty table gives an empty list, which is emitted like any other result.
          return _result;
        } finally {
          // Only the cursor is closed here. The statement must outlive this call because it is
          // reused on the next invalidation, so releasing it here would break later refreshes.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled statement is released only when this callable is garbage collected, after the
        // LiveData and its observers are gone.
        _statement.release();
      }
    });
  }
}
