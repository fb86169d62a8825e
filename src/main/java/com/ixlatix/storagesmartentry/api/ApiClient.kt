/*
 * Sends every server call the app makes and feeds the results to callers or into the local
 * database. Public methods build a JSON body and pass it to request, or to requestJSON when they
 * need a parsed object. request reads the base URL and bearer token from SharedPreferencesHelper
 * at call time, runs on a shared cached thread pool, and reduces every outcome to an optional
 * SEError plus the raw body. Many write calls then start a refresh (getLocksByUser, sharesByUser,
 * fetchHolds, gatewayStats, getAccessCodes, readTickets), so the database shows the change before
 * the caller hears back. afterDatabaseWrites lets a completion wait for writes already queued.
 * login stores the token that every later call sends, and siteSwitch changes the site UUID that
 * site-scoped bodies and saves read.
 */
package com.ixlatix.storagesmartentry.api

import android.content.Context
import android.content.Intent
import android.util.Base64
import android.util.Log
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.FuelError
import com.google.gson.Gson
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.ActivityLog
import com.ixlatix.storagesmartentry.database.entities.HardwareState
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.PersistedSEZone
import com.ixlatix.storagesmartentry.database.entities.SEAccessCode
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.database.entities.SEHold
import com.ixlatix.storagesmartentry.database.entities.SEHoliday
import com.ixlatix.storagesmartentry.database.entities.SEShare
import com.ixlatix.storagesmartentry.database.entities.SESiteMap
import com.ixlatix.storagesmartentry.database.entities.SESupportTicket
import com.ixlatix.storagesmartentry.database.entities.SEUnit
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.database.entities.SiteImage
import com.ixlatix.storagesmartentry.helpers.Environment
import com.ixlatix.storagesmartentry.helpers.FeatureFlagHelper
import com.ixlatix.storagesmartentry.helpers.ImageType
import com.ixlatix.storagesmartentry.helpers.NotificationHelper
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.models.AccountSetupProgressItem
import com.ixlatix.storagesmartentry.models.ActivityQuery
import com.ixlatix.storagesmartentry.models.AuditItemType
import com.ixlatix.storagesmartentry.models.FailedHardwareReason
import com.ixlatix.storagesmartentry.models.HubspotField
import com.ixlatix.storagesmartentry.models.InternalNotification
import com.ixlatix.storagesmartentry.models.ReleaseNote
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.models.SEZone
import com.ixlatix.storagesmartentry.models.Site
import com.ixlatix.storagesmartentry.models.SiteAudit
import com.ixlatix.storagesmartentry.models.SiteAuditItem
import com.ixlatix.storagesmartentry.models.Tutorial
import com.ixlatix.storagesmartentry.models.UnitNote
import java.io.File
import java.net.SocketTimeoutException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's client of its server. Every call runs on a background thread and calls back there;
 * callers post UI work to the main thread themselves. The token stored at login is sent with every
 * later call, and what the screens read from the local database is saved through DatabaseHelper
 * before the callback runs.
 */
class ApiClient(val context: Context) {

    /** Endpoint paths, relative to the base URL of the selected Environment. */
    enum class Path(val value: String) {
        /**
         * Each value is appended straight to baseUrl(), which ends in "/", so no value starts with
         * a slash and every value ends with one. Several methods share one path: LocksCreate
         * serves createLocks and createSingleLock, Notes serves both note fetches, HoldCreate
         * serves holdOpen and scheduleHold, and ActivitySearch serves fetchActivity and
         * activitySearch.
         */
        Login("user/login/"),
        ResetPin("user/pin/reset/"),
        ResetPinVoice("user/pin/voice/"),
        UserDetails("user/details/"),
        CompanySkin("company/skin/"),
        UserEdit("user/edit/"),
        TwoStepSend("user/twostep/send/"),
        TwoStepVerify("user/twostep/verify/"),
        UserSettings("user/settings/"),
        NotificationsActive("user/notifications/active/"),
        NotificationsGet("user/notifications/get/"),
        NotificationsSet("user/notifications/set/"),
        AccountSetupGet("user/setup/get/"),
        AccountSetupUpdate("user/setup/update/"),
        DeviceRegister("user/device/register/"),
        DeviceUnregister("user/device/unregister/"),
        OnSite("user/onsite/"),
        Tutorials("tutorials/get/"),
        TutorialSeen("tutorials/seen/"),
        ReleaseNotes("releasenotes/get/"),
        InternalNotifications("notifications/internal/get/"),
        Feedback("feedback/submit/"),
        SiteSwitch("site/switch/"),
        Holidays("site/holidays/"),
        InstallerSites("installer/sites/"),
        InstallerSiteRequest("installer/sites/request/"),
        SiteMaps("site/maps/"),
        Zones("zones/get/"),
        FailedHardwareReasons("hardware/failed/reasons/"),
        FailedHardwareReport("hardware/failed/report/"),
        DigitalAudit("audit/digital/"),
        AuditException("audit/exception/"),
        SiteAudits("audits/get/"),
        SiteAuditCreate("audits/create/"),
        SiteAudit("audit/get/"),
        SiteAuditComplete("audit/complete/"),
        SiteAuditItem("audit/item/get/"),
        SiteAuditItemUpdate("audit/item/update/"),
        Gateways("gateways/get/"),
        GatewayImage("gateways/image/"),
        GatewayCreate("gateways/create/"),
        GatewayEdit("gateways/edit/"),
        GatewayRemove("gateways/remove/"),
        ManufacturingData("hardware/manufacturing/"),
        LockInfo("locks/info/"),
        LocksSearch("locks/search/"),
        KeypadTestCodes("keypads/codes/test/"),
        ActivitySearch("activity/search/"),
        SiteSync("site/sync/"),
        FobFirmwareCheck("fobs/firmware/check/"),
        Locks("locks/get/"),
        LockDetails("locks/details/"),
        UnitDetails("units/details/"),
        UnitEdit("units/edit/"),
        UnitCheckout("units/checkout/"),
        UnitAccessRequest("units/access/request/"),
        ShareWithManagers("units/share/managers/"),
        SharesCreate("shares/create/"),
        SharesDelete("shares/delete/"),
        Shares("shares/get/"),
        SiteUsers("site/users/"),
        UserPin("user/pin/send/"),
        UserPinVoice("user/pin/send/voice/"),
        FobUser("fobs/user/"),
        FobLookup("fobs/lookup/"),
        FobRemove("fobs/remove/"),
        AccessCodes("accesscodes/get/"),
        AccessCodeResend("accesscodes/resend/"),
        DailyAccessCode("accesscodes/daily/"),
        KeypadCreate("keypads/create/"),
        LocksCreate("locks/create/"),
        LockDelete("locks/delete/"),
        LockEdit("locks/edit/"),
        LockEditMac("locks/edit/mac/"),
        LockLocate("locks/locate/"),
        LockLocateSelf("locks/locate/self/"),
        UnlockPinRequest("locks/unlock/pin/"),
        RemoteUnlock("locks/unlock/remote/"),
        UnlockCommands("locks/unlock/"),
        FobSetup("fobs/setup/"),
        FobSetupComplete("fobs/setup/complete/"),
        FobSync("fobs/sync/"),
        Firmware("locks/firmware/"),
        FirmwareDownload("locks/firmware/download/"),
        LockSettingsGet("locks/settings/get/"),
        LockSettingsSet("locks/settings/set/"),
        HoldCreate("holds/create/"),
        Holds("holds/get/"),
        HoldDelete("holds/delete/"),
        Notes("notes/get/"),
        NoteCreate("notes/create/"),
        NoteEdit("notes/edit/"),
        NoteDelete("notes/delete/"),
        ImageUpload("images/upload/"),
        ImageDelete("images/delete/"),
        Tickets("tickets/get/"),
        Ticket("tickets/ticket/"),
        TicketSubmit("tickets/submit/"),
        TicketEdit("tickets/edit/"),
        TicketForm("tickets/form/");

        companion object {
            /**
             * One log tag for the whole client, taken from ApiClient rather than Path, so every
             * log line here is tagged the same way.
             */
            val TAG: String = ApiClient::class.java.simpleName
        }
    }

    companion object {
        /**
         * Shared by all ApiClient instances. A cached pool starts a new thread whenever none is
         * idle, so concurrent requests never wait on each other, and their completions can run at
         * the same time and in any order. Callers that need an order chain the next call inside a
         * completion, as the refresh-after-write methods do.
         */
        private val executor: ExecutorService = Executors.newCachedThreadPool()
        /**
         * Thirty seconds, applied as both the connect and the read timeout of every POST in
         * request and of the GET in downloadImage.
         */
        private const val TIMEOUT_MS = 30000
        /** Share end date the server reads as "no end". */
        private const val NO_END_DATE = "1970-01-01T00:00:01Z"
    }

    /**
     * Built afresh on each access; no helper instance is kept between calls.
     */
    private val prefs: SharedPreferencesHelper
        get() = SharedPreferencesHelper(context)
    /**
     * A new DatabaseHelper is created on each access rather than held by the client.
     */
    private val database: DatabaseHelper
        get() = DatabaseHelper(context)

    // region Plumbing

