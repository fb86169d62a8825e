/*
 * Turns one stored ActivityLog record into the strings, drawable and colour resource id that
 * describe it in an activity list, reading everything through a Context's resources. Raw event
 * keys are first mapped to ActivityType by the companion's activityType, and every instance method
 * then switches on log.activityType. getDetail is the main composer: it combines getAction,
 * getDeviceName, getSubDetail and getForUsername into one sentence. The icon and colour getters
 * also check log.isSupport, which overrides the type in different ways for each. Nothing is cached
 * or mutated, so the getters can be called in any order and as often as needed.
 */
package com.ixlatix.storagesmartentry.viewmodels

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.core.content.ContextCompat
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.ActivityLog
import com.ixlatix.storagesmartentry.database.entities.ActivityType
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper

/**
 * Wraps a single log entry and the Context used to resolve string, colour and drawable resources;
 * both are held for the lifetime of the instance.
 */
class ActivityLogViewModel(private val log: ActivityLog, private val context: Context) {

    companion object {
        /**
         * Log tag shared by the companion mapper and the instance methods.
         */
        val TAG: String = ActivityLogViewModel::class.java.simpleName

        /**
         * Maps a dotted event key to an ActivityType by exact, case-sensitive match. Several keys
         * collapse onto one type: all seven "unlock.accessed_*" keys and "lock.unlock" become
         * LockUnlock, "user.confirm" and "user.update" both become UserConfirm, and
         * "user.assign"/"unit.assign" both become UnitAssign. For example,
         * "unlock.accessed_offline_fob" yields LockUnlock, while "Lock.Locked" falls through to
         * Unknown.
         */
        fun activityType(fromString: String): ActivityType {
            return when (fromString) {
                "lock.locked" -> ActivityType.LockLocked
                "lock.unlock" -> ActivityType.LockUnlock
                "lock.failed_unlock.out_of_schedule" -> ActivityType.OutOfSchedule
                "lock.failed_unlock.blacklisted" -> ActivityType.Blacklisted
                "lock.failed_unlock.invalid_accesscode" -> ActivityType.InvalidCode
                "lock.failed_unlock.gatelocked" -> ActivityType.Gatelocked
                "lock.failed_unlock.overlocked" -> ActivityType.Overlocked
                "lock.alarm" -> ActivityType.LockAlarm
                "lock.motionstart" -> ActivityType.LockMotionStart
                "lock.motionstop" -> ActivityType.LockMotionStop
                "unlock.unlocked_mechanical_override" -> ActivityType.LockUnlockManual
                "unlock.accessed_online_phone" -> ActivityType.LockUnlock
                "unlock.accessed_offline_access_code" -> ActivityType.LockUnlock
                "unlock.accessed_offline_fob" -> ActivityType.LockUnlock
                "unlock.accessed_offline_phone" -> ActivityType.LockUnlock
                "unlock.accessed_online_phone_bt" -> ActivityType.LockUnlock
                "unlock.accessed_online_phone_mesh" -> ActivityType.LockUnlock
                "note.resolved" -> ActivityType.NoteDelete
                "note.create" -> ActivityType.NoteCreate
                "share.create.manager" -> ActivityType.ManagerShareCreate
                "share.delete.manager" -> ActivityType.ManagerShareDelete
                "unit.edit" -> ActivityType.UnitEdit
                "lock.override.request" -> ActivityType.LockOverrideRequest
                "lock.override.use" -> ActivityType.LockOverrideUse
                "share.create" -> ActivityType.ShareCreate
                "share.delete" -> ActivityType.ShareDelete
                "user.delete" -> ActivityType.UserDelete
                "user.confirm", "user.update" -> ActivityType.UserConfirm
                "user.password.update" -> ActivityType.UserPasswordUpdate
                "activity.search.export" -> ActivityType.ActivityDataExport
                "site.unit.setstate" -> ActivityType.SetUnitState

                "lock.hold.enable" -> ActivityType.HoldOpenStart
                "lock.hold.cancel" -> ActivityType.HoldOpenEnd
                "lock.forced_entry" -> ActivityType.ForcedEntry

                "user.assign", "unit.assign" -> ActivityType.UnitAssign
                "lock.emergency_button" -> ActivityType.EmergencyButton
                "activity.sitedata.export" -> ActivityType.SiteDataExport
                "lock.limited" -> ActivityType.LockLimited
                "lock.temperature_out_of_bounds" -> ActivityType.TemperatureOutOfBounds
                "lock.battery.replace" -> ActivityType.LockBatteryReplace
                "site.manager.delete" -> ActivityType.SitemanagerDelete

                "auction.assign" -> ActivityType.AuctionAssign
                "auction.unassign" -> ActivityType.AuctionUnassign
                "auction.expired" -> ActivityType.AuctionExpired

                "transfer.assign" -> ActivityType.TransferAssign
                "transfer.unassign" -> ActivityType.TransferUnassign

                else -> {
                    // Unrecognised keys are not rejected: they are logged at debug level and
                    // returned as Unknown, which getAction later renders with the unknown_activity
                    // string.
                    Log.d(TAG, "UNKNOWN ACTIVITY TYPE: $fromString")
                    ActivityType.Unknown
                }
            }
        }
    }

