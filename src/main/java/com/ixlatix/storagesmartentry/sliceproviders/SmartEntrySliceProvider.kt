/*
 * Serves Android slices for two paths: one to pick a storage unit and see its rental, lock and
 * last-opened status, and one to pick an entry to open in the app. onBindSlice first runs a
 * background login check, then routes by URI path to a builder. Each builder shows a placeholder
 * row while data is missing and starts a fetch. The fetch callback stores its result in the
 * provider's fields and calls notifyChange, so the host binds again and the builder now finds the
 * data. Several builders call resetValues after rendering, so the next bind starts over with the
 * login check.
 */
package com.ixlatix.storagesmartentry.sliceproviders

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.graphics.drawable.IconCompat
import androidx.slice.Slice
import androidx.slice.SliceProvider
import androidx.slice.builders.ListBuilder
import androidx.slice.builders.SliceAction

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SmartEntryBroadcastReceiver
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.login.LoginValidateActivity

import org.jetbrains.anko.doAsync

class SmartEntrySliceProvider : SliceProvider() {

    /**
     * The two flags work as a state machine: unchecked starts a background check, checked and
     * failed shows the login prompt, and checked and passed lets onBindSlice route by path.
     */
    var authenticationChecked = false
    var authenticationFailed = false
    /**
     * Cached between binds so a rebind triggered by a fetch callback can render what that callback
     * stored.
     */
    var units: List<SEUnitandDevices> = listOf()
    var entries: List<SEUnitandDevices> = listOf()
    /**
     * Filled by getUnitStatus; the status rows are drawn only when all three of these are
     * non-null.
     */
    var rentalStatus: String? = null
    var lastOpenedDateString: String? = null
    var lockStatus: String? = null
    var error: SEError? = null

    /**
     * Only the first bind with no cached units starts a fetch, and that bind shows the placeholder
     * row. The fetch callback's notifyChange then rebinds, and the rebind draws one row per unit.
     */
    private fun selectUnitSlice(context: Context, sliceUri: Uri): Slice {

        // Only get units if slice hasn't fetched them yet
        if (units.isNullOrEmpty()) {
            fetchUnits()
        }

        val listBuilder = ListBuilder(context, sliceUri, ListBuilder.INFINITY)

        if (units.isNullOrEmpty()) {
            val fetchingUnitsRow = ListBuilder.RowBuilder()
                .setTitle(context.getString(R.string.fetching_units))
                .setPrimaryAction(continueInAppAction(context))
            listBuilder.addRow(fetchingUnitsRow)
        } else {
            // The row index becomes the PendingIntent request code. Android matches pending
            // intents without comparing extras, so rows 0, 1 and 2 need codes 0, 1 and 2 to keep
            // their own unitUUID rather than all reusing the first row's.
            for (i in units.indices) {
                val unit = units[i].unit
                val unitUUID = unit.uuid
                val builder = ListBuilder.RowBuilder()
                    .setTitle(unit.name)
                    .setPrimaryAction(unitSelectedAction(context, unitUUID, i))
                listBuilder.addRow(builder)
            }
        }

        val headerBuilder = ListBuilder.HeaderBuilder()
            .setTitle(context.getString(R.string.get_unit_status))
            .setSubtitle(context.getString(R.string.select_unit_below_no_caps))
            .setContentDescription("Unit Selection")

        listBuilder.setHeader(headerBuilder)

        return listBuilder.build()
    }

    /**
     * The first bind starts the status request and shows the placeholder. The rebind after the
     * callback finds all three values set and draws three rows, each opening the app.
     */
    private fun unitStatusSlice(context: Context, sliceUri: Uri, unitUUID: String): Slice {

        // Only get status if needed
        if (rentalStatus == null) {
            getUnitStatus(unitUUID)
        }

        val builder = ListBuilder(context, sliceUri, ListBuilder.INFINITY)

        if (rentalStatus != null && lockStatus != null && lastOpenedDateString != null) {

            val rentalStatusRow = ListBuilder.RowBuilder()
                .setTitle("${context.getString(R.string.rental_status)}: ${localizedRentalStateString(context, rentalStatus!!)}")
                .setPrimaryAction(continueInAppAction(context))
            builder.addRow(rentalStatusRow)

            val unitStatusRow = ListBuilder.RowBuilder()
                .setTitle("${context.getString(R.string.unit_status)}: ${ lockStatus }")
                .setPrimaryAction(continueInAppAction(context))
            builder.addRow(unitStatusRow)

            val lastOpenedDateRow = ListBuilder.RowBuilder()
                .setTitle("${context.getString(R.string.last_opened)}: $lastOpenedDateString")
                .setPrimaryAction(continueInAppAction(context))
            builder.addRow(lastOpenedDateRow)

            // Clearing state here, including selectedUnitUUID, means the status is shown once; the
            // next bind of this URI repeats the login check and then falls back to unit selection.
            resetValues()

        } else {
            val fetchingUnitStatusRow = ListBuilder.RowBuilder()
                .setTitle(context.getString(R.string.fetching_unit_status))
                .setPrimaryAction(continueInAppAction(context))

            builder.addRow(fetchingUnitStatusRow)

        }

        return builder.build()
    }

