package com.ixlatix.storagesmartentry.api

import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.database.AppDatabase
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Each family of server calls, through ApiClient against the stand-in server, as a signed-in user. */
@RunWith(RobolectricTestRunner::class)
class ApiClientTest {

    /**
     * A new session per test gives each test its own server with fresh seed data and a cleared
     * database.
     */
    @get:Rule
    val session = TestSession()

    /**
     * A getter, so each use builds a new ApiClient on the current application.
     */
    private val api get() = ApiClient(session.app)

    /** Reads the local database off the main thread, as the app does. */
    private fun <T> inDb(read: (AppDatabase) -> T): T =
        session.result { done -> Thread { done(read(AppDatabase.getAppDatabase(session.app))) }.start() }

    /**
     * Gives the single error a call reports, or null on success. It boxes the value in an array so
     * that waiting ends even when the callback passes null.
     */
    private fun error(call: ((SEError?) -> Unit) -> Unit): SEError? = session.result<Array<SEError?>> { done -> call { done(arrayOf(it)) } }[0]

    @Test
    fun sessionStoresTheAccountAndRefusesBadCredentialsExpiredTokensAndNoNetwork() {
        // A wrong password must be refused with one of the three codes accepted below, before any
        // session exists.
        val refused = session.result<SEError?> { done -> api.login("manager@example.com", "", "", "wrong") { e, _ -> done(e) } }
        assertTrue(refused!!.code in listOf(7, 8, 49))

        // A site manager's login lands on MainActivity.
        assertTrue(session.login("manager@example.com", "5678") is MainActivity)
        // The user type is stored after the login returns, so the test polls for it.
        session.await { session.prefs.getUserType().takeIf { it == PermissionHelper.UserType.SiteManager } }
        assertFalse(PermissionHelper(session.app).isClient())
        assertTrue(PermissionHelper(session.app).has(PermissionHelper.Permission.ManageGateways))
        // A null error means the signed-in token works.
        assertNull(error { api.getLocksByUser(it) })

        session.server.expireTokens()
        // Once the server has expired the tokens, the same call reports ErrToken instead of
        // succeeding.
        assertEquals(SEError.ErrToken, error { api.getLocksByUser(it) }!!.code)
        session.server.stop()
        // With the server stopped, the error is NetworkError. Its url must end with the endpoint
        // it names.
        val offline = error { api.getLocksByUser(it) }!!
        assertEquals(SEError.NetworkError, offline.code)
        assertTrue(offline.url.endsWith(offline.endpoint))
    }

    @Test
    fun unitsAndLocksAreSavedEditedAndDeleted() {
        session.login("manager@example.com", "5678")
        assertNull(error { api.getLocksByUser(it) })
        // Rows are keyed by unit uuid, and their count must match the server's units for the
        // seeded site.
        val units = inDb { it.seUnitDao().fetchAll() }.associateBy { it.unit.uuid }
        assertEquals(session.server.objects("units").count { it.get("siteUUID").asString == "site-harbor" }, units.size)
        // A unit can carry several devices; this one has a lock and a keypad.
        assertEquals(listOf("lock-front-gate", "keypad-front-gate").sorted(), units.getValue("unit-front-gate").devices.map { it.uuid }.sorted())

        assertNull(error { api.editUnit("unit-a101", "A101 North") { e -> it(e) } })
        // The rename must reach the local row, not only the server.
        assertEquals("A101 North", inDb { it.seUnitDao().unitWithUUID("unit-a101") }!!.name)

        assertNull(error { api.deleteLock("lock-a102") { e -> it(e) } })
        // A new sync after deleting makes the local database drop the lock.
        assertNull(error { api.getLocksByUser(it) })
        assertNull(session.server.find("locks", "uuid", "lock-a102"))
        // Local removal happens after the callback, so the test polls until the uuid is gone.
        session.await { inDb { db -> db.persistedNokeDeviceDao().getAll().map { it.uuid } }.takeIf { "lock-a102" !in it } }
    }

    @Test
    fun sharesAndTheirUsersComeBackFromTheServer() {
        session.login("tenant@example.com", "1234")
        // Shares the unit with a phone number that has no seeded user, so the server creates a
        // recipient.
        assertNull(error { api.createShares("", "5550199", "1", listOf("unit-a101"), null) { e -> it(e) } })
        val shared = inDb { it.seShareDao().fetchAll() }.filter { it.unitUUID == "unit-a101" }
        // single() fails unless exactly one saved user is both a share's recipient and carries
        // that number.
        val recipient = inDb { it.seUserDao().fetchAll() }.single { user -> shared.any { it.recipientUUID == user.uuid } && user.phone.contains("5550199") }
        // Saving users announces itself with this broadcast, which screens can listen for.
        assertTrue(shadowOf(session.app).broadcastIntents.any { it.action == "UsersSavedIntentFilter" })

        // Removes the share by unit and phone; all of that recipient's share rows must go.
        assertNull(error { api.deleteShare("unit-a101", null, recipient.phone) { e -> it(e) } })
        assertTrue(inDb { it.seShareDao().fetchAll() }.none { it.recipientUUID == recipient.uuid })
    }

    @Test
    fun holdsAreOpenedAndRemoved() {
        session.login("manager@example.com", "5678")
        assertNull(error { api.holdOpen("lock-a101") { e -> it(e) } })
        // The hold row is saved after the callback, so the test polls until one exists for the
        // lock.
        val hold = session.await { inDb { it.seHoldDao().fetchHoldsForLockUUID("lock-a101") }.firstOrNull() }
        assertNull(error { api.removeHold(hold.uuid) { e -> it(e) } })
        session.await { inDb { it.seHoldDao().fetchHoldsForLockUUID("lock-a101") }.takeIf { it.isEmpty() } }
    }