    /**
     * Picks the bold title for an entry by category. Failed unlocks, notes and overrides show the
     * acting user. Unit edits and manager shares show the unit name. Lock hardware events show the
     * device name. Everything else goes through getName.
     */
    fun getNameTitle(): String {
        return when (log.activityType) {

            ActivityType.Blacklisted,
            ActivityType.InvalidCode,
            ActivityType.Gatelocked,
            ActivityType.Overlocked,
            ActivityType.OutOfSchedule,
            ActivityType.NoteDelete,
            ActivityType.NoteCreate,
            ActivityType.LockOverrideRequest,
            ActivityType.LockOverrideUse -> {
                // Spaces are removed before the emptiness test, so a name of "   " counts as blank
                // and is replaced by the unknown_user string. Other whitespace, such as tabs, is
                // not removed.
                if (log.byUserName.replace(" ", "") == "") context.getString(R.string.unknown_user)
                else log.byUserName
            }

            // Returns the unit name as-is, with no blank fallback, so an empty unitName gives an
            // empty title.
            ActivityType.UnitEdit,
            ActivityType.ManagerShareDelete,
            ActivityType.ManagerShareCreate -> {
                getUnitName()
            }

            // Returns the device name as-is; like the unit branch, it has no fallback for a blank
            // value.
            ActivityType.LockLocked,
            ActivityType.LockUnlockManual,
            ActivityType.LockMotionStart,
            ActivityType.LockMotionStop,
            ActivityType.LockAlarm,
            ActivityType.TemperatureOutOfBounds -> {
                getDeviceName()
            }

            else -> {
                // getName is called twice, once for the test and once for the result. A blank name
                // here becomes new_user rather than unknown_user.
                if (getName().replace(" ", "") == "") context.getString(R.string.new_user)
                else getName()
            }
        }

    }

    /**
     * Chooses whose name the entry is about. Unlocks, share create/delete and user deletion report
     * byUserName; every other type, including Unknown, reports forUserName.
     */
    fun getName(): String {
        return when (log.activityType) {

            ActivityType.LockUnlock,
            ActivityType.ShareDelete,
            ActivityType.ShareCreate,
            ActivityType.UserDelete -> {
                log.byUserName
            }

            else -> {
                log.forUserName
            }

        }
    }

    fun getDeviceName(): String {
        return log.deviceName
    }

    fun getUnitName(): String {
        return log.unitName
    }

