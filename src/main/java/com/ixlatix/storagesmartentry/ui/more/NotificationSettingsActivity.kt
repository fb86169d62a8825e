/*
 * Shows and edits a user's notification preferences as a sectioned list of switches: one master
 * switch, plus SMS, email and push switches for each notification type. onCreate fills every
 * preference array with default off rows and waits for the selected site. fetchSettings then loads
 * the server values into those arrays, and only after that builds the RecyclerView. The adapter
 * calls back into numberOfSections, numberOfRows, bindData and titleForHeader. These map section
 * numbers to arrays through index fields, which numberOfSections itself rewrites from the master
 * switch and the user's permissions. Each switch change is written into the matching array, and
 * then the whole preference set is sent to the server again.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.NotifPreference
import com.ixlatix.storagesmartentry.models.SEError
import com.ixlatix.storagesmartentry.views.SwitchCell
import org.json.JSONArray
import org.json.JSONObject

/**
 * Acts as the list's data source, the adapter's delegate and the delegate of every SwitchCell, so
 * all list state lives in the arrays below and every callback comes back here.
 */
class NotificationSettingsActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate, SwitchCell.SwitchCellDelegate {

    /**
     * Assigned in the selectedSite callback. fetchSettings and the master-switch branch of
     * switchValueChanged read it, so neither may run before that callback has fired.
     */
    private lateinit var site: SESite
    /**
     * Both adapter and recyclerView are assigned only in setViews, which runs after a successful
     * fetch; switch callbacks can only arrive once cells exist, so adapter is set by then.
     */
    private lateinit var adapter: SectionedAdapter
    private lateinit var recyclerView: RecyclerView

    private var sections: MutableList<String> = mutableListOf("general")
    /**
     * Holds the single master switch. Its enabled value decides whether any section beyond the
     * first is shown, and it is sent to the server apart from the per-type array.
     */
    private var generalNotifPrefs: Array<NotifPreference> = arrayOf()
    /**
     * setRows replaces each per-type array with three rows in SMS, email, push order, which is
     * what SMS_INDEX, EMAIL_INDEX and PUSH_INDEX index into. fetchSettings and
     * formatPreferencesForServer rely on that size of three.
     */
    private var motionNotifPrefs: Array<NotifPreference> = arrayOf()
    private var entryNotifPrefs: Array<NotifPreference> = arrayOf()
    private var unitNotifPrefs: Array<NotifPreference> = arrayOf()
    private var repoNotifPrefs: Array<NotifPreference> = arrayOf()
    private var manualNotifPrefs: Array<NotifPreference> = arrayOf()
    private var otherNotifPrefs: Array<NotifPreference> = arrayOf()
    private var gatewayOfflinePrefs: Array<NotifPreference> = arrayOf()
    private var unitOfflinePrefs: Array<NotifPreference> = arrayOf()
    private var lowBatteryPrefs: Array<NotifPreference> = arrayOf()
    private var tempAlertPrefs: Array<NotifPreference> = arrayOf()

    /**
     * Section numbers for each array. They are vars because numberOfSections moves MOTION_INDEX
     * and OTHER_INDEX, and every lookup compares against their current values.
     */
    private var GENERAL_INDEX = 0
    /**
     * Row positions inside a three-row type array, matching the order setRows builds; SMS_INDEX
     * below completes the set as row 0.
     */
    private val EMAIL_INDEX = 1
    private val PUSH_INDEX = 2
    /**
     * With the master switch on and ReceiveSiteNotifications held, the sections are 0 general, 1
     * motion, 2 entry, 3 unit, 4 repo, 5 manual, 6 other and 7 temperature.
     */
    private var MOTION_INDEX = 1
    private var ENTRY_INDEX = 2
    private var UNIT_INDEX = 3
    private var REPO_INDEX = 4
    private var MANUAL_INDEX = 5
    private var OTHER_INDEX = 6
    private var TEMP_ALERT_INDEX = 7

    /**
     * These three sections exist only when numberOfSections reports 11, that is, when
     * SupportViewGateways is also held.
     */
    private var GATEWAY_OFFLINE_INDEX = 8
    private var UNIT_OFFLINE_INDEX = 9
    private var LOW_BATTERY_INDEX = 10