    /**
     * Unlike selectUnitSlice, this builder always ends with resetValues. Entries are shown only on
     * a bind that finds them already stored by the fetch callback, and they are cleared again
     * straight after.
     */
    private fun selectEntrySlice(context: Context, sliceUri: Uri): Slice {
        if (entries.isEmpty()) {
            fetchEntries()
        }

        val listBuilder = ListBuilder(context, sliceUri, ListBuilder.INFINITY)

        if (entries.isNullOrEmpty()) {
            val fetchingUnitsRow = ListBuilder.RowBuilder()
                .setTitle("${context.getString(R.string.fetching_entries)}")
                .setPrimaryAction(continueInAppAction(context))
            listBuilder.addRow(fetchingUnitsRow)
        } else {
            for (i in entries.indices) {
                val unit = entries[i].unit
                val unitUUID = unit.uuid
                val builder = ListBuilder.RowBuilder()
                    .setTitle(unit.name)
                    .setPrimaryAction(entrySelectedAction(context, unitUUID, i))
                listBuilder.addRow(builder)
            }
        }

        val headerBuilder = ListBuilder.HeaderBuilder()
            .setTitle("${context.getString(R.string.unlock_entry)}")
            .setSubtitle("${context.getString(R.string.select_entry_below)}")
            .setContentDescription("Entry Selection")

        listBuilder.setHeader(headerBuilder)

        // This also clears authenticationChecked, so the bind after any fetch callback repeats the
        // login check before this builder runs again.
        resetValues()

        return listBuilder.build()
    }

    /**
     * Both flags are cleared on failure so a later bind checks the login again instead of showing
     * this prompt forever.
     */
    private fun authenticationSlice(context: Context, sliceUri: Uri): Slice {
        val listBuilder = ListBuilder(context, sliceUri, ListBuilder.INFINITY)

        if (authenticationFailed) {
            authenticationChecked = false
            authenticationFailed = false

            val authFailedSubtitle = ListBuilder.RowBuilder()
                .setTitle(context.getString(R.string.continue_in_app))
                .setSubtitle(context.getString(R.string.not_authenticated_slice_message))
                .setPrimaryAction(continueInAppAction(context))
            listBuilder.addRow(authFailedSubtitle)

        } else {
            val firstRow = ListBuilder.RowBuilder()
                .setTitle(context.getString(R.string.verifying_login_status))
                .setPrimaryAction(continueInAppAction(context))

            listBuilder.addRow(firstRow)
        }

        return listBuilder.build()
    }

    /**
     * Shows the error's user-facing text. resetValues then clears the error and the selected unit,
     * so the next bind does not show the same error again.
     */
    private fun errorSlice(context: Context, sliceUri: Uri, error: SEError): Slice {
        val listBuilder = ListBuilder(context, sliceUri, ListBuilder.INFINITY)

        val errorHeader = ListBuilder.RowBuilder()
            .setTitle(context.getString(R.string.error))
            .setSubtitle(error.userFacingValue)
            .setPrimaryAction(continueInAppAction(context))

        listBuilder.addRow(errorHeader)

        resetValues()

        return listBuilder.build()
    }