    /** Main: the app's configured server. Custom: the host stored in settings, "-dot-" suffix dropped. */
    fun baseUrl(): String {
        // Read on every request, so switching the environment in settings takes effect on the next
        // call without rebuilding the client.
        return when (prefs.getEnvironment()) {
            Environment.Main -> context.getString(R.string.api_base_url)
            Environment.Custom -> {
                var host = prefs.getCustomEnvironmentString()
                while (host.endsWith("-dot-")) host = host.removeSuffix("-dot-")
                "http://" + host.trimEnd('/') + "/"
            }
        }
    }

    /**
     * POSTs [body] to [path] on a background thread, with the stored token, and calls back there
     * with either the response body or an SEError (-1 when the server cannot be reached, 1002 on a
     * timeout, else the server's errorCode) carrying what was sent and received.
     */
    private fun request(path: Path, body: JSONObject = JSONObject(), completion: (SEError?, String) -> Unit) {
        // Resolved on the caller's thread before queueing, so the URL that is posted, logged and
        // attached to the error all name the same environment, even if settings change while the
        // request waits.
        val url = baseUrl() + path.value
        // Serialised before queueing, so changes the caller makes to [body] after this call do not
        // reach the server, and the text in jsonSent matches what was posted.
        val sent = body.toString()
        executor.execute {
            // Stays "" when sending throws before a response exists, so errors from the catch
            // carry an empty jsonReceived.
            var received = ""
            var error: SEError?
            try {
                // The token is read here on the pool thread; with no stored token the header is
                // "Bearer " with nothing after it. Only the response and the error half of Fuel's
                // result are used.
                val (_, response, result) = Fuel.post(url)
                    .header("Content-Type" to "application/json", "Accept" to "application/json",
                        "Authorization" to "Bearer ${prefs.getToken() ?: ""}", "X-Device-Platform" to "android")
                    .body(sent)
                    .timeout(TIMEOUT_MS)
                    .timeoutRead(TIMEOUT_MS)
                    .responseString()
                // The body is read whatever the status, so a server error payload reaches the
                // SEError deserializer below.
                received = String(response.data)
                // The second component of Fuel's Result is its error; null means the response
                // succeeded and no SEError is built.
                val fuelError: FuelError? = result.component2()
                // The error is chosen as follows. No HTTP status plus a socket timeout gives
                // RequestTimedOut. No status for any other reason gives NetworkError. An HTTP
                // error status deserializes the body's own error, and falls back to Unknown when
                // the body is not a recognisable error, for example an HTML 502 page.
                error = if (fuelError == null) null else when {
                    response.statusCode <= 0 && fuelError.exception is SocketTimeoutException ->
                        SEError.Deserializer(context).deserialize(SEError.RequestTimedOut)
                    response.statusCode <= 0 -> SEError.Deserializer(context).deserialize(SEError.NetworkError)
                    else -> SEError.Deserializer(context).deserialize(received)
                        ?: SEError.Deserializer(context).deserialize(SEError.Unknown)
                }
            } catch (e: Exception) {
                // Anything thrown while sending or reading ends here and is reported as
                // NetworkError, so the completion still runs exactly once.
                Log.e(Path.TAG, "Request failed: $url", e)
                error = SEError.Deserializer(context).deserialize(SEError.NetworkError)
            }
            // Every error gets what was sent, what came back, the full URL and the endpoint before
            // the caller sees it, so callers can log or show the whole exchange.
            error?.let {
                it.jsonSent = sent
                it.jsonReceived = received
                it.url = url
                it.endpoint = path.value
                Log.d(Path.TAG, "${path.value} failed: ${it.code}")
            }
            // Called outside the try, so an exception thrown by the completion is not caught here:
            // it cannot be turned into a NetworkError or cause a second callback.
            completion(error, received)
        }
    }

    /** Runs [success] with the parsed body, or passes the error (or a parse failure) to [failure]. */
    private fun requestJSON(path: Path, body: JSONObject = JSONObject(), failure: (SEError) -> Unit, success: (JSONObject) -> Unit) {
        // The body is parsed here so each caller's success gets an object. A successful body that
        // is not a JSON object, such as empty text or a top-level array, becomes ErrJsonFormat
        // with the raw text kept in jsonReceived.
        request(path, body) { error, content ->
            if (error != null) {
                failure(error)
                return@request
            }
            val json = try {
                JSONObject(content)
            } catch (e: Exception) {
                failure(SEError.Deserializer(context).deserialize(SEError.ErrJsonFormat).apply {
                    jsonReceived = content
                    endpoint = path.value
                })
                return@request
            }
            // Called outside the try, so an exception thrown while the caller handles the JSON is
            // not turned into ErrJsonFormat, and failure never runs after success has started.
            success(json)
        }
    }

    /**
     * Null values are stored as JSONObject.NULL because org.json's put with a null value removes
     * the key. The key is therefore still sent: json("uuid" to null) gives {"uuid":null}.
     */
    private fun json(vararg pairs: Pair<String, Any?>): JSONObject = JSONObject().apply {
        pairs.forEach { (key, value) -> put(key, value ?: JSONObject.NULL) }
    }

    /**
     * A new formatter on every call, because SimpleDateFormat is not thread-safe and this runs on
     * pool threads. The UTC zone matches the literal Z. Example: one second after the epoch
     * formats as 1970-01-01T00:00:01Z, the same text as NO_END_DATE.
     */
    private fun serverDate(date: Date): String =
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.format(date)

    /**
     * An implicit broadcast that carries only an action string; only receivers registered for that
     * exact string react to it.
     */
    private fun broadcast(action: String) {
        context.sendBroadcast(Intent().apply { this.action = action })
    }

    /**
     * DatabaseHelper runs its tasks one at a time in the order posted, so a read posted now runs
     * after every write posted before it.
     */
    private fun afterDatabaseWrites(completion: () -> Unit) {
        // The site count is ignored; only the read's place in the queue matters.
        database.fetchSiteCount { completion() }
    }

    /**
     * A missing or non-object "data" gives an empty object, so opt lookups on it fall back to
     * their defaults instead of throwing.
     */
    private fun JSONObject.data(): JSONObject = optJSONObject("data") ?: JSONObject()

    /**
     * An absent or non-array key gives an empty array, so loops over the result run zero times.
     */
    private fun JSONObject.dataArray(key: String): JSONArray = data().optJSONArray(key) ?: JSONArray()

    /** A device row from the server's lock JSON (keys named as the PersistedNokeDevice fields). */
    private fun parseDevice(lock: JSONObject, unitUUID: String? = null): PersistedNokeDevice {
        val gson = Gson()
        return PersistedNokeDevice().apply {
            // The only key read with get: a lock without "uuid" throws JSONException. Every other
            // key below has a fallback.
            uuid = lock.getString("uuid")
            mac = lock.optString("mac")
            name = lock.optString("name")
            // An explicit unitUUID, the enclosing unit's in parseUnitDevices, wins over the lock's
            // own "unitUUID". With neither, the field becomes "".
            this.unitUUID = unitUUID ?: lock.optString("unitUUID")
            // A lock with no hwType is typed as "unit".
            hwType = SEUnit.hardwareType(lock.optString("hwType", "unit"))
            // The name is quoted into a JSON string so Gson can map it onto a HardwareState
            // constant. Gson returns null for a name that matches no constant, and that null falls
            // back to None.
            hwState = gson.fromJson(JSONObject.quote(lock.optString("hwState", "none")), HardwareState::class.java) ?: HardwareState.None
            // Each optInt and optBoolean passes the field's current value as its fallback. An
            // absent key therefore keeps the value a new PersistedNokeDevice starts with, rather
            // than becoming 0 or false.
            battery = lock.optInt("battery", battery)
            batteryVoltage = lock.optInt("batteryVoltage", batteryVoltage)
            gwDelinquent = lock.optInt("gwDelinquent", gwDelinquent)
            temperature = lock.optInt("temperature", temperature)
            unlockCount = lock.optInt("unlockCount", unlockCount)
            wiredVoltage = lock.optInt("wiredVoltage", wiredVoltage)
            nextHopRssi = lock.optInt("nextHopRssi", nextHopRssi)
            radioPower = lock.optInt("radioPower", radioPower)
            linkQuality = lock.optInt("linkQuality", linkQuality)
            linkCost = lock.optInt("linkCost", linkCost)
            installStep = lock.optInt("installStep", installStep)
            alarmsOn = lock.optBoolean("alarmsOn", alarmsOn)
            frontMotion = lock.optBoolean("frontMotion", frontMotion)
            // String fields fall back to null rather than "", so an absent key is stored as no
            // value.
            offlineKey = lock.optString("offlineKey", null)
            offlineUnlockCommand = lock.optString("offlineUnlockCommand", null)
            scheduledUnlockCommand = lock.optString("scheduledUnlockCommand", null)
            rebootCmd = lock.optString("rebootCmd", null)
            masterOfflineKey = lock.optString("masterOfflineKey", null)
            syncFlag = lock.optString("syncFlag", null)
            versionString = lock.optString("versionString", null)
            lastUpdatedDate = lock.optString("lastUpdatedDate", null)
            hwVersionString = lock.optString("hwVersionString", null)
            batteryStatus = lock.optString("batteryStatus", null)
            offlineExpiration = lock.optString("offlineExpiration", null)
            installLocation = lock.optString("installLocation", null)
            imageUrl = lock.optString("imageUrl", null)
            hopMac = lock.optString("hopMac", null)
            gatewayMac = lock.optString("gatewayMac", null)
            meshUpdatedTime = lock.optString("meshUpdatedTime", null)
            fwVersionString = lock.optString("fwVersionString", null)
            wpVersion = lock.optString("wpVersion", null)
            // Stamped with the phone's clock when the reply is parsed, not with a time from the
            // server.
            lastUpdateTime = System.currentTimeMillis()
        }
    }

