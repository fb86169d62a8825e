/*
 * Models one error from the server or the device as a parcelable value that carries both a numeric
 * code and a localized message. The nested Deserializer builds instances either from a JSON
 * response body or from a bare code, and maps codes through string() and type(). The companion
 * ErrorCodes holds the numeric constants that those functions and isLockError match against. The
 * code is the key that every lookup uses, and the mutable fields can be filled in after the
 * instance is built.
 */
package com.ixlatix.storagesmartentry.models

import android.content.Context
import android.os.Parcelable
import android.util.Log
import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.getOptionalInt
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import kotlinx.parcelize.IgnoredOnParcel
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Equality and hashCode cover only the constructor properties, so two errors with the same fields
 * compare equal whatever their message.
 */
@Parcelize
data class SEError(
    val code: Int,
    val userFacingValue: String,
    val errorType: String = "",
    var subcode: Int = 0,
    var type: String = "",
    var jsonSent: String = "",
    var jsonReceived: String = "",
    var url: String = "",
    var endpoint: String = "",
    var userNotes: String = "",
    var errorID: Int = 0
) : Parcelable {

    /**
     * This is evaluated once at construction from the two immutable properties, so later changes
     * to the var fields never alter it. For example, a user-facing value of "Denied", type "S" and
     * code 7 give "Denied S-7". It is kept out of the parcel because it is derived from
     * constructor values.
     */
    @IgnoredOnParcel
    val message = "$userFacingValue $errorType-$code"
    /**
     * This is true for the device-side codes plus EmptyCommands, and false for every server code.
     * deserialize(rawCode) uses it to tag device failures as "lock".
     */
    val isLockError
        get() = code == ErrorCodes.ErrorInvalidCmd ||
                code == ErrorCodes.ErrorInvalidCmd ||
                code == ErrorCodes.ErrorInvalidData ||
                code == ErrorCodes.ErrorInvalidKey ||
                code == ErrorCodes.ErrorInvalidResult ||
                code == ErrorCodes.ErrorInvalidPermission ||
                code == ErrorCodes.DeviceErrorUnknown ||
                code == ErrorCodes.EmptyCommands

    /**
     * This returns true unconditionally, so callers that branch on it always take the details
     * path.
     */
    fun shouldShowDetails(): Boolean = true

    /**
     * It holds a Context so that codes can be resolved to localized string resources.
     */
    class Deserializer(val context: Context) : ResponseDeserializable<SEError> {
        /**
         * It returns null instead of throwing when the body is not valid JSON or lacks an integer
         * errorCode, because any exception is caught below.
         */
        override fun deserialize(content: String): SEError? {
            return try {
                // These numbered warnings only mark how far parsing got before a failure. They do
                // not affect the result.
                Log.w(ApiClient.Path.TAG, "e1")
                val json = JSONObject(content)
                Log.w(ApiClient.Path.TAG, "e2")
                // errorCode is required, and getInt throws if it is missing or not numeric. The
                // optional fields that follow default to 0 or "" when absent.
                val errorCode = json.getInt("errorCode")
                Log.w(ApiClient.Path.TAG, "e3")
                val subcode = json.getOptionalInt("subcode") ?: 0
                Log.w(ApiClient.Path.TAG, "e4")
                val type = json.getOptionalString("type") ?: ""
                Log.w(ApiClient.Path.TAG, "e5")
                val errorID = json.getOptionalInt("errorID") ?: 0

                // The server's "type" goes into the type property, which is separate from
                // errorType. errorType is derived locally from the code. Unlike
                // deserialize(rawCode), this path never applies the lock tagging.
                return SEError(
                    errorCode,
                    string(context, errorCode),
                    this.type(errorCode),
                    subcode,
                    type
                ).apply { this.errorID = errorID }
            } catch (e: Exception) {
                // The exception is logged and swallowed. Callers only see null.
                Log.e("SEERROR", "Exception", e)
                null
            }
        }

        /**
         * This builds an error from a code alone, with no JSON, so errorType stays "" and message
         * ends in " -" followed by the code.
         */
        fun deserialize(rawCode: Int): SEError {
            val msg = string(context, rawCode)
            return SEError(rawCode, msg).apply {
                // For example, code 299 (EmptyCommands) passes isLockError, so type becomes "lock"
                // and subcode 1. Its text is still the default error string, because string() does
                // not list EmptyCommands.
                if (isLockError) {
                    type = "lock"
                    subcode = 1
                }
            }
        }

        /**
         * The context parameter shadows the Deserializer's own context. Any code without a branch
         * falls through to error_default, including NetworkError and every server code not listed
         * here.
         */
        fun string(context: Context, fromCode: Int): String {
            when (fromCode) {
                // These are the device-side codes. They share one generic device message.
                ErrorCodes.ErrorInvalidCmd,
                ErrorCodes.ErrorInvalidKey,
                ErrorCodes.ErrorInvalidPermission,
                ErrorCodes.DeviceErrorUnknown,
                ErrorCodes.ErrorInvalidResult,
                ErrorCodes.ErrorInvalidData -> {
                    /** Codes when the code is being put on the Device*/
                    return context.getString(R.string.error_device)
                }

                ErrorCodes.ErrorFreeExit -> return context.getString(R.string.free_exit_error)
                ErrorCodes.Unknown -> return context.getString(R.string.error_default)
                // Wrong password, wrong credentials and unknown user share one message, so the
                // user is not told which of the three failed.
                ErrorCodes.ErrIncorrectPassword,
                ErrorCodes.ErrIncorrectCredentials,
                ErrorCodes.ErrUserNotFound -> return context.getString(R.string.error_credentials)
                ErrorCodes.ErrPermission -> return context.getString(R.string.error_permission_message)
                ErrorCodes.ErrHoldOutsideSiteHours -> return context.getString(R.string.hold_outside_site_hours)
                ErrorCodes.ErrLoginAttempts,
                ErrorCodes.ErrBadLoginFrozenAccount -> return context.getString(R.string.error_login_attempts)
                ErrorCodes.ErrNotificationsOff -> return context.getString(R.string.site_notifications_disabled)
                ErrorCodes.ErrPasswordReuse -> return context.getString(R.string.new_password_cannot_match)
                ErrorCodes.RequestTimedOut -> return context.getString(R.string.request_timed_out)
                ErrorCodes.ErrGateHours -> return context.getString(R.string.no_access)
                // A missing company reuses the credentials message rather than getting its own
                // text.
                ErrorCodes.ErrCompanyNotFound -> return context.getString(R.string.error_credentials)
                ErrorCodes.ErrAppOutOfDate -> return context.getString(R.string.error_app_out_of_date)
                ErrorCodes.ErrOverlock -> return context.getString(R.string.unit_overlocked)
                ErrorCodes.ErrNotUnitOwner -> return context.getString(R.string.not_unit_owner)
            }
            // This is reached for any code that matched no branch.
            return context.getString(R.string.error_default)
        }

        /**
         * Only NetworkError (-1) is classed "A". Every other code, device codes included, is "S".
         * This letter appears in message between the text and the code.
         */
        fun type(fromCode: Int): String {
            return if (fromCode == ErrorCodes.NetworkError) "A" else "S"
        }
    }

    /**
     * The server codes and device codes share one Int namespace. Matching in string() and
     * isLockError works only while the values stay distinct.
     */
    companion object ErrorCodes {
        /** Errors that return from sent URLS */
        // 1-9
        const val ErrMemberNotInGroup = 1
        const val ErrRecordingActivity = 2
        const val ErrInput = 3
        const val ErrLoginAccessRevoked = 4
        const val ErrCompanyAccessRevoked = 5
        const val ErrLoginAttempts = 6
        const val ErrIncorrectPassword = 7
        const val ErrIncorrectCredentials = 8
        const val ErrToken = 9

        // 10-19
        const val ErrInternalServer = 10
        const val ErrPermission = 11
        const val ErrLockNotFound = 12
        const val ErrNoActivity = 13
        const val ErrUsernameExists = 14
        const val ErrNoUsers = 15
        const val ErrNoPadlocks = 16
        const val ErrNoSchedule = 17
        const val ErrItemDeleted = 18
        const val ErrMemberInGroup = 19

        // 20-29
        const val ErrGroupNotFound = 20
        const val ErrActivityRecording = 21
        const val ErrPermissionChecking = 22
        const val ErrNoChanges = 23
        const val ErrArchiveNotFound = 24
        const val ErrEmailNotFound = 25
        const val ErrIncorrectAppKey = 26
        const val ErrNoQuickClicks = 27
        const val ErrItemNotFound = 28
        const val ErrFobNeedsSetup = 29

        //30-39
        const val ErrJsonFormat = 30
        const val ErrSessionLength = 31
        const val ErrLockNotSetup = 32
        const val ErrNoActiveSchedule = 33
        const val ErrParseSession = 34
        const val ErrMacLength = 35
        const val ErrNameLength = 36
        const val ErrNotLock = 37
        const val ErrNotFob = 38
        const val ErrSessionType = 39

        //40-49
        const val ErrFobNotSetup = 40
        /**
         * No constant is defined for 41, so that code falls through to the default message.
         */
        const val ErrLockAlreadySetup = 43
        const val ErrFobAlreadySetup = 42

        const val ErrFobNotFound = 44
        const val ErrNoQCsAvailable = 45
        const val ErrNoExpiredGroups = 46
        const val ErrNoScheduleFound = 47
        const val ErrUserNotFound = 48
        const val ErrCompanyNotFound = 49

        //50-59
        const val ErrTimeOutOfSync = 50
        const val ErrFileUpload = 51
        const val ErrInputImageSize = 52
        const val ErrInputUniqueDomain = 53
        const val ErrRequestMethod = 54
        const val ErrInvalidEndpoint = 55
        const val ErrPaymentFailure = 56
        const val ErrCompanySuspended = 57
        const val ErrInvalidGroupType = 58
        const val ErrDisabledAllSteps = 59

        //60-69
        const val ErrSameUsername = 60
        const val ErrUserMerge = 61
        const val ErrFeatureNotSupported = 62
        const val ErrInactiveCompany = 63
        const val ErrNoAccessDelinquentPayment = 64
        const val ErrAccountNotActive = 65
        const val ErrSelfShare = 66
        const val ErrAccountNotActiveText = 67
        const val ErrAccountNotActiveEmail = 68
        const val ErrPinExpired = 69

        //70-78
        const val ErrShareNotFound = 70
        const val ErrOverlock = 71
        const val ErrNoSites = 72
        const val ErrNoMac = 73
        const val ErrNoIP = 74
        const val ErrShortQuery = 75
        const val ErrNoSearchType = 76
        const val ErrPassRequired = 77
        const val ErrUserIdRequired = 78

        //79-89
        const val ErrLockStateRequired = 79
        const val ErrLockIdRequired = 80
        const val ErrInvalidLockState = 81
        const val ErrUnregisteredGateway = 82
        const val ErrSiteNotFound = 83
        const val ErrNoPhoneOrEmail = 84
        const val ErrBillNotPaid = 85
        const val ErrGatewayNoSite = 86
        const val ErrNoAssignedUser = 87
        const val ErrInvalidLockType = 88
        const val ErrInvalidLockName = 89

        //90-106
        const val ErrBadLoginFrozenAccount = 90
        /**
         * The next constant jumps from 91 to 100. Codes 92 to 99 have no constant and fall to the
         * default message.
         */
        const val ErrInvalidUnitState = 91
        const val ErrAppOutOfDate = 100
        const val ErrGateHours = 101
        const val ErrNoSitePMS = 102
        const val ErrMultipleCompanysFound = 103
        const val ErrGatewayNotFound = 104
        const val ErrHistoryNotFound = 105
        const val ErrInvalidFileType = 106

        //107 and up
        const val ErrDuplicateAccessCode = 107
        const val ErrPhoneNotUnique = 108
        const val ErrResultsFailedToMatch = 109
        const val ErrNotifyFailed = 110
        const val ErrRoleInUse = 111
        const val ErrMassUpdateDisallowed = 112
        const val ErrSSOQueryStringMissing = 113
        /**
         * From here on the values are not sequential. Each is matched only by its exact number.
         */
        const val ErrNotificationsOff = 125
        const val ErrPasswordReuse = 123
        const val ErrHoldOutsideSiteHours = 130
        const val ErrNotUnitOwner = 129
        const val ErrUnverifiedMethod = 131
        /**
         * This and RequestTimedOut sit above the server's numbering and are explicitly mapped in
         * string().
         */
        const val Unknown = 1000
        const val ErrorFreeExit = 311
        const val RequestTimedOut = 1002
        /**
         * This is the only negative code, and the only one that type() classes as "A".
         */
        const val NetworkError = -1

        /** Errors from the Device. */
        const val EmptyCommands = 299
        const val ErrorInvalidData = 265
        /**
         * These constants are written in hex but compared as plain Ints like the others.
         */
        const val ErrorInvalidCmd = 0x0106
        const val ErrorInvalidKey = 0x0105
        const val ErrorInvalidPermission = 0x0107
        const val DeviceErrorUnknown = 0x010C
        const val ErrorInvalidResult = 0x010B
    }
}