    /**
     * The tap goes to a broadcast receiver with the chosen unitUUID, not to an activity. The index
     * keeps each row's PendingIntent distinct.
     */
    private fun unitSelectedAction(context: Context, unitUUID: String, index: Int): SliceAction {
        val intent = Intent(context, SmartEntryBroadcastReceiver::class.java).apply {
            putExtra("unitUUID", unitUUID)
            action = SLICE_PROVIDER_UNIT_SELECTED
        }
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            index, intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val icon = IconCompat.createWithResource(context, R.drawable.unit_icon)
        return SliceAction.create(pendingIntent, icon, ListBuilder.SMALL_IMAGE, "Select Unit")
    }

    /**
     * Unlike unit selection, an entry tap opens MainActivity directly and carries the entry UUID
     * and a custom action.
     */
    private fun entrySelectedAction(context: Context, entryUUID: String, index: Int): SliceAction {
        val intent = Intent(context, MainActivity::class.java).apply {
            putExtra("entryUUID", entryUUID)
            action = SLICE_PROVIDER_ENTRY_SELECTED
        }
        val pendingIntent = PendingIntent.getActivity(context, index, intent, PendingIntent.FLAG_IMMUTABLE)
        val icon = IconCompat.createWithResource(context, R.drawable.gate_icon)
        return SliceAction.create(pendingIntent, icon, ListBuilder.SMALL_IMAGE, "Select Entry")
    }