    /** Every lock of every unit in {"data":{"units":[{uuid, locks:[...]}]}}. */
    private fun parseUnitDevices(units: JSONArray): List<PersistedNokeDevice> {
        val devices = mutableListOf<PersistedNokeDevice>()
        for (i in 0 until units.length()) {
            val unit = units.getJSONObject(i)
            // Units without a "locks" array add nothing. A unit's "uuid" is read with get, so it
            // throws when missing, but only once the unit has at least one lock.
            val locks = unit.optJSONArray("locks") ?: continue
            for (j in 0 until locks.length()) {
                devices.add(parseDevice(locks.getJSONObject(j), unit.getString("uuid")))
            }
        }
        return devices
    }

    /**
     * No unit is passed, so each device keeps its own "unitUUID" key. getLocksByUser uses this for
     * fobs and locksSearch for search results.
     */
    private fun parseDevices(locks: JSONArray): List<PersistedNokeDevice> =
        (0 until locks.length()).map { parseDevice(locks.getJSONObject(it)) }

    // endregion

    // region Session / account

    fun login(email: String, phone: String, countryDialCode: String, password: String, completion: (SEError?, String) -> Unit) {
        // companyUUID and deviceUUID are read from local storage, so the login carries the company
        // and device identity already stored on the phone.
        val body = json("email" to email, "phone" to phone, "countryDialCode" to countryDialCode, "password" to password,
            "companyUUID" to prefs.getCompanyUUID(), "deviceUUID" to NotificationHelper().getDeviceUUID(context))
        request(Path.Login, body) { error, content ->
            if (error == null) {
                try {
                    val answer = JSONObject(content)
                    // The token is stored before anything else. A body with a token but no "data"
                    // object keeps the token and login time but skips the account details. A body
                    // without "token" is only logged, and the completion below still runs with no
                    // error.
                    prefs.setToken(answer.getString("token"))
                    prefs.setLastLoginTime(System.currentTimeMillis())
                    // The login screens route on these as soon as the completion runs
                    storeUserDetails(answer.getJSONObject("data"))
                } catch (e: Exception) {
                    Log.e(Path.TAG, "Login body without token", e)
                }
            }
            // Gets the raw body in every case. When there is an error, that body is the server's
            // error payload, or "" when nothing arrived.
            completion(error, content)
        }
    }

    /** Stores the account's permissions, feature flags (both as enum names), user type, role, e-mail and two-step flag. */
    private fun storeUserDetails(data: JSONObject) {
        val permissions = data.optJSONArray("permissions") ?: JSONArray()
        // Each server string is mapped to an enum name. Strings the helper cannot map come back as
        // "UNHANDLED" and are dropped, and the set removes duplicates. Example: ["a", "a", "zzz"]
        // with only "a" known stores one name. An absent array stores an empty set, replacing what
        // the last login stored.
        prefs.setPermissions((0 until permissions.length()).map { PermissionHelper.permissionName(permissions.getString(it)) }
            .filter { it != "UNHANDLED" }.toMutableSet())
        val flags = data.optJSONArray("featureFlags") ?: JSONArray()
        prefs.setFeatureFlags((0 until flags.length()).map { FeatureFlagHelper.featureName(flags.getString(it)) }
            .filter { it != "UNHANDLED" }.toMutableSet())
        // valueOf is reached only with a mapped name, so an unknown type cannot make it throw. An
        // unmapped type leaves the previously stored user type in place.
        val userType = PermissionHelper.userTypeName(data.optString("userType"))
        if (userType != "UNHANDLED") prefs.setUserType(PermissionHelper.UserType.valueOf(userType))
        // Absent keys store "" (optString) or false (optBoolean), overwriting the earlier values
        // rather than keeping them.
        prefs.setRoleName(data.optString("roleName"))
        prefs.setUserEmail(data.optString("email"))
        prefs.setRequireTwoStep(data.optBoolean("requireTwoStep"))
    }

    /** After login: stores the user's details again, then loads the site's data into the database. */
    fun fetchAllData() {
        // Failures are only logged: none of the follow-up loads starts and no caller is told.
        requestJSON(Path.UserDetails, failure = { Log.d(Path.TAG, "fetchAllData: ${it.code}") }) { json ->
            storeUserDetails(json.data())
            // The loads below are all started at once and finish in any order on pool threads;
            // none waits for another, and their errors are not reported here.
            getLocksByUser()
            sharesByUser()
            fetchZones()
            fetchHolds()
            fetchHolidays()
            val permissionHelper = PermissionHelper(context)
            // Clients skip the site user list and the gateways. The gateway load also needs one of
            // the two gateway permissions, and both checks run after storeUserDetails has stored
            // the fresh details.
            if (!permissionHelper.isClient()) {
                siteUsers()
                if (permissionHelper.hasOneOf(listOf(PermissionHelper.Permission.ManageGateways, PermissionHelper.Permission.SupportViewGateways))) {
                    gatewayStats { }
                }
            }
        }
    }

    /** Company branding: the main colour, the sign-in URL and the image shown on the home screen. */
    fun fetchCompanySkin() {
        requestJSON(Path.CompanySkin, failure = { Log.d(Path.TAG, "fetchCompanySkin: ${it.code}") }) { json ->
            val data = json.data()
            // Only a value starting with "#" replaces the stored colour; anything else keeps the
            // previous colour.
            data.optString("mainColor").takeIf { it.startsWith("#") }?.let { prefs.setMainColor(it) }
            // Stored even when absent, in which case it becomes "".
            prefs.setLoginUrl(data.optString("loginUrl"))
            val imageURL = data.optString("imageURL")
            // An empty URL leaves the stored site image untouched. Otherwise the download and the
            // save finish after this callback returns.
            if (imageURL.isNotEmpty()) {
                // The site UUID is read when the download finishes, so a site switch in the
                // meantime files the image under the new site. A failed download saves nothing.
                downloadImage(imageURL) { error, file ->
                    if (error == null) database.saveSiteImage(SiteImage(prefs.getSiteUUID(), file.readBytes()))
                }
            }
        }
    }

    fun resetPassword(email: String?, phone: String?, countryDialCode: String?, completion: (SEError?, String) -> Unit) {
        // Null arguments are sent as "" rather than JSON null, so the server always receives all
        // four keys.
        request(Path.ResetPin, json("email" to (email ?: ""), "phone" to (phone ?: ""), "countryDialCode" to (countryDialCode ?: ""),
            "companyUUID" to prefs.getCompanyUUID()), completion)
    }

    fun resetPinPhone(email: String?, phone: String?, countryDialCode: String?, completion: (SEError?, String?) -> Unit) {
        // Same body as resetPassword, posted to the voice endpoint instead.
        request(Path.ResetPinVoice, json("email" to (email ?: ""), "phone" to (phone ?: ""), "countryDialCode" to (countryDialCode ?: ""),
            "companyUUID" to prefs.getCompanyUUID()), completion)
    }

    fun updateUser(firstName: String, lastName: String, password: String?, completion: (SEError?) -> Unit) {
        val body = json("firstName" to firstName, "lastName" to lastName)
        // A null password is not sent at all, rather than sent as null.
        password?.let { body.put("password", it) }
        request(Path.UserEdit, body) { error, _ ->
            if (error != null) {
                completion(error)
                return@request
            }
            // The local user row is updated only after the server accepts the edit. The completion
            // reports success even when no local row exists to update.
            database.fetchUser(prefs.getUserUUID()) { user ->
                user?.let {
                    it.firstName = firstName
                    it.lastName = lastName
                    database.saveUser(it)
                }
                completion(null)
            }
        }
    }

    fun userGetPin(pin: String, completion: (SEError?, String?) -> Unit) {
        // Posts the PIN to the two-step verify endpoint and passes the raw body back for the
        // caller to read.
        request(Path.TwoStepVerify, json("pin" to pin), completion)
    }

    fun userSetPin(completion: (SEError?) -> Unit) {
        // Sends no body and reports only the error.
        request(Path.TwoStepSend) { error, _ -> completion(error) }
    }

    fun userSettings(language: String, timeZone: String, temperature: String, siteTime: String, completion: (SEError?) -> Unit) {
        request(Path.UserSettings, json("language" to language, "timeZone" to timeZone, "temperature" to temperature,
            "siteTime" to siteTime)) { error, _ -> completion(error) }
    }

    fun setUserNotificationsActive(active: Boolean, completion: (SEError?) -> Unit) {
        // The local flag changes only on success, so a failed call leaves the stored setting as it
        // was.
        request(Path.NotificationsActive, json("active" to active)) { error, _ ->
            if (error == null) prefs.setNotificationsOn(active)
            completion(error)
        }
    }

