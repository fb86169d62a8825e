/*
 * Shows a storage site's map as layered SVG drawings inside a zoomable view, and lets the user
 * download maps, switch between them, pick a colouring status and toggle layers. On creation the
 * views are bound, click handlers are wired and the site's maps are loaded from the local
 * database. If there are none, a download panel appears; otherwise a map is chosen, preferring the
 * last one viewed, and passed to mapSelected. mapSelected sizes SiteMapView to the map's view box
 * and builds base, unit, entry, gateway and shape SVGs, assigning each to the view as its callback
 * finishes. The map picker, legend sheet and visibility sheet report back through the three
 * listener interfaces, while statusType and the show flags keep their choices between openings.
 */
package com.ixlatix.storagesmartentry.ui.sitemap

import android.content.DialogInterface
import android.graphics.RectF
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.caverock.androidsvg.PreserveAspectRatio
import com.caverock.androidsvg.SVG
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SESiteMap
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SiteMapLayerType
import com.ixlatix.storagesmartentry.helpers.XMLHelper
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.ui.selection.ItemSelectedListener
import com.ixlatix.storagesmartentry.ui.selection.SelectItemDialogFragment
import com.ixlatix.storagesmartentry.views.SiteMapView
import com.otaliastudios.zoom.ZoomLayout
import java.util.Timer
import java.util.TimerTask
import kotlin.math.roundToInt

/**
 * Acts as the callback target for the map picker, the legend sheet and the visibility sheet, so
 * each of those choices lands in one of the overrides below.
 */
class SiteMapActivity: AppCompatActivity(), ItemSelectedListener, StatusChangedListener, MapVisibilityChangedListener {

    private lateinit var nameTextView: TextView
    private lateinit var mapDropDown: ImageView
    private lateinit var downloadMapLayout: LinearLayout
    private lateinit var downloadButton: TextView
    lateinit var siteMapView: SiteMapView
    lateinit var zoomLayout: ZoomLayout
    private lateinit var actionsLayout: LinearLayout
    private lateinit var visibilityButton: ImageView
    private lateinit var legendButton: ImageView