    private var SMS_INDEX = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setRows must run before fetchSettings because the fetch writes into existing rows of
        // each array. With empty arrays, the first index write would throw, and the catch would
        // drop the response.
        setContentView(R.layout.activity_notification_settings)
        setRows()
        // The site is needed before fetching because fetchSettings combines the server's master
        // flag with site.notificationsOn.
        SiteHelper.selectedSite(this) { site ->
            this.site = site
            fetchSettings()
        }
    }

    /**
     * The screen is built only after this request answers, because setViews runs in the callback.
     * setViews does not run when the request fails or parsing throws, so the list is never built
     * from incomplete values.
     */
    fun fetchSettings() {
        var apiClient = ApiClient(this)
        apiClient.getNotificationPreferences { error, response ->
            Log.d("TAG", "NOTIF SETTINGS: " + response.toString())
            // On a request error the user sees a dialog, and the list is never built.
            if (error != null) {
                errorDialog(error)
                return@getNotificationPreferences
            }
            // A missing key, or a value of another type, makes get or the cast throw. Values
            // written before the throw stay in the arrays, but setViews is skipped.
            try {
                val json = JSONObject(response)
                val data = json.get("data") as JSONObject
                val notificationsOn = data.get("notificationsOn") as Boolean
                // The master switch shows on only if both the site and the server have
                // notifications on. For example, site off with server true gives false, and site
                // on with server false gives false.
                generalNotifPrefs[0].enabled =
                    if (site.notificationsOn) {
                        notificationsOn
                    } else {
                        false
                    }
                val preferences = data.get("userNotificationSettings") as JSONArray
                // An empty array gives the empty range 0..-1, which leaves every type switch at
                // its default off.
                for (i in 0..preferences.length() - 1) {
                    val pref = preferences.get(i) as JSONObject
                    // Each entry carries one type name and three booleans. The name picks the
                    // array, and the booleans fill its SMS, email and push rows. Type names not
                    // listed here match no branch and are skipped, and if a type appears twice,
                    // the later entry wins.
                    when(pref.get("notificationsType") as String) {
                        "manualNotifications" -> {
                            manualNotifPrefs[SMS_INDEX].enabled = pref.get("notificationsSMS") as Boolean
                            manualNotifPrefs[EMAIL_INDEX].enabled = pref.get("notificationsEmails") as Boolean
                            manualNotifPrefs[PUSH_INDEX].enabled = pref.get("notificationsPush") as Boolean
                        }
                        "temperature" -> {
                            tempAlertPrefs[SMS_INDEX].enabled = pref.get("notificationsSMS") as Boolean
                            tempAlertPrefs[EMAIL_INDEX].enabled = pref.get("notificationsEmails") as Boolean
                            tempAlertPrefs[PUSH_INDEX].enabled = pref.get("notificationsPush") as Boolean
                        }
                        "entryNotifications" -> {
                            entryNotifPrefs[SMS_INDEX].enabled = pref.get("notificationsSMS") as Boolean
                            entryNotifPrefs[EMAIL_INDEX].enabled = pref.get("notificationsEmails") as Boolean
                            entryNotifPrefs[PUSH_INDEX].enabled = pref.get("notificationsPush") as Boolean
                        }
                        "repoNotifications" -> {
                            repoNotifPrefs[SMS_INDEX].enabled = pref.get("notificationsSMS") as Boolean
                            repoNotifPrefs[EMAIL_INDEX].enabled = pref.get("notificationsEmails") as Boolean
                            repoNotifPrefs[PUSH_INDEX].enabled = pref.get("notificationsPush") as Boolean
                        }
                        "unitNotifications" -> {
                            unitNotifPrefs[SMS_INDEX].enabled = pref.get("notificationsSMS") as Boolean
                            unitNotifPrefs[EMAIL_INDEX].enabled = pref.get("notificationsEmails") as Boolean
                            unitNotifPrefs[PUSH_INDEX].enabled = pref.get("notificationsPush") as Boolean
                        }
                        "motionNotifications" -> {
                            motionNotifPrefs[SMS_INDEX].enabled = pref.get("notificationsSMS") as Boolean
                            motionNotifPrefs[EMAIL_INDEX].enabled = pref.get("notificationsEmails") as Boolean
                            motionNotifPrefs[PUSH_INDEX].enabled = pref.get("notificationsPush") as Boolean
                        }
                        "unitOffline" -> {
                            unitOfflinePrefs[SMS_INDEX].enabled = pref.get("notificationsSMS") as Boolean
                            unitOfflinePrefs[EMAIL_INDEX].enabled = pref.get("notificationsEmails") as Boolean
                            unitOfflinePrefs[PUSH_INDEX].enabled = pref.get("notificationsPush") as Boolean
                        }
                        "otherNotifications" -> {
                            otherNotifPrefs[SMS_INDEX].enabled = pref.get("notificationsSMS") as Boolean
                            otherNotifPrefs[EMAIL_INDEX].enabled = pref.get("notificationsEmails") as Boolean
                            otherNotifPrefs[PUSH_INDEX].enabled = pref.get("notificationsPush") as Boolean
                        }
                        "lowBattery" -> {
                            lowBatteryPrefs[SMS_INDEX].enabled = pref.get("notificationsSMS") as Boolean
                            lowBatteryPrefs[EMAIL_INDEX].enabled = pref.get("notificationsEmails") as Boolean
                            lowBatteryPrefs[PUSH_INDEX].enabled = pref.get("notificationsPush") as Boolean
                        }
                        "gatewayOffline" -> {
                            gatewayOfflinePrefs[SMS_INDEX].enabled = pref.get("notificationsSMS") as Boolean
                            gatewayOfflinePrefs[EMAIL_INDEX].enabled = pref.get("notificationsEmails") as Boolean
                            gatewayOfflinePrefs[PUSH_INDEX].enabled = pref.get("notificationsPush") as Boolean
                        }
                    }
                }
            } catch (e: Exception) {
                Log.d("NOTIFS", "SOMETHING WENT WRONG: " + e.message)
                return@getNotificationPreferences
            }
            // setViews touches views, so it is posted to the UI thread rather than run on whatever
            // thread delivers the callback.
            runOnUiThread {
                setViews()
            }
        }
    }
    /**
     * Builds the request body from the current arrays: one object per type, holding its name and
     * three switch values under the same keys that fetchSettings reads. Six types are always
     * included, and temperature and the three gateway-related types are appended on conditions, so
     * the result holds 6, 7, 9 or 10 objects.
     */
    private fun formatPreferencesForServer(): JSONArray {
        val motionObject = JSONObject()
        // On a fresh object, accumulate simply stores each key, since none is present yet, so each
        // object ends up with exactly four keys.
        motionObject.accumulate("notificationsType", "motionNotifications")
        motionObject.accumulate("notificationsEmails", motionNotifPrefs[EMAIL_INDEX].enabled)
        motionObject.accumulate("notificationsSMS", motionNotifPrefs[SMS_INDEX].enabled)
        motionObject.accumulate("notificationsPush", motionNotifPrefs[PUSH_INDEX].enabled)

        val entryObject = JSONObject()
        entryObject.accumulate("notificationsType", "entryNotifications")
        entryObject.accumulate("notificationsEmails", entryNotifPrefs[EMAIL_INDEX].enabled)
        entryObject.accumulate("notificationsSMS", entryNotifPrefs[SMS_INDEX].enabled)
        entryObject.accumulate("notificationsPush", entryNotifPrefs[PUSH_INDEX].enabled)

        val unitObject = JSONObject()
        unitObject.accumulate("notificationsType", "unitNotifications")
        unitObject.accumulate("notificationsEmails", unitNotifPrefs[EMAIL_INDEX].enabled)
        unitObject.accumulate("notificationsSMS", unitNotifPrefs[SMS_INDEX].enabled)
        unitObject.accumulate("notificationsPush", unitNotifPrefs[PUSH_INDEX].enabled)

        val repoObject = JSONObject()
        repoObject.accumulate("notificationsType", "repoNotifications")
        repoObject.accumulate("notificationsEmails", repoNotifPrefs[EMAIL_INDEX].enabled)
        repoObject.accumulate("notificationsSMS", repoNotifPrefs[SMS_INDEX].enabled)
        repoObject.accumulate("notificationsPush", repoNotifPrefs[PUSH_INDEX].enabled)

        val manualObject = JSONObject()
        manualObject.accumulate("notificationsType", "manualNotifications")
        manualObject.accumulate("notificationsEmails", manualNotifPrefs[EMAIL_INDEX].enabled)
        manualObject.accumulate("notificationsSMS", manualNotifPrefs[SMS_INDEX].enabled)
        manualObject.accumulate("notificationsPush", manualNotifPrefs[PUSH_INDEX].enabled)

        val otherObject = JSONObject()
        otherObject.accumulate("notificationsType", "otherNotifications")
        otherObject.accumulate("notificationsEmails", otherNotifPrefs[EMAIL_INDEX].enabled)
        otherObject.accumulate("notificationsSMS", otherNotifPrefs[SMS_INDEX].enabled)
        otherObject.accumulate("notificationsPush", otherNotifPrefs[PUSH_INDEX].enabled)

        val lowBatteryObject = JSONObject()
        lowBatteryObject.accumulate("notificationsType", "lowBattery")
        lowBatteryObject.accumulate("notificationsEmails", lowBatteryPrefs[EMAIL_INDEX].enabled)
        lowBatteryObject.accumulate("notificationsSMS", lowBatteryPrefs[SMS_INDEX].enabled)
        lowBatteryObject.accumulate("notificationsPush", lowBatteryPrefs[PUSH_INDEX].enabled)

        val gatewayObject = JSONObject()
        gatewayObject.accumulate("notificationsType", "gatewayOffline")
        gatewayObject.accumulate("notificationsEmails", gatewayOfflinePrefs[EMAIL_INDEX].enabled)
        gatewayObject.accumulate("notificationsSMS", gatewayOfflinePrefs[SMS_INDEX].enabled)
        gatewayObject.accumulate("notificationsPush", gatewayOfflinePrefs[PUSH_INDEX].enabled)

        val unitOfflineObject = JSONObject()
        unitOfflineObject.accumulate("notificationsType", "unitOffline")
        unitOfflineObject.accumulate("notificationsEmails", unitOfflinePrefs[EMAIL_INDEX].enabled)
        unitOfflineObject.accumulate("notificationsSMS", unitOfflinePrefs[SMS_INDEX].enabled)
        unitOfflineObject.accumulate("notificationsPush", unitOfflinePrefs[PUSH_INDEX].enabled)

        // The array order is motion, entry, unit, repo, manual, other, followed by the optional
        // types.
        val preferences = JSONArray()
        preferences.put(motionObject)
        preferences.put(entryObject)
        preferences.put(unitObject)
        preferences.put(repoObject)
        preferences.put(manualObject)
        preferences.put(otherObject)

        // Guards the three index reads below; setRows is the only place this array gets its three
        // rows.
        if (tempAlertPrefs.size == 3) {
            val tempAlertObject = JSONObject()
            tempAlertObject.accumulate("notificationsType", "temperature")
            tempAlertObject.accumulate("notificationsEmails", tempAlertPrefs[EMAIL_INDEX].enabled)
            tempAlertObject.accumulate("notificationsSMS", tempAlertPrefs[SMS_INDEX].enabled)
            tempAlertObject.accumulate("notificationsPush", tempAlertPrefs[PUSH_INDEX].enabled)
            preferences.put(tempAlertObject)
        }
        // Gateway-related types are sent only with SupportViewGateways, the same permission that
        // makes numberOfSections show their sections.
        if (PermissionHelper(this).has(PermissionHelper.Permission.SupportViewGateways)) {
            preferences.put(lowBatteryObject)
            preferences.put(gatewayObject)
            preferences.put(unitOfflineObject)
        }
        return preferences
    }
    /**
     * Sends the master switch and the full per-type set in one request. It is called after every
     * switch change, so a single toggle resends all values. The callback only logs, and the local
     * switch states are kept whether or not the request succeeds.
     */
    private fun updateNotifications() {
        Log.d("NOTIF", "UPDATE NOTIFICATIONS")
        ApiClient(this).setNotificationPreferences(generalNotifPrefs[0].enabled, formatPreferencesForServer(),
            fun(error: SEError?) {
                Log.e("NOTIF", "ERROR: " + error)
            }
        )
    }
    /**
     * Resets every array to off rows with localized labels in SMS, email, push order, which the
     * index fields assume. Calling it again after a fetch would turn every loaded value back off.
     */
    private fun setRows() {
        generalNotifPrefs = arrayOf(
            NotifPreference("general", getString(R.string.notifications), false)
        )
        motionNotifPrefs = arrayOf(
            NotifPreference("motion", getString(R.string.sms), false),
            NotifPreference("motion", getString(R.string.email), false),
            NotifPreference("motion", getString(R.string.push), false)
        )
        entryNotifPrefs = arrayOf(
            NotifPreference("entry", getString(R.string.sms), false),
            NotifPreference("entry", getString(R.string.email), false),
            NotifPreference("entry", getString(R.string.push), false)
        )
        unitNotifPrefs = arrayOf(
            NotifPreference("unit", getString(R.string.sms), false),
            NotifPreference("unit", getString(R.string.email), false),
            NotifPreference("unit", getString(R.string.push), false)
        )
        repoNotifPrefs = arrayOf(
            NotifPreference("repo", getString(R.string.sms), false),
            NotifPreference("repo", getString(R.string.email), false),
            NotifPreference("repo", getString(R.string.push), false)
        )
        manualNotifPrefs = arrayOf(
            NotifPreference("manual", getString(R.string.sms), false),
            NotifPreference("manual", getString(R.string.email), false),
            NotifPreference("manual", getString(R.string.push), false)
        )
        otherNotifPrefs = arrayOf(
            NotifPreference("other", getString(R.string.sms), false),
            NotifPreference("other", getString(R.string.email), false),
            NotifPreference("other", getString(R.string.push), false)
        )
        gatewayOfflinePrefs = arrayOf(
            NotifPreference("gatewayOffline", getString(R.string.sms), false),
            NotifPreference("gatewayOffline", getString(R.string.email), false),
            NotifPreference("gatewayOffline", getString(R.string.push), false)
        )
        unitOfflinePrefs = arrayOf(
            NotifPreference("unitOffline", getString(R.string.sms), false),
            NotifPreference("unitOffline", getString(R.string.email), false),
            NotifPreference("unitOffline", getString(R.string.push), false)
        )
        lowBatteryPrefs = arrayOf(
            NotifPreference("lowBattery", getString(R.string.sms), false),
            NotifPreference("lowBattery", getString(R.string.email), false),
            NotifPreference("lowBattery", getString(R.string.push), false)
        )
        tempAlertPrefs = arrayOf(
            NotifPreference("temperature", getString(R.string.sms), false),
            NotifPreference("temperature", getString(R.string.email), false),
            NotifPreference("temperature", getString(R.string.push), false)
        )
    }

    /**
     * Runs only after a successful fetch. The adapter takes this activity as both data source and
     * delegate, so it pulls section counts, rows and headers from the methods below.
     */
    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SectionedAdapter(this, this)
        adapter.delegate = this
        recyclerView.adapter = adapter
    }

    // Required delegate methods
    override fun numberOfSections(): Int {
        // Returns the section count and, as a side effect, remaps MOTION_INDEX and OTHER_INDEX,
        // which numberOfRows, bindData, titleForHeader and switchValueChanged all compare against.
        // With the master switch off, only the general section shows (1). Without
        // ReceiveSiteNotifications, OTHER_INDEX becomes 1 and MOTION_INDEX 99, a number no section
        // reaches, so the count of 2 shows general plus the other switches.
        return if (generalNotifPrefs[0].enabled) {
            if (PermissionHelper(this).has(PermissionHelper.Permission.ReceiveSiteNotifications)) {
                // Restored here so that the default layout comes back if the permission result
                // changes between calls.
                OTHER_INDEX = 6
                MOTION_INDEX = 1
                // With both permissions, sections 8 to 10 are added, giving 11; otherwise the list
                // stops at 8 sections, ending with temperature.
                if (PermissionHelper(this).has(PermissionHelper.Permission.SupportViewGateways)) {
                    11
                } else {
                    8
                }
            } else {
                OTHER_INDEX = 1
                MOTION_INDEX = 99
                2
            }
        } else {
            1
        }
    }

    override fun numberOfRows(inSection: Int): Int {
        // when takes the first branch that matches. No two index fields ever share a value,
        // because OTHER_INDEX is 1 only while MOTION_INDEX is 99. Section numbers that match no
        // field get zero rows.
        return when (inSection) {
            GENERAL_INDEX -> generalNotifPrefs.size
            MOTION_INDEX -> motionNotifPrefs.size
            ENTRY_INDEX -> entryNotifPrefs.size
            UNIT_INDEX -> unitNotifPrefs.size
            REPO_INDEX -> repoNotifPrefs.size
            MANUAL_INDEX -> manualNotifPrefs.size
            OTHER_INDEX -> otherNotifPrefs.size
            TEMP_ALERT_INDEX -> tempAlertPrefs.size
            GATEWAY_OFFLINE_INDEX -> gatewayOfflinePrefs.size
            UNIT_OFFLINE_INDEX -> unitOfflinePrefs.size
            LOW_BATTERY_INDEX -> lowBatteryPrefs.size
            else -> 0
        }
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        //Inflate Your Custom View
        val view: View = LayoutInflater.from(context).inflate(R.layout.switch_cell, parent, false)
        return SwitchCell(view)
    }

    /**
     * Sets the label and state, then registers this activity as the cell's delegate with its index
     * path, so toggles come back to switchValueChanged. That method picks the array by the section
     * in the index path, not by the key string passed here.
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        if (holder is SwitchCell) {
            if (indexPath.section == GENERAL_INDEX) {
                holder.textView.text = generalNotifPrefs[indexPath.row].name
                holder.setup(generalNotifPrefs[indexPath.row].enabled)
                holder.setDelegate(this, "general", indexPath)
            } else if (indexPath.section == MOTION_INDEX) {
                holder.textView.text = motionNotifPrefs[indexPath.row].name
                holder.setup(motionNotifPrefs[indexPath.row].enabled)
                holder.setDelegate(this, "motion", indexPath)
            } else if (indexPath.section == ENTRY_INDEX) {
                holder.textView.text = entryNotifPrefs[indexPath.row].name
                holder.setup(entryNotifPrefs[indexPath.row].enabled)
                holder.setDelegate(this, "entry", indexPath)
            } else if (indexPath.section == UNIT_INDEX) {
                holder.textView.text = unitNotifPrefs[indexPath.row].name
                holder.setup(unitNotifPrefs[indexPath.row].enabled)
                holder.setDelegate(this, "unit", indexPath)
            } else if (indexPath.section == REPO_INDEX) {
                holder.textView.text = repoNotifPrefs[indexPath.row].name
                holder.setup(repoNotifPrefs[indexPath.row].enabled)
                holder.setDelegate(this, "repo", indexPath)
            } else if (indexPath.section == MANUAL_INDEX) {
                holder.textView.text = manualNotifPrefs[indexPath.row].name
                holder.setup(manualNotifPrefs[indexPath.row].enabled)
                holder.setDelegate(this, "manual", indexPath)
            } else if (indexPath.section == OTHER_INDEX) {
                holder.textView.text = otherNotifPrefs[indexPath.row].name
                holder.setup(otherNotifPrefs[indexPath.row].enabled)
                holder.setDelegate(this, "other", indexPath)
            } else if (indexPath.section == GATEWAY_OFFLINE_INDEX) {
                holder.textView.text = gatewayOfflinePrefs[indexPath.row].name
                holder.setup(gatewayOfflinePrefs[indexPath.row].enabled)
                holder.setDelegate(this, "gatewayOffline", indexPath)
            } else if (indexPath.section == UNIT_OFFLINE_INDEX) {
                holder.textView.text = unitOfflinePrefs[indexPath.row].name
                holder.setup(unitOfflinePrefs[indexPath.row].enabled)
                holder.setDelegate(this, "unitOffline", indexPath)
            } else if (indexPath.section == LOW_BATTERY_INDEX) {
                holder.textView.text = lowBatteryPrefs[indexPath.row].name
                holder.setup(lowBatteryPrefs[indexPath.row].enabled)
                holder.setDelegate(this, "lowBattery", indexPath)
            } else if (indexPath.section == TEMP_ALERT_INDEX) {
                holder.textView.text = tempAlertPrefs[indexPath.row].name
                holder.setup(tempAlertPrefs[indexPath.row].enabled)
                holder.setDelegate(this, "monitor_temperature", indexPath)
            }
        }
    }

    override fun titleForHeader(inSection: Int): String? {
        // Without ReceiveSiteNotifications, the other section is the only one besides general, and
        // it is titled as delivery preferences instead.
        var otherTitle = getString(R.string.other_notifications)
       if (!PermissionHelper(this).has(PermissionHelper.Permission.ReceiveSiteNotifications)) {
           otherTitle = getString(R.string.delivery_preferences)
       }
        return when (inSection) {
            // A null title is returned for the general section and for any section number that
            // matches no field.
            GENERAL_INDEX -> null
            MOTION_INDEX -> getString(R.string.motion_notifications)
            ENTRY_INDEX -> getString(R.string.entry_notifications)
            UNIT_INDEX -> getString(R.string.unit_notifications)
            REPO_INDEX -> getString(R.string.repo_notifications)
            MANUAL_INDEX -> getString(R.string.manual_notifications)
            OTHER_INDEX -> otherTitle
            TEMP_ALERT_INDEX -> getString(R.string.temperature_notifications)
            GATEWAY_OFFLINE_INDEX -> getString(R.string.gateway_offline_notifications)
            UNIT_OFFLINE_INDEX -> getString(R.string.unit_offline_notifications)
            LOW_BATTERY_INDEX -> getString(R.string.low_battery_notifications)
            else -> null
        }
    }

    /**
     * Rows react only through their switches, which switchValueChanged handles.
     */
    override fun itemTapped(indexPath: IndexPath) {
        // Do nothing
    }

    /**
     * Called by a SwitchCell when its switch flips. A null index path is ignored, and nothing is
     * sent.
     */
    override fun switchValueChanged(key: String, value: Boolean, index: IndexPath?) {
        if (index != null) {
            if (index.section == GENERAL_INDEX) {
                // The master switch cannot be turned on while the site has notifications off. Its
                // value is forced to false, and a dialog explains why.
                if (!site.notificationsOn) {
                    generalNotifPrefs[index.row].enabled = false
                    runOnUiThread {
                        val alertBuilder = AlertDialog.Builder(this)
                            .setTitle(getString(R.string.notifications_disabled))
                            .setMessage(getString(R.string.notifications_disabled_message))
                            .setNeutralButton(R.string.ok) { dialog, id ->
                                dialog.dismiss()
                            }
                        val alertDialog = alertBuilder.create()
                        alertDialog.show()
                    }
                } else {
                    generalNotifPrefs[index.row].enabled = value
                }
                // The master switch changes numberOfSections, for example from 1 to 8 or 11 when
                // turned on, so the whole list is rebuilt. The rebuild also shows a forced-off
                // switch as off again. Other switches only store their own value and trigger no
                // refresh.
                adapter.notifyDataSetChanged()
            } else if (index.section == MOTION_INDEX) {
                motionNotifPrefs[index.row].enabled = value
            } else if (index.section == ENTRY_INDEX) {
                entryNotifPrefs[index.row].enabled = value
            } else if (index.section == UNIT_INDEX) {
                unitNotifPrefs[index.row].enabled = value
            } else if (index.section == REPO_INDEX) {
                repoNotifPrefs[index.row].enabled = value
            } else if (index.section == MANUAL_INDEX) {
                manualNotifPrefs[index.row].enabled = value
            } else if (index.section == OTHER_INDEX) {
                otherNotifPrefs[index.row].enabled = value
            } else if (index.section == LOW_BATTERY_INDEX) {
                lowBatteryPrefs[index.row].enabled = value
            } else if (index.section == GATEWAY_OFFLINE_INDEX) {
                gatewayOfflinePrefs[index.row].enabled = value
            } else if (index.section == UNIT_OFFLINE_INDEX) {
                unitOfflinePrefs[index.row].enabled = value
            } else if (index.section == TEMP_ALERT_INDEX) {
                tempAlertPrefs[index.row].enabled = value
            }
            // Runs for every change with an index path, including a forced-off master switch, and
            // sends all current values.
            updateNotifications()
        }
    }
}