    fun getNotificationPreferences(completion: (SEError?, String?) -> Unit) {
        request(Path.NotificationsGet, completion = completion)
    }

    fun setNotificationPreferences(notificationsOn: Boolean, preferences: JSONArray, completion: (SEError?) -> Unit) {
        // As with setUserNotificationsActive, the stored flag is updated only after the server
        // accepts the whole preference list.
        request(Path.NotificationsSet, json("notificationsOn" to notificationsOn, "userNotificationSettings" to preferences)) { error, _ ->
            if (error == null) prefs.setNotificationsOn(notificationsOn)
            completion(error)
        }
    }

    fun getUserAccountSetupStatus(completion: (SEError?, List<AccountSetupProgressItem>) -> Unit) {
        // Errors give an empty list. On success the completion runs from parseArrayWithValuesSet's
        // callback, not from this one.
        requestJSON(Path.AccountSetupGet, failure = { completion(it, listOf()) }) { json ->
            AccountSetupProgressItem.parseArrayWithValuesSet(context, json.dataArray("items")) { items ->
                completion(null, items)
            }
        }
    }

    fun updateUserAccountSetup(item: AccountSetupProgressItem, completion: (SEError?) -> Unit) {
        // complete is always sent as true: this call only marks an item done and cannot undo it.
        request(Path.AccountSetupUpdate, json("uuid" to item.uuid, "name" to item.name, "complete" to true)) { error, _ ->
            completion(error)
        }
    }

    fun registerDevice(token: String) {
        // Errors are only logged and nobody is called back. The push token is sent with this
        // phone's device UUID and notification language.
        request(Path.DeviceRegister, json("deviceUUID" to NotificationHelper().getDeviceUUID(context), "pushToken" to token,
            "os" to "android", "language" to prefs.getNotificationLanguage())) { error, _ ->
            error?.let { Log.d(Path.TAG, "registerDevice: ${it.code}") }
        }
    }

    fun unregisterDevice(token: String) {
        // Errors are only logged, as in registerDevice.
        request(Path.DeviceUnregister, json("deviceUUID" to NotificationHelper().getDeviceUUID(context), "pushToken" to token)) { error, _ ->
            error?.let { Log.d(Path.TAG, "unregisterDevice: ${it.code}") }
        }
    }

    fun onSite(onSite: Boolean) {
        // Sends the current site UUID with the flag; errors are only logged.
        request(Path.OnSite, json("onSite" to onSite, "siteUUID" to prefs.getSiteUUID())) { error, _ ->
            error?.let { Log.d(Path.TAG, "onSite: ${it.code}") }
        }
    }

    fun setTutorialToSeen(tutorialUUID: String) {
        // The viewed list is updated only after the server accepts, and the contains check keeps a
        // UUID from being added twice.
        request(Path.TutorialSeen, json("tutorialUUID" to tutorialUUID)) { error, _ ->
            if (error == null) {
                val viewed = prefs.getViewedTutorials()
                if (!viewed.contains(tutorialUUID)) prefs.setViewedTutorials(viewed + tutorialUUID)
            }
        }
    }

    /** Tutorials for this user; by default only those not yet marked seen. */
    fun getTutorials(unseenOnly: Boolean = true, completion: (SEError?, List<Tutorial>?) -> Unit) {
        // The whole body goes to the Tutorial deserializer. Passing unseenOnly = false asks for
        // every tutorial.
        request(Path.Tutorials, json("unseenOnly" to unseenOnly)) { error, content ->
            if (error != null) completion(error, null)
            else completion(null, Tutorial.Deserializer().deserializeArray(content))
        }
    }

    fun getReleaseNotes(os: Array<String>, offset: Int, limit: Int, completion: (SEError?, Array<ReleaseNote>?) -> Unit) {
        // Here "data" is an array, not an object, so data() is not used. The array is turned back
        // into text for the deserializer, and a missing array is passed on as "[]".
        requestJSON(Path.ReleaseNotes, json("os" to JSONArray(os.toList()), "offset" to offset, "limit" to limit),
            failure = { completion(it, null) }) { json ->
            completion(null, ReleaseNote.Deserializer().deserializeArray((json.optJSONArray("data") ?: JSONArray()).toString()))
        }
    }

    fun getInternalNotifications(page: Int, completion: (SEError?, List<InternalNotification>?) -> Unit) {
        // The whole body is parsed only on success; an error passes null for the list.
        request(Path.InternalNotifications, json("page" to page)) { error, content ->
            completion(error, if (error == null) InternalNotification.parseList(content) else null)
        }
    }

    /** Downloads [url] into the cache folder. */
    fun downloadImage(url: String, completion: (SEError?, File) -> Unit) {
        // The file name comes from the URL's last segment, so two URLs ending in the same name
        // share one cache file and the later download overwrites the earlier one. Example: a URL
        // ending in /logo.png writes download-logo.png, and one ending in "/" writes
        // download-image.
        val file = File(context.cacheDir, "download-" + url.substringAfterLast('/').ifEmpty { "image" })
        // A plain GET outside request: it sends no Authorization or JSON headers, and its errors
        // carry only the URL.
        executor.execute {
            try {
                val (_, response, result) = Fuel.get(url).timeout(TIMEOUT_MS).timeoutRead(TIMEOUT_MS).response()
                // A non-positive status means no response arrived, which gives NetworkError. An
                // HTTP error status becomes Unknown, because the body is not read.
                if (result.component2() != null) {
                    completion(SEError.Deserializer(context).deserialize(
                        if (response.statusCode <= 0) SEError.NetworkError else SEError.Unknown).apply { this.url = url }, file)
                } else {
                    // Written only on success. The completion always gets the File; after an error
                    // that file may be absent or hold an earlier download, so callers must check
                    // the error first.
                    file.writeBytes(response.data)
                    completion(null, file)
                }
            } catch (e: Exception) {
                Log.e(Path.TAG, "Download failed: $url", e)
                completion(SEError.Deserializer(context).deserialize(SEError.NetworkError).apply { this.url = url }, file)
            }
        }
    }

    fun submitFeedback(feedback: JSONObject, completion: (SEError?, String?) -> Unit) {
        // The caller's object is posted unchanged as the body.
        request(Path.Feedback, feedback, completion)
    }

    // endregion

    // region Sites / installer

    /** Switches the current site, reloads its data and tells listeners ("SiteChangedIntentFilter"). */
    fun siteSwitch(siteUUID: String, completion: (SEError?, String?) -> Unit) {
        request(Path.SiteSwitch, json("siteUUID" to siteUUID)) { error, content ->
            if (error != null) {
                completion(error, content)
                return@request
            }
            // Stored before anything else, so every later read of the stored site UUID, including
            // those made during the reload below, sees the new site.
            prefs.setSiteUUID(siteUUID)
            try {
                // A reply without a "site" object is only logged; the switch still counts as
                // successful.
                database.updateSiteHours(JSONObject(content).data().getJSONObject("site"))
            } catch (e: Exception) {
                Log.e(Path.TAG, "siteSwitch without site", e)
            }
            // Cleared before the broadcast and the reload start, so the clear is queued ahead of
            // the new site's writes.
            database.clearSiteData()
            broadcast("SiteChangedIntentFilter")
            fetchAllData()
            // Called as soon as the reloads have started, not when they finish.
            completion(null, content)
        }
    }

    fun installerSitesAll(completion: (SEError?, List<Site>) -> Unit) {
        // Errors give an empty list, and entries that Site.parse rejects are dropped.
        requestJSON(Path.InstallerSites, failure = { completion(it, listOf()) }) { json ->
            val sites = json.dataArray("sites")
            completion(null, (0 until sites.length()).mapNotNull { Site.parse(sites.getJSONObject(it)) })
        }
    }

    fun installerSitesRequest(siteUUID: String, completion: (SEError?) -> Unit) {
        request(Path.InstallerSiteRequest, json("siteUUID" to siteUUID)) { error, _ -> completion(error) }
    }

    /** Replaces the stored site maps (and their layers) with the server's; calls back with their count. */
    fun getSiteMap(completion: (SEError?, Int) -> Unit) {
        requestJSON(Path.SiteMaps, failure = { completion(it, 0) }) { json ->
            database.deleteAllMapData()
            val maps = SESiteMap.Deserializer(context).deserializeList(json.dataArray("maps"), prefs.getSiteUUID()) ?: listOf()
            // Queued after the delete above. If the body does not deserialize, the site is left
            // with no maps and the count is 0.
            database.insertSiteMaps(maps)
            // The count is reported only after the delete and the insert have both run.
            afterDatabaseWrites { completion(null, maps.size) }
        }
    }

    fun getZones(completion: (SEError?, Array<SEZone>?) -> Unit) {
        // The same body is parsed twice: once into rows to store and once into the models
        // returned. The save is not awaited before the completion runs.
        request(Path.Zones) { error, content ->
            if (error != null) {
                completion(error, null)
                return@request
            }
            val zones = PersistedSEZone.Deserializer().deserializeArray(content)
            if (zones != null) {
                database.saveZones(zones.toList()) { }
            }
            completion(null, SEZone.Deserializer().deserializeArray(content))
        }
    }

    private fun fetchZones() {
        // The result is ignored; fetchAllData calls this only for the database save.
        getZones { _, _ -> }
    }

