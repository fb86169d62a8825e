/*
 * Runs the settings screen: a single-section list of toggle, navigation and detail rows, plus the
 * app version, build date and an account-setup progress banner. The activity is both the data
 * source and the delegate of a SectionedAdapter, and it decides each row's cell kind and binding
 * by comparing the row title with string resources. Switch changes are stored through
 * SharedPreferencesHelper. Language and temperature are chosen in child activities that return a
 * "selectedType" extra, and setSettings then sends them to the server through ApiClient and stores
 * them locally only if the call succeeds.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.models.DetailObject
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.views.DetailCell
import com.ixlatix.storagesmartentry.views.DetailCellDelegate
import com.ixlatix.storagesmartentry.views.NextCell
import com.ixlatix.storagesmartentry.views.SwitchCell
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as the adapter's row source and as the listener for switch, detail, save and item-tap
 * callbacks, all keyed by row title or index path.
 */
class SettingsActivity : AppCompatActivity(), AdapterDataSource, SwitchCell.SwitchCellDelegate, DetailCellDelegate, AdapterDelegate {

    companion object {
        val TAG: String = SettingsActivity::class.java.simpleName
        /**
         * Request codes for startActivityForResult; onActivityResult uses them to tell the two
         * picker results apart.
         */
        val SELECT_TEMPERATURE = 1
        val SELECT_LANGUAGE = 2
    }

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: SectionedAdapter
    /**
     * Backs the only section, in display order; viewType, bindData and itemTapped look rows up by
     * indexPath.row and then branch on the title.
     */
    private var rows = mutableListOf<DetailObject>()
    /**
     * View type ids returned by viewType and turned into holders by viewHolder; any other value
     * also gets a DetailCell.
     */
    private var BASIC_CELL = 1
    private var SWITCH_CELL = 2
    private var DETAIL_CELL = 0
    private lateinit var version: TextView
    private lateinit var buildDate: TextView
    private lateinit var setupAccountTextView: TextView
    /**
     * Set when the display_time row is bound and read by getUseSiteTime; it stays null when that
     * row is not in the list, and getUseSiteTime then sends "false".
     */
    private var siteTimeSwitch: SwitchCompat? = null
    private lateinit var setupAccountLayout: LinearLayout
    private lateinit var progressBar: ProgressBar
    /**
     * Edit texts of the language and temperature detail cells, captured at bind time so picker
     * results can be shown and read back as API values.
     */
    private var selectedLanguage: EditText? = null
    private var selectedTemperature: EditText? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // The language and temperature rows carry the stored preference, capitalized, as their
        // detail text.
        rows = mutableListOf(
            DetailObject(getString(R.string.notifications), false, ""),
            DetailObject(getString(R.string.notif_language), true, SharedPreferencesHelper(this).notificationLanguage.capitalize()),
            DetailObject(getString(R.string.display_time), false, ""),
            DetailObject(getString(R.string.one_touch_unlock), false, ""),
            DetailObject(getString(R.string.show_firmware_version), false, ""),
            DetailObject(getString(R.string.temp_display), true, SharedPreferencesHelper(this).temperatureDisplay.capitalize())
        )
        // Removal matches by DetailObject equality, so it only takes effect when the new value
        // equals the listed one; the notifications toggle is replaced by a navigation row at index
        // 0.
        rows.remove(DetailObject(getString(R.string.notifications), false, ""))
        rows.add(0, DetailObject(getString(R.string.notification_settings), false, ""))