    /**
     * A fixed request code of 10 is enough because every caller builds the same intent, so all
     * rows share one PendingIntent.
     */
    private fun continueInAppAction(context: Context): SliceAction {
        val intent = Intent(context, LoginValidateActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(context, 10, intent, PendingIntent.FLAG_IMMUTABLE)
        val icon = IconCompat.createWithResource(context, R.mipmap.ic_launcher)
        return SliceAction.create(pendingIntent, icon, ListBuilder.SMALL_IMAGE, context.getString(
            R.string.open_app
        ))
    }

    /**
     * Clears the companion's selectedUnitUUID as well as the instance fields. Within this class
     * that field is only ever set to null.
     */
    private fun resetValues() {
        authenticationFailed = false
        authenticationChecked = false
        units = emptyList()
        entries = emptyList()
        selectedUnitUUID = null
        rentalStatus = null
        lastOpenedDateString = null
        lockStatus = null
        error = null
    }

    /**
     * Returns null when there is no context or the path is unknown. The order matters: the login
     * check comes first, and on the unit path a stored error takes priority over a selected unit.
     */
    override fun onBindSlice(sliceUri: Uri): Slice? = context?.let { context ->
        when {
            // Check auth status of user, if user is not logged in then return authentication slice
            !authenticationChecked -> {
                // Runs in the background; its notifyChange on the same URI rebinds, while this
                // bind returns the verifying row.
                checkAuthentication(sliceUri)
                authenticationSlice(context, sliceUri)
            }
            authenticationFailed -> authenticationSlice(context, sliceUri)
            // All checks passed, check slice paths
            else -> when (sliceUri.path) {
                UNIT_STATUS_PATH -> {
                    if (error != null) {
                        errorSlice(context, sliceUri, error!!)
                    } else {
                        if (selectedUnitUUID != null) {
                            unitStatusSlice(context, sliceUri, selectedUnitUUID!!)
                        } else {
                            selectUnitSlice(context, sliceUri)
                        }
                    }
                }
                UNLOCK_ENTRY_PATH -> {
                    selectEntrySlice(context, sliceUri)
                }
                else -> null
            }
        }
    }

    /*
    Methods to fetch required data before binding slice
     */

    private fun fetchUnits() {
        // Only a non-empty result triggers a rebind. An empty result leaves the placeholder up,
        // because a rebind would just fetch again.
        context?.let { context ->
            DatabaseHelper(context).fetchUnits {
                units = it
                val uri = selectUnitSliceUri
                // An empty list is not bound again, as its next bind would fetch it again
                if (it.isNotEmpty()) context.contentResolver.notifyChange(uri, null)
            }
        }
    }

    private fun fetchEntries() {
        context?.let { context ->
            DatabaseHelper(context).fetchEntries {
                entries = it
                val uri = unlockEntrySliceUri
                // An empty list is not bound again, as its next bind would fetch it again
                if (it.isNotEmpty()) context.contentResolver.notifyChange(uri, null)
            }
        }
    }

    /**
     * The request runs off the main thread through doAsync. Both outcomes notify the unit-status
     * URI, so the rebind shows either errorSlice or the status rows.
     */
    private fun getUnitStatus(unitUUID: String) {
        doAsync {
            context?.let { context ->
                ApiClient(context).getUnitDetails(unitUUID) { error, result ->
                    if (error != null) {
                        val uri = selectUnitSliceUri
                        this@SmartEntrySliceProvider.error = error
                        context.contentResolver.notifyChange(uri, null)
                    } else {
                        this@SmartEntrySliceProvider.error = null
                        // The status rows need both values to be non-null. If either key is
                        // missing, the placeholder stays on later binds, because only a null
                        // rentalStatus starts another fetch.
                        rentalStatus = result?.getOptionalString("rentalStatus")
                        lockStatus = result?.getOptionalString("lockStatus")
                        // If the date is missing or cannot be parsed, lastOpenedDateString is set
                        // to the unknown label so the status rows can still show.
                        val lastOpenedDate = DateFormatHelper().date(result?.getOptionalString("lastOpenedDate"), gmt = true)
                        if (lastOpenedDate != null) {
                            lastOpenedDateString = DateFormatHelper().string(
                                dateIn = lastOpenedDate,
                                dateType = DateFormatHelper.DateType.DATE_AND_TIME,
                                gmt = true,
                                context = context
                            )
                        } else {
                            lastOpenedDateString = context.getString(R.string.unknown)
                        }
                        val uri = selectUnitSliceUri
                        context.contentResolver.notifyChange(uri, null)
                    }
                }
            }
        }
    }

    /**
     * Reads the stored login flag off the main thread. authenticationFailed is written before
     * authenticationChecked, so any bind that sees the check as done also sees the right result.
     */
    private fun checkAuthentication(sliceUri: Uri) = doAsync {
        context?.let { context ->
            val isLoggedIn = SharedPreferencesHelper(context).getLoggedIn()
            authenticationFailed = !isLoggedIn
            authenticationChecked = true
            context.contentResolver.notifyChange(sliceUri, null)
        }
    }

    /**
     * Maps the API's rental state keys to localized labels, for example "inuse" gives the occupied
     * label and "available" the vacant label. Any key not listed gets the unknown label.
     */
    private fun localizedRentalStateString(context: Context, fromString: String): String {
        return when(fromString) {
            "gatelock" -> context.getString(R.string.gatelocked)
            "corporate" -> context.getString(R.string.corporate)
            "available" -> context.getString(R.string.vacant)
            "repo" -> context.getString(R.string.repo)
            "inuse" -> context.getString(R.string.occupied)
            "overlock" -> context.getString(R.string.overlock)
            "charity" -> context.getString(R.string.charity)
            "delinquent" -> context.getString(R.string.delinquent)
            "damaged" -> context.getString(R.string.damaged)
            "checkout" -> context.getString(R.string.checkout)
            "auction-smartentry" -> context.getString(R.string.auction)
            "needscleaning" -> context.getString(R.string.needs_cleaning)
            else -> context.getString(R.string.unknown)
        }
    }

    /**
     * Delegates to the default SliceProvider mapping of intents to URIs.
     */
    override fun onMapIntentToUri(intent: Intent): Uri {
        return super.onMapIntentToUri(intent)
    }

    /**
     * Returns true because no setup is needed here; all data is fetched lazily at bind time.
     */
    override fun onCreateSliceProvider(): Boolean {
        return true
    }

    companion object {
        /**
         * Using UNIT_STATUS_PATH before its declaration works because const vals are compile-time
         * constants inlined into this expression. Despite its name, this is the unit-status URI
         * that the fetch callbacks notify.
         */
        val selectUnitSliceUri: Uri = Uri.parse("content://com.ixlatix.storagesmartentry${UNIT_STATUS_PATH}")
        val unlockEntrySliceUri: Uri = Uri.parse("content://com.ixlatix.storagesmartentry${UNLOCK_ENTRY_PATH}")
        const val UNIT_STATUS_PATH = "/unit_status"
        const val UNLOCK_ENTRY_PATH = "/unlock_entry"
        const val SLICE_PROVIDER_ENTRY_SELECTED = "sliceProviderEntrySelected"
        const val SLICE_PROVIDER_UNIT_SELECTED = "sliceProviderUnitSelected"
        /**
         * Kept in the companion, so it is shared by every provider instance in the process.
         * onBindSlice reads it to choose between the status view and unit selection.
         */
        var selectedUnitUUID: String? = null
    }


}