    private fun fetchHolidays() {
        // Failures are ignored. A body that does not deserialize saves nothing, so the stored
        // holidays stay as they were.
        requestJSON(Path.Holidays, failure = { }) { json ->
            SEHoliday.Deserializer().deserializeList(json.dataArray("holidays"))?.let { database.saveHolidays(it) { } }
        }
    }

    fun getFailedHardwareReasons(completion: (SEError?, List<FailedHardwareReason>) -> Unit) {
        // Errors give an empty list, and reasons that FailedHardwareReason.parse rejects are
        // dropped.
        requestJSON(Path.FailedHardwareReasons, failure = { completion(it, listOf()) }) { json ->
            val reasons = json.dataArray("reasons")
            completion(null, (0 until reasons.length()).mapNotNull { FailedHardwareReason.parse(reasons.getJSONObject(it)) })
        }
    }

    fun reportFailedHardware(report: JSONObject, completion: (SEError?) -> Unit) {
        // The report object is posted as given; only the error is returned.
        request(Path.FailedHardwareReport, report) { error, _ -> completion(error) }
    }

    fun requestAudit(body: JSONObject, completion: (SEError?, JSONObject?) -> Unit) {
        // Only the "data" object of the reply is passed on.
        requestJSON(Path.DigitalAudit, body, failure = { completion(it, null) }) { json -> completion(null, json.data()) }
    }

    fun auditException(notes: String, identifier: String, type: AuditItemType, completion: (SEError?) -> Unit) {
        // The type is sent by its key, not by its enum name.
        request(Path.AuditException, json("notes" to notes, "uuid" to identifier, "type" to type.key)) { error, _ -> completion(error) }
    }

    fun fetchSiteAudits(siteUUID: String, completion: (SEError?, List<SiteAudit>) -> Unit) {
        requestJSON(Path.SiteAudits, json("siteUUID" to siteUUID), failure = { completion(it, listOf()) }) { json ->
            val audits = json.dataArray("audits")
            completion(null, (0 until audits.length()).mapNotNull { SiteAudit.parse(audits.getJSONObject(it)) })
        }
    }

    fun createSiteAudit(completion: (SEError?, SiteAudit?) -> Unit) {
        // Creates the audit for the site currently stored and parses the whole body on success.
        request(Path.SiteAuditCreate, json("siteUUID" to prefs.getSiteUUID())) { error, content ->
            completion(error, if (error == null) SiteAudit.parse(content) else null)
        }
    }

    fun fetchSiteAudit(uuid: String, completion: (SEError?, SiteAudit?) -> Unit) {
        request(Path.SiteAudit, json("uuid" to uuid)) { error, content ->
            completion(error, if (error == null) SiteAudit.parse(content) else null)
        }
    }

    fun completeSiteAudit(uuid: String, completion: (SEError?, SiteAudit?) -> Unit) {
        request(Path.SiteAuditComplete, json("uuid" to uuid)) { error, content ->
            completion(error, if (error == null) SiteAudit.parse(content) else null)
        }
    }

    fun fetchSiteAuditItem(uuid: String, completion: (SEError?, SiteAuditItem?) -> Unit) {
        request(Path.SiteAuditItem, json("uuid" to uuid)) { error, content ->
            completion(error, if (error == null) SiteAuditItem.parse(content) else null)
        }
    }

    /** [item]: {uuid, description, notes, state} of the item as changed. */
    fun updateSiteAuditItem(item: JSONObject, completion: (SEError?, SiteAuditItem?) -> Unit) {
        request(Path.SiteAuditItemUpdate, item) { error, content ->
            completion(error, if (error == null) SiteAuditItem.parse(content) else null)
        }
    }

    /** Loads the site's gateways into the database (saveGateways then asks for each image URL). */
    fun gatewayStats(completion: (SEError?) -> Unit) {
        // The whole body is parsed into gateways; an error skips every database change.
        request(Path.Gateways) { error, content ->
            if (error != null) {
                completion(error)
                return@request
            }
            val gateways = SEGateway.Deserializer().deserializeArray(content)
            // Delete, then save, both queued in order, so the stored list is exactly the latest
            // reply. The completion waits for both writes.
            database.deleteAllGateways()
            database.saveGateways(gateways)
            afterDatabaseWrites { completion(null) }
        }
    }

    /** Fetches a gateway's image URL and stores it on the gateway's row. */
    fun checkForImageUrl(gatewayUUID: String) {
        requestJSON(Path.GatewayImage, json("uuid" to gatewayUUID), failure = { }) { json ->
            val imageUrl = json.data().optString("imageURL")
            database.fetchGatewayByUUID(gatewayUUID) { gateway ->
                gateway?.let {
                    // Written only when the URL differs. A gateway UUID with no stored row changes
                    // nothing, and failures are ignored.
                    if (it.imageUrl != imageUrl) {
                        it.imageUrl = imageUrl
                        database.updateGateway(it)
                    }
                }
            }
        }
    }

    fun createGateway(name: String, serial: String, comments: String, completion: (SEError?, String?) -> Unit) {
        requestJSON(Path.GatewayCreate, json("name" to name, "serial" to serial, "comments" to comments),
            failure = { completion(it, null) }) { json ->
            val uuid = json.data().optString("uuid")
            // The new gateway's uuid is passed on only after gatewayStats has reloaded the list.
            // Any error from that reload is not passed on.
            gatewayStats { completion(null, uuid) }
        }
    }

    fun editGateway(mac: String, name: String, comments: String, completion: (SEError?) -> Unit) {
        // Gateway edits are keyed by mac, not uuid. On success every gateway is reloaded before
        // the caller hears back.
        request(Path.GatewayEdit, json("mac" to mac, "name" to name, "comments" to comments)) { error, _ ->
            if (error != null) completion(error) else gatewayStats(completion)
        }
    }

    fun gatewayRemove(uuid: String, completion: (SEError?) -> Unit) {
        request(Path.GatewayRemove, json("uuid" to uuid)) { error, _ ->
            if (error == null) database.deleteGateway(uuid)
            // The local delete runs only on success and is queued, not awaited, before the
            // completion.
            completion(error)
        }
    }

    fun getManufacturingData(mac: String, hwType: String, completion: (SEError?, JSONArray?) -> Unit) {
        // Here "data" is an array and is returned as is, or null when it is absent.
        requestJSON(Path.ManufacturingData, json("mac" to mac, "hwType" to hwType), failure = { completion(it, null) }) { json ->
            completion(null, json.optJSONArray("data"))
        }
    }

    /** Battery and mesh figures of the site's locks, written to the device rows. */
    fun getLockInfo(completion: (SEError?) -> Unit) {
        // The failure lambda and the completion share a type, so the error passes straight
        // through. On success the callback waits until the battery rows are written.
        requestJSON(Path.LockInfo, failure = completion) { json ->
            database.updateBatteryStatuses(json.dataArray("locks")) { completion(null) }
        }
    }

    fun locksSearch(body: JSONObject, completion: (SEError?, List<PersistedNokeDevice>?) -> Unit) {
        // The results are parsed without a unit, so each device keeps the unitUUID the server gave
        // it.
        requestJSON(Path.LocksSearch, body, failure = { completion(it, null) }) { json ->
            completion(null, parseDevices(json.dataArray("locks")))
        }
    }

    fun getKeypadCodes(completion: (SEError?, List<String>) -> Unit) {
        requestJSON(Path.KeypadTestCodes, failure = { completion(it, listOf()) }) { json ->
            val codes = json.dataArray("codes")
            completion(null, (0 until codes.length()).map { codes.getString(it) })
        }
    }

    fun fetchActivity(body: JSONObject, completion: (SEError?, String?) -> Unit) {
        // Returns the raw text of the search, unlike activitySearch, which writes the results to
        // the database.
        request(Path.ActivitySearch, body, completion)
    }

    fun syncUnitDetails(completion: (SEError?) -> Unit) {
        // Asks the server to sync the site, then reloads all units and locks. The caller hears
        // back once that reload finishes or fails.
        request(Path.SiteSync) { error, _ ->
            if (error != null) completion(error) else getLocksByUser(completion)
        }
    }

    /** True when a fob on [fwVersion] needs a firmware update; false also when the check fails. */
    fun fobVersionCheck(fwVersion: String, completion: (Boolean) -> Unit) {
        requestJSON(Path.FobFirmwareCheck, json("fwVersion" to fwVersion), failure = { completion(false) }) { json ->
            completion(json.data().optBoolean("updateRequired"))
        }
    }

    // endregion

    // region Units / locks / shares / users

