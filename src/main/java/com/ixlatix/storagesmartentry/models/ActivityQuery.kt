/*
 * Builds activity-log query objects and serializes them to JSON. Each factory creates a query with
 * a page size of 200 and an offset of page times 200. It then fills the subtype filter with event
 * names chosen from the user's role and permissions through PermissionHelper, plus any optional
 * date, unit or performer filters. defaultSubtypes builds on unitSubtypes, so the default set
 * always contains the unit set. Serializer turns the whole object into a JSONObject through Gson,
 * whose default settings leave out null fields.
 */
package com.ixlatix.storagesmartentry.models

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import com.ixlatix.storagesmartentry.extensions.toServerDateString
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import org.json.JSONObject
import java.util.Date

class ActivityQuery {
    /**
     * Paging and an optional date range, serialized as the nested details object.
     */
    class Details(var page: Page) {
        var range: Range? = null

        data class Range(
            val begin: String? = null,
            val end:String? = null
        )

        data class Page(
            val limit: Int,
            val offset: Int
        )
    }

    companion object {
        /**
         * The tag borrows JsonLoader's class name, so Serializer errors are logged under that tag.
         */
        val TAG: String = JsonLoader::class.java.simpleName

        fun getActivityQuery(
            context: Context,
            page: Int,
            startDate: Date? = null,
            endDate: Date? = null,
            subtype: List<String>? = null,
            unitUUIDs: List<String>? = null,
            byUUIDs: List<String>? = null
        ): ActivityQuery {
            // Pages are zero-based: page 0 gives offset 0, and page 3 gives offset 600 with limit
            // 200.
            val details = Details(Details.Page(200, page * 200))

            // A range is always attached. With both dates null, both fields are null and Gson's
            // defaults emit an empty range object.
            details.range = Details.Range(
                begin = startDate?.toServerDateString(),
                end = endDate?.toServerDateString()
            )

            var query = ActivityQuery(details)

            // An empty list is treated like null and falls back to the role-based defaults.
            if (subtype != null && subtype.isNotEmpty()) {
                query.subtype = subtype.toMutableList()
            } else {
                query.subtype = defaultSubtypes(context).toMutableList()
            }

            // Unlike subtype, an empty unit list is kept as an empty array rather than dropped.
            if (unitUUIDs != null) {
                query.unitUUIDs = unitUUIDs.toTypedArray()
            }

            if (byUUIDs != null) {
                // The performer filter is written to performerUUIDs, not byUUID.
                query.performerUUIDs = byUUIDs.toTypedArray()
            }

            return query
        }

        /**
         * Default query
         * @param page the page of documents to return
         * @param context
         * @return An ActivityQuery with subtypes
         */
        fun defaultQuery(page: Int, context: Context): ActivityQuery {
            val query = ActivityQuery(Details(Details.Page(200, page * 200)))
            query.subtype = defaultSubtypes(context).toMutableList()

            return query
        }

        /**
         * Activity query for the unit subtype
         * @param page the page of documents to return
         * @param context
         * @return An ActivityQuery with the unit subtype
         */
        fun unitQuery(page: Int, context: Context): ActivityQuery {
            val query = ActivityQuery(Details(Details.Page(200, page * 200)))
            query.subtype = unitSubtypes(context).toMutableList()

            return query
        }

        fun shareQuery(page: Int): ActivityQuery {
            val query = ActivityQuery(Details(Details.Page(200, page * 200)))
            query.subtype = shareSubtypes().toMutableList()

            return query
        }

        /**
         * Builds the same paging and subtypes as defaultQuery.
         */
        fun basicQuery(page: Int, context: Context): ActivityQuery {
            val query = ActivityQuery(Details(Details.Page(200, page * 200)))
            query.subtype = defaultSubtypes(context).toMutableList()

            return query
        }

        /**
         * The result depends on the role. Every user gets unlock, lock, invalid-code and
         * failed-unlock events (11 + 1 + 1 + 4 = 17). Non-clients also get lock-hold events, and
         * support users also get unit, temperature, alarm, auction and motion events.
         */
        fun unitSubtypes(context: Context): List<String> {
            val subtypes = mutableListOf<String>()
            val permissionHelper = PermissionHelper(context)

            subtypes += unlockSubtypes()
            subtypes += lockSubtypes()
            subtypes += invalidAccessCodeSubtypes()
            subtypes += failedUnlockSubtypes()

            if (!permissionHelper.isClient()) {
                subtypes += lockHoldSubtypes()
            }

            if (permissionHelper.isSupportUser()) {
                subtypes += unitUpdateSubtypes()
                subtypes += temperatureSubtypes()
                subtypes += alarmSubtypes()
                subtypes += auctionSubtypes()
                subtypes += motionSubtypes()
            }

            return subtypes
        }

        /**
         * Get a list of string subtypes for the default query
         * @param context
         * @return A list of string subtypes of activities
         */
        fun defaultSubtypes(context: Context): List<String> {
            val subtypes = mutableListOf<String>()

            // Starts from the unit set, so a default query never filters out anything a unit query
            // would include.
            subtypes.addAll(unitSubtypes(context))

            val permissionHelper = PermissionHelper(context)

            // For example, a client who is not a support user gets 17 unit subtypes plus 4 account
            // and 5 share subtypes, for 26 in total.
            if (permissionHelper.isSupportUser() || permissionHelper.isClient()) {
                subtypes += accountSubtypes()
                subtypes += shareSubtypes()
            }

            // For example, a non-client, non-support user gets 17 + 2 lock-hold subtypes, plus 2
            // note subtypes only with ViewNotes, for 19 or 21 in total.
            if (!permissionHelper.isClient() && permissionHelper.has(PermissionHelper.Permission.ViewNotes)) {
                subtypes += noteSubtypes()
            }

            // Export events are visible only to support users, on top of everything added above.
            if (permissionHelper.isSupportUser()) {
                subtypes += dataExportSubtypes()
            }

            return subtypes
        }

        /**
         * A fixed list that needs no Context, which is why shareQuery takes only a page.
         */
        fun shareSubtypes(): List<String> {
            return listOf(
                "share.create",
                "share.delete",
                "share.manager.delete",
                "share.create.manager",
                "share.delete.manager"
            )
        }

        fun unlockSubtypes(): List<String> {
            return listOf(
                "unlock.accessed_offline_fob",
                "unlock.accessed_offline_phone",
                "unlock.accessed_online_phone",
                "unlock.accessed_offline_access_code",
                "unlock.accessed_online_phone_bt",
                "unlock.accessed_online_phone_mesh",
                "unlock.unlocked_mechanical_override",
                "lock.unlock",
                "lock.limited",
                "lock.override.request",
                "lock.override.use"
            )
        }

        fun lockSubtypes(): List<String> {
            return listOf(
                "lock.locked"
            )
        }

        fun invalidAccessCodeSubtypes(): List<String> {
            return listOf(
                "lock.failed_unlock.invalid_accesscode"
            )
        }

        fun noteSubtypes(): List<String> {
            return listOf(
                "note.create",
                "note.resolved"
            )
        }

        fun failedUnlockSubtypes(): List<String> {
            return listOf(
                "lock.failed_unlock.overlocked",
                "lock.failed_unlock.blacklisted",
                "lock.failed_unlock.out_of_schedule",
                "lock.failed_unlock.gatelocked"
            )
        }

        fun unitUpdateSubtypes(): List<String> {
            return listOf(
                "unit.assign",
                "unit.edit",
                "site.unit.setstate",
                "lock.battery.replace",
                "transfer.assign",
                "transfer.unassign"
            )
        }

        fun temperatureSubtypes(): List<String> {
            return listOf(
                "lock.temperature_out_of_bounds"
            )
        }

        fun alarmSubtypes(): List<String> {
            return listOf(
                "lock.alarm"
            )
        }

        fun accountSubtypes(): List<String> {
            return listOf(
                "user.confirm",
                "user.update",
                "user.password.update",
                "user.delete"
            )
        }

        fun auctionSubtypes(): List<String> {
            return listOf(
                "auction.unassign",
                "auction.assign",
                "auction.expired"
            )
        }

        fun dataExportSubtypes(): List<String> {
            return listOf(
                "activity.sitedata.export",
                "activity.search.export"
            )
        }

        fun motionSubtypes(): List<String> {
            return listOf(
                "lock.motionstart",
                "lock.motionstop"
            )
        }

        fun lockHoldSubtypes(): List<String> {
            return listOf(
                "lock.hold.enable",
                "lock.hold.cancel"
            )
        }
    }

    /**
     * Required for every query. The remaining filters default to null and are left out of the
     * serialized JSON until set.
     */
    var details: Details
    var siteUUID: String? = null
    var unitUUIDs: Array<String>? = null
    var lockUUID: Array<String>? = null
    var byUUID: Array<String>? = null
    var performerUUIDs: Array<String>? = null
    var type: Array<String>? = null
    /**
     * The factories here always assign a mutable copy, so later changes to the caller's list do
     * not affect the query.
     */
    var subtype: List<String>? = null
    var companyUUID: String? = null
    var level: String? = null

    constructor(details: Details) {
        this.details = details
    }

    class Serializer {
        /**
         * Gson serializes the query by reflection, and the JSON text is then parsed into a
         * JSONObject. Any failure is logged and yields null, so callers must handle a missing
         * body.
         */
        fun serialize(query: ActivityQuery): JSONObject? {
            return try {
                val gson = Gson()
                val json = gson.toJson(query)

                JSONObject(json)
            } catch (ex: Exception) {
                Log.e(TAG, "Exception", ex)
                null
            }
        }
    }
}