    /**
     * Builds a drawable resource name in layers and loads it by name. A base name comes from the
     * type; a support entry then replaces that base with support_icon. Note, manager-share-delete
     * and auction types are checked after this, so they override even the support icon. For
     * example, a support NoteCreate entry shows note_added, while a support LockUnlock entry shows
     * support_icon.
     */
    fun getIcon(): Drawable? {
        return try {
            // Any type not listed, such as UnitEdit or TransferAssign, gets unit_icon as its base
            // name.
            val imageLabel = when (log.activityType) {

                ActivityType.LockLocked, ActivityType.HoldOpenEnd -> {
                    "padlock_icon"
                }

                ActivityType.LockUnlockManual,
                ActivityType.Blacklisted, ActivityType.OutOfSchedule, ActivityType.Overlocked, ActivityType.InvalidCode, ActivityType.Gatelocked,
                ActivityType.LockOverrideRequest, ActivityType.LockOverrideUse, ActivityType.LockUnlock, ActivityType.HoldOpenStart, ActivityType.LockLimited, ActivityType.ForcedEntry, ActivityType.EmergencyButton -> {
                    "act_unlocked"
                }

                ActivityType.LockMotionStop -> {
                    "act_motion"
                }

                ActivityType.LockAlarm -> {
                    "act_alarm"
                }

                ActivityType.ShareDelete, ActivityType.UserDelete, ActivityType.SitemanagerDelete -> {
                    "act_remove_user"
                }

                ActivityType.UserConfirm, ActivityType.UserPasswordUpdate -> {
                    "act_user"
                }

                ActivityType.ShareCreate -> {
                    "act_add_user"
                }

                ActivityType.ActivityDataExport, ActivityType.SiteDataExport -> {
                    "ic_baseline_cloud_download_24"
                }

                else -> "unit_icon"
            }

            // support events use the support icon
            var icon = if (log.isSupport) "support_icon" else imageLabel

            // notes use their own icons
            icon = if (log.activityType == ActivityType.NoteCreate) "note_added" else icon
            // These overrides run in sequence, and each keeps the previous value unless its own
            // type matches, so at most one of them changes the name.
            icon = if (log.activityType == ActivityType.NoteDelete) "note_removed" else icon

            // ManagerShareDelete is handled here rather than in the when above, so it wins over
            // the support icon too.
            icon = if (log.activityType == ActivityType.ManagerShareDelete) "act_remove_user" else icon

            // Auction types are handled last, after the support check, so they always show
            // auction_icon.
            icon = if (log.activityType == ActivityType.AuctionExpired ||
                log.activityType == ActivityType.AuctionUnassign ||
                log.activityType == ActivityType.AuctionAssign) "auction_icon" else icon

            // look up the drawable by its resource name
            val resId = context.resources.getIdentifier(
                icon, "drawable", context.packageName
            )
            // getIdentifier returns 0 when no drawable has that name. Passing 0 here makes the
            // resource lookup throw, so a missing image ends in the catch block rather than
            // returning a drawable.
            ContextCompat.getDrawable(context, resId)

        } catch (e: Exception) {
            // Every failure is logged and turned into null, so callers must accept a missing icon.
            Log.e(TAG, "Exception", e)
            null
        }

    }

    /**
     * Returns a colour resource id, not a resolved colour value, so callers still need to resolve
     * it against a Context. The support check comes first and bypasses the type switch entirely.
     */
    fun getIconBackgroundColor(): Int {

        // Support events always use the yellow tint
        if (log.isSupport) {
            // A support entry is always yellow, even for types that would otherwise be red or
            // green, such as ForcedEntry or LockUnlock.
            return R.color.warningYellow
        }

        // Type groups: unlock-like events are green, denials, deletions and alarm-like lock events
        // are red, and mechanical, motion, alarm and sensor events are orange. Notes, overrides,
        // exports and auctions are yellow. Any other type, including Unknown and the transfer
        // types, falls back to blue.
        return when (log.activityType) {

            ActivityType.LockUnlock,
            ActivityType.HoldOpenStart,
            ActivityType.LockLimited -> {
                R.color.unlockedGreen
            }

            ActivityType.LockLocked,
            ActivityType.TemperatureOutOfBounds,
            ActivityType.Blacklisted,
            ActivityType.InvalidCode,
            ActivityType.Gatelocked,
            ActivityType.OutOfSchedule,
            ActivityType.Overlocked,
            ActivityType.ShareDelete,
            ActivityType.UserDelete,
            ActivityType.SitemanagerDelete,
            ActivityType.HoldOpenEnd,
            ActivityType.ForcedEntry,
            ActivityType.EmergencyButton -> {
                R.color.nokeRed
            }

            ActivityType.LockUnlockManual,
            ActivityType.LockMotionStart,
            ActivityType.LockMotionStop,
            ActivityType.LockAlarm,
            ActivityType.LockSensor -> {
                R.color.warningOrange
            }

            ActivityType.NoteDelete,
            ActivityType.NoteCreate,
            ActivityType.LockOverrideRequest,
            ActivityType.LockOverrideUse,
            ActivityType.ActivityDataExport,
            ActivityType.SiteDataExport,
            ActivityType.AuctionAssign,
            ActivityType.AuctionUnassign,
            ActivityType.AuctionExpired -> {
                R.color.warningYellow
            }

            else -> {
                R.color.nokeBlue
            }
        }

    }