    /** The main sync: units, their locks and fobs, and (for staff) the tenants who own them. */
    fun getLocksByUser(completion: ((SEError?) -> Unit)? = null) {
        request(Path.Locks) { error, content ->
            if (error != null) {
                completion?.invoke(error)
                return@request
            }
            try {
                val data = JSONObject(content).data()
                // The raw units array is kept for the lock and owner loops below; the unit
                // deserializer reads the same units from the full body.
                val unitsJSON = data.optJSONArray("units") ?: JSONArray()
                // A body the unit parser rejects must not be saved as "no units"
                val units = SEUnit.Deserializer().deserializeArray(content) ?: throw IllegalStateException("units do not parse")
                // Unit locks carry their unit's uuid, while fobs keep their own. All parsing here
                // runs before the first write, so a malformed entry aborts the sync with nothing
                // saved.
                val devices = parseUnitDevices(unitsJSON) + parseDevices(data.optJSONArray("fobs") ?: JSONArray())
                // Tenant owners are collected only for staff. A unit's "User" object counts only
                // when it has a non-empty uuid.
                if (!PermissionHelper(context).isClient()) {
                    val owners = JSONArray()
                    for (i in 0 until unitsJSON.length()) {
                        unitsJSON.getJSONObject(i).optJSONObject("User")?.takeIf { it.optString("uuid").isNotEmpty() }?.let { owners.put(it) }
                    }
                    // distinctBy keeps one row per tenant when a tenant owns several units.
                    database.saveTenants(SEUser.Deserializer().deserializeArray(owners, true)?.distinctBy { it.uuid })
                }
                // Stores the server's lastUpdated when present, otherwise the current time in the
                // server's UTC format.
                prefs.setLastUpdatedLocks(data.optString("lastUpdated", serverDate(Date())))
                // Devices are saved only inside the units' callback, so they are written after the
                // units, and the completion waits for both.
                database.saveUnits(units) {
                    database.saveDevices(devices) {
                        completion?.invoke(null)
                    }
                }
            } catch (e: Exception) {
                // Parse failures, such as a lock without a uuid or a body the unit deserializer
                // rejects, become ErrJsonFormat carrying the raw body.
                Log.e(Path.TAG, "getLocksByUser", e)
                completion?.invoke(SEError.Deserializer(context).deserialize(SEError.ErrJsonFormat).apply {
                    jsonReceived = content
                    endpoint = Path.Locks.value
                })
            }
        }
    }

    fun getLockDetails(uuid: String, completion: (SEError?) -> Unit) {
        requestJSON(Path.LockDetails, json("uuid" to uuid), failure = completion) { json ->
            val lock = json.data().optJSONObject("lock")
            // A successful reply without a "lock" object is reported as ErrLockNotFound, and
            // nothing is written.
            if (lock == null) {
                completion(SEError.Deserializer(context).deserialize(SEError.ErrLockNotFound))
                return@requestJSON
            }
            // The row is built from this reply alone, with no unit passed. Fields the reply omits
            // take a new PersistedNokeDevice's initial values, not the values stored before.
            database.updateDevice(parseDevice(lock))
            afterDatabaseWrites { completion(null) }
        }
    }

    fun getUnitDetails(unitUUID: String, completion: (SEError?, JSONObject?) -> Unit) {
        requestJSON(Path.UnitDetails, json("unitUUID" to unitUUID), failure = { completion(it, null) }) { json ->
            completion(null, json.data())
        }
    }

    fun editUnit(unitUUID: String, name: String, completion: (SEError?) -> Unit) {
        // Each public overload sends only its own field besides unitUUID; this one sends the new
        // name.
        editUnit(json("unitUUID" to unitUUID, "name" to name), completion)
    }

    fun editUnit(unitUUID: String, isExit: Boolean, completion: (SEError?) -> Unit) {
        // Sends only the isExit flag for the unit.
        editUnit(json("unitUUID" to unitUUID, "isExit" to isExit), completion)
    }

    fun editUnitAccess(unitUUID: String, accessType: String, completion: (SEError?) -> Unit) {
        // Sends only the access type; it goes through the same edit endpoint as the other
        // overloads.
        editUnit(json("unitUUID" to unitUUID, "accessType" to accessType), completion)
    }

    private fun editUnit(body: JSONObject, completion: (SEError?) -> Unit) {
        // Every unit edit is followed by a full getLocksByUser reload, and the caller receives
        // that reload's result.
        request(Path.UnitEdit, body) { error, _ ->
            if (error != null) completion(error) else getLocksByUser(completion)
        }
    }

    fun userCheckout(unitUUID: String, completion: (SEError?) -> Unit) {
        // On success the units and locks are reloaded, so the checked-out unit's rows reflect the
        // server.
        request(Path.UnitCheckout, json("unitUUID" to unitUUID)) { error, _ ->
            if (error != null) completion(error) else getLocksByUser(completion)
        }
    }

    fun requestManagerAccess(userUUID: String, unitUUID: String, completion: (SEError?) -> Unit) {
        request(Path.UnitAccessRequest, json("userUUID" to userUUID, "unitUUID" to unitUUID)) { error, _ -> completion(error) }
    }

    fun shareWithManager(unitUUIDs: List<String>, share: Boolean = true, completion: (SEError?) -> Unit) {
        // The list becomes a JSON array. share = false withdraws the units from managers, which is
        // how removeManagerShare works. On success all units are reloaded.
        request(Path.ShareWithManagers, json("unitUUIDs" to JSONArray(unitUUIDs), "share" to share)) { error, _ ->
            if (error != null) completion(error) else getLocksByUser(completion)
        }
    }

    fun removeManagerShare(unitUUID: String, completion: (SEError?) -> Unit) {
        shareWithManager(listOf(unitUUID), false, completion)
    }

    /** Shares units with the person named by e-mail or phone; [endDate] null = no end. */
    fun createShares(email: String, phone: String, countryCode: String, unitUUIDs: List<String>, endDate: Date?, completion: (SEError?) -> Unit) {
        // Email and phone are both sent as given, even when empty, and a null endDate is sent as
        // NO_END_DATE. Example: an end at 14:00 local time in UTC+2 is sent as 12:00:00Z of that
        // day.
        val body = json("email" to email, "phone" to phone, "countryCode" to countryCode, "unitUUIDs" to JSONArray(unitUUIDs),
            "endDate" to (endDate?.let { serverDate(it) } ?: NO_END_DATE))
        // On success the shares are reloaded, and the caller receives that reload's result.
        request(Path.SharesCreate, body) { error, _ ->
            if (error != null) completion(error) else sharesByUser(completion)
        }
    }

    /** A share of a unit, named by the unit's uuid or by one of its locks' uuids. */
    fun deleteShare(unitOrLockUUID: String, email: String?, phone: String?, completion: (SEError?) -> Unit) {
        // The key is always "unitUUID", whether a unit or a lock uuid is passed. A null email or
        // phone is sent as "".
        request(Path.SharesDelete, json("unitUUID" to unitOrLockUUID, "email" to (email ?: ""), "phone" to (phone ?: ""))) { error, _ ->
            if (error != null) completion(error) else sharesByUser(completion)
        }
    }

    /** Shares and their recipients into the database; then "UsersSavedIntentFilter". */
    fun sharesByUser(completion: ((SEError?) -> Unit)? = null) {
        request(Path.Shares) { error, content ->
            if (error != null) {
                completion?.invoke(error)
                return@request
            }
            // Shares and recipients are parsed from the same body. Recipients are reduced to one
            // per uuid, since one person can hold several shares.
            val shares = SEShare.Deserializer().deserializeArray(content)
            val users = SEUser.Deserializer().deserializeArray(content, true)?.distinctBy { it.uuid }
            database.saveShares(shares)
            // Whether the signed-in account is a client is decided here and passed with the
            // recipients.
            database.saveSharedUsers(users, PermissionHelper(context).isClient())
            // The broadcast and the completion wait for both writes. A body whose shares do not
            // parse still broadcasts, but reports ErrJsonFormat.
            afterDatabaseWrites {
                broadcast("UsersSavedIntentFilter")
                completion?.invoke(if (shares == null) SEError.Deserializer(context).deserialize(SEError.ErrJsonFormat) else null)
            }
        }
    }

    /** The site's staff into the database; then "UsersSavedIntentFilter". */
    fun siteUsers(completion: ((SEError?) -> Unit)? = null) {
        // Failures reach the caller only when one is given; fetchAllData passes none.
        requestJSON(Path.SiteUsers, failure = { completion?.invoke(it) }) { json ->
            val users = SEUser.Deserializer().deserializeArray(json.dataArray("users"), false) ?: listOf()
            database.saveEmployees(users, true) {
                broadcast("UsersSavedIntentFilter")
                completion?.invoke(null)
            }
        }
    }

    fun userPin(userUUID: String, completion: (SEError?) -> Unit) {
        request(Path.UserPin, json("userUUID" to userUUID)) { error, _ -> completion(error) }
    }

    fun userPinVoice(userUUID: String, completion: (SEError?) -> Unit) {
        request(Path.UserPinVoice, json("userUUID" to userUUID)) { error, _ -> completion(error) }
    }

    fun getUser(mac: String, completion: (SEError?, String?) -> Unit) {
        request(Path.FobUser, json("mac" to mac), completion)
    }

    fun fobLookup(mac: String, completion: (SEError?, String?) -> Unit) {
        request(Path.FobLookup, json("mac" to mac), completion)
    }

    fun supportRemoveFob(fobUUID: String, userUUID: String, completion: (SEError?) -> Unit) {
        request(Path.FobRemove, json("fobUUID" to fobUUID, "userUUID" to userUUID)) { error, _ -> completion(error) }
    }

    fun getAccessCodes(completion: (SEError?) -> Unit) {
        // The codes are written before the completion runs, so a read made in the completion sees
        // them.
        requestJSON(Path.AccessCodes, failure = completion) { json ->
            database.saveAccessCodes(SEAccessCode.Deserializer().deserializeArray(json.dataArray("accessCodes"))) { completion(null) }
        }
    }