        // For a client this leaves notification_settings, notif_language, display_time,
        // one_touch_unlock and temp_display. Other users keep notification_settings and
        // show_firmware_version, plus force_online_unlocks at the end for support users.
        if (PermissionHelper(this).isClient()) {
            rows.remove(DetailObject(getString(R.string.show_firmware_version), false, ""))
        } else {
            if (PermissionHelper(this).isSupportUser()) {
                rows.add(DetailObject(getString(R.string.force_online_unlocks), false, ""))
            }
            // The removed values are rebuilt from the same preference reads used above, so they
            // match only while those preferences are unchanged in between.
            rows.remove(DetailObject(getString(R.string.temp_display), true, SharedPreferencesHelper(this).temperatureDisplay.capitalize()))
            rows.remove(DetailObject(getString(R.string.one_touch_unlock), false, ""))
            rows.remove(DetailObject(getString(R.string.notif_language), true, SharedPreferencesHelper(this).notificationLanguage.capitalize()))
            rows.remove(DetailObject(getString(R.string.display_time), false, ""))
        }
        // setViews must run first, because setListeners uses setupAccountLayout, which is lateinit
        // and assigned in setViews.
        setViews()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the banner is refreshed after returning from
        // AccountSetupProgressActivity.
        checkUserAccountSetup()
    }

    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(context)
        val viewHolder: RecyclerView.ViewHolder
        when (viewType) {
            BASIC_CELL -> {
                val row = inflater.inflate(R.layout.next_cell, parent, false)
                viewHolder = NextCell(row)
            }
            SWITCH_CELL -> {
                val row = inflater.inflate(R.layout.switch_cell, parent, false)
                viewHolder = SwitchCell(row)
            }
            else -> {
                val row = inflater.inflate(R.layout.detail_cell, parent, false)
                viewHolder = DetailCell(row)
            }
        }
        return viewHolder
    }

    /**
     * Example: force_online_unlocks gives SWITCH_CELL, notification_settings gives BASIC_CELL, and
     * notif_language or temp_display fall through to DETAIL_CELL.
     */
    override fun viewType(indexPath: IndexPath): Int {
        return if (rows[indexPath.row].title == getString(R.string.notifications) ||
            rows[indexPath.row].title == getString(R.string.display_time) ||
            rows[indexPath.row].title == getString(R.string.show_firmware_version) ||
            rows[indexPath.row].title == getString(R.string.one_touch_unlock) ||
            rows[indexPath.row].title == getString(R.string.force_online_unlocks)) {
            SWITCH_CELL
        } else if (rows[indexPath.row].title == getString(R.string.notification_settings)) {
            BASIC_CELL
        } else {
            DETAIL_CELL
        }
    }

    override fun numberOfRows(inSection: Int): Int {
        return rows.size
    }

    /**
     * The `as?` casts skip binding if the holder is not the expected cell type. Each switch row
     * shows the current preference and registers this activity with its title, which comes back as
     * the key in switchValueChanged.
     */
    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        Log.d(TAG, "TITLE: " + rows[indexPath.row].title)
        if (rows[indexPath.row].title == getString(R.string.notifications)) {
            (holder as? SwitchCell)?.let {
                val row = rows[indexPath.row]
                it.textView.text = row.title
                val notificationsOn = SharedPreferencesHelper(this).notificationsOn
                it.setup(notificationsOn)
                it.setDelegate(this, row.title)
            }
        } else if (rows[indexPath.row].title == getString(R.string.display_time)) {
            (holder as? SwitchCell)?.let {
                val row = rows[indexPath.row]
                it.textView.text = row.title
                val useSiteTime = SharedPreferencesHelper(this).useSiteTime
                it.setup(useSiteTime)
                it.setDelegate(this, row.title)
                // Keeps this switch so setSettings can send its current checked state.
                siteTimeSwitch = it.cellSwitch
            }
        } else if (rows[indexPath.row].title == getString(R.string.show_firmware_version)) {
            (holder as? SwitchCell)?.let {
                val row = rows[indexPath.row]
                it.textView.text = row.title
                val isShowFirmware = SharedPreferencesHelper(this).showFirmwareVersion
                it.setup(isShowFirmware)
                it.setDelegate(this, row.title)
            }
        } else if (rows[indexPath.row].title == getString(R.string.force_online_unlocks)) {
            (holder as? SwitchCell)?.let {
                val row = rows[indexPath.row]
                it.textView.text = row.title
                val forceOnline = SharedPreferencesHelper(this).forceOnlineUnlocks
                it.setup(forceOnline)
                it.setDelegate(this, row.title)
            }
        } else if (rows[indexPath.row].title == getString(R.string.notif_language)) {
            (holder as? DetailCell)?.let {
                it.setup(rows[indexPath.row], this, false)
                // Keeps this field so onActivityResult can write the chosen language and
                // getLanguageString can read it.
                selectedLanguage = it.editText
            }
        } else if (rows[indexPath.row].title == getString(R.string.temp_display)) {
            (holder as? DetailCell)?.let {
                it.setup(rows[indexPath.row], this, false)
                selectedTemperature = it.editText
            }
        } else if (rows[indexPath.row].title == getString(R.string.notification_settings)) {
            (holder as? NextCell)?.let {
                it.textView.text = rows[indexPath.row].title
            }
        } else if (rows[indexPath.row].title == getString(R.string.one_touch_unlock)) {
            (holder as? SwitchCell)?.let {
                val row = rows[indexPath.row]
                it.textView.text = row.title
                val oneTouchOn = SharedPreferencesHelper(this).oneTouchEnabled
                it.setup(oneTouchOn)
                it.setDelegate(this, row.title)
            }
        }
    }

    /**
     * There is only ever one section, so numberOfRows ignores its argument.
     */
    override fun numberOfSections(): Int {
        return 1
    }

    /**
     * The key is the row title given to setDelegate. Most toggles only write a preference, but
     * notifications goes to the server first, and display_time also pushes all settings.
     */
    override fun switchValueChanged(key: String, value: Boolean, index: IndexPath?) {
        if (key == getString(R.string.show_firmware_version)) {
            SharedPreferencesHelper(this).showFirmwareVersion = value
        } else if (key == getString(R.string.notifications)) {
            setUserNotificationsActive(value)
        } else if (key == getString(R.string.display_time)) {
            SharedPreferencesHelper(this).useSiteTime = value
            // On success, setSettings writes useSiteTime again from the switch state.
            setSettings()
        } else if (key == getString(R.string.one_touch_unlock)) {
            SharedPreferencesHelper(this).oneTouchEnabled = value
        } else if (key == getString(R.string.force_online_unlocks)) {
            SharedPreferencesHelper(this).forceOnlineUnlocks = value
        }
    }

    /**
     * The preference changes only after the server reports no error; on failure it keeps its old
     * value and an error dialog is shown on the UI thread.
     */
    private fun setUserNotificationsActive(active: Boolean) {
        val apiClient = ApiClient(this)
        apiClient.setUserNotificationsActive(active) { error ->
            if (error == null) {
                SharedPreferencesHelper(this).notificationsOn = active
            } else {
                runOnUiThread {
                    errorDialog(error)
                }
            }
        }
    }

    /**
     * Only the notification_settings row navigates; taps on other rows do nothing here.
     */
    override fun itemTapped(indexPath: IndexPath) {
        if (rows[indexPath.row].title == getString(R.string.notification_settings)) {
            startActivity(Intent(this, NotificationSettingsActivity::class.java))
        }
    }

    /**
     * Opens the matching picker; its result reaches onActivityResult with SELECT_LANGUAGE or
     * SELECT_TEMPERATURE.
     */
    override fun editTapped(title: String) {
        if (title == getString(R.string.notif_language)) {
            startActivityForResult(Intent(this, SelectNotifLanguageActivity::class.java), SELECT_LANGUAGE)
        }
        if (title == getString(R.string.temp_display)) {
            startActivityForResult(Intent(this, SelectTemperatureDisplayActivity::class.java), SELECT_TEMPERATURE)
        }
    }

    override fun saveTapped(
        title: String,
        value: String
    ) {

    }

    /**
     * Acts only on RESULT_OK with a "selectedType" extra. It writes the display text into the
     * captured edit text, and setSettings maps that text back to an API keyword; cancelled or
     * extra-less results change nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode ==  Activity.RESULT_OK) {
            if (requestCode == SELECT_LANGUAGE) {
                if (data != null) {
                    if (data.hasExtra("selectedType")) {
                        val selected = data.getStringExtra("selectedType")
                        selectedLanguage?.setText(selected)
                        setSettings()
                    }
                }
            } else if (requestCode == SELECT_TEMPERATURE){
                if (data != null) {
                    if (data.hasExtra("selectedType")) {
                        val selected = data.getStringExtra("selectedType")
                        selectedTemperature?.setText(selected)
                        // Set before the request is sent, whether or not the server accepts the
                        // change.
                        SharedPreferencesHelper(this).forceTempUpdate = true
                        setSettings()
                    }
                }
            } else {
                Log.d(TAG, "Unhandled request code $requestCode")
            }
        }
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.recycler_view)
        // The adapter gets this activity in its constructor and as its delegate, which covers the
        // AdapterDataSource and AdapterDelegate overrides above.
        adapter = SectionedAdapter(this, this)
        adapter.setDelegate(this)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        buildDate = findViewById(R.id.build_date)
        version = findViewById(R.id.version)
        version.text = "6.2.0"
        // Build time in epoch milliseconds
        val date = Date(1645728075127L)
        val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        buildDate.text = sdf.format(date)
        setupAccountTextView = findViewById(R.id.setup_account_tv)
        setupAccountLayout = findViewById(R.id.setup_account_layout)
        progressBar = findViewById(R.id.progress_bar)
    }

    private fun setListeners() {
        setupAccountLayout.setOnClickListener {
            setupAccountTapped()
        }
    }

    /**
     * Only runs when the stored flag is set; otherwise the layout keeps its initial visibility.
     * Example: 4 steps with 3 complete give max 4, progress 3 and a visible banner; if all are
     * complete the banner is hidden.
     */
    private fun checkUserAccountSetup() {
        if (SharedPreferencesHelper(this).checkUserAccountSetupProgress) {
            val apiClient = ApiClient(this)
            apiClient.getUserAccountSetupStatus { _, progressTracker ->
                runOnUiThread {
                    setupAccountLayout.visibility = if (progressTracker.map { it.complete }.contains(false)) {
                        progressBar.max = progressTracker.size
                        progressBar.progress = progressTracker.filter { it.complete }.size
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }
            }
        }
    }

    /**
     * Gathers language, device time zone, temperature and site-time state from the current UI and
     * sends them together. Only a null error stores them locally, and useSiteTime is first cleared
     * and then set only when the sent string was "true".
     */
    fun setSettings() {
        val language = this.getLanguageString()
        val timeZone = this.getTimeZone()
        val temperature = this.getTemperature()
        val siteTime = this.getUseSiteTime()
        val apiClient = ApiClient(this)
        apiClient.userSettings(language, timeZone, temperature, siteTime) {
            if (it == null) {
                SharedPreferencesHelper(this).notificationLanguage = language
                SharedPreferencesHelper(this).temperatureDisplay = temperature
                SharedPreferencesHelper(this).useSiteTime = false
                if (siteTime == "true") {
                    SharedPreferencesHelper(this).useSiteTime = true
                }
            } else {
                errorDialog(it)
            }
        }
    }

    /**
     * Maps the displayed, localized language name to the server keyword; a null field or unknown
     * text gives "english". Example: text equal to R.string.french gives "french".
     */
    fun getLanguageString(): String {
        return when (selectedLanguage?.text?.toString()) {
            getString(R.string.english) -> {
                "english"
            }
            getString(R.string.french) -> {
                "french"
            }
            getString(R.string.german) -> {
                "german"
            }
            getString(R.string.swedish) -> {
                "swedish"
            }
            getString(R.string.spanish) -> {
                "spanish"
            }
            else -> {
                "english"
            }
        }
    }

    fun getTimeZone(): String {
        // The device's default zone id, such as "Europe/Paris", sent as is.
        return TimeZone.getDefault().id
    }

    /**
     * Works the same way for temperature; a null field or unknown text gives "fahrenheit".
     */
    fun getTemperature(): String {
        return when (selectedTemperature?.text?.toString()) {
            getString(R.string.celsius) -> {
                "celsius"
            }
            getString(R.string.fahrenheit) -> {
                "fahrenheit"
            }
            else -> {
                "fahrenheit"
            }
        }
    }

    fun getUseSiteTime(): String {
        // Boolean.toString gives "true" or "false", which setSettings compares with "true" after a
        // successful call.
        return siteTimeSwitch?.isChecked?.toString() ?: "false"
    }

    private fun setupAccountTapped() {
        startActivity(Intent(this, AccountSetupProgressActivity::class.java))
    }
}