    /**
     * Holds the HUD from showLoading so hideLoading can dismiss it; each showLoading call replaces
     * it.
     */
    var dialog: KProgressHUD? = null
    /**
     * Current colouring mode, starting at RentalState; it is passed to the legend and decides the
     * fill colours whenever the unit layer is rebuilt.
     */
    private var statusType = SiteMapStatusType.RentalState
    private var selectedMap: SESiteMap? = null
    /**
     * Set by fetchMaps; itemSelected indexes into this list, so the picker's item order must match
     * it.
     */
    private var maps: List<SESiteMap> = listOf()
    private var trace: Trace? = null
    /**
     * These flags mirror SiteMapView's layer flags so the visibility sheet opens showing the
     * current state.
     */
    private var showUnits: Boolean = true
    private var showEntries: Boolean = true
    private var showGateways: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_site_map)
        setViews()
        setListeners()

        // Must run after setViews, because its callback writes to lateinit views.
        fetchMaps()
    }

    private fun setViews() {
        nameTextView = findViewById(R.id.name_tv)
        mapDropDown = findViewById(R.id.map_drop_down)
        downloadMapLayout = findViewById(R.id.download_map_layout)
        downloadButton = findViewById(R.id.download_button)
        siteMapView = findViewById(R.id.site_map_view)
        zoomLayout = findViewById(R.id.zoom_layout)
        actionsLayout = findViewById(R.id.actions_layout)
        visibilityButton = findViewById(R.id.visibility_button)
        legendButton = findViewById(R.id.legend_button)
    }

    private fun setListeners() {
        downloadButton.setOnClickListener { downloadTapped() }
        mapDropDown.setOnClickListener { mapDropDownTapped() }
        legendButton.setOnClickListener { legendTapped() }
        visibilityButton.setOnClickListener { visibilityTapped() }
    }

    /**
     * Downloads maps behind a HUD. The API callback's thread is not assumed, so UI work is posted
     * with runOnUiThread. A zero count shows the no-maps dialog, and any other success reloads
     * from the database.
     */
    private fun downloadTapped() {
        showLoading()
        val api = ApiClient(this)

        api.getSiteMap { err, mapCount ->
            this.runOnUiThread {
                // Posted first so the HUD closes whichever branch follows.
                hideLoading()
            }

            if (err != null){
                errorDialog(err)
            } else if (mapCount == 0) {
                this.runOnUiThread {
                    noMapsDialog()
                }
            } else {
                fetchMaps()
            }
        }
    }

    override fun itemSelected(position: Int) {
        // The position indexes maps directly; for example, picking the second name selects
        // maps[1].
        mapSelected(maps[position])
    }

    /**
     * Opens the legend sheet seeded with the current status; the user's choice comes back through
     * statusChanged.
     */
    private fun legendTapped(){
        val legendFragment = SiteMapLegendDialogFragment()
        legendFragment.listener = this
        legendFragment.statusType = statusType
        legendFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        legendFragment.show(supportFragmentManager, "legend")
    }

    /**
     * Only the unit layer depends on status, so only it is rebuilt. With no map selected nothing
     * is redrawn, but the status is still stored for the next mapSelected.
     */
    override fun statusChanged(statusType: SiteMapStatusType) {
        this.statusType = statusType

        selectedMap?.let { map ->
            val dbHelper = DatabaseHelper(this)
            dbHelper.getFillColors(statusType) {
                // Built from the fill colours for this status, so getXML colours each unit
                // accordingly.
                val xmlHelper = XMLHelper(it)
                map.getUnits(this) {units ->
                    var unitString = ""
                    units?.forEach {unit ->
                        unitString += " \n" + xmlHelper.getXML(unit)
                    }
                    // Wraps the unit fragments in one svg root carrying the map's view-box text so
                    // this layer shares coordinates with the others; two units give "<svg…> " + "
                    // \nA \nB" + " </svg>".
                    val svgText = "<svg" + map.viewBoxText() + "> " + unitString + " </svg>"
                    val svgUnit = SVG.getFromString(svgText)
                    siteMapView.unitsSVG = svgUnit
                    // postInvalidate may be called from any thread, so the redraw is requested
                    // whichever thread this callback runs on.
                    siteMapView.postInvalidate()
                }
            }
        }
    }

    private fun visibilityTapped(){
        // Seeded with the three stored flags; toggles come back through visibilityChanged.
        val visibilityFragment = SiteMapVisibilityFragment()
        visibilityFragment.listener = this
        visibilityFragment.showUnits = showUnits
        visibilityFragment.showEntries = showEntries
        visibilityFragment.showGateways = showGateways
        visibilityFragment.setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomBottomSheetDialogTheme)
        visibilityFragment.show(supportFragmentManager, "visibility")
    }

    /**
     * Stores the flag and pushes it to the view; layer types other than the three listed are
     * ignored.
     */
    override fun visibilityChanged(visible: Boolean, layerType: SiteMapLayerType) {
        when(layerType){
            SiteMapLayerType.Unit -> {
                showUnits = visible
                siteMapView.showUnits = visible
            }
            SiteMapLayerType.Entry -> {
                showEntries = visible
                siteMapView.showEntries = visible
            }
            SiteMapLayerType.Gateway -> {
                showGateways = visible
                siteMapView.showGateways = visible
            }
            else -> {}
        }
    }

    private fun mapDropDownTapped(){
        val title = getString(R.string.select_map)
        // Names follow the order of maps, so the position returned to itemSelected maps straight
        // back to a map.
        val items: List<String> = maps.map {it.name ?: ""}
        val dialog = SelectItemDialogFragment(title, items, this)
        dialog.show(supportFragmentManager, "select_map")
    }

    /**
     * Returns the map whose UUID matches the last viewed one in shared preferences. If nothing is
     * stored or that UUID is not in the list, it falls back to the first map, and it returns null
     * only for an empty list.
     */
    private fun getMap(fromMaps: List<SESiteMap>): SESiteMap?{
        val sharedPrefs = SharedPreferencesHelper(this)
        val lastMapUUID = sharedPrefs.getLastViewedMapUUID()
        if (lastMapUUID != null){
            val result = fromMaps.find { it.mapUUID == lastMapUUID }
            if (result != null) return result
        }

        return fromMaps.firstOrNull()
    }

    /**
     * Loads the maps for the site UUID kept in preferences. maps is assigned before the UI hop, so
     * the picker and itemSelected see the new list.
     */
    private fun fetchMaps(){
        val dbHelper = DatabaseHelper(this)
        val sharedPrefs = SharedPreferencesHelper(this)
        val siteUUID = sharedPrefs.getSiteUUID()

        dbHelper.fetchMapsForSite(siteUUID) { maps ->
            this.maps = maps
            this.runOnUiThread {
                val selectedMap = this.getMap(maps)

                // Null means the site has no maps, so only the download panel is shown.
                if (selectedMap == null) {
                    downloadMapLayout.visibility = View.VISIBLE
                } else {
                    mapSelected(selectedMap)
                    downloadMapLayout.visibility = View.GONE
                    // The picker is shown only when there are two or more maps to choose between.
                    if (maps.size > 1){
                        mapDropDown.visibility = View.VISIBLE
                    } else {
                        mapDropDown.visibility = View.GONE
                    }
                    val permHelper = PermissionHelper(this)
                    // The legend and visibility actions appear only for users who are not clients,
                    // and nothing here hides them again.
                    if (!permHelper.isClient()) actionsLayout.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Persists the chosen UUID so getMap reopens this map next time. The name and selection update
     * even when the view box turns out to be missing.
     */
    private fun mapSelected(map: SESiteMap){
        selectedMap = map
        val sharedPrefs = SharedPreferencesHelper(this)
        sharedPrefs.setLastViewedMapUUID(map.mapUUID)

        // Resets zoom without animation before the view is resized for the new map.
        zoomLayout.zoomTo(zoomLayout.getMinZoom(), false)
        nameTextView.text = map.name

        val viewBox = map.viewBoxRect()
        if (viewBox != null) {
            // The view is laid out at the view-box size, rounded; for example, 1200.4 by 799.6
            // becomes 1200 by 800.
            siteMapView.layoutParams.width = viewBox.width.roundToInt()
            siteMapView.layoutParams.height = viewBox.height.roundToInt()
            siteMapView.viewPort = RectF(viewBox.minX, viewBox.minY, viewBox.width, viewBox.height)

            val baseXML = map.baseMapXML()
            // A null base clears the previous map's base layer instead of leaving it drawn.
            if (baseXML == null) {
                siteMapView.baseSiteMapSVG = null
            } else {
                val baseSVG = SVG.getFromString(baseXML)
                // START alignment anchors the base drawing at the top-left instead of centring it.
                baseSVG.documentPreserveAspectRatio = PreserveAspectRatio.START
                siteMapView.baseSiteMapSVG = baseSVG
            }

            // Each layer loads through its own callback, so layers can appear in any order, and
            // each one triggers its own redraw.
            val dbHelper = DatabaseHelper(this)
            dbHelper.getFillColors(statusType) {
                val xmlHelper = XMLHelper(it)
                map.getUnits(this) {units ->
                    var unitString = ""
                    units?.forEach {unit ->
                        unitString += " \n" + xmlHelper.getXML(unit)
                    }
                    val svgText = "<svg" + map.viewBoxText() + "> " + unitString + " </svg>"
                    val svgUnit = SVG.getFromString(svgText)
                    siteMapView.unitsSVG = svgUnit
                    siteMapView.postInvalidate()
                }
            }

            map.getEntries(this) {
                // An empty colour map is used because these layers do not depend on the status.
                val xmlHelper = XMLHelper(mapOf())
                var entryString = ""
                it?.forEach {entry ->
                    entryString += " /n" + xmlHelper.getXML(entry)
                }
                val svgText = "<svg" + map.viewBoxText() + "> " + entryString + " </svg>"
                val svgEntry = SVG.getFromString(svgText)
                siteMapView.entriesSVG = svgEntry
                siteMapView.postInvalidate()
            }

            map.getGateways(this) {
                val xmlHelper = XMLHelper(mapOf())
                map.getGateways(this) {gateways ->
                    var gatewayString = ""
                    gateways?.forEach {gateway ->
                        gatewayString += " /n" + xmlHelper.getXML(gateway)
                    }
                    val svgText = "<svg" + map.viewBoxText() + "> " + gatewayString + " </svg>"
                    val gatewaysSVG = SVG.getFromString(svgText)
                    siteMapView.gatewaysSVG = gatewaysSVG
                    siteMapView.postInvalidate()
                }
            }

            map.getShapes(this) {
                val xmlHelper = XMLHelper(mapOf())
                var shapeString = ""
                it?.forEach {shape ->
                    shapeString += " /n" + xmlHelper.getXML(shape)
                }
                val svgText = "<svg" + map.viewBoxText() + "> " + shapeString + " </svg>"
                val shapesSVG = SVG.getFromString(svgText)
                siteMapView.shapesSVG = shapesSVG
                siteMapView.postInvalidate()
            }

            // Runs a second minimum-zoom reset one second later on the UI thread, after the
            // layout-parameter change above has had time to apply; the first reset ran before the
            // view was resized.
            val adjustZoomTimer = Timer("AdjustZoom", false)
            adjustZoomTimer.schedule(object : TimerTask() {
                override fun run() {
                    // Cancelling inside run lets this non-daemon timer's thread end after its
                    // single execution.
                    adjustZoomTimer.cancel()
                    this@SiteMapActivity.runOnUiThread {
                        zoomLayout.zoomTo(zoomLayout.getMinZoom(), false)
                        Log.d("SITEMAP", "CURRENT ZOOM LEVEL: ${zoomLayout.zoom}")
                    }
                }
            }, 1000L)
        } else {
            Log.d("SITEMAP", "NO VIEW BOX")
        }
    }


    /**
     * Starts a Firebase trace named "siteMap" and shows a HUD that cannot be cancelled; every call
     * replaces both, so calls must pair with hideLoading.
     */
    private fun showLoading() {
        //Start Firebase Performance Monitoring
        trace = FirebasePerformance.getInstance().newTrace("siteMap")
        trace?.start()

        dialog = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setLabel(getString(R.string.please_wait))
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setBackgroundColor(getMainColor(this))
            .show()
    }

    private fun hideLoading() {
        // Stopping here makes the trace span the download round trip started in showLoading.
        trace?.stop()
        dialog?.dismiss()
    }

    /**
     * Shown when a download returns zero maps; the OK button only closes it.
     */
    private fun noMapsDialog(){
        val dialog = AlertDialog.Builder(this)
            .setMessage(R.string.map_not_available)
            .setPositiveButton(R.string.ok) { dialogInterface: DialogInterface, i: Int -> }
            .create()
        dialog.show()
    }
}
