/*
 * Checks that DatabaseHelper stores units, devices and zone links, deletes rows missing from a
 * newer save, and answers UnitFilter-built SQL and chunked lookups. The helpers wrap
 * DatabaseHelper's callback methods in session.result or session.await, so each test reads top to
 * bottom. saveUnits runs on a background thread, while saveDevices is called on the test thread.
 * Tests save units first, then devices that point at them by unitUUID, and read the results back
 * through fetch callbacks or observed LiveData.
 */
package com.ixlatix.storagesmartentry.database

import androidx.lifecycle.LiveData
import androidx.sqlite.db.SimpleSQLiteQuery
import com.ixlatix.storagesmartentry.TestSession
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.HardwareState
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.PersistedSEZone
import com.ixlatix.storagesmartentry.database.entities.RentalState
import com.ixlatix.storagesmartentry.database.entities.SEUnit
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.models.Filter
import com.ixlatix.storagesmartentry.models.UnitFilter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {

    @get:Rule
    val session = TestSession()

    /**
     * This is a getter, so every use builds a new DatabaseHelper on session.app. The tests depend
     * only on what it has written to the database.
     */
    private val db get() = DatabaseHelper(session.app)

    /** Zone links are kept for managers, who filter by zone (a tenant's units keep their use counts instead). */
    private fun asManager() = session.prefs.setUserType(PermissionHelper.UserType.SiteManager)

    /**
     * By default a unit is vacant, rentable and in no zone, so each test sets only the fields its
     * assertions depend on.
     */
    private fun unit(uuid: String, name: String, rental: RentalState = RentalState.Vacant, access: AccessType = AccessType.Rentable, zones: List<String> = emptyList()) =
        SEUnit(uuid = uuid, name = name, rentalState = rental, accessType = access, zoneUUIDs = zones)

    /**
     * The mac and name come from the uuid. For example, "d1" gives mac "MAC-d1" and name "Lock
     * d1", so no two test devices share a mac.
     */
    private fun device(uuid: String, unitUUID: String, type: HardwareType = HardwareType.Unit, state: HardwareState = HardwareState.Locked) =
        PersistedNokeDevice(uuid = uuid, mac = "MAC-$uuid", name = "Lock $uuid", unitUUID = unitUUID, hwType = type, hwState = state)

    /** Saves as ApiClient does, off the main thread (Room refuses the main thread). */
    private fun saveUnits(units: List<SEUnit>) = session.result<Unit> { done -> Thread { db.saveUnits(units) { done(Unit) } }.start() }

    /**
     * The type goes straight to saveDevices. With HardwareType.Fob the save replaces only fobs
     * (see savingFobsRemovesOnlyFobsNoLongerListed), and the default null lists devices of every
     * type.
     */
    private fun saveDevices(devices: List<PersistedNokeDevice>, type: HardwareType? = null) =
        session.result<Unit> { done -> db.saveDevices(devices, type) { done(Unit) } }

    /**
     * An observer that does nothing is registered so the LiveData becomes active and fills in its
     * value, and session.await waits until that value is non-null. liveData must already be
     * non-null when this is called, or the !! throws.
     */
    private fun <T> observed(liveData: LiveData<T>?): T = session.await { liveData!!.also { it.observeForever {} }.value }

    @Test
    fun unitsAreSavedWithTheirDevicesAndZonesAndStaleOnesGo() {
        asManager()
        // u2 has Site access, which makes it the only unit fetchEntries returns further down.
        saveUnits(listOf(unit("u1", "101", zones = listOf("z1")), unit("u2", "Front gate", access = AccessType.Site)))
        // d2 is a gate lock on u2. The test checks only u1's device list.
        saveDevices(listOf(device("d1", "u1"), device("d2", "u2", HardwareType.Gate)))

        // Keying by uuid makes the assertions independent of the order fetchUnitsAndEntries
        // returns units in.
        val saved = session.result { db.fetchUnitsAndEntries(it) }.associateBy { it.unit.uuid }
        assertEquals(setOf("u1", "u2"), saved.keys)
        assertEquals(listOf("d1"), saved.getValue("u1").devices.map { it.uuid })
        // The zone link exists because the user was set to site manager first.
        assertEquals(listOf("u1"), session.result { db.getUnitUUIDsForZoneUUID("z1", it) })
        assertEquals(listOf("u2"), session.result { db.fetchEntries(it) }.map { it.unit.uuid })

        // This save leaves u2 out, so u2 should be deleted. u1 is saved again without zones.
        saveUnits(listOf(unit("u1", "101")))
        // This polls until fetchAllUnits reports exactly one unit, so the assertion below runs
        // after the deletion has been applied.
        session.await { session.result { db.fetchAllUnits(it) }.takeIf { all -> all.size == 1 } }
        // (a sites-saved broadcast may still come from an earlier test's login timer)
        assertEquals(listOf("LocksSavedIntentFilter"), shadowOf(session.app).broadcastIntents.map { it.action }.distinct() - "SitesSavedIntentFilter")
    }

    @Test
    fun unitFilterQueriesMatchTheDatabase() {
        asManager()
        // u1 and u3 are vacant rentable units in different zones, u2 is rented in zone-a, and u4
        // is a vacant Site unit with no zone.
        saveUnits(listOf(
            unit("u1", "101", RentalState.Vacant, zones = listOf("zone-a")),
            unit("u2", "102", RentalState.Rented, zones = listOf("zone-a")),
            unit("u3", "103", RentalState.Vacant, zones = listOf("zone-b")),
            unit("u4", "Gate", RentalState.Vacant, AccessType.Site)
        ))
        // d2 on u2 is Open and d3 on u3 keeps the default Locked state. u1 and u4 have no devices.
        saveDevices(listOf(device("d2", "u2", state = HardwareState.Open), device("d3", "u3")))
        val zoneA = PersistedSEZone("zone-a", "A")
        val zoneB = PersistedSEZone("zone-b", "B")
        // The callback is empty, so nothing waits for this save. The zone filters below run later,
        // through LiveData that is awaited.
        db.saveZones(listOf(zoneA, zoneB)) {}
        val rental = UnitFilter.Rental(session.app)
        // The filter's SQL is run, the LiveData handed back through the callback is captured, and
        // then it is observed. Names are sorted so the assertions do not depend on query order.
        fun names(filter: UnitFilter) = observed(db.let { h ->
            var live: LiveData<List<com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices>>? = null
            h.unitsWithFilter(SimpleSQLiteQuery(filter.getQueryString())) { live = it }
            live
        }).map { it.unit.name }.sorted()
        // Rentals, access and zones are the first, third and seventh UnitFilter arguments, and
        // every other slot stays empty.
        fun filter(rentals: Array<Filter> = emptyArray(), access: Array<Filter> = emptyArray(), zones: Array<PersistedSEZone> = emptyArray()) =
            UnitFilter(rentals, emptyArray(), access, emptyArray(), emptyArray(), emptyArray(), zones)

        // Three units are vacant, but only "101" and "103" come back. The rental filter leaves out
        // u4, the Site unit.
        assertEquals(listOf("101", "103"), names(filter(rentals = arrayOf(rental.vacant))))
        assertEquals(listOf("Gate"), names(filter(access = arrayOf(UnitFilter.Access(session.app).site))))
        // u2 is in zone-a but rented, so only u1 passes both filters.
        assertEquals(listOf("101"), names(filter(rentals = arrayOf(rental.vacant), zones = arrayOf(zoneA))))
        // with two zones the rental filter still holds in each
        assertEquals(listOf("101", "103"), names(filter(rentals = arrayOf(rental.vacant), zones = arrayOf(zoneA, zoneB))))

        val device = UnitFilter.Device(session.app)
        fun deviceUUIDs(vararg filters: Filter): List<String> {
            var devices: LiveData<List<PersistedNokeDevice>>? = null
            // Device filters go in the fifth constructor slot. deviceQueryString is nullable, and
            // the !! asserts that a non-empty device filter yields SQL.
            val query = UnitFilter(emptyArray(), emptyArray(), emptyArray(), emptyArray(), arrayOf(*filters), emptyArray(), emptyArray()).deviceQueryString()!!
            db.devicesWithFilter(SimpleSQLiteQuery(query)) { devices = it }
            // session.await waits until the callback has delivered the LiveData before it is
            // observed.
            return observed(session.await { devices }).map { it.uuid }
        }
        // d2 is the only device saved in the Open state.
        assertEquals(listOf("d2"), deviceUUIDs(device.opened))
        // opened and in need of a sync: the open lock needs none
        assertEquals(emptyList<String>(), deviceUUIDs(device.opened, device.requiresSync))
    }

    @Test
    fun savingFobsRemovesOnlyFobsNoLongerListed() {
        // Fobs are saved with an empty unitUUID. This first save has no type, so it writes a lock
        // and two fobs.
        saveDevices(listOf(device("lock", "u1"), device("fob1", "", HardwareType.Fob), device("fob2", "", HardwareType.Fob)))
        // The Fob-typed save lists only fob1, so fob2 should be removed while the lock is kept.
        saveDevices(listOf(device("fob1", "", HardwareType.Fob)), HardwareType.Fob)
        val left = session.await {
            // The DAO is read on a new thread because Room refuses queries on the main thread. The
            // result is polled until two rows remain.
            session.result<List<String>> { done -> Thread { done(AppDatabase.getAppDatabase(session.app).persistedNokeDeviceDao().getAll().map { it.uuid }.sorted()) }.start() }
                .takeIf { it.size == 2 }
        }
        assertEquals(listOf("fob1", "lock"), left)
    }

    @Test
    fun openUnitsAreLookedUpInChunksPastSQLitesParameterLimit() {
        // The count is SQL_CHUNK_SIZE plus 201, so openUnits needs one full chunk and a second
        // chunk of 201 uuids.
        val count = DatabaseHelper.SQL_CHUNK_SIZE + 201
        val units = (1..count).map { unit("u$it", "$it") }
        saveUnits(units)
        saveDevices(units.map { device("d-${it.uuid}", it.uuid, state = HardwareState.Open) })
        // Counting distinct uuids proves every open unit was found at least once, and a unit
        // returned by two chunks is not counted twice.
        assertEquals(count, session.result { db.openUnits(it) }.map { it.uuid }.toSet().size)
    }
}