    /**
     * Returns the verb phrase for the entry, and getDetail uses it as the first word. LockLimited
     * reads the same as LockUnlock, and all five failed-unlock types share failed_to_unlock;
     * getSubDetail then supplies the specific reason.
     */
    fun getAction(): String {
        return when (log.activityType) {

            ActivityType.LockOverrideUse -> {
                context.getString(R.string.override_unlocked)
            }

            ActivityType.LockOverrideRequest -> {
                context.getString(R.string.requested_unlock_override)
            }

            ActivityType.LockUnlock,
            ActivityType.LockLimited -> {
                context.getString(R.string.act_unlock)
            }

            ActivityType.LockLocked -> {
                context.getString(R.string.was_locked)
            }

            ActivityType.LockUnlockManual -> {
                context.getString(R.string.unlocked_manually)
            }

            ActivityType.LockMotionStart -> {
                context.getString(R.string.motion_detected)
            }

            ActivityType.LockMotionStop -> {
                context.getString(R.string.motion_no_longer_detected)
            }

            ActivityType.LockAlarm -> {
                context.getString(R.string.alarm_triggered)
            }

            ActivityType.TemperatureOutOfBounds -> {
                context.getString(R.string.temperature_outside_of_threshold)
            }

            ActivityType.Blacklisted,
            ActivityType.OutOfSchedule,
            ActivityType.Overlocked,
            ActivityType.InvalidCode,
            ActivityType.Gatelocked -> {
                context.getString(R.string.failed_to_unlock)
            }

            ActivityType.ShareCreate -> {
                context.getString(R.string.was_shared_access)
            }

            ActivityType.ShareDelete -> {
                context.getString(R.string.had_access_revoked)
            }

            ActivityType.UserDelete,
            ActivityType.SitemanagerDelete -> {
                context.getString(R.string.deleted_user)
            }

            ActivityType.UnitEdit -> {
                // The acting user's name is appended raw, with no blank fallback, so an empty
                // byUserName leaves a trailing space.
                context.getString(R.string.was_edited_by) + " " + log.byUserName
            }

            ActivityType.ManagerShareDelete -> {
                // The unit name is passed as a format argument, so the manager_declined_access
                // string must contain a matching placeholder for it to appear.
                context.getString(R.string.manager_declined_access, getUnitName())
            }
            ActivityType.ManagerShareCreate -> {
                context.getString(R.string.shared_with_site)
            }

            ActivityType.NoteDelete -> {
                context.getString(R.string.completed_a_task)
            }

            ActivityType.NoteCreate -> {
                context.getString(R.string.created_a_task)
            }

            ActivityType.HoldOpenStart -> {
                context.getString(R.string.hold_open_started)
            }

            ActivityType.ForcedEntry -> {
                context.getString(R.string.forced_entry)
            }

            ActivityType.EmergencyButton -> {
                context.getString(R.string.emergency_button)
            }

            ActivityType.HoldOpenEnd -> {
                context.getString(R.string.hold_open_ended)
            }

            ActivityType.UserConfirm -> {
                context.getString(R.string.confirm_account)
            }

            ActivityType.UserPasswordUpdate -> {
                context.getString(R.string.set_new_password)
            }

            ActivityType.ActivityDataExport -> {
                context.getString(R.string.requested_site_activity_export)
            }

            ActivityType.SiteDataExport -> {
                context.getString(R.string.requested_site_data_export)
            }

            ActivityType.SetUnitState -> {
                context.getString(R.string.set_unit_state)
            }

            ActivityType.UnitAssign -> {
                context.getString(R.string.was_assigned_unit)
            }

            ActivityType.LockBatteryReplace -> {
                context.getString(R.string.replaced_battery)
            }

            ActivityType.AuctionAssign -> {
                context.getString(R.string.auction_assign)
            }

            ActivityType.AuctionUnassign -> {
                context.getString(R.string.auction_unassign)
            }

            ActivityType.AuctionExpired -> {
                context.getString(R.string.auction_expired)
            }

            ActivityType.TransferAssign -> {
                context.getString(R.string.transfer_assign)
            }

            ActivityType.TransferUnassign -> {
                context.getString(R.string.transfer_unassign)
            }

            ActivityType.Unknown -> {
                context.getString(R.string.unknown_activity)
            }

            else -> {
                // Types that are known but have no branch of their own, such as LockSensor, are
                // logged and return a fixed placeholder instead of a resource string.
                Log.d(TAG, "Unaccounted for activity")
                Log.d(TAG, log.activityType.toString())
                "D:<"
            }
        }
    }

