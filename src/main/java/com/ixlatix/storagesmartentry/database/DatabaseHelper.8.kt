package com.ixlatix.storagesmartentry.database

import android.content.Context
import android.util.Log
import androidx.lifecycle.LiveData
import com.ixlatix.storagesmartentry.database.entities.PositionBeacon
import com.ixlatix.storagesmartentry.database.entities.SEHoliday
import com.ixlatix.storagesmartentry.database.entities.SESiteMap
import com.ixlatix.storagesmartentry.database.entities.SESiteMapSVG
import com.ixlatix.storagesmartentry.database.entities.SESupportTicket
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.extensions.start
import com.ixlatix.storagesmartentry.helpers.SiteMapLayerType
import com.ixlatix.storagesmartentry.ui.sitemap.SiteMapStatusType
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DatabaseHelper(
    val context: Context,
){
    companion object {

        val TAG: String = DatabaseHelper::class.java.simpleName

        val SQL_CHUNK_SIZE = 25_000

    }

    interface UnitsChangedListener {
        fun unitsChanged(units: List<SEUnitandDevices>)
    }

    private var database: AppDatabase? = null

    fun saveSupportTickets(supportTickets: List<SESupportTicket>?, completion: () -> Unit) {
        // Captured before the task runs; a null list gives an empty keep-list, so every stored
        // ticket is then deleted as stale.
        val ignore: List<Int> = supportTickets?.map { it.id } ?: listOf()

        postTask {
            if (supportTickets != null) {
                Log.d("SUPPORTTICKETS", "count: ${supportTickets.size}")

                database?.seSupportTicketDao()?.insert(supportTickets)
            }

            // Runs after the insert so that incoming ids are kept and only ids absent from this
            // batch are removed.
            deleteStaleSupportTickets(ignore)

            completion()
        }
    }

    fun observeSupportTicket(ticketID: Int, completion: (LiveData<SESupportTicket?>?) -> Unit) {
        postTask {
            completion(database?.seSupportTicketDao()?.observeById(ticketID))
        }
    }

    fun saveSupportTicket(ticket: SESupportTicket, completion: () -> Unit) {
        postTask {
            database?.seSupportTicketDao()?.insert(listOf(ticket))

            completion()
        }
    }

    private fun deleteStaleSupportTickets(retainItems: List<Int>) {
        // Stored ids minus the retained ones, e.g. stored [1,2,3] and retained [2] deletes 1 and
        // 3, one call per id.
        val idsToDelete = database?.seSupportTicketDao()?.allIds()?.minus(retainItems) ?: listOf()

        for (id in idsToDelete) {
            database?.seSupportTicketDao()?.deleteById(id)
        }
    }

    fun observeSupportTickets(completion: (LiveData<List<SESupportTicket>?>?) -> Unit) {
        postTask {
            completion(database?.seSupportTicketDao()?.observeAll())
        }
    }

    fun saveHolidays(holidays: List<SEHoliday>, completion: () -> Unit) {
        postTask {
            // Clears the table first, so the given list fully replaces the stored holidays, and an
            // empty list leaves none.
            database?.seHolidayDao()?.deleteAll()

            database?.seHolidayDao()?.insert(holidays)

            completion()
        }
    }

    fun holidaysForToday(completion: (List<SEHoliday>) -> Unit) {
        postTask {
            val holidayDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault())

            val todayStart = Date()
                .start()

            // The DAO matches on this string, so stored holiday dates must use the same pattern,
            // default locale and device time zone.
            val holidays = holidayDateFormat.format(todayStart)

            completion(
                database?.seHolidayDao()?.holidaysByDate(holidays) ?: listOf(),
            )
        }
    }

    fun addBeacon(beaconDevice: PositionBeacon) {
        postTask {
            database?.positionBeaconDao()?.saveBeacon(beaconDevice)
        }
    }

    fun fetchBeaconByMac(macAddress: String, completion: (PositionBeacon?) -> Unit) {
        postTask {
            completion(
                database?.positionBeaconDao()?.deviceByMac(macAddress)
            )
        }
    }

    // ─── Site Map ─────────────────────────────────────────────────────────────

    fun deleteAllMapData() {
        postTask {
            // Both tables are cleared in one task but as two separate calls.
            database?.seSiteMapDao()?.deleteAll()
            database?.seSiteMapSVGDao()?.deleteAll()
        }
    }

    fun insertSiteMaps(maps: List<SESiteMap>) {
        postTask {
            database?.seSiteMapDao()?.insert(maps)
        }
    }

    fun deleteMap(map: SESiteMap, completion: () -> Unit) {
        postTask {
            database?.seSiteMapDao()?.deleteByUUID(map.mapUUID)
            completion()
        }
    }

    fun fetchMapsForSite(siteUUID: String, completion: (List<SESiteMap>) -> Unit) {
        postTask {
            completion(database?.seSiteMapDao()?.fetchMapsBySite(siteUUID) ?: emptyList())
        }
    }

    fun fetchAllMaps(completion: (List<SESiteMap>) -> Unit) {
        postTask {
            completion(database?.seSiteMapDao()?.fetchAll() ?: emptyList())
        }
    }

    fun insertSVGs(svgs: List<SESiteMapSVG>) {
        postTask {
            database?.seSiteMapSVGDao()?.insert(svgs)
        }
    }

    fun fetchSVGs(mapUUID: String, type: SiteMapLayerType, completion: (List<SESiteMapSVG>) -> Unit) {
        postTask {
            completion(database?.seSiteMapSVGDao()?.fetchSVGs(mapUUID, type) ?: emptyList())
        }
    }

    fun getFillColors(statusType: SiteMapStatusType, completion: (Map<String, String>) -> Unit) {
        postTask {
            // With no database every DAO call is skipped, so this yields an empty map, as other
            // fetches yield empty lists or null.
            val units = database?.seUnitDao()?.fetchAll() ?: emptyList()

            // Keyed by unit uuid; if two units share a uuid, the later one's colour wins.
            val map = units.associate { unit ->
                unit.unit.uuid to unit.fillColor(
                    statusType,
                    context
                )
            }

            completion(map)
        }
    }

    fun seed1000Locks() {}
}