    fun resendCode(code: SEAccessCode, completion: (SEError?) -> Unit) {
        // On success all access codes are reloaded before the caller hears back.
        request(Path.AccessCodeResend, json("uuid" to code.uuid)) { error, _ ->
            if (error != null) completion(error) else getAccessCodes(completion)
        }
    }

    /** Today's site access code, or null. */
    fun checkForDailyAccessCode(completion: (String?) -> Unit) {
        requestJSON(Path.DailyAccessCode, failure = { completion(null) }) { json ->
            val data = json.data()
            // Both a JSON null and an empty "code" become null, and errors also give null, so
            // callers cannot tell "no code today" from a failure. Example: {"data":{"code":""}}
            // gives null.
            completion(if (data.isNull("code")) null else data.optString("code").ifEmpty { null })
        }
    }

    /** Note the order: the new keypad's uuid first, the error second. */
    fun createKeypad(keypadData: JSONObject, completion: (String?, SEError?) -> Unit) {
        requestJSON(Path.KeypadCreate, keypadData, failure = { completion(null, it) }) { json ->
            val uuid = json.data().optString("uuid")
            // The reload's own error is ignored; the uuid is passed on once the reload finishes.
            getLocksByUser { completion(uuid, null) }
        }
    }

    fun createLocks(locks: JSONArray, completion: (SEError?) -> Unit) {
        request(Path.LocksCreate, json("locks" to locks)) { error, _ ->
            if (error != null) completion(error) else getLocksByUser(completion)
        }
    }

    fun createSingleLock(locks: JSONArray, completion: (SEError?, String?) -> Unit) {
        // Same endpoint as createLocks. This variant reads one uuid back from "data" and, like
        // createKeypad, ignores the reload's error.
        requestJSON(Path.LocksCreate, json("locks" to locks), failure = { completion(it, null) }) { json ->
            val uuid = json.data().optString("uuid")
            getLocksByUser { completion(null, uuid) }
        }
    }

    fun deleteLock(uuid: String, completion: (SEError?) -> Unit) {
        request(Path.LockDelete, json("uuid" to uuid)) { error, _ ->
            if (error != null) {
                completion(error)
                return@request
            }
            // Looks up the local row by uuid and deletes it if found. The completion waits until
            // that delete has run, and an unknown uuid still reports success.
            database.fetchDeviceByUUID(uuid) { device ->
                device?.let { database.deleteDevice(it) }
                afterDatabaseWrites { completion(null) }
            }
        }
    }

    fun editLock(uuid: String, name: String, type: String, lockStatus: String, location: String?, completion: (SEError?, String?) -> Unit) {
        // location is sent only when given; the other four keys are always sent.
        val body = json("uuid" to uuid, "name" to name, "type" to type, "lockStatus" to lockStatus)
        location?.let { body.put("location", it) }
        editLock(body) { error, content -> completion(error, content) }
    }

    fun editLock(uuid: String, alarmsOn: Boolean? = null, frontMotion: Boolean? = null, completion: (SEError?) -> Unit) {
        // Only the switches passed are sent. A call with only alarmsOn = true posts {"uuid": ...,
        // "alarmsOn": true} and leaves frontMotion out.
        val body = json("uuid" to uuid)
        alarmsOn?.let { body.put("alarmsOn", it) }
        frontMotion?.let { body.put("frontMotion", it) }
        editLock(body) { error, _ -> completion(error) }
    }

    private fun editLock(body: JSONObject, completion: (SEError?, String?) -> Unit) {
        request(Path.LockEdit, body) { error, content ->
            if (error != null) {
                completion(error, content)
                return@request
            }
            // The lock in the reply is written locally before the caller hears back; the raw body
            // is passed on as well.
            saveLockFromBody(content) { completion(null, content) }
        }
    }

    fun editLockMac(uuid: String, mac: String, completion: (SEError?, String?) -> Unit) {
        // Changing a lock's mac uses the same write-back as editLock: the reply's lock overwrites
        // the stored row before the completion runs.
        request(Path.LockEditMac, json("uuid" to uuid, "mac" to mac)) { error, content ->
            if (error != null) completion(error, content) else saveLockFromBody(content) { completion(null, content) }
        }
    }

    /** Writes {"data":{"lock":{...}}} over the stored device row. */
    private fun saveLockFromBody(content: String, completion: () -> Unit) {
        // A body that is not JSON, or has no "lock", is treated as a reply with nothing to store:
        // the completion runs without a write.
        val lock = try {
            JSONObject(content).data().optJSONObject("lock")
        } catch (e: Exception) {
            null
        }
        if (lock == null) {
            completion()
            return
        }
        // Built from the reply alone with no unit passed, as in getLockDetails.
        val device = parseDevice(lock)
        database.updateDevice(device)
        // Whichever branch is taken, the completion runs exactly once, and here only after the
        // update has run.
        afterDatabaseWrites { completion() }
    }

    fun locateLock(uuid: String, completion: (SEError?) -> Unit) {
        request(Path.LockLocate, json("uuid" to uuid)) { error, _ -> completion(error) }
    }

    fun selfLockLocate(uuid: String, completion: (SEError?) -> Unit) {
        request(Path.LockLocateSelf, json("uuid" to uuid)) { error, _ -> completion(error) }
    }

    fun unlockRequestPin(uuid: String, completion: (SEError?) -> Unit) {
        request(Path.UnlockPinRequest, json("uuid" to uuid)) { error, _ -> completion(error) }
    }

    /** Unlock through the site's gateway, optionally with a PIN from unlockRequestPin. */
    fun requestRemoteUnlock(mac: String, pin: String? = null, completion: (SEError?) -> Unit) {
        // The PIN is sent only when given.
        val body = json("mac" to mac)
        pin?.let { body.put("pin", it) }
        request(Path.RemoteUnlock, body) { error, _ -> completion(error) }
    }

    /**
     * Commands that open a lock (or its shackle) over Bluetooth, for NokeDeviceController; reason = an
     * emergency unlock, pin = the tenant's override PIN from unlockRequestPin.
     */
    fun unlockCommands(mac: String, reason: String? = null, pin: String? = null, unshackle: Boolean = false, completion: (SEError?, List<String>) -> Unit) {
        // unshackle is always sent, false by default; reason and pin are sent only when given.
        val body = json("mac" to mac, "unshackle" to unshackle)
        reason?.let { body.put("reason", it) }
        pin?.let { body.put("pin", it) }
        commands(Path.UnlockCommands, body, completion)
    }

    /** Commands that set a fob up with a name, for the signed-in user or (staff) for userUUID with the tenant's PIN. */
    fun fobSetupCommands(mac: String, name: String, hwVersion: String, fwVersion: String, userUUID: String?, pin: String?, completion: (SEError?, List<String>) -> Unit) {
        val body = json("mac" to mac, "name" to name, "hwVersion" to hwVersion, "fwVersion" to fwVersion)
        userUUID?.let { body.put("userUUID", it) }
        pin?.let { body.put("pin", it) }
        commands(Path.FobSetup, body, completion)
    }

    /** The fob answered its setup: the server activates it, then the fobs are synced to the database. */
    fun fobSetupComplete(mac: String, completion: (SEError?) -> Unit) {
        request(Path.FobSetupComplete, json("mac" to mac)) { error, _ ->
            if (error != null) completion(error) else getLocksByUser(completion)
        }
    }

    /** Commands that write a tenant's current access to their fob. */
    fun fobSyncCommands(mac: String, userUUID: String, completion: (SEError?, List<String>) -> Unit) {
        commands(Path.FobSync, json("mac" to mac, "userUUID" to userUUID), completion)
    }

    /** Firmware images offered for a device ({name, version, file, folder}) and the commands that restart it in its update mode. */
    fun firmwareImages(mac: String, hwVersion: String, fwVersion: String, completion: (SEError?, List<JSONObject>, List<String>) -> Unit) {
        // Both lists come from the same reply; on failure both are empty.
        requestJSON(Path.Firmware, json("mac" to mac, "hwVersion" to hwVersion, "fwVersion" to fwVersion),
            failure = { completion(it, emptyList(), emptyList()) }) { json ->
            val images = json.dataArray("images")
            val commands = json.dataArray("commands")
            // Images come first and commands second; each keeps the server's order.
            completion(null, (0 until images.length()).map { images.getJSONObject(it) }, (0 until commands.length()).map { commands.getString(it) })
        }
    }

    /** Downloads a firmware image ({file, folder, fileType}) into the cache directory. */
    fun downloadFirmware(image: JSONObject, completion: (SEError?, File?) -> Unit) {
        // The image object is posted unchanged as the request body.
        requestJSON(Path.FirmwareDownload, image, failure = { completion(it, null) }) { json ->
            val data = json.data()
            // Named from the image's "file" and "fileType", which default to "firmware" and "zip".
            // Example: {"file":"fw2"} gives fw2.zip. An earlier download with the same name is
            // overwritten.
            val file = File(context.cacheDir, image.optString("file", "firmware") + "." + image.optString("fileType", "zip"))
            // The file arrives Base64-encoded in "content" and is decoded in one piece in memory
            // before it is written.
            file.writeBytes(Base64.decode(data.optString("content"), Base64.DEFAULT))
            completion(null, file)
        }
    }