    /**
     * Uses the same space-stripping blank test as getNameTitle, falling back to new_user.
     */
    fun getForUsername(): String {
        return if (log.forUserName.replace(" ", "") == "") context.getString(R.string.new_user)
        else log.forUserName
    }

    /**
     * Builds the secondary line, and the presence of a device name decides the format. With a
     * device, most types read "action device". The five failure types add " - reason", plus a
     * second line with the code when one is recorded, e.g. "<failed_to_unlock> Gate 1 -
     * <invalid_code>\n<code_used>: 1234". Without a device, shares get their own phrasing and all
     * others read "action subdetail".
     */
    fun getDetail(): String {
        // This is an exact comparison with the empty string, so a device name made only of spaces
        // still takes the device branch.
        if (getDeviceName() != "") {
            return when (log.activityType) {

                // detail strings that don't require device used or sub-detail
                ActivityType.LockLocked, ActivityType.LockUnlockManual, ActivityType.LockAlarm, ActivityType.TemperatureOutOfBounds, ActivityType.UnitEdit -> {
                    "${getAction()}"
                }

                ActivityType.Blacklisted, ActivityType.OutOfSchedule, ActivityType.Overlocked, ActivityType.InvalidCode, ActivityType.Gatelocked -> {
                    // Only an exactly empty access code hides the code line.
                    if (log.accessCode == "") {
                        "${getAction()} ${getDeviceName()} - ${getSubDetail()}"
                    } else {
                        "${getAction()} ${getDeviceName()} - ${getSubDetail()}\n${context.getString(R.string.code_used)}: ${log.accessCode}"
                    }
                }

                else -> {
                    "${getAction()} ${getDeviceName()}"
                }

            }
        } else {
            // A share sentence names the unit and the receiving user. For example, with unit "A12"
            // and a blank forUserName it reads "<shared_access_to> A12 <with> <new_user>".
            return when (log.activityType) {
                ActivityType.ShareCreate -> context.getString(R.string.shared_access_to) + " " + getUnitName() + " " + context.getString(
                    R.string.with
                ) + " " + getForUsername()
                ActivityType.ShareDelete -> context.getString(R.string.revoked_access_from) + " " + getForUsername()
                else -> "${getAction()} ${getSubDetail()}"
            }
        }
    }

    /**
     * Supplies the trailing qualifier used by getDetail: the reason for a failed unlock, the means
     * of access for LockUnlock, and an empty string for everything else.
     */
    private fun getSubDetail(): String {
        return when (log.activityType) {
            // This value starts with its own space, so unlike the failure reasons it can follow
            // the action with no separator of its own.
            ActivityType.LockUnlock -> {
                " " + context.getString(R.string.with) + " " + getDeviceUsed()
            }

            ActivityType.Blacklisted -> context.getString(R.string.blacklisted)
            ActivityType.OutOfSchedule -> context.getString(R.string.out_of_schedule)
            ActivityType.Overlocked -> context.getString(R.string.overlocked)
            ActivityType.Gatelocked -> context.getString(R.string.gatelocked)
            ActivityType.InvalidCode -> context.getString(R.string.invalid_code)

            else -> ""
        }
    }

    /**
     * Only LockUnlock (phone) and LockUnlockManual (manually) produce text; every other type
     * returns an empty string.
     */
    fun getDeviceUsed(): String {
        return when (log.activityType) {
            ActivityType.LockUnlockManual -> context.getString(R.string.manually)
            ActivityType.LockUnlock -> context.getString(R.string.phone)
            else -> ""
        }
    }

    /**
     * The date is parsed from createdAt and then formatted as a date; the same true flag is passed
     * to both calls. The let result is nullable, and toString is applied to it whether or not
     * parsing succeeded.
     */
    fun getDateStamp(): String {
        val date = DateFormatHelper().date(log.createdAt, true)
        return date?.let {
            DateFormatHelper().string(it, DateFormatHelper.DateType.DATE, true, context)
        }.toString()
    }

    fun getTimeStamp(): String {
        // Same parse-then-format path as getDateStamp, but formats only the time portion.
        val date = DateFormatHelper().date(log.createdAt, true)
        return date?.let {
            DateFormatHelper().string(it, DateFormatHelper.DateType.TIME, true, context)
        }.toString()
    }
}
