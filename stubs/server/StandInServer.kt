/*
 * Stand-in for the app's server, for tests and local runs only: a small HTTP server on 127.0.0.1
 * that answers the endpoints ApiClient calls (ApiClient.Path) with the JSON shapes the app's
 * parsers read. It holds its state in memory, loaded from seed.json beside this file, and every
 * call works on that state (a created share shows in the next list, a deleted lock is gone).
 * Errors are {"errorCode": N, ...} with a non-2xx status. Not the real service.
 *
 * Seeded accounts (e-mail / phone, PIN): tenant@example.com / 5550101, 1234 (owns A101, has B201
 * shared to them); friend@example.com / 5550102, 2222; newbie@example.com, 3333 (state
 * "update_required", no phone: error 48 on a voice PIN); manager@example.com / 5550201, 5678 (site
 * manager); installer@example.com / 5550301, 9999 (installer, two-step); multi@example.com, 4444
 * (in two companies: error 103 until a companyUUID is sent). A wrong PIN gives 7, an unknown
 * person 8, a person outside the company sent 49, a missing or expired token 9 (expireTokens()).
 * Tests read what was "sent" (PINs, share invitations) in outbox and the requests in requests.
 */
package com.ixlatix.storagesmartentry.server

import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.Executors

class StandInServer(seedJson: String = defaultSeed()) {

    /**
     * Error thrown by a handler; becomes {"errorCode": code, ...extra} with the given status. Sign-in
     * and token errors use 403, not 401: the JDK's HttpURLConnection drops the body of a 401 to a
     * streamed POST.
     */
    class ApiError(val code: Int, val status: Int = 400, val extra: JsonObject? = null) : Exception("errorCode $code")

    /** One request: path without the leading slash, JSON body, signed-in user (null before login). */
    class Call(val path: String, val body: JsonObject, val user: JsonObject?, val query: String?) {
        val me: JsonObject get() = user ?: throw ApiError(9, 403)
    }

    /** The whole state, as loaded from the seed and changed by calls since. */
    val state: JsonObject = JsonParser.parseString(seedJson).asJsonObject
    /** SMS, voice calls, e-mails and pushes the server "sent": {to, channel, text, ...}. */
    val outbox = mutableListOf<JsonObject>()
    /** Every request received: {path, body} (for checks of what the app sent). */
    val requests = mutableListOf<JsonObject>()
    private val tokens = HashMap<String, String>()
    private val images = HashMap<String, ByteArray>()
    private val routes = HashMap<String, (Call) -> JsonElement>()
    private val open = setOf("user/login/", "user/pin/reset/", "user/pin/voice/", "weather")
    private var server: HttpServer? = null
    var port = 0
        private set

    init {
        registerRoutes()
    }

    /** Starts on a free port of 127.0.0.1 and returns that port. */
    fun start(): Int {
        startOn(0)
        return port
    }

    fun stop() {
        server?.stop(0)
        (server?.executor as? java.util.concurrent.ExecutorService)?.shutdownNow()
        server = null
    }

    /** Forgets every issued token, so later calls get error 9 as after a session expiry. */
    @Synchronized
    fun expireTokens() = tokens.clear()

    @Synchronized
    fun tokenFor(userUUID: String): String = UUID.randomUUID().toString().also { tokens[it] = userUUID }

    // region Plumbing