    @Test
    fun notesAreCreatedEditedAndDeleted() {
        session.login("manager@example.com", "5678")
        // The callback gives an error and the new note's uuid, packed into one array so both come
        // back together.
        val created = session.result<Array<Any?>> { done ->
            api.createNote(JSONObject().put("heading", "Door sticks").put("description", "Oil the hinge").put("unitUUID", "unit-a104")) { e, uuid -> done(arrayOf(e, uuid)) }
        }
        assertNull(created[0])
        val noteUUID = created[1] as String
        // Fetches the notes for the same unit; single() requires the new uuid to appear exactly
        // once.
        val note = session.result<List<com.ixlatix.storagesmartentry.models.UnitNote>> { done -> api.fetchNotesForUnit("unit-a104") { _, notes -> done(notes) } }.single { it.noteUUID == noteUUID }
        assertEquals("Door sticks", note.heading)

        // toDict of the fetched note with a changed description is what editNote sends.
        assertNull(error { api.editNote(note.toDict().put("description", "Hinge replaced")) { e -> it(e) } })
        assertEquals("Hinge replaced", session.result<List<com.ixlatix.storagesmartentry.models.UnitNote>> { done -> api.fetchAllNotes { _, n -> done(n) } }.single { it.noteUUID == noteUUID }.description)
        assertNull(error { api.deleteNote(noteUUID) { e -> it(e) } })
        assertTrue(session.result<List<com.ixlatix.storagesmartentry.models.UnitNote>> { done -> api.fetchAllNotes { _, n -> done(n) } }.none { it.noteUUID == noteUUID })
    }

    @Test
    fun ticketsAreReadCommentedAndCreated() {
        session.login("manager@example.com", "5678")
        // 5001 is a seeded ticket id that must be saved locally after reading.
        assertNull(error { api.readTickets(it) })
        val before = inDb { it.seSupportTicketDao().allIds() }
        assertTrue(5001 in before)
        // Adds a comment, then reads that one ticket again, both without error.
        assertNull(error { api.editTicket(5001, "Any news?") { e -> it(e) } })
        assertNull(error { api.readTicket(5001) { e -> it(e) } })
        val fields = session.result<List<com.ixlatix.storagesmartentry.models.HubspotField>> { done -> api.fetchHubspotFormFields { f, _ -> done(f) } }
        // Fills every form field: free-text fields get fixed text, and choice fields get their
        // first option's value.
        fields.forEach { it.value = if (it.options.isEmpty()) "Gate stuck" else it.options.first().value }
        assertNull(error { api.submitTicket(JSONObject().put("fields", org.json.JSONArray(fields.map { f -> f.toJSON() }))) { e -> it(e) } })
        assertNull(error { api.readTickets(it) })
        // Reading again after submitting must save exactly one more ticket id.
        assertEquals(before.size + 1, inDb { it.seSupportTicketDao().allIds() }.size)
    }

    @Test
    fun gatewaysAndAccessCodesAreSavedAndEdited() {
        session.login("manager@example.com", "5678")
        // The seed gives this site one gateway, which single() requires.
        assertNull(error { api.gatewayStats(it) })
        val gateway = inDb { it.seGatewayDao().getAll() }.single()
        // The edit addresses the gateway by MAC, while the check reads the stored row by uuid.
        assertNull(error { api.editGateway(gateway.mac, "Front office", "Moved") { e -> it(e) } })
        assertNull(error { api.gatewayStats(it) })
        assertEquals("Front office", inDb { it.seGatewayDao().gatewayByUUID(gateway.uuid) }!!.name)

        assertNull(error { api.getAccessCodes(it) })
        // Access codes are saved after the callback, so the test waits for a non-empty set. That
        // set must be exactly the two seeded codes.
        assertEquals(setOf("code-tenant", "code-friend"), session.await { inDb { it.seAccessCodeDao().allUUIDs() }.toSet().takeIf { it.isNotEmpty() } })
    }

    @Test
    fun installerAuditsAreCreatedAndCompleted() {
        session.login("installer@example.com", "9999")
        // The callback gives an error and the created audit, packed together.
        val audit = session.result<Array<Any?>> { done -> api.createSiteAudit { e, a -> done(arrayOf(e, a)) } }
        assertNull(audit[0])
        val uuid = (audit[1] as com.ixlatix.storagesmartentry.models.SiteAudit).uuid
        // Lists the audits for the site held in prefs after the installer's login.
        val listed = session.result<List<com.ixlatix.storagesmartentry.models.SiteAudit>> { done -> api.fetchSiteAudits(session.prefs.getSiteUUID()) { _, l -> done(l) } }
        assertTrue(listed.any { it.uuid == uuid })
        val completed = session.result<com.ixlatix.storagesmartentry.models.SiteAudit?> { done -> api.completeSiteAudit(uuid) { _, a -> done(a) } }
        // Completing returns the audit with its state set to Complete.
        assertEquals(com.ixlatix.storagesmartentry.models.SiteAuditStatus.Complete, completed!!.state)
    }

    @Test
    fun siteMapsAreSavedForTheSite() {
        session.login("manager@example.com", "5678")
        // The callback's count is the number of maps received; the seed has one.
        assertEquals(1, session.result<Int> { done -> api.getSiteMap { _, count -> done(count) } })
        val maps = inDb { it.seSiteMapDao().fetchMapsBySite(session.prefs.getSiteUUID()) }
        assertEquals(listOf("map-ground"), maps.map { it.mapUUID })
        // The saved map must carry its base site XML.
        assertNotNull(maps.single().baseSiteXML)
    }
}
