package com.ixlatix.storagesmartentry.database.daos;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;

import com.ixlatix.storagesmartentry.database.Converters;
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Room DAO for the "devices" table. The raw-query methods accept any projection and map rows by
 * column name. devicesWithIds always selects every column, so it can require each column to exist.
 */
@SuppressWarnings("unchecked")
public final class PersistedNokeDeviceDao_Impl implements PersistedNokeDeviceDao {
  private final RoomDatabase __db;

  @Override
  public LiveData<List<PersistedNokeDevice>> observeDevicesWithFilter(SimpleSQLiteQuery _internalQuery) {
   // The LiveData re-runs the query whenever Room marks "devices" as changed. A filter that also
   // reads other tables will not refresh when only those tables change. The false argument means
   // the query is not wrapped in a transaction.
   return __db.getInvalidationTracker().createLiveData(new String[]{"devices"}, false, new Callable<List<PersistedNokeDevice>>() {
      @Override
      public List<PersistedNokeDevice> call() throws Exception {
        // Passing false returns the live cursor without copying it into memory. Passing null means
        // there is no cancellation signal, so the query runs to completion.
        final Cursor _cursor = DBUtil.query(__db, _internalQuery, false, null);
        try {

          // getCount() gives the capacity up front, so the list does not need to grow while rows
          // are added. With zero rows the result is an empty list, never null.
          final List<PersistedNokeDevice> _result = new ArrayList<PersistedNokeDevice>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            PersistedNokeDevice _item;
            _item = __entityCursorConverter_comNokeStoragesmartentryDatabaseEntitiesPersistedNokeDevice(_cursor);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even when a row conversion throws. The exception
          // then reaches the LiveData's query call.
          _cursor.close();
        }
      }
    });
  }

  /**
   * Blocking variant of observeDevicesWithFilter. It runs on the calling thread, and Room rejects
   * main-thread queries unless the database was built to allow them.
   */
  @Override
  public List<PersistedNokeDevice> devicesWithFilter(SimpleSQLiteQuery _internalQuery) {
    // Room throws here if a suspending transaction is active. A blocking read at that point could
    // wait on the transaction's own connection.
    __db.assertNotSuspendingTransaction();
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

  /**
   * Returns the devices whose uuid is in the list, in whatever order SQLite yields them. The
   * result is not the order of the input. Duplicate ids do not produce duplicate rows, and unknown
   * ids are simply absent.
   */
  @Override
  public List<PersistedNokeDevice> devicesWithIds(List<String> deviceId) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    // The SQL is built per call because the placeholder count depends on the list size. For
    // example, 3 ids give "SELECT * FROM devices WHERE uuid IN (?,?,?)". An empty list gives "IN
    // ()", which SQLite accepts and which matches no rows.
    _stringBuilder.append(" FROM devices WHERE uuid IN (");
    final int _inputSize = deviceId.size();
    // Each id becomes its own bound parameter, so the list size must stay within SQLite's limit on
    // host parameters per statement.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final int _argCount = 0 + _inputSize;
    // acquire takes a statement from Room's shared pool. It is returned in the finally block and
    // must not be touched after release().
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.toString(), _argCount);
    // SQLite bind indices start at 1, so the first id goes to index 1.
    int _argIndex = 1;
    for (String _item : deviceId) {
      // A null id is bound as SQL NULL. "uuid IN (NULL)" never compares true, so a null entry
      // matches nothing.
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
      // Every column is looked up by name once, before the row loop. Because the query is SELECT
      // *, a column missing from the table means the schema and the entity disagree.
      // getColumnIndexOrThrow then throws IllegalArgumentException instead of silently leaving the
      // field unset.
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
        // Each row gets a new entity, and every field is written from the cursor. On SQLite-backed
        // cursors a NULL column reads as 0 through getInt and getLong, and as null through
        // getString.
        final PersistedNokeDevice _item_1 = new PersistedNokeDevice();
        _item_1.setUuid(_cursor.getString(_cursorIndexOfUuid));
        _item_1.setBattery(_cursor.getInt(_cursorIndexOfBattery));
        _item_1.setBatteryVoltage(_cursor.getInt(_cursorIndexOfBatteryVoltage));
        // connectionState, hwState and hwType are stored as text and turned back into their types
        // by Converters. The same conversion is applied in the by-name row mapper, so stored
        // values must round-trip through both paths.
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
        // Booleans are stored as integers. Any nonzero value reads as true, so 1 gives true and 0
        // or NULL gives false.
        _item_1.setAlarmsOn(_cursor.getInt(_cursorIndexOfAlarmsOn) != 0);
        _item_1.setOfflineExpiration(_cursor.getString(_cursorIndexOfOfflineExpiration));
        _item_1.setInstallLocation(_cursor.getString(_cursorIndexOfInstallLocation));
        _item_1.setImageUrl(_cursor.getString(_cursorIndexOfImageUrl));
        _item_1.setHopMac(_cursor.getString(_cursorIndexOfHopMac));
        _item_1.setGatewayMac(_cursor.getString(_cursorIndexOfGatewayMac));
        _item_1.setMeshUpdatedTime(_cursor.getString(_cursorIndexOfMeshUpdatedTime));
        // lastUpdateTime is read with getLong because getInt would truncate values outside the
        // 32-bit range.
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
      // Release comes after close, so the pooled statement is not reused while its cursor is still
      // open.
      _statement.release();
    }
  }

  /**
   * Maps the current cursor row for caller-written queries, whose projection is unknown ahead of
   * time. Missing columns are tolerated instead of rejected. The method reads only the current row
   * and never moves the cursor; the caller's loop advances it.
   */
  private PersistedNokeDevice __entityCursorConverter_comNokeStoragesmartentryDatabaseEntitiesPersistedNokeDevice(
      Cursor cursor) {
    // getColumnIndex returns -1 for a column the query did not select. Each field below is guarded
    // on that value.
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
    // A field whose column was not selected keeps whatever PersistedNokeDevice's no-arg
    // constructor gives it. For example, "SELECT uuid, name FROM devices" yields entities with
    // only uuid and name read from the database.
    final PersistedNokeDevice _entity = new PersistedNokeDevice();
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
    if (_cursorIndexOfConnectionState != -1) {
      // The short temporary names (_tmp, _tmp_1, ...) hold raw column values before conversion.
      // Their names carry no meaning beyond that.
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
    // Same nonzero-is-true rule as in devicesWithIds, so both read paths agree on how alarmsOn is
    // decoded.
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
    // frontMotion follows the same integer-to-boolean rule as alarmsOn.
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
    return _entity;
  }
}