    /** {"data": {"commands": [...]}} -> the command strings. */
    private fun commands(path: Path, body: JSONObject, completion: (SEError?, List<String>) -> Unit) {
        // Used by unlockCommands, fobSetupCommands and fobSyncCommands. Failures give an empty
        // list, so callers need to check only the error.
        requestJSON(path, body, failure = { completion(it, emptyList()) }) { json ->
            val commands = json.dataArray("commands")
            completion(null, (0 until commands.length()).map { commands.getString(it) })
        }
    }

    fun getLockSettings(lockUUID: String, completion: (SEError?, String?) -> Unit) {
        request(Path.LockSettingsGet, json("lockUUID" to lockUUID), completion)
    }

    /** [settings] is what getLockSettings returned (with its lockUUID), changed. */
    fun setLockSettings(settings: JSONObject, completion: (SEError?) -> Unit) {
        request(Path.LockSettingsSet, settings) { error, _ -> completion(error) }
    }

    fun holdOpen(lockUUID: String, endDate: Date? = null, completion: (SEError?) -> Unit) {
        val body = json("lockUUID" to lockUUID)
        // endTime is sent only when an end date is given, and no startTime is sent. On success the
        // holds are reloaded.
        endDate?.let { body.put("endTime", serverDate(it)) }
        request(Path.HoldCreate, body) { error, _ ->
            if (error != null) completion(error) else fetchHolds(completion)
        }
    }

    fun scheduleHold(lockUUID: String, start: Date, end: Date, completion: (SEError?) -> Unit) {
        // Both times are sent in the server's UTC format.
        request(Path.HoldCreate, json("lockUUID" to lockUUID, "startTime" to serverDate(start), "endTime" to serverDate(end))) { error, _ ->
            if (error != null) completion(error) else fetchHolds(completion)
        }
    }

    fun removeHold(holdUUID: String, completion: (SEError?) -> Unit) {
        request(Path.HoldDelete, json("uuid" to holdUUID)) { error, _ ->
            if (error != null) completion(error) else fetchHolds(completion)
        }
    }

    /** The site's holds into the database. */
    private fun fetchHolds(completion: ((SEError?) -> Unit)? = null) {
        request(Path.Holds) { error, content ->
            if (error != null) {
                completion?.invoke(error)
                return@request
            }
            // A body that does not deserialize is saved as an empty list. The completion waits for
            // the save.
            database.saveHolds(SEHold.Deserializer().deserializeArray(content) ?: listOf()) { completion?.invoke(null) }
        }
    }

    /** Activity into the database (replacing what was there when [clearOld]). */
    fun activitySearch(query: ActivityQuery, clearOld: Boolean, completion: (SEError?) -> Unit) {
        // A query the serializer returns null for is sent as an empty object.
        val body = ActivityQuery.Serializer().serialize(query) ?: JSONObject()
        request(Path.ActivitySearch, body) { error, content ->
            if (error != null) {
                completion(error)
                return@request
            }
            val activity = ActivityLog.Deserializer().deserializeArray(content)
            // With clearOld the delete is queued before the save, so the new results replace the
            // old rows; otherwise they are added to them. The completion waits for both writes.
            if (clearOld) database.deleteAllActivity()
            database.saveActivity(activity ?: listOf())
            afterDatabaseWrites { completion(null) }
        }
    }

    fun fetchAllNotes(completion: (SEError?, List<UnitNote>) -> Unit) {
        // Errors and unparseable bodies both give an empty list, so only the error tells them
        // apart.
        request(Path.Notes) { error, content ->
            completion(error, if (error == null) UnitNote.Deserializer().deserializeList(content) ?: listOf() else listOf())
        }
    }

    fun fetchNotesForUnit(unitUUID: String, completion: (SEError?, List<UnitNote>) -> Unit) {
        // Same as fetchAllNotes, filtered to one unit by its uuid.
        request(Path.Notes, json("unitUUID" to unitUUID)) { error, content ->
            completion(error, if (error == null) UnitNote.Deserializer().deserializeList(content) ?: listOf() else listOf())
        }
    }

    /** Calls back with the new note's uuid. */
    fun createNote(note: JSONObject, completion: (SEError?, String?) -> Unit) {
        requestJSON(Path.NoteCreate, note, failure = { completion(it, null) }) { json ->
            completion(null, json.data().optString("notificationId"))
        }
    }

    fun editNote(note: JSONObject, completion: (SEError?) -> Unit) {
        request(Path.NoteEdit, note) { error, _ -> completion(error) }
    }

    fun deleteNote(noteUUID: String, completion: (SEError?) -> Unit) {
        request(Path.NoteDelete, json("noteUUID" to noteUUID)) { error, _ -> completion(error) }
    }

    /** Uploads [file] as the image of the lock / gateway / note / audit item [uuid]; calls back with its URL. */
    fun saveImage(imageType: ImageType, uuid: String, file: File, completion: (String?) -> Unit) {
        // The whole file is read and encoded in memory. NO_WRAP keeps the Base64 text on one line
        // inside the JSON string.
        val encoded = try {
            Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        } catch (e: Exception) {
            Log.e(Path.TAG, "saveImage: cannot read $file", e)
            // A file that cannot be read calls back with null at once, on the caller's thread, and
            // nothing is sent.
            completion(null)
            return
        }
        // Any failure, from the server or from parsing, also gives null, so the caller learns only
        // that no URL came back.
        requestJSON(Path.ImageUpload, json("type" to imageType.name, "uuid" to uuid, "image" to encoded), failure = { completion(null) }) { json ->
            val url = json.data().optString("imageURL").ifEmpty { null }
            // Gateway and lock rows are updated with the new URL before the callback runs; other
            // image types only return the URL.
            when (imageType) {
                ImageType.Gateway -> database.fetchGatewayByUUID(uuid) { gateway ->
                    gateway?.let { it.imageUrl = url; database.updateGateway(it) }
                    completion(url)
                }
                ImageType.Lock -> database.fetchDeviceByUUID(uuid) { device ->
                    device?.let { it.imageUrl = url; database.updateDevice(it) }
                    completion(url)
                }
                else -> completion(url)
            }
        }
    }

    fun deleteImage(imageType: ImageType, uuid: String?, completion: (SEError?) -> Unit) {
        // uuid may be null and is then sent as JSON null. With a null uuid no local row is
        // touched.
        request(Path.ImageDelete, json("type" to imageType.name, "uuid" to uuid)) { error, _ ->
            if (error != null || uuid == null) {
                completion(error)
                return@request
            }
            // The image URL is cleared to "" on gateway and lock rows; other image types change no
            // local row here.
            when (imageType) {
                ImageType.Gateway -> database.fetchGatewayByUUID(uuid) { gateway ->
                    gateway?.let { it.imageUrl = ""; database.updateGateway(it) }
                    completion(null)
                }
                ImageType.Lock -> database.fetchDeviceByUUID(uuid) { device ->
                    device?.let { it.imageUrl = ""; database.updateDevice(it) }
                    completion(null)
                }
                else -> completion(null)
            }
        }
    }

    fun readTickets(completion: (SEError?) -> Unit) {
        // A list that does not deserialize is saved as an empty list, and the completion waits for
        // the save.
        requestJSON(Path.Tickets, failure = completion) { json ->
            val tickets = SESupportTicket.Deserializer().deserializeArray(json.dataArray("tickets")) ?: listOf()
            database.saveSupportTickets(tickets) { completion(null) }
        }
    }

    fun readTicket(ticketID: Int, completion: (SEError?) -> Unit) {
        requestJSON(Path.Ticket, json("ticketID" to ticketID), failure = completion) { json ->
            val ticket = SESupportTicket.Deserializer().deserialize(json.data())
            // A reply whose "data" is not a ticket gives ErrItemNotFound, and nothing is saved.
            if (ticket == null) {
                completion(SEError.Deserializer(context).deserialize(SEError.ErrItemNotFound))
                return@requestJSON
            }
            database.saveSupportTicket(ticket) { completion(null) }
        }
    }

    fun submitTicket(ticket: JSONObject, completion: (SEError?) -> Unit) {
        // On success the whole ticket list is reloaded before the caller hears back.
        request(Path.TicketSubmit, ticket) { error, _ ->
            if (error != null) completion(error) else readTickets(completion)
        }
    }

    fun editTicket(ticketID: Int, text: String, completion: (SEError?) -> Unit) {
        // After an edit only the edited ticket is reloaded, not the whole list.
        request(Path.TicketEdit, json("ticketID" to ticketID, "text" to text)) { error, _ ->
            if (error != null) completion(error) else readTicket(ticketID, completion)
        }
    }

    /** Note the order: the fields first, the error second. */
    fun fetchHubspotFormFields(completion: (List<HubspotField>, SEError?) -> Unit) {
        // Fields that HubspotField.parse rejects are dropped, and failures give an empty list.
        requestJSON(Path.TicketForm, failure = { completion(listOf(), it) }) { json ->
            val fields = json.dataArray("fields")
            completion((0 until fields.length()).mapNotNull { HubspotField.parse(fields.getJSONObject(it)) }, null)
        }
    }

    // endregion
}