    private fun handle(exchange: HttpExchange) {
        var status = 200
        var out: JsonElement
        try {
            val path = exchange.requestURI.path.trimStart('/')
            if (exchange.requestMethod == "GET" && path.startsWith("images/")) {
                serveImage(exchange, path)
                return
            }
            val raw = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            out = synchronized(this) {
                val body = if (raw.isBlank()) JsonObject() else JsonParser.parseString(raw).let {
                    if (it.isJsonObject) it.asJsonObject else JsonObject().apply { add("items", it) }
                }
                requests.add(JsonObject().apply { addProperty("path", path); add("body", body) })
                val route = routes[path] ?: throw ApiError(55, 404)
                var user: JsonObject? = null
                if (path !in open) {
                    val header = exchange.requestHeaders.getFirst("Authorization") ?: ""
                    val uuid = tokens[header.removePrefix("Bearer ").trim()] ?: throw ApiError(9, 403)
                    user = find("users", "uuid", uuid) ?: throw ApiError(9, 403)
                }
                route(Call(path, body, user, exchange.requestURI.query))
            }
        } catch (e: ApiError) {
            status = e.status
            out = (e.extra ?: JsonObject()).apply { addProperty("errorCode", e.code) }
        } catch (e: Exception) {
            status = 400
            out = JsonObject().apply { addProperty("errorCode", 3); addProperty("message", e.toString()) }
        }
        val bytes = gson.toJson(out).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun serveImage(exchange: HttpExchange, path: String) {
        val bytes = synchronized(this) { images[path.removePrefix("images/")] }
        if (bytes == null) {
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
            return
        }
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(path: String, handler: (Call) -> JsonElement) {
        routes[path] = handler
    }

    private fun list(name: String): JsonArray =
        state.getAsJsonArray(name) ?: JsonArray().also { state.add(name, it) }

    fun objects(name: String): List<JsonObject> = list(name).map { it.asJsonObject }

    fun find(name: String, key: String, value: String?): JsonObject? =
        if (value == null) null else objects(name).firstOrNull { it.s(key) == value }

    private fun need(name: String, key: String, value: String?, code: Int = 28): JsonObject =
        find(name, key, value) ?: throw ApiError(code)

    private fun remove(name: String, predicate: (JsonObject) -> Boolean): Int {
        val array = list(name)
        val keep = array.filterNot { predicate(it.asJsonObject) }
        val removed = array.size() - keep.size
        while (array.size() > 0) array.remove(0)
        keep.forEach { array.add(it) }
        return removed
    }

    private fun data(value: JsonElement): JsonObject = JsonObject().apply { add("data", value) }
    private fun data(vararg pairs: Pair<String, Any?>): JsonObject = data(obj(*pairs))
    private fun ok(): JsonObject = data("result" to "success")

    private fun send(to: JsonObject, channel: String, text: String, extra: Pair<String, Any?>? = null) {
        outbox.add(obj("to" to to.s("uuid"), "email" to to.s("email"), "phone" to to.s("phone"),
            "channel" to channel, "text" to text).apply { extra?.let { put(it.first, it.second) } })
    }

    private fun permits(user: JsonObject, permission: String) =
        user.getAsJsonArray("permissions").any { it.asString == permission }

    private fun require(user: JsonObject, vararg permissions: String) {
        if (permissions.none { permits(user, it) }) throw ApiError(11, 403)
    }

    private fun isClient(user: JsonObject) = user.s("userType") == "client"

    private fun siteOf(user: JsonObject): String = user.s("currentSiteUUID") ?: user.s("defaultSiteUUID") ?: ""

    /** The phone as stored, or with the country dial code in front. */
    private fun phoneMatches(user: JsonObject, phone: String): Boolean {
        val stored = user.s("phone").orEmpty()
        return stored.isNotEmpty() && (stored == phone || user.s("countryDialCode").orEmpty() + stored == phone)
    }

    private fun newPin(): String = (1000..9999).random().toString()

    // endregion

    // region Views of the state in the app's JSON shapes

    private fun userSummary(user: JsonObject?): JsonObject {
        if (user == null) return obj("uuid" to "", "id" to 0, "firstName" to "", "lastName" to "", "email" to "", "phone" to "")
        return obj("uuid" to user.s("uuid"), "id" to user.i("id"), "firstName" to user.s("firstName"),
            "lastName" to user.s("lastName"), "email" to user.s("email"), "phone" to user.s("phone"),
            "onSite" to (user.s("onSite") ?: "-1"), "onSiteUpdated" to (user.s("onSiteUpdated") ?: ""))
    }

    private fun siteJson(site: JsonObject): JsonObject = site.deepCopy()

    private fun lockJson(lock: JsonObject): JsonObject = lock.deepCopy().apply {
        holdFor(lock.s("uuid"))?.let { hold -> if (holdActive(hold)) addProperty("hwState", "HOLDOPEN") }
    }

    private fun holdFor(lockUUID: String?) = objects("holds").firstOrNull { it.s("lockUUID") == lockUUID }

    private fun holdActive(hold: JsonObject): Boolean {
        val start = parseDate(hold.s("startTime")) ?: return false
        val end = parseDate(hold.s("endTime")) ?: return false
        val now = Date()
        return start <= now && end > now
    }

    private fun unitJson(unit: JsonObject, viewer: JsonObject): JsonObject = unit.deepCopy().apply {
        val locks = JsonArray()
        objects("locks").filter { it.s("unitUUID") == unit.s("uuid") }.forEach { locks.add(lockJson(it)) }
        add("locks", locks)
        add("User", userSummary(find("users", "uuid", unit.s("userUUID"))))
        if (isClient(viewer) && unit.s("accessType") == "rentable" && unit.s("userUUID") != viewer.s("uuid")) {
            addProperty("accessType", "shared")
        }
        remove("siteUUID")
    }

    /** The units a user sees at their current site. */
    private fun visibleUnits(user: JsonObject): List<JsonObject> {
        val site = siteOf(user)
        val units = objects("units").filter { it.s("siteUUID") == site }
        if (!isClient(user)) return units
        val uuid = user.s("uuid")
        val sharedToMe = objects("shares").filter { it.s("recipientUUID") == uuid && !shareExpired(it) }.mapNotNull { it.s("unitUUID") }
        val mine = units.filter { it.s("userUUID") == uuid || it.s("uuid") in sharedToMe }
        val myZones = mine.flatMap { u -> u.getAsJsonArray("zoneUUIDs").map { it.asString } }.toSet()
        return units.filter { unit ->
            unit in mine || when (unit.s("accessType")) {
                "site", "service" -> mine.isNotEmpty()
                "zone" -> unit.getAsJsonArray("zoneUUIDs").any { it.asString in myZones }
                else -> false
            }
        }
    }

    /** The account's details as user/details answers them; the login's answer carries them too, with [more]. */
    private fun userDetails(user: JsonObject, vararg more: Pair<String, Any?>): JsonObject =
        obj("uuid" to user.s("uuid"), "email" to user.s("email"), "firstName" to user.s("firstName"), "lastName" to user.s("lastName"),
            "phone" to user.s("phone"), "userType" to user.s("userType"), "roleName" to user.s("roleName"),
            "permissions" to user.get("permissions"), "featureFlags" to user.get("featureFlags"),
            "requireTwoStep" to user.b("requireTwoStep"), "notificationsOn" to user.b("notificationsOn"),
            "companyUUID" to user.s("companyUUID"), "state" to user.s("state"), *more)

    private fun shareExpired(share: JsonObject): Boolean {
        val end = share.s("endDate") ?: return false
        if (end == "1970-01-01T00:00:01Z") return false
        return parseDate(end)?.before(Date()) ?: false
    }

    private fun shareJson(share: JsonObject): JsonObject {
        val recipient = find("users", "uuid", share.s("recipientUUID"))
        val unit = find("units", "uuid", share.s("unitUUID"))
        return obj("uuid" to share.s("uuid"), "recipient" to userSummary(recipient),
            "unit" to obj("uuid" to unit?.s("uuid"), "id" to unit?.i("id"), "name" to unit?.s("name")),
            "endDate" to share.s("endDate"))
    }

    private fun visibleShares(user: JsonObject): List<JsonObject> {
        val site = siteOf(user)
        return objects("shares").filter { share ->
            val unit = find("units", "uuid", share.s("unitUUID")) ?: return@filter false
            if (isClient(user)) share.s("sharerUUID") == user.s("uuid") || unit.s("userUUID") == user.s("uuid")
            else unit.s("siteUUID") == site
        }
    }

    /** The PIN the unit's tenant was sent for [user] (locks/unlock/pin/); used once. Wrong: 69. */
    private fun useTenantPin(user: JsonObject, unit: JsonObject?, pin: String) {
        val tenant = unit?.s("userUUID")?.let { find("users", "uuid", it) }
        if (tenant == null || pin != tenant.s("unlockPin") || tenant.s("unlockPinUser") != user.s("uuid")) throw ApiError(69)
        tenant.addProperty("unlockPin", "")
    }

    private fun lockForUser(user: JsonObject, lockUUID: String?): JsonObject {
        val lock = need("locks", "uuid", lockUUID, 12)
        if (isClient(user) && visibleUnits(user).none { it.s("uuid") == lock.s("unitUUID") }) throw ApiError(11, 403)
        return lock
    }

    private fun unitForUser(user: JsonObject, unitUUID: String?): JsonObject {
        val unit = need("units", "uuid", unitUUID)
        if (visibleUnits(user).none { it.s("uuid") == unit.s("uuid") }) throw ApiError(11, 403)
        return unit
    }

    private fun record(user: JsonObject, subtype: String, lock: JsonObject? = null, unit: JsonObject? = null, forUser: JsonObject? = null) {
        val person = { u: JsonObject -> obj("firstName" to u.s("firstName"), "lastName" to u.s("lastName"), "userId" to u.s("uuid")) }
        val event = obj("subtype" to subtype, "level" to "info", "siteId" to siteOf(user), "version" to "1",
            "by" to person(user), "for" to person(forUser ?: user))
        lock?.let { event.add("lock", obj("name" to it.s("name"), "id" to it.s("uuid"))) }
        unit?.let { event.add("unit", obj("name" to it.s("name"), "id" to it.s("uuid"))) }
        list("activity").add(obj("id" to UUID.randomUUID().toString(), "createdAt" to now(), "event" to event))
    }

    private fun companyMatches(candidates: List<JsonObject>, companyUUID: String?): List<JsonObject> {
        val known = objects("companies").any { it.s("uuid") == companyUUID }
        return if (known) candidates.filter { it.s("companyUUID") == companyUUID } else candidates
    }

    /** Users an identity (e-mail, or phone + dial code) names, narrowed to the company sent. Errors 8/49/103. */
    private fun identify(body: JsonObject): JsonObject {
        val email = body.s("email")?.trim()?.lowercase().orEmpty()
        val phone = body.s("phone")?.filter { it.isDigit() }.orEmpty()
        val all = objects("users").filter {
            (email.isNotEmpty() && it.s("email")?.lowercase() == email) || (phone.isNotEmpty() && phoneMatches(it, phone))
        }
        if (all.isEmpty()) throw ApiError(8)
        val candidates = companyMatches(all, body.s("companyUUID"))
        if (candidates.isEmpty()) throw ApiError(49)
        val companies = candidates.mapNotNull { it.s("companyUUID") }.distinct()
        if (companies.size > 1) {
            val map = JsonObject()
            companies.forEach { uuid -> map.addProperty(uuid, find("companies", "uuid", uuid)?.s("name") ?: uuid) }
            throw ApiError(103, 409, data("CompanyUUIDs" to map))
        }
        return candidates.first()
    }

    // endregion

    private fun registerRoutes() {
        // region Session / account
        route("user/login/") { call ->
            val user = identify(call.body)
            if (call.body.s("password") != user.s("password")) throw ApiError(7, 403)
            val sites = JsonArray()
            user.getAsJsonArray("siteUUIDs").forEach { uuid -> find("sites", "uuid", uuid.asString)?.let { sites.add(siteJson(it)) } }
            val dataObj = userDetails(user, "defaultSiteUUID" to siteOf(user), "onSite" to (user.s("onSite") ?: "-1"),
                "onSiteUpdated" to (user.s("onSiteUpdated") ?: ""), "sites" to sites)
            user.addProperty("lastLogin", now())
            JsonObject().apply { addProperty("token", tokenFor(user.s("uuid")!!)); add("data", dataObj) }
        }
        route("user/pin/reset/") { call ->
            val user = identify(call.body)
            val pin = newPin()
            user.addProperty("password", pin)
            if (user.s("phone").isNullOrEmpty()) send(user, "email", "Your new PIN is $pin", "pin" to pin)
            else send(user, "sms", "Your new PIN is $pin", "pin" to pin)
            data("sent" to true)
        }
        route("user/pin/voice/") { call ->
            val user = identify(call.body)
            if (user.s("phone").isNullOrEmpty()) throw ApiError(48)
            val pin = newPin()
            user.addProperty("password", pin)
            send(user, "voice", "Your new PIN is $pin", "pin" to pin)
            data("sent" to true)
        }
        route("user/details/") { call ->
            data(userDetails(call.me, "siteUUID" to siteOf(call.me)))
        }
        route("company/skin/") { call ->
            val company = need("companies", "uuid", call.me.s("companyUUID"), 49)
            data("companyUUID" to company.s("uuid"), "name" to company.s("name"), "mainColor" to company.s("mainColor"),
                "loginUrl" to (company.s("loginUrl") ?: ""), "imageURL" to (company.s("imageURL") ?: ""))
        }
        route("user/edit/") { call ->
            val me = call.me
            call.body.s("firstName")?.let { me.addProperty("firstName", it) }
            call.body.s("lastName")?.let { me.addProperty("lastName", it) }
            call.body.s("password")?.takeIf { it.isNotEmpty() }?.let {
                if (it == me.s("password")) throw ApiError(123)
                me.addProperty("password", it)
            }
            me.addProperty("state", "active")
            ok()
        }
        route("user/twostep/send/") { call ->
            val pin = newPin()
            call.me.addProperty("twoStepPin", pin)
            send(call.me, if (call.me.s("phone").isNullOrEmpty()) "email" else "sms", "Your sign-in code is $pin", "pin" to pin)
            data("sent" to true)
        }
        route("user/twostep/verify/") { call ->
            val expected = call.me.s("twoStepPin")
            val confirmed = !expected.isNullOrEmpty() && expected == call.body.s("pin")
            if (confirmed) call.me.addProperty("twoStepPin", "")
            data("confirmPin" to confirmed)
        }
        route("user/settings/") { call ->
            listOf("language", "timeZone", "temperature", "siteTime").forEach { key ->
                call.body.s(key)?.let { call.me.addProperty(key, it) }
            }
            ok()
        }
        route("user/notifications/active/") { call ->
            call.me.addProperty("notificationsOn", call.body.b("active"))
            ok()
        }
        route("user/notifications/get/") { call ->
            val settings = state.getAsJsonObject("notificationSettings").getAsJsonArray(call.me.s("uuid")) ?: JsonArray()
            data("notificationsOn" to call.me.b("notificationsOn"), "userNotificationSettings" to settings)
        }
        route("user/notifications/set/") { call ->
            call.me.addProperty("notificationsOn", call.body.b("notificationsOn"))
            val incoming = call.body.getAsJsonArray("userNotificationSettings") ?: JsonArray()
            val stored = state.getAsJsonObject("notificationSettings").getAsJsonArray(call.me.s("uuid"))
                ?: JsonArray().also { state.getAsJsonObject("notificationSettings").add(call.me.s("uuid"), it) }
            incoming.forEach { item ->
                val type = item.asJsonObject.s("notificationsType")
                stored.firstOrNull { it.asJsonObject.s("notificationsType") == type }?.let { stored.remove(it) }
                stored.add(item)
            }
            ok()
        }
        route("user/setup/get/") { call ->
            data("items" to (state.getAsJsonObject("accountSetup").getAsJsonArray(call.me.s("uuid")) ?: JsonArray()))
        }
        route("user/setup/update/") { call ->
            val items = state.getAsJsonObject("accountSetup").getAsJsonArray(call.me.s("uuid"))
                ?: JsonArray().also { state.getAsJsonObject("accountSetup").add(call.me.s("uuid"), it) }
            val name = call.body.s("name")
            val item = items.map { it.asJsonObject }.firstOrNull { it.s("uuid") == call.body.s("uuid") || it.s("name") == name }
                ?: obj("uuid" to UUID.randomUUID().toString(), "name" to name).also { items.add(it) }
            item.addProperty("complete", call.body.b("complete") ?: true)
            data(item)
        }
        route("user/device/register/") { call ->
            remove("devices") { it.s("deviceUUID") == call.body.s("deviceUUID") }
            list("devices").add(obj("deviceUUID" to call.body.s("deviceUUID"), "pushToken" to call.body.s("pushToken"),
                "userUUID" to call.me.s("uuid"), "os" to call.body.s("os")))
            ok()
        }
        route("user/device/unregister/") { call ->
            remove("devices") { it.s("deviceUUID") == call.body.s("deviceUUID") }
            ok()
        }
        route("user/onsite/") { call ->
            val site = find("sites", "uuid", call.body.s("siteUUID") ?: siteOf(call.me))
            call.me.addProperty("onSite", if (call.body.b("onSite") == true) site?.s("uuid") ?: "-1" else "-1")
            call.me.addProperty("onSiteUpdated", now())
            ok()
        }
        route("tutorials/get/") { call ->
            val seen = call.me.getAsJsonArray("seenTutorials")?.map { it.asString } ?: emptyList()
            val type = call.me.s("userType")
            val items = JsonArray()
            objects("tutorials").filter { t -> t.getAsJsonArray("userTypes")?.any { it.asString == type } ?: true }
                .filter { call.body.b("unseenOnly") != true || it.s("tutorialUUID") !in seen }
                .forEach { items.add(it) }
            data("featureData" to items)
        }
        route("tutorials/seen/") { call ->
            val seen = call.me.getAsJsonArray("seenTutorials") ?: JsonArray().also { call.me.add("seenTutorials", it) }
            val uuid = call.body.s("tutorialUUID")
            if (seen.none { it.asString == uuid }) seen.add(uuid)
            ok()
        }
        route("releasenotes/get/") { call ->
            val os = call.body.getAsJsonArray("os")?.map { it.asString } ?: listOf("mobile")
            val offset = call.body.i("offset") ?: 0
            val limit = call.body.i("limit") ?: 100
            val items = JsonArray()
            objects("releaseNotes").filter { it.s("os") in os }.sortedByDescending { it.s("releaseDate") }
                .drop(offset).take(limit).forEach { items.add(it) }
            data(items)
        }
        route("notifications/internal/get/") { call ->
            val page = call.body.i("page") ?: 0
            val type = call.me.s("userType")
            val items = JsonArray()
            objects("internalNotifications").filter { n -> n.getAsJsonArray("userTypes")?.any { it.asString == type } ?: true }
                .sortedByDescending { it.s("createdDate") }.drop(page * 20).take(20).forEach { items.add(it) }
            data(items)
        }
        // The weather service's "current weather" (OpenWeatherMap shape), answered from the seed for
        // the site at the asked coordinates (GET weather?lat=..&lon=..).
        route("weather") { call ->
            val query = (call.query ?: "").split("&").mapNotNull { it.split("=").takeIf { p -> p.size == 2 } }
                .associate { it[0] to it[1].toDoubleOrNull() }
            // OpenWeatherMap answers for any valid coordinates. This stub answers only when both
            // values, parsed as doubles, equal a seeded site's latitude and longitude exactly. Any
            // other point, or a parameter that does not parse, gives status 404 with {"errorCode":
            // 404}, not OpenWeatherMap's error body of "cod" and "message".
            val site = objects("sites").firstOrNull { site ->
                site.s("latitude")?.toDoubleOrNull() == query["lat"] && site.s("longitude")?.toDoubleOrNull() == query["lon"]
            } ?: throw ApiError(404, 404)
            // A matching site with no seeded weather row also gives status 404. OpenWeatherMap has
            // no such case: it returns data for every valid location.
            val weather = objects("weather").firstOrNull { it.s("siteUUID") == site.s("uuid") } ?: throw ApiError(404, 404)
            // The answer carries only weather[0].icon and main.temp. OpenWeatherMap also sends id,
            // main and description in each weather entry, fields such as feels_like, humidity and
            // pressure under main, and coord, wind and name at the top level. Its temperature is
            // in kelvin unless units is metric or imperial, while this stub returns the seeded
            // temp unchanged whatever units asks.
            val conditions = JsonArray().apply { add(obj("icon" to weather.s("icon"))) }
            JsonObject().apply {
                add("weather", conditions)
                add("main", obj("temp" to weather.get("temp").asDouble))
            }
        }
        route("feedback/submit/") { call ->
            val item = call.body.deepCopy().apply { addProperty("userUUID", call.me.s("uuid")); addProperty("createdDate", now()) }
            list("feedback").add(item)
            data("received" to true)
        }
        // endregion

        // region Sites / installer
        route("site/switch/") { call ->
            val siteUUID = call.body.s("siteUUID")
            val site = need("sites", "uuid", siteUUID, 83)
            val allowed = call.me.getAsJsonArray("siteUUIDs").any { it.asString == siteUUID } ||
                    (permits(call.me, "installer_account") && site.b("installerAccountsEnabled") == true &&
                            objects("installerRequests").any { it.s("userUUID") == call.me.s("uuid") && it.s("siteUUID") == siteUUID })
            if (!allowed) throw ApiError(11, 403)
            call.me.addProperty("currentSiteUUID", siteUUID)
            data("site" to siteJson(site), "siteUUID" to siteUUID)
        }
        route("site/holidays/") { call ->
            val items = JsonArray()
            objects("holidays").filter { it.s("siteUUID") == siteOf(call.me) }.forEach { items.add(it) }
            data("holidays" to items)
        }
        route("installer/sites/") { call ->
            require(call.me, "installer_account")
            val mine = call.me.getAsJsonArray("siteUUIDs").map { it.asString }
            val items = JsonArray()
            objects("sites").filter { it.s("companyUUID") == call.me.s("companyUUID") || it.s("uuid") in mine }.forEach { site ->
                items.add(obj("siteUUID" to site.s("uuid"), "siteName" to site.s("name"),
                    "latitude" to site.s("latitude")?.toDoubleOrNull(), "longitude" to site.s("longitude")?.toDoubleOrNull(),
                    "installerMode" to (site.b("installerAccountsEnabled") ?: false)))
            }
            data("sites" to items)
        }
        route("installer/sites/request/") { call ->
            require(call.me, "installer_account")
            val site = need("sites", "uuid", call.body.s("siteUUID"), 83)
            remove("installerRequests") { it.s("userUUID") == call.me.s("uuid") && it.s("siteUUID") == site.s("uuid") }
            list("installerRequests").add(obj("userUUID" to call.me.s("uuid"), "siteUUID" to site.s("uuid"), "createdDate" to now()))
            ok()
        }
        route("site/maps/") { call ->
            require(call.me, "view_site_maps", "gate_access")
            val items = JsonArray()
            objects("siteMaps").filter { it.s("siteUUID") == siteOf(call.me) }.forEach { items.add(it) }
            data("maps" to items)
        }
        route("zones/get/") { call ->
            val items = JsonArray()
            objects("zones").filter { it.s("siteUUID") == siteOf(call.me) }.forEach { items.add(it) }
            data("zones" to items)
        }
        route("hardware/failed/reasons/") { _ ->
            data("reasons" to list("failedHardwareReasons"))
        }
        route("hardware/failed/report/") { call ->
            list("failedHardwareReports").add(call.body.deepCopy().apply {
                addProperty("userUUID", call.me.s("uuid")); addProperty("siteUUID", siteOf(call.me)); addProperty("createdDate", now())
            })
            ok()
        }
        route("audit/digital/") { call ->
            require(call.me, "view_installer_tools", "manage_locks")
            data(digitalAudit(siteOf(call.me)))
        }
        route("audit/exception/") { call ->
            require(call.me, "view_installer_tools", "manage_locks")
            list("auditExceptions").add(obj("uuid" to call.body.s("uuid"), "type" to call.body.s("type"), "notes" to call.body.s("notes"),
                "siteUUID" to siteOf(call.me), "userUUID" to call.me.s("uuid")))
            ok()
        }
        route("audits/get/") { call ->
            val siteUUID = call.body.s("siteUUID") ?: siteOf(call.me)
            val items = JsonArray()
            objects("siteAudits").filter { it.s("siteUUID") == siteUUID }.sortedByDescending { it.s("createdDate") }.forEach { items.add(it) }
            data("audits" to items)
        }
        route("audits/create/") { call ->
            require(call.me, "view_installer_tools")
            val uuid = UUID.randomUUID().toString()
            val items = JsonArray()
            state.getAsJsonArray("auditItemTemplates").forEach { description ->
                items.add(obj("uuid" to UUID.randomUUID().toString(), "siteAuditUUID" to uuid, "siteUUID" to siteOf(call.me),
                    "userUUID" to call.me.s("uuid"), "description" to description.asString, "createdDate" to now(),
                    "notes" to "", "imageURL" to "", "state" to "incomplete"))
            }
            val audit = obj("uuid" to uuid, "siteUUID" to siteOf(call.me), "userUUID" to call.me.s("uuid"), "createdDate" to now(),
                "state" to "in progress", "userFirstName" to call.me.s("firstName"), "userLastName" to call.me.s("lastName"), "items" to items)
            list("siteAudits").add(audit)
            data(audit)
        }
        route("audit/get/") { call -> data(need("siteAudits", "uuid", call.body.s("uuid"))) }
        route("audit/complete/") { call ->
            val audit = need("siteAudits", "uuid", call.body.s("uuid"))
            audit.addProperty("state", "complete")
            audit.addProperty("completedDate", now())
            data(audit)
        }
        route("audit/item/get/") { call -> data(auditItem(call.body.s("uuid"))) }
        route("audit/item/update/") { call ->
            val item = auditItem(call.body.s("uuid"))
            call.body.s("notes")?.let { item.addProperty("notes", it) }
            call.body.s("state")?.let { item.addProperty("state", it) }
            call.body.s("imageURL")?.let { item.addProperty("imageURL", it) }
            item.addProperty("userUUID", call.me.s("uuid"))
            item.addProperty("userFirstName", call.me.s("firstName"))
            item.addProperty("userLastName", call.me.s("lastName"))
            data(item)
        }
        route("gateways/get/") { call ->
            require(call.me, "manage_gateways", "support_view_gateways")
            val items = JsonArray()
            objects("gateways").filter { it.s("siteUUID") == siteOf(call.me) }.forEach { items.add(gatewayJson(it)) }
            data("gateways" to items)
        }
        route("gateways/image/") { call ->
            val gateway = need("gateways", "uuid", call.body.s("uuid"), 104)
            data("uuid" to gateway.s("uuid"), "imageURL" to (gateway.s("imageURL") ?: ""))
        }
        route("gateways/create/") { call ->
            require(call.me, "manage_gateways")
            val serial = call.body.s("serial") ?: throw ApiError(3)
            if (objects("gateways").any { it.s("serial") == serial }) throw ApiError(14)
            val uuid = UUID.randomUUID().toString()
            val mac = "AA:BB:CC:" + serial.hashCode().toUInt().toString(16).padStart(6, '0').takeLast(6).chunked(2).joinToString(":").uppercase()
            list("gateways").add(obj("uuid" to uuid, "gatewayName" to call.body.s("name"), "mac" to mac, "online" to false, "serial" to serial,
                "comment" to (call.body.s("comments") ?: ""), "imageURL" to "", "dayUptime" to 0, "monthUptime" to 0,
                "siteUUID" to siteOf(call.me), "model" to "GW-2", "createdDate" to now()))
            data("uuid" to uuid, "mac" to mac)
        }
        route("gateways/edit/") { call ->
            require(call.me, "manage_gateways")
            val gateway = need("gateways", "mac", call.body.s("mac"), 104)
            call.body.s("name")?.let { gateway.addProperty("gatewayName", it) }
            call.body.s("comments")?.let { gateway.addProperty("comment", it) }
            ok()
        }
        route("gateways/remove/") { call ->
            require(call.me, "manage_gateways")
            if (remove("gateways") { it.s("uuid") == call.body.s("uuid") } == 0) throw ApiError(104)
            ok()
        }
        route("hardware/manufacturing/") { call ->
            val mac = call.body.s("mac")
            val item = find("locks", "mac", mac) ?: find("gateways", "mac", mac) ?: throw ApiError(28)
            val array = JsonArray()
            array.add(obj("mac" to mac, "hwType" to call.body.s("hwType"), "model" to (item.s("model") ?: item.s("hwVersionString")),
                "createdDate" to (item.s("createdDate") ?: "2025-01-15T00:00:00Z")))
            data(array)
        }
        route("locks/info/") { call ->
            require(call.me, "view_installer_tools", "manage_locks", "view_site_locks")
            val items = JsonArray()
            siteLocks(siteOf(call.me)).forEach { lock ->
                items.add(obj("lockUUID" to lock.s("uuid"), "batteryStatus" to lock.s("batteryStatus"), "linkQuality" to lock.i("linkQuality"),
                    "linkCost" to lock.i("linkCost"), "radioPower" to lock.i("radioPower"), "nextHopRssi" to lock.i("nextHopRssi")))
            }
            data("locks" to items)
        }
        route("locks/search/") { call ->
            require(call.me, "view_installer_tools", "manage_locks", "view_site_locks")
            val online = call.body.s("online")
            val setup = call.body.s("setupComplete")
            val items = JsonArray()
            siteLocks(siteOf(call.me))
                .filter { online == null || it.b("online").toString() == online }
                .filter { setup == null || it.b("setupComplete").toString() == setup }
                .forEach { items.add(lockJson(it)) }
            data("locks" to items)
        }
        route("keypads/codes/test/") { _ -> data("codes" to list("testAccessCodes")) }
        // Nothing matching: "activity" is null (the keypad test polls until it is not).
        route("activity/search/") { call -> data("activity" to activitySearch(call).takeIf { it.size() > 0 }) }
        route("site/sync/") { call ->
            require(call.me, "sync_sites")
            val site = need("sites", "uuid", siteOf(call.me), 83)
            if (site.s("pms").isNullOrEmpty()) throw ApiError(102)
            site.addProperty("lastSyncDate", now())
            ok()
        }
        route("fobs/firmware/check/") { call ->
            val current = call.body.s("fwVersion") ?: ""
            val minimum = state.get("minimumFobFirmware")?.asString ?: "0"
            data("updateRequired" to (compareVersions(current, minimum) < 0), "minimumVersion" to minimum)
        }
        // endregion

        // region Units / locks / shares / users
        route("locks/get/") { call ->
            val units = JsonArray()
            visibleUnits(call.me).forEach { units.add(unitJson(it, call.me)) }
            val fobs = JsonArray()
            objects("locks").filter { it.s("hwType") == "fob" && (!isClient(call.me) || it.s("ownerUUID") == call.me.s("uuid")) }
                .forEach { fobs.add(lockJson(it)) }
            data("units" to units, "fobs" to fobs, "lastUpdated" to now())
        }
        // The unit detail screen asks with its unit's uuid: the lock with that uuid, else that unit's lock
        route("locks/details/") { call ->
            val uuid = call.body.s("uuid")
            val lockUUID = find("locks", "uuid", uuid)?.s("uuid") ?: objects("locks").firstOrNull { it.s("unitUUID") == uuid }?.s("uuid")
            data("lock" to lockJson(lockForUser(call.me, lockUUID)))
        }
        route("units/details/") { call ->
            val unit = unitForUser(call.me, call.body.s("unitUUID"))
            val lock = objects("locks").firstOrNull { it.s("unitUUID") == unit.s("uuid") }
            val lastOpened = objects("activity").map { it to it.getAsJsonObject("event") }
                .filter { (_, event) -> event.getAsJsonObject("unit")?.s("id") == unit.s("uuid") &&
                        (event.s("subtype") == "lock.unlock" || event.s("subtype").orEmpty().startsWith("unlock.")) }
                .map { it.first }
                .maxByOrNull { it.s("createdAt") ?: "" }?.s("createdAt")
            data("unitUUID" to unit.s("uuid"), "name" to unit.s("name"), "rentalStatus" to unit.s("rentalState"),
                "lockStatus" to (lock?.let { lockJson(it).s("hwState") } ?: "none"), "lastOpenedDate" to (lastOpened ?: ""))
        }
        route("units/edit/") { call ->
            require(call.me, "manage_units")
            val unit = need("units", "uuid", call.body.s("unitUUID"))
            call.body.s("name")?.let { unit.addProperty("name", it) }
            call.body.b("isExit")?.let { unit.addProperty("isExit", it) }
            call.body.s("accessType")?.let {
                if (it !in listOf("rentable", "site", "zone", "service")) throw ApiError(3)
                unit.addProperty("accessType", it)
            }
            data(unitJson(unit, call.me))
        }
        route("units/checkout/") { call ->
            val unit = unitForUser(call.me, call.body.s("unitUUID"))
            if (isClient(call.me) && unit.s("userUUID") != call.me.s("uuid")) throw ApiError(129)
            if (find("sites", "uuid", unit.s("siteUUID"))?.b("moveOutFeatureEnabled") == false) throw ApiError(62)
            unit.addProperty("rentalState", "checkout")
            record(call.me, "unit.checkout", unit = unit)
            ok()
        }
        route("units/access/request/") { call ->
            val unit = need("units", "uuid", call.body.s("unitUUID"))
            val owner = find("users", "uuid", call.body.s("userUUID") ?: unit.s("userUUID")) ?: throw ApiError(87)
            list("accessRequests").add(obj("uuid" to UUID.randomUUID().toString(), "unitUUID" to unit.s("uuid"),
                "userUUID" to owner.s("uuid"), "requestedBy" to call.me.s("uuid"), "createdDate" to now()))
            send(owner, "push", "${call.me.s("firstName")} ${call.me.s("lastName")} asks for access to ${unit.s("name")}")
            ok()
        }
        route("units/share/managers/") { call ->
            val share = call.body.b("share") ?: true
            val uuids = call.body.getAsJsonArray("unitUUIDs")?.map { it.asString } ?: throw ApiError(3)
            uuids.forEach { uuid ->
                val unit = unitForUser(call.me, uuid)
                if (isClient(call.me) && unit.s("userUUID") != call.me.s("uuid")) throw ApiError(129)
                unit.addProperty("shareWManagers", share)
            }
            ok()
        }
        route("shares/create/") { call ->
            val me = call.me
            if (!isClient(me)) require(me, "manage_users", "open_manager_shares")
            val email = call.body.s("email")?.trim()?.lowercase().orEmpty()
            val phone = call.body.s("phone")?.filter { it.isDigit() }.orEmpty()
            if (email.isEmpty() && phone.isEmpty()) throw ApiError(84)
            if ((email.isNotEmpty() && email == me.s("email")) || (phone.isNotEmpty() && phone == me.s("phone"))) throw ApiError(66)
            val recipient = objects("users").firstOrNull {
                it.s("companyUUID") == me.s("companyUUID") &&
                        ((email.isNotEmpty() && it.s("email")?.lowercase() == email) || (phone.isNotEmpty() && phoneMatches(it, phone)))
            } ?: createUser(me, email, phone, call.body.s("countryCode"))
            val units = call.body.getAsJsonArray("unitUUIDs")?.map { it.asString } ?: throw ApiError(3)
            val created = JsonArray()
            units.forEach { uuid ->
                val unit = unitForUser(me, uuid)
                if (isClient(me) && unit.s("userUUID") != me.s("uuid")) throw ApiError(129)
                remove("shares") { it.s("unitUUID") == uuid && it.s("recipientUUID") == recipient.s("uuid") }
                val share = obj("uuid" to UUID.randomUUID().toString(), "recipientUUID" to recipient.s("uuid"), "unitUUID" to uuid,
                    "endDate" to (call.body.s("endDate") ?: "1970-01-01T00:00:01Z"), "sharerUUID" to me.s("uuid"))
                list("shares").add(share)
                created.add(shareJson(share))
                record(me, "share.create", unit = unit, forUser = recipient)
            }
            send(recipient, if (phone.isNotEmpty()) "sms" else "email", "${me.s("firstName")} shared a unit with you")
            data("shares" to created)
        }
        route("shares/delete/") { call ->
            val me = call.me
            val email = call.body.s("email")?.trim()?.lowercase().orEmpty()
            val phone = call.body.s("phone")?.filter { it.isDigit() }.orEmpty()
            // a lock's uuid stands for its unit
            val unitUUID = call.body.s("unitUUID")?.let { find("locks", "uuid", it)?.s("unitUUID") ?: it }
            val unit = need("units", "uuid", unitUUID)
            val removed = remove("shares") { share ->
                val recipient = find("users", "uuid", share.s("recipientUUID"))
                share.s("unitUUID") == unitUUID && recipient != null &&
                        ((email.isNotEmpty() && recipient.s("email")?.lowercase() == email) || (phone.isNotEmpty() && phoneMatches(recipient, phone))) &&
                        (!isClient(me) || unit.s("userUUID") == me.s("uuid") || recipient.s("uuid") == me.s("uuid"))
            }
            if (removed == 0) throw ApiError(70)
            record(me, "share.revoke", unit = unit)
            ok()
        }
        route("shares/get/") { call ->
            val items = JsonArray()
            visibleShares(call.me).forEach { items.add(shareJson(it)) }
            data("shares" to items)
        }
        route("site/users/") { call ->
            require(call.me, "view_users", "manage_users", "manage_employees")
            val site = siteOf(call.me)
            val items = JsonArray()
            objects("users").filter { it.s("userType") != "client" && it.getAsJsonArray("siteUUIDs").any { s -> s.asString == site } }
                .forEach { items.add(userSummary(it)) }
            data("users" to items)
        }
        route("user/pin/send/") { call -> sendTenantPin(call, "sms") }
        route("user/pin/send/voice/") { call -> sendTenantPin(call, "voice") }
        route("fobs/user/") { call ->
            val fob = need("locks", "mac", call.body.s("mac"), 44)
            val owner = find("users", "uuid", fob.s("ownerUUID")) ?: throw ApiError(87)
            data("uuid" to owner.s("uuid"), "id" to owner.i("id"), "firstName" to owner.s("firstName"),
                "lastName" to owner.s("lastName"), "phone" to owner.s("phone"))
        }
        route("fobs/lookup/") { call ->
            require(call.me, "manage_fobs", "fob_remove_user")
            val fob = need("locks", "mac", call.body.s("mac"), 44)
            val owner = find("users", "uuid", fob.s("ownerUUID"))
            val units = JsonArray()
            objects("units").filter { it.s("userUUID") == owner?.s("uuid") }.forEach { units.add(obj("name" to it.s("name"), "uuid" to it.s("uuid"))) }
            // a fob with no user answers with an empty user (the app shows "not assigned")
            data("fob" to obj("name" to fob.s("name"), "uuid" to fob.s("uuid")),
                "user" to (owner?.let { obj("uuid" to it.s("uuid"), "firstName" to it.s("firstName"), "lastName" to it.s("lastName"),
                    "email" to it.s("email"), "phoneNumber" to it.s("phone"), "units" to units) }
                    ?: obj("uuid" to "", "firstName" to "", "lastName" to "", "email" to "", "phoneNumber" to "", "units" to JsonArray())))
        }
        route("fobs/remove/") { call ->
            require(call.me, "fob_remove_user", "manage_fobs")
            val fob = need("locks", "uuid", call.body.s("fobUUID"), 44)
            if (fob.s("ownerUUID") != call.body.s("userUUID")) throw ApiError(87)
            fob.addProperty("ownerUUID", "")
            ok()
        }
        route("accesscodes/get/") { call ->
            val items = JsonArray()
            objects("accessCodes").filter { it.s("siteUUID") == siteOf(call.me) }
                .filter { !isClient(call.me) || it.getAsJsonObject("user")?.s("uuid") == call.me.s("uuid") }
                .forEach { items.add(it) }
            data("accessCodes" to items)
        }
        route("accesscodes/resend/") { call ->
            require(call.me, "manage_access_codes")
            val code = need("accessCodes", "accessCodeUUID", call.body.s("uuid"))
            code.addProperty("state", "pending")
            code.addProperty("updatedDate", now())
            ok()
        }
        route("accesscodes/daily/") { call ->
            val code = objects("dailyAccessCodes").firstOrNull { it.s("siteUUID") == siteOf(call.me) }?.s("code")
            data("code" to code)
        }
        route("keypads/create/") { call ->
            require(call.me, "manage_locks")
            val mac = call.body.s("keypadMac") ?: throw ApiError(73)
            if (objects("locks").any { it.s("mac") == mac }) throw ApiError(43)
            val unit = call.body.s("unitUUID")?.let { need("units", "uuid", it) }
            val uuid = UUID.randomUUID().toString()
            list("locks").add(newLock(uuid, mac, call.body.s("keypadName") ?: call.body.s("name") ?: "Keypad ${call.body.s("serial") ?: ""}".trim(),
                unit?.s("uuid") ?: "", call.body.s("type") ?: "gate", "K2", siteOf(call.me)).apply {
                addProperty("installLocation", call.body.s("installLocation") ?: "")
                addProperty("serial", call.body.s("serial") ?: "")
            })
            data("uuid" to uuid)
        }
        route("locks/create/") { call ->
            require(call.me, "manage_locks")
            val items = call.body.getAsJsonArray("locks") ?: throw ApiError(3)
            val created = JsonArray()
            items.forEach { element ->
                val item = element.asJsonObject
                val mac = item.s("mac") ?: throw ApiError(73)
                if (objects("locks").any { it.s("mac") == mac }) throw ApiError(43)
                val site = siteOf(call.me)
                val unitName = item.s("unitName") ?: item.s("name") ?: mac
                val unit = objects("units").firstOrNull { it.s("siteUUID") == site && it.s("name") == unitName } ?: obj(
                    "uuid" to UUID.randomUUID().toString(), "id" to (objects("units").maxOfOrNull { it.i("id") ?: 0 } ?: 0) + 1,
                    "siteUUID" to site, "name" to unitName, "accessType" to (item.s("accessType") ?: "rentable"), "details" to "",
                    "detailsDepth" to 0.0, "detailsWidth" to 0.0, "detailsPrice" to 0.0, "rentalState" to "available",
                    "isExit" to (item.b("isExit") ?: false), "userUUID" to "", "shareWManagers" to false,
                    "zoneUUIDs" to JsonArray().apply { (item.s("zoneUUID") ?: item.s("zoneId"))?.let { add(it) } },
                    "zoneIDs" to JsonArray()).also { list("units").add(it) }
                val uuid = UUID.randomUUID().toString()
                list("locks").add(newLock(uuid, mac, item.s("name") ?: unitName, unit.s("uuid")!!, item.s("type") ?: "unit",
                    item.s("hwVersion") ?: "2E", site).apply {
                    addProperty("installLocation", item.s("installLocation") ?: "")
                    addProperty("testedAt", item.s("tested_at") ?: "")
                })
                created.add(obj("uuid" to uuid, "mac" to mac, "unitUUID" to unit.s("uuid")))
            }
            data("locks" to created, "uuid" to created.firstOrNull()?.asJsonObject?.s("uuid"))
        }
        route("locks/delete/") { call ->
            require(call.me, "delete_locks", "manage_locks")
            if (remove("locks") { it.s("uuid") == call.body.s("uuid") } == 0) throw ApiError(12)
            remove("holds") { it.s("lockUUID") == call.body.s("uuid") }
            ok()
        }
        route("locks/edit/") { call ->
            require(call.me, "manage_locks")
            val lock = need("locks", "uuid", call.body.s("uuid"), 12)
            call.body.s("name")?.let { lock.addProperty("name", it) }
            call.body.s("type")?.takeIf { it.isNotEmpty() }?.let { lock.addProperty("hwType", it.lowercase().replace(" ", "")) }
            call.body.s("location")?.let { lock.addProperty("installLocation", it) }
            call.body.b("alarmsOn")?.let { lock.addProperty("alarmsOn", it) }
            call.body.b("frontMotion")?.let { lock.addProperty("frontMotion", it) }
            // "setup": the new settings wait to be synced to the lock over Bluetooth
            if (call.body.s("lockStatus") == "setup") lock.addProperty("syncFlag", "setup")
            data("lock" to lockJson(lock), "uuid" to lock.s("uuid"))
        }
        route("locks/edit/mac/") { call ->
            require(call.me, "manage_locks_mac", "support_manage_locks_mac")
            val lock = need("locks", "uuid", call.body.s("uuid"), 12)
            val mac = call.body.s("mac") ?: throw ApiError(73)
            if (mac.length != 17) throw ApiError(35)
            if (objects("locks").any { it.s("mac") == mac && it !== lock }) throw ApiError(43)
            lock.addProperty("mac", mac)
            data("lock" to lockJson(lock), "uuid" to lock.s("uuid"))
        }
        route("locks/locate/") { call ->
            require(call.me, "manage_locks", "view_site_locks")
            val lock = need("locks", "uuid", call.body.s("uuid"), 12)
            if (lock.b("online") != true) throw ApiError(104)
            lock.addProperty("lastLocateRequest", now())
            ok()
        }
        route("locks/locate/self/") { call ->
            val lock = lockForUser(call.me, call.body.s("uuid"))
            if (lock.b("online") != true) throw ApiError(104)
            lock.addProperty("lastLocateRequest", now())
            ok()
        }
        // Override of an occupied unit: uuid = its tenant, who is sent a PIN to give the asking manager.
        route("locks/unlock/pin/") { call ->
            require(call.me, "access_override_unlock")
            val tenant = need("users", "uuid", call.body.s("uuid"), 48)
            val pin = newPin()
            tenant.addProperty("unlockPin", pin)
            tenant.addProperty("unlockPinUser", call.me.s("uuid"))
            send(tenant, if (tenant.s("phone").isNullOrEmpty()) "email" else "sms", "Your unlock PIN is $pin", "pin" to pin)
            ok()
        }
        route("locks/unlock/remote/") { call ->
            val lock = need("locks", "mac", call.body.s("mac"), 12)
            lockForUser(call.me, lock.s("uuid"))
            if (lock.b("online") != true) throw ApiError(104)
            val unit = find("units", "uuid", lock.s("unitUUID"))
            call.body.s("pin")?.let { pin -> useTenantPin(call.me, unit, pin) }
            if (unit?.s("rentalState") == "overlock" && isClient(call.me)) throw ApiError(71)
            lock.addProperty("unlockCount", (lock.i("unlockCount") ?: 0) + 1)
            record(call.me, "lock.unlock", lock, unit)
            ok()
        }
        // Bluetooth commands for NokeDeviceController. The BLE stand-in (stubs/src/com/ixlatix/nokemobilelibrary)
        // reads a command's kind from its first word: "setup:", "sync:", "firmware:"; any other command opens.
        route("locks/unlock/") { call ->
            val lock = need("locks", "mac", call.body.s("mac"), 12)
            if (lock.s("hwType") != "fob") lockForUser(call.me, lock.s("uuid"))
            else if (isClient(call.me) && lock.s("ownerUUID") != call.me.s("uuid")) throw ApiError(11, 403)
            val reason = call.body.s("reason")
            val unit = find("units", "uuid", lock.s("unitUUID"))
            call.body.s("pin")?.let { pin -> useTenantPin(call.me, unit, pin) }
            if (reason != null) require(call.me, "access_emergency_unlock", "access_override_unlock")
            if (unit?.s("rentalState") == "overlock" && isClient(call.me)) throw ApiError(71)
            lock.addProperty("unlockCount", (lock.i("unlockCount") ?: 0) + 1)
            record(call.me, if (reason != null || call.body.s("pin") != null) "lock.override.use" else "lock.unlock", lock, unit)
            val kind = if (call.body.b("unshackle") == true) "unshackle" else "unlock"
            data("commands" to JsonArray().apply { add("$kind:${commandToken()}") })
        }
        route("fobs/setup/") { call ->
            val mac = call.body.s("mac") ?: throw ApiError(73)
            val owner = call.body.s("userUUID")?.let { uuid ->
                require(call.me, "manage_fobs")
                val tenant = need("users", "uuid", uuid, 48)
                if (call.body.s("pin") != tenant.s("fobPin")) throw ApiError(69)
                tenant
            } ?: call.me
            val existing = find("locks", "mac", mac)
            if (existing != null && existing.s("syncFlag") != "setup") throw ApiError(42)
            val fob = existing ?: newLock(UUID.randomUUID().toString(), mac, mac, "", "fob", call.body.s("hwVersion") ?: "F1", siteOf(call.me))
                .also { list("locks").add(it) }
            fob.addProperty("name", call.body.s("name")?.takeIf { it.isNotEmpty() } ?: mac)
            fob.addProperty("ownerUUID", owner.s("uuid"))
            fob.addProperty("versionString", call.body.s("fwVersion") ?: "")
            data("commands" to JsonArray().apply { add("setup:${commandToken()}") })
        }
        route("fobs/setup/complete/") { call ->
            val fob = need("locks", "mac", call.body.s("mac"), 44)
            if (fob.s("syncFlag") != "setup") throw ApiError(42)
            fob.addProperty("syncFlag", "")
            fob.addProperty("setupComplete", true)
            ok()
        }
        route("fobs/sync/") { call ->
            val fob = need("locks", "mac", call.body.s("mac"), 44)
            if (fob.s("ownerUUID").isNullOrEmpty() || fob.s("ownerUUID") != call.body.s("userUUID")) throw ApiError(87)
            if (isClient(call.me) && fob.s("ownerUUID") != call.me.s("uuid")) throw ApiError(11, 403)
            fob.addProperty("lastUpdatedDate", now())
            data("commands" to JsonArray().apply { add("sync:${commandToken()}") })
        }
        route("locks/firmware/") { call ->
            val lock = need("locks", "mac", call.body.s("mac"), 12)
            if (lock.s("hwType") != "fob") require(call.me, "manage_locks")
            val hw = call.body.s("hwVersion") ?: lock.s("hwVersionString") ?: ""
            val version = state.get("minimumFobFirmware")?.asString?.takeIf { lock.s("hwType") == "fob" } ?: "3.3.0"
            data("images" to JsonArray().apply {
                add(obj("name" to "$hw $version", "version" to version, "swVersion" to version, "date" to "2026-11-02T00:00:00Z",
                    "file" to "${hw}_$version", "folder" to "firmware/$hw"))
            }, "commands" to JsonArray().apply { add("firmware:${commandToken()}") })
        }
        route("locks/firmware/download/") { call ->
            val file = call.body.s("file") ?: throw ApiError(3)
            data("file" to file, "content" to Base64.getEncoder().encodeToString("firmware image $file".toByteArray()))
        }
        route("locks/settings/get/") { call ->
            require(call.me, "manage_locks")
            val lock = need("locks", "uuid", call.body.s("lockUUID"), 12)
            val settings = (lock.getAsJsonObject("settings") ?: state.getAsJsonObject("lockSettings").getAsJsonObject("default")).deepCopy()
            data(settings.apply { addProperty("lockUUID", lock.s("uuid")) })
        }
        route("locks/settings/set/") { call ->
            require(call.me, "manage_locks")
            val lock = need("locks", "uuid", call.body.s("lockUUID"), 12)
            val settings = lock.getAsJsonObject("settings") ?: state.getAsJsonObject("lockSettings").getAsJsonObject("default").deepCopy()
            call.body.entrySet().filter { it.key != "lockUUID" }.forEach { settings.add(it.key, it.value) }
            lock.add("settings", settings)
            ok()
        }
        route("holds/create/") { call ->
            val lock = lockForUser(call.me, call.body.s("lockUUID"))
            if (isClient(call.me)) throw ApiError(11, 403)
            val start = call.body.s("startTime") ?: now()
            val end = call.body.s("endTime") ?: "2038-01-01T07:00:00Z"
            if ((parseDate(end) ?: Date(0)) <= (parseDate(start) ?: Date())) throw ApiError(3)
            remove("holds") { it.s("lockUUID") == lock.s("uuid") }
            val hold = obj("uuid" to UUID.randomUUID().toString(), "lockUUID" to lock.s("uuid"), "startTime" to start,
                "endTime" to end, "commandSent" to true)
            list("holds").add(hold)
            record(call.me, "lock.hold_open", lock, find("units", "uuid", lock.s("unitUUID")))
            data(hold)
        }
        route("holds/get/") { call ->
            val locks = siteLocks(siteOf(call.me)).mapNotNull { it.s("uuid") }
            val items = JsonArray()
            objects("holds").filter { it.s("lockUUID") in locks }.forEach { items.add(it) }
            data("lockHolds" to items)
        }
        route("holds/delete/") { call ->
            if (isClient(call.me)) throw ApiError(11, 403)
            if (remove("holds") { it.s("uuid") == call.body.s("uuid") } == 0) throw ApiError(28)
            ok()
        }
        route("notes/get/") { call ->
            require(call.me, "view_notes", "manage_notes")
            val unitUUID = call.body.s("unitUUID")
            val items = JsonArray()
            objects("notes").filter { it.s("siteUUID") == siteOf(call.me) && (unitUUID == null || it.s("unitUUID") == unitUUID) }
                .sortedByDescending { it.s("createdDate") }.forEach { items.add(it) }
            items
        }
        route("notes/create/") { call ->
            require(call.me, "manage_notes")
            val unit = find("units", "uuid", call.body.s("unitUUID"))
            val uuid = UUID.randomUUID().toString()
            val note = call.body.deepCopy().apply {
                addProperty("noteUUID", uuid)
                addProperty("createdDate", now())
                addProperty("createdByName", "${call.me.s("firstName")} ${call.me.s("lastName")}")
                addProperty("createdByUUID", call.me.s("uuid"))
                addProperty("createdByTenant", isClient(call.me))
                addProperty("siteUUID", siteOf(call.me))
                unit?.let { addProperty("unitName", it.s("name")) }
                if (!has("imageURL")) addProperty("imageURL", "")
            }
            list("notes").add(note)
            data("notificationId" to uuid, "noteUUID" to uuid)
        }
        route("notes/edit/") { call ->
            require(call.me, "manage_notes")
            val note = need("notes", "noteUUID", call.body.s("noteUUID"))
            listOf("heading", "description", "dueDate", "assignedUser", "unitUUID", "userUUID").forEach { key ->
                call.body.s(key)?.let { note.addProperty(key, it) }
            }
            ok()
        }
        route("notes/delete/") { call ->
            require(call.me, "manage_notes")
            if (remove("notes") { it.s("noteUUID") == call.body.s("noteUUID") } == 0) throw ApiError(28)
            ok()
        }
        route("images/upload/") { call ->
            val bytes = Base64.getDecoder().decode(call.body.s("image") ?: throw ApiError(51))
            if (bytes.isEmpty()) throw ApiError(52)
            val name = UUID.randomUUID().toString() + ".jpg"
            images[name] = bytes
            val url = "http://127.0.0.1:$port/images/$name"
            imageOwner(call.body.s("type"), call.body.s("uuid"))?.let { (target, key) -> target.addProperty(key, url) }
            data("imageURL" to url)
        }
        route("images/delete/") { call ->
            val (target, key) = imageOwner(call.body.s("type"), call.body.s("uuid")) ?: throw ApiError(28)
            target.s(key)?.substringAfterLast("/images/", "")?.let { images.remove(it) }
            target.addProperty(key, "")
            ok()
        }
        route("tickets/get/") { call ->
            require(call.me, "permission_view_hubspot_tickets")
            val items = JsonArray()
            objects("tickets").filter { it.s("ownerUUID") == call.me.s("uuid") }.forEach { items.add(it) }
            data("tickets" to items)
        }
        route("tickets/ticket/") { call ->
            require(call.me, "permission_view_hubspot_tickets")
            data(need("tickets", "objectId", call.body.s("ticketID")))
        }
        route("tickets/submit/") { call ->
            require(call.me, "permission_edit_hubspot_tickets", "permission_view_hubspot_tickets")
            val fields = call.body.getAsJsonArray("fields") ?: throw ApiError(3)
            val properties = JsonObject()
            fields.forEach { field -> field.asJsonObject.let { properties.add(it.s("name"), obj("value" to it.s("value"))) } }
            properties.add("created_by", obj("value" to "${call.me.s("firstName")} ${call.me.s("lastName")}"))
            properties.add("createdate", obj("value" to System.currentTimeMillis().toString()))
            properties.add("status", obj("value" to "open"))
            val id = (objects("tickets").maxOfOrNull { it.i("objectId") ?: 0 } ?: 5000) + 1
            list("tickets").add(obj("objectId" to id, "isDeleted" to false, "ownerUUID" to call.me.s("uuid"), "properties" to properties))
            data("objectId" to id)
        }
        route("tickets/edit/") { call ->
            require(call.me, "permission_edit_hubspot_tickets")
            val ticket = need("tickets", "objectId", call.body.s("ticketID"))
            ticket.getAsJsonObject("properties").add("content", obj("value" to call.body.s("text")))
            ok()
        }
        route("tickets/form/") { _ -> data("fields" to list("ticketFormFields")) }
        // endregion
    }

    // region Helpers used by the routes

    /** The random part of a Bluetooth command (the stand-in lock checks none). */
    private fun commandToken(): String = UUID.randomUUID().toString().replace("-", "")

    private fun sendTenantPin(call: Call, channel: String): JsonElement {
        require(call.me, "manage_fobs", "manage_users")
        val tenant = need("users", "uuid", call.body.s("userUUID"), 48)
        if (tenant.s("phone").isNullOrEmpty()) throw ApiError(48)
        val pin = newPin()
        tenant.addProperty("fobPin", pin)
        send(tenant, channel, "Your PIN is $pin", "pin" to pin)
        return ok()
    }

    private fun createUser(inviter: JsonObject, email: String, phone: String, countryCode: String?): JsonObject {
        val user = obj("uuid" to UUID.randomUUID().toString(), "id" to (objects("users").maxOfOrNull { it.i("id") ?: 0 } ?: 0) + 1,
            "companyUUID" to inviter.s("companyUUID"), "siteUUIDs" to JsonArray().apply { add(siteOf(inviter)) },
            "defaultSiteUUID" to siteOf(inviter), "userType" to "client", "roleName" to "Tenant", "email" to email, "phone" to phone,
            "countryDialCode" to (countryCode ?: "1"), "password" to newPin(), "firstName" to "", "lastName" to "",
            "state" to "update_required", "notificationsOn" to false, "permissions" to JsonArray().apply { add("gate_access") },
            "featureFlags" to JsonArray(), "requireTwoStep" to false)
        list("users").add(user)
        return user
    }

    private fun siteLocks(site: String): List<JsonObject> {
        val units = objects("units").filter { it.s("siteUUID") == site }.mapNotNull { it.s("uuid") }.toSet()
        return objects("locks").filter { it.s("unitUUID") in units || (it.s("unitUUID").isNullOrEmpty() && it.s("siteUUID") == site) }
    }

    private fun newLock(uuid: String, mac: String, name: String, unitUUID: String, hwType: String, hwVersion: String, site: String) =
        obj("uuid" to uuid, "unitUUID" to unitUUID, "mac" to mac, "name" to name, "hwType" to hwType, "hwVersionString" to hwVersion,
            "versionString" to "3.2.1", "fwVersionString" to "3.2.1", "battery" to 1, "batteryVoltage" to 3600, "batteryStatus" to "good",
            "hwState" to "LOCKED", "gwDelinquent" to 0, "temperature" to 20, "wiredVoltage" to 0, "unlockCount" to 0, "offlineKey" to "",
            "offlineUnlockCommand" to "", "offlineExpiration" to "0001-01-01T00:00:00Z", "masterOfflineKey" to "", "scheduledUnlockCommand" to "",
            "rebootCmd" to "", "syncFlag" to "setup", "lastUpdatedDate" to now(), "installLocation" to "", "imageUrl" to "", "hopMac" to "",
            "gatewayMac" to "", "meshUpdatedTime" to now(), "nextHopRssi" to 0, "radioPower" to 0, "linkQuality" to 0, "linkCost" to 0,
            "alarmsOn" to false, "frontMotion" to false, "installStep" to 1, "wpVersion" to "", "siteUUID" to site, "online" to false,
            "setupComplete" to false)

    private fun gatewayJson(gateway: JsonObject): JsonObject = gateway.deepCopy().apply {
        val mine = objects("locks").filter { it.s("gatewayMac") == gateway.s("mac") }
        addProperty("locks", mine.size)
        addProperty("onlineLocks", mine.count { it.b("online") == true })
        addProperty("offlineLocks", mine.count { it.b("online") != true })
    }

    private fun auditItem(uuid: String?): JsonObject =
        objects("siteAudits").flatMap { audit -> audit.getAsJsonArray("items").map { it.asJsonObject } }
            .firstOrNull { it.s("uuid") == uuid } ?: throw ApiError(28)

    private fun imageOwner(type: String?, uuid: String?): Pair<JsonObject, String>? = when (type) {
        "Lock" -> find("locks", "uuid", uuid)?.let { it to "imageUrl" }
        "Gateway" -> find("gateways", "uuid", uuid)?.let { it to "imageURL" }
        "Note" -> find("notes", "noteUUID", uuid)?.let { it to "imageURL" }
        "AuditItem" -> runCatching { auditItem(uuid) }.getOrNull()?.let { it to "imageURL" }
        else -> null
    }

    private fun digitalAudit(site: String): JsonObject {
        val units = objects("units").filter { it.s("siteUUID") == site }
        val locks = siteLocks(site).filter { it.s("hwType") != "fob" }
        val excepted = objects("auditExceptions").map { it.s("type") to it.s("uuid") }.toSet()
        val result = JsonObject()
        fun put(key: String, items: List<JsonObject>) {
            val array = JsonArray()
            items.filter { (key to it.s("uuid")) !in excepted && (key to it.s("accessCodeUUID")) !in excepted }
                .forEach { array.add(obj("uuid" to (it.s("uuid") ?: it.s("accessCodeUUID")), "name" to (it.s("name") ?: it.s("gatewayName") ?: ""))) }
            result.add(key, array)
        }
        val locksOf = { unit: JsonObject -> locks.filter { it.s("unitUUID") == unit.s("uuid") } }
        put("unitsMissingExternalIDs", units.filter { it.i("id") == null })
        put("unitsWDuplicateNames", units.groupBy { it.s("name") }.values.filter { it.size > 1 }.flatten())
        put("locksWDuplicateNames", locks.groupBy { it.s("name") }.values.filter { it.size > 1 }.flatten())
        put("unitsWMultipleLocks", units.filter { locksOf(it).count { l -> !l.s("hwVersionString").orEmpty().contains("K") } > 1 })
        put("unitsWOLocks", units.filter { locksOf(it).isEmpty() })
        put("unitsThatShareLocks", emptyList())
        put("unitsWMismatchedLockNames", units.filter { u -> locksOf(u).any { !it.s("name").orEmpty().startsWith(u.s("name").orEmpty()) } })
        put("locksNotCheckedInWGateway", locks.filter { it.s("gatewayMac").isNullOrEmpty() })
        put("locksNeedingFWUpdate", locks.filter { compareVersions(it.s("versionString") ?: "0", "3.2.1") < 0 })
        put("unitsNotInAnyZone", units.filter { it.s("accessType") == "rentable" && it.getAsJsonArray("zoneUUIDs").size() == 0 })
        put("gatewaysOffline", objects("gateways").filter { it.s("siteUUID") == site && it.b("online") != true })
        put("locksOffline", locks.filter { it.b("online") != true })
        put("locksWWeakMeshStrength", locks.filter { (it.i("linkQuality") ?: 0) in 1..39 })
        put("locksWLowBattery", locks.filter { it.i("battery") == 0 })
        put("keypadsWPendingCodes", if (objects("accessCodes").any { it.s("siteUUID") == site && it.s("state") == "pending" })
            locks.filter { it.s("hwVersionString").orEmpty().contains("K") } else emptyList())
        return result
    }

    private fun activitySearch(call: Call): JsonArray {
        val body = call.body
        val site = siteOf(call.me)
        val subtypes = body.getAsJsonArray("subtype")?.map { it.asString }?.toSet()
        val locks = (body.getAsJsonArray("lockUUID") ?: JsonArray()).map { it.asString }.toSet()
        val units = (body.getAsJsonArray("unitUUIDs") ?: JsonArray()).map { it.asString }.toSet()
        val performers = ((body.getAsJsonArray("performerUUIDs") ?: JsonArray()) + (body.getAsJsonArray("byUUID") ?: JsonArray()))
            .map { it.asString }.toSet()
        val details = body.getAsJsonObject("details")
        val page = details?.getAsJsonObject("page")
        val range = details?.getAsJsonObject("range")
        val begin = parseDate(range?.s("begin"))
        val end = parseDate(range?.s("end"))
        val visible = if (isClient(call.me)) visibleUnits(call.me).mapNotNull { it.s("uuid") }.toSet() else null
        val items = JsonArray()
        objects("activity").filter { entry ->
            val event = entry.getAsJsonObject("event")
            val created = parseDate(entry.s("createdAt"))
            event.s("siteId") == site &&
                    (subtypes.isNullOrEmpty() || event.s("subtype") in subtypes) &&
                    (locks.isEmpty() || event.getAsJsonObject("lock")?.s("id") in locks) &&
                    (units.isEmpty() || event.getAsJsonObject("unit")?.s("id") in units) &&
                    (performers.isEmpty() || event.getAsJsonObject("by")?.s("userId") in performers) &&
                    (begin == null || (created != null && !created.before(begin))) &&
                    (end == null || (created != null && !created.after(end))) &&
                    (visible == null || event.getAsJsonObject("unit")?.s("id") in visible ||
                            event.getAsJsonObject("by")?.s("userId") == call.me.s("uuid"))
        }.sortedByDescending { it.s("createdAt") }
            .drop(page?.i("offset") ?: 0).take(page?.i("limit") ?: 200)
            .forEach { items.add(it) }
        return items
    }

    // endregion

    companion object {
        private val gson = GsonBuilder().serializeNulls().disableHtmlEscaping().create()

        /** The seed beside this file: a test resource on the class path, else the file itself. */
        fun defaultSeed(): String {
            StandInServer::class.java.getResourceAsStream("/seed.json")?.use { return it.readBytes().toString(Charsets.UTF_8) }
            val file = listOf(File("stubs/server/seed.json"), File("../stubs/server/seed.json")).firstOrNull { it.exists() }
                ?: throw IllegalStateException("stubs/server/seed.json not found")
            return file.readText()
        }

        fun now(): String = isoFormat().format(Date())

        private fun isoFormat() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

        fun parseDate(value: String?): Date? {
            if (value.isNullOrEmpty()) return null
            val patterns = listOf("yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ssXXX")
            for (pattern in patterns) {
                try {
                    return SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(value)
                } catch (_: Exception) {
                }
            }
            return null
        }

        fun compareVersions(a: String, b: String): Int {
            val left = a.split(".").map { it.toIntOrNull() ?: 0 }
            val right = b.split(".").map { it.toIntOrNull() ?: 0 }
            for (i in 0 until maxOf(left.size, right.size)) {
                val diff = left.getOrElse(i) { 0 } - right.getOrElse(i) { 0 }
                if (diff != 0) return diff
            }
            return 0
        }

        fun obj(vararg pairs: Pair<String, Any?>): JsonObject = JsonObject().apply { pairs.forEach { put(it.first, it.second) } }

        private fun JsonObject.put(key: String, value: Any?) {
            when (value) {
                null -> add(key, JsonNull.INSTANCE)
                is JsonElement -> add(key, value)
                is String -> addProperty(key, value)
                is Number -> addProperty(key, value)
                is Boolean -> addProperty(key, value)
                else -> addProperty(key, value.toString())
            }
        }

        fun JsonObject.s(key: String): String? = get(key)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString
        fun JsonObject.b(key: String): Boolean? = get(key)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.let {
            val p = it.asJsonPrimitive
            if (p.isBoolean) p.asBoolean else p.asString.toBooleanStrictOrNull()
        }
        fun JsonObject.i(key: String): Int? = get(key)?.takeIf { !it.isJsonNull && it.isJsonPrimitive }?.asString?.toDoubleOrNull()?.toInt()

        private operator fun JsonArray.plus(other: JsonArray): JsonArray = JsonArray().also { it.addAll(this); it.addAll(other) }

        /** Runs the server on its own; the port is the first argument (none or 0 = a free one). */
        @JvmStatic
        fun main(args: Array<String>) {
            val server = StandInServer()
            val port = args.firstOrNull()?.toIntOrNull() ?: 0
            server.startOn(port)
            println("Stand-in server on http://127.0.0.1:${server.port}/")
        }
    }

    private fun startOn(fixedPort: Int) {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", fixedPort), 0)
        http.createContext("/") { exchange -> handle(exchange) }
        http.executor = Executors.newFixedThreadPool(4)
        http.start()
        server = http
        port = http.address.port
    }
}
