/*
 * Builds SQL query strings for the unit and device lists from groups of selectable filters and the
 * chosen zones. getQueryString turns the zone, rental, default, hardware and access arrays into
 * one WHERE clause over units, and deviceQueryString uses the device and other arrays for a query
 * over devices. The nested Rental, Hardware, Access, Device and Other classes each build a fixed
 * set of Filter values with labels taken from the given Context. Within a group, conditions are
 * joined by OR or by AND depending on the group, and each group after the first is appended with
 * AND.
 */
package com.ixlatix.storagesmartentry.models

import android.content.Context
import android.util.Log
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.PersistedSEZone

/**
 * getQueryString never reads otherFilters; in deviceQueryString it only decides whether device
 * filtering is skipped.
 */
class UnitFilter(
    val rentalFilters:Array<Filter>,
    val hardwareFilters:Array<Filter>,
    val accessFilters:Array<Filter>,
    val otherFilters:Array<Filter>,
    val deviceFilters: Array<Filter>,
    val defaultFilters:Array<Filter>,
    val selectedZones:Array<PersistedSEZone>
   ) {
    companion object {
        /**
         * Used as the log tag for the built WHERE clauses.
         */
        val TAG:String = UnitFilter::class.java.simpleName
    }

    /**
     * Builds the query piece by piece in zoneString: an optional zone clause first, then one
     * parenthesized group for each non-empty filter array, in the order rental, default, hardware,
     * access. Example: zones a and b with rental filters vacant and rented give " WHERE
     * ((zones.uuid = 'a')  OR (zones.uuid = 'b') ) AND  ((rentalState == 'Vacant' ...) OR
     * (rentalState == 'Rented' ...))".
     */
    fun getQueryString():String {
        // Without selected zones, query all units; otherwise join units with their zones and filter by zone UUID
        val selectedZoneUUIDS = selectedZones.map { it.uuid }.filter { it != "" }
        var zoneString = ""
        // In the no-zone query, isNum is the name's numeric value, or the large constant when the
        // name evaluates to 0. The zone-join query returns only units columns and has neither
        // isNum nor numvalue.
        val baseQuery =
            if (selectedZoneUUIDS.isNullOrEmpty()) {
                zoneString = ""
                "SELECT * , (case when name*1 = 0 then 9999999999 else name*1 end) as isNum , name*1  as numvalue FROM units"
            } else {
                // Each zone UUID becomes an equality test, and the tests are joined by OR so that
                // a unit in any selected zone matches.
                zoneString += " WHERE ("
                selectedZoneUUIDS.forEach { zoneUUID->
                    zoneString += "(zones.uuid = '$zoneUUID') "
                    if (zoneUUID != selectedZoneUUIDS.last()) {
                        zoneString += " OR "
                    }
                }
                zoneString += ")"
                "SELECT units.* FROM units INNER JOIN unitZones ON units.uuid = unitZones.unitUUID INNER JOIN zones ON zones.uuid = unitZones.zoneUUID"
            }
        var rentalQuery = ""
        var defaultQuery = ""
        var hardwareQuery = ""
        var accessQuery = ""

        if (rentalFilters.isNotEmpty()){
            // The opening parenthesis is written here, and the closing one is added when the group
            // is appended below.
            rentalQuery = "("
            rentalFilters.forEach { filter ->
                rentalQuery+= filter.query
                if((filter) != rentalFilters.last()){
                    rentalQuery += " OR "
                }
            }
            // zoneString is non-empty only when a zone clause or an earlier group was added, which
            // decides between starting the WHERE clause and extending it with AND.
            zoneString += if (zoneString != "") {
                " AND  $rentalQuery)"
            } else {
                "WHERE $rentalQuery)"
            }
        }
        // Default conditions are joined with AND, so every one must hold, unlike the OR-joined
        // rental, hardware and access groups.
        if (defaultFilters.isNotEmpty()){
            defaultQuery= "("
            defaultFilters.forEach { filter ->
                defaultQuery+= filter.query

                if((filter) != defaultFilters.last()){
                    defaultQuery += " AND "
                }
            }
            zoneString += if (zoneString != "") {
                " AND  $defaultQuery) "
            } else {
                "WHERE $defaultQuery) "
            }
        }
        // Hardware conditions are padded with spaces and OR-joined, so a unit matching any
        // selected icon type passes this group.
        if (hardwareFilters.isNotEmpty()){
            hardwareQuery= "("
            hardwareFilters.forEach { filter ->
                hardwareQuery += " ${filter.query} "
                if((filter) != hardwareFilters.last()){
                    hardwareQuery += " OR "
                }
            }
            zoneString += if (zoneString != "") {
                " AND  $hardwareQuery) "
            } else {
                "WHERE $hardwareQuery) "
            }
        }
        if (accessFilters.isNotEmpty()){
            accessQuery = "("
            accessFilters.forEach { filter ->
                accessQuery += " ${filter.query} "
                if((filter) != accessFilters.last()){
                    accessQuery += " OR "
                }
            }
            zoneString += if (zoneString != "") {
                " AND  $accessQuery) "
            } else {
                "WHERE $accessQuery) "
            }
        }
        Log.d(TAG, zoneString)
        // With no usable zones and no filters, zoneString is empty and the plain all-units query
        // is returned.
        return "$baseQuery $zoneString"
    }

    /**
     * Returns null when both otherFilters and deviceFilters are empty, so callers must handle the
     * case where there is no query.
     */
    fun deviceQueryString():String? {
        // Any entry in otherFilters overrides deviceFilters and returns every device unfiltered.
        if (otherFilters.isNotEmpty()) return "SELECT * FROM devices"
        var deviceQuery = ""
        // Device conditions are AND-joined. For example, lowBattery plus opened gives "WHERE
        // (battery == 0 AND (hwState == 'Open' OR ...)) ".
        if (deviceFilters.isNotEmpty()){
            deviceQuery= "("
            deviceFilters.forEach { filter ->
                deviceQuery+= filter.query
                if((filter) != deviceFilters.last()){
                    deviceQuery += " AND "
                }
            }
            deviceQuery = "WHERE $deviceQuery) "
            Log.d(TAG, deviceQuery)
            return "SELECT * FROM devices $deviceQuery"
        }
        return null
    }

    class Rental(val context: Context){
        val vacant = Filter(context.getString(R.string.available),"(rentalState == 'Vacant' AND accessType == 'Rentable')")
        val rented = Filter(context.getString(R.string.occupied),"(rentalState == 'Rented' AND accessType == 'Rentable')")
        val overlock = Filter(context.getString(R.string.overlock),"(rentalState == 'Overlock' AND accessType == 'Rentable')")
        /**
         * Matches rentable units whose rental state is none of the three named above.
         */
        val other = Filter(context.getString(R.string.other),"rentalState != 'Vacant' AND rentalState != 'Rented' AND rentalState != 'Overlock' AND accessType == 'Rentable'")
    }
    class Hardware(val context: Context){
        val unit = Filter(context.getString(R.string.unit),"iconType == 'Unit'")
        val gate = Filter(context.getString(R.string.gate),"iconType == 'Gate'")
        val slidingDoor = Filter(context.getString(R.string.sliding_door),"iconType == 'Slidingdoor'")
        val door = Filter(context.getString(R.string.door),"iconType == 'Door'")
        val elevator = Filter(context.getString(R.string.elevator),"iconType == 'Elevator'")

        val fob = Filter(context.getString(R.string.fob),"iconType == 'Fob'")
        val padlock = Filter(context.getString(R.string.padlock),"iconType == 'Padlock'")
        val manual = Filter(context.getString(R.string.manual),"iconType == 'Manual'")
        /**
         * These two are negative conditions, so inside the OR-joined hardware group either one
         * admits every unit whose iconType differs from that value.
         */
        val noFobs = Filter(context.getString(R.string.no_fobs),"iconType != 'Fob'")
        val noAlarms = Filter(context.getString(R.string.no_alarms),"iconType != 'Alarm'")
        val repeater = Filter(context.getString(R.string.repeater),"iconType == 'Repeater'")
    }
    class Access(val context: Context){
        val site = Filter(context.getString(R.string.site),"accessType == 'Site'")
        val rentable = Filter(context.getString(R.string.rentable),"accessType == 'Rentable'")
    }

    class Device(val context: Context){
        val gatewayDelinquent = Filter(context.getString(R.string.gateway_delinquent),"gwDelinquent == 1")
        val lowBattery = Filter(context.getString(R.string.low_battery),"battery == 0")
        val opened = Filter(context.getString(R.string.opened),"(hwState == 'Open' OR hwState == 'Unlocked' OR hwState == 'HoldOpen')")
        val requiresSync = Filter(context.getString(R.string.requires_sync),"syncFlag != ''")
        val nearMe = Filter(context.getString(R.string.near_me),"connectionState != 'Disconnected'")
    }

    /**
     * Both Other filters carry an empty condition string.
     */
    class Other(val context: Context){
        val noUnitController = Filter(context.getString(R.string.no_unit_controller),"")
        val hasUnitController = Filter("Has Unit Controller","")
    }
}
