/*
 * Holds the Room entity for a device, its Parcelable support, and the helpers screens use to turn
 * its raw fields into labels and states. Parcel writing and reading are two hand-kept lists that
 * must follow the same constructor order, with enums passed as their names and booleans as 1 or 0.
 * Offline key expiry, temperature, unlock method and holds are worked out on each call from the
 * stored fields, shared preferences or the database. A top-level extension also gives UnlockMethod
 * a display label.
 */
package com.ixlatix.storagesmartentry.database.entities

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import java.util.Date
import kotlin.math.roundToInt

/**
 * A lock, keypad, fob or other device as stored in the devices table. Every field has a default,
 * so Room (and the DAO implementation) can build one with the no-argument constructor and setters.
 * Temperatures are stored in degrees Celsius.
 */
@Entity(tableName = PersistedNokeDevice.TABLE_NAME)
class PersistedNokeDevice(
    @PrimaryKey
    var uuid: String = "",
    var battery: Int = 0,
    var batteryVoltage: Int = 0,
    var connectionState: ConnectionState = ConnectionState.Disconnected,
    var gwDelinquent: Int = 0,
    var hwState: HardwareState = HardwareState.None,
    var hwType: HardwareType = HardwareType.Unit,
    var mac: String = "",
    var name: String = "",
    var offlineKey: String? = null,
    var unitUUID: String = "",
    var offlineUnlockCommand: String? = null,
    var scheduledUnlockCommand: String? = null,
    var rebootCmd: String? = null,
    var masterOfflineKey: String? = null,
    var syncFlag: String? = null,
    var versionString: String? = null,
    var lastUpdatedDate: String? = null,
    var temperature: Int = 0,
    var unlockCount: Int = 0,
    var hwVersionString: String? = null,
    var wiredVoltage: Int = 0,
    var nextHopRssi: Int = 0,
    var radioPower: Int = 0,
    var linkQuality: Int = 0,
    var linkCost: Int = 0,
    var batteryStatus: String? = null,
    var alarmsOn: Boolean = false,
    var offlineExpiration: String? = null,
    var installLocation: String? = null,
    var imageUrl: String? = null,
    var hopMac: String? = null,
    var gatewayMac: String? = null,
    var meshUpdatedTime: String? = null,
    var lastUpdateTime: Long = 0L,
    var fwVersionString: String? = null,
    var installStep: Int = 0,
    var frontMotion: Boolean = false,
    var wpVersion: String? = null
) : Parcelable {

    companion object {
        const val TABLE_NAME = "devices"

        /** The server's "no expiration" timestamp for offline keys. */
        const val NO_EXPIRATION = "0001-01-01T00:00:00Z"

        /**
         * This list must keep the same order as writeToParcel; a field added to only one side
         * shifts every later read. Strings read with !! come from non-null fields. Enums are
         * rebuilt with valueOf from the names written, so a name with no matching constant throws.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<PersistedNokeDevice> {
            // Reads the fields in the order writeToParcel writes them (the constructor order).
            override fun createFromParcel(source: Parcel): PersistedNokeDevice {
                return PersistedNokeDevice(
                    source.readString()!!,
                    source.readInt(),
                    source.readInt(),
                    ConnectionState.valueOf(source.readString()!!),
                    source.readInt(),
                    HardwareState.valueOf(source.readString()!!),
                    HardwareType.valueOf(source.readString()!!),
                    source.readString()!!,
                    source.readString()!!,
                    source.readString(),
                    source.readString()!!,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readInt(),
                    source.readString(),
                    source.readInt() != 0,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readLong(),
                    source.readString(),
                    source.readInt(),
                    source.readInt() != 0,
                    source.readString()
                )
            }

            override fun newArray(size: Int): Array<PersistedNokeDevice?> = arrayOfNulls(size)
        }
    }

    /** Keypads carry a K in their hardware version (the same rule as the keypad queries). */
    val isKeypad: Boolean
        get() = hwVersionString?.contains("K", ignoreCase = true) == true

    /** Battery padlocks sleep until woken, so a disconnected one needs the wake instructions. */
    val isNokeOne: Boolean
        get() = hwType == HardwareType.Padlock

    // Both the key and the unlock command are needed; a key alone, or an empty string in either
    // one, means no offline unlock.
    fun hasOfflineUnlock(): Boolean {
        return !offlineKey.isNullOrEmpty() && !offlineUnlockCommand.isNullOrEmpty()
    }

    fun hasOfflineReboot(): Boolean {
        return !rebootCmd.isNullOrEmpty()
    }

    /** Offline expiration as a date; null when there is none or it does not parse. */
    private fun offlineExpirationDate(): Date? {
        // NO_EXPIRATION is handled the same as a missing value, so such a key never counts as
        // expired and shows no date.
        if (offlineExpiration.isNullOrEmpty() || offlineExpiration == NO_EXPIRATION) {
            return null
        }
        return DateFormatHelper().date(offlineExpiration, true)
    }

    fun offlineKeyExpired(): Boolean {
        // A key with no usable expiration counts as not expired; otherwise it is expired once that
        // date is earlier than the current time.
        val expiration = offlineExpirationDate() ?: return false
        return expiration.before(Date())
    }

    /** Appended to the "offline access" label, e.g. " (<date and time>)"; empty without a date. */
    fun offlineKeyExpirationString(context: Context): String {
        val expiration = offlineExpirationDate() ?: return ""
        return " (" + DateFormatHelper().string(expiration, DateFormatHelper.DateType.DATE_AND_TIME, false, context) + ")"
    }

    /** A device with a pending sync flag has settings waiting to be written to it. */
    fun needsSync(): Boolean {
        return !syncFlag.isNullOrEmpty()
    }

    /** Set up, online and, for keypads, installed and tested. */
    fun installationComplete(): Boolean {
        // All three tests must pass. A syncFlag of "setup" or any non-zero gwDelinquent fails it,
        // while a null syncFlag passes. A keypad also needs an installStep of 3 or more, so a
        // keypad at step 2 is incomplete, while a padlock ignores installStep.
        return syncFlag != "setup" && gwDelinquent == 0 && (!isKeypad || installStep > 2)
    }

    fun temperatureString(context: Context): String {
        // Any stored preference other than "celsius" shows Fahrenheit. The multiply is done in
        // integers before dividing by 5.0: 20 gives 180 / 5.0 + 32 = 68°F, and -3 gives -5.4 + 32
        // = 26.6, rounded to 27°F.
        return if (SharedPreferencesHelper(context).getTemperatureDisplay() == "celsius") {
            "$temperature°C"
        } else {
            "${(temperature * 9 / 5.0 + 32).roundToInt()}°F"
        }
    }

    fun gatewayStatusString(context: Context): String {
        // Any non-zero gwDelinquent counts as offline, the same test installationComplete applies.
        return if (gwDelinquent == 0) context.getString(R.string.online) else context.getString(R.string.offline)
    }

    fun getConnectionStateString(context: Context): String {
        // The when is used as a value and has no else branch, so each new ConnectionState must be
        // given a label here.
        return when (connectionState) {
            ConnectionState.Disconnected -> context.getString(R.string.disconnected)
            ConnectionState.Discovered -> context.getString(R.string.available)
            ConnectionState.Connecting -> context.getString(R.string.connecting)
            ConnectionState.Verifying -> context.getString(R.string.verifying)
            ConnectionState.Syncing -> context.getString(R.string.syncing)
            ConnectionState.Unlocked -> context.getString(R.string.unlocked)
        }
    }

    fun unlockMethod(context: Context): UnlockMethod {
        // The unlock method is kept per device MAC in shared preferences, not in this row, so rows
        // with the same MAC share one setting.
        return SharedPreferencesHelper(context).unlockMethodForMac(mac)
    }

    /** Holds keep a door or gate open, so only entry hardware can take one. */
    @Suppress("UNUSED_PARAMETER")
    fun canAddHold(context: Context): Boolean {
        // The context is not read; only the hardware type decides, so padlocks, units, fobs and
        // all other types return false.
        return when (hwType) {
            HardwareType.Gate, HardwareType.Door, HardwareType.Slidingdoor, HardwareType.ExitGate, HardwareType.Elevator -> true
            else -> false
        }
    }

    /** The stored hold of this lock, or null; the completion runs on the database thread. */
    fun hold(context: Context, completion: (SEHold?) -> Unit) {
        // Holds are looked up by this device's uuid. A null or empty list gives null, and with
        // several holds only the first is passed on.
        DatabaseHelper(context).holdsForLockUUID(uuid) { holds ->
            completion(holds?.firstOrNull())
        }
    }

    fun holdCount(context: Context, completion: (Int) -> Unit) {
        // Uses the same lookup as hold but reports the list size, with 0 for a null result.
        DatabaseHelper(context).holdsForLockUUID(uuid) { holds ->
            completion(holds?.size ?: 0)
        }
    }

    // No file descriptors are written, so the content flags are 0.
    override fun describeContents() = 0

    // Writes every constructor field in constructor order for CREATOR to read back. Enums go as
    // their names, and nullable strings may be written as null because their reads use no !!.
    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(uuid)
        writeInt(battery)
        writeInt(batteryVoltage)
        writeString(connectionState.name)
        writeInt(gwDelinquent)
        writeString(hwState.name)
        writeString(hwType.name)
        writeString(mac)
        writeString(name)
        writeString(offlineKey)
        writeString(unitUUID)
        writeString(offlineUnlockCommand)
        writeString(scheduledUnlockCommand)
        writeString(rebootCmd)
        writeString(masterOfflineKey)
        writeString(syncFlag)
        writeString(versionString)
        writeString(lastUpdatedDate)
        writeInt(temperature)
        writeInt(unlockCount)
        writeString(hwVersionString)
        writeInt(wiredVoltage)
        writeInt(nextHopRssi)
        writeInt(radioPower)
        writeInt(linkQuality)
        writeInt(linkCost)
        writeString(batteryStatus)
        // Booleans travel as 1 or 0 and are read back with != 0; frontMotion below is written the
        // same way.
        writeInt(if (alarmsOn) 1 else 0)
        writeString(offlineExpiration)
        writeString(installLocation)
        writeString(imageUrl)
        writeString(hopMac)
        writeString(gatewayMac)
        writeString(meshUpdatedTime)
        writeLong(lastUpdateTime)
        writeString(fwVersionString)
        writeInt(installStep)
        writeInt(if (frontMotion) 1 else 0)
        writeString(wpVersion)
    }
}

/**
 * Gives the display label for an unlock method from string resources, except Knock, which is the
 * fixed text KNOCK in every language.
 */
fun UnlockMethod.stringValue(context: Context): String {
    return when (this) {
        UnlockMethod.Manual -> context.getString(R.string.manual)
        UnlockMethod.OneStep -> context.getString(R.string.one_touch)
        UnlockMethod.Knock -> "KNOCK"
        UnlockMethod.None -> context.getString(R.string.default_unlock_method)
    }
}
