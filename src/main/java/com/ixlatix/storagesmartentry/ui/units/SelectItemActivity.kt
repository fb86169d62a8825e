/*
 * Shows a one-column picker list and returns the chosen value to the activity that started it.
 * onCreate reads the required "selectType" extra and an optional "hwVersion", then either loads
 * zones from the API behind a spinner or fills fixed localized rows. Tapping a cell packs the
 * select type and the choice into a result intent, sets RESULT_OK and closes. Hardware labels are
 * turned back into fixed lowercase device keys by matching them against the same string resources
 * used to build the rows.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.kaopiz.kprogresshud.KProgressHUD
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import com.ixlatix.storagesmartentry.models.SEZone

/**
 * Items are typed as Any because the list holds Strings for Hardware and Location but SEZone
 * objects for Zone.
 */
class SelectItemActivity : AppCompatActivity(), OnRecyclerViewItemClickListener<Any> {
    private lateinit var adapter: RecyclerViewAdapter<Any>
    private lateinit var recyclerView: RecyclerView

    private var rows: List<String> = listOf()

    private lateinit var selectType: SelectType
    /**
     * Stays empty unless the caller sends "hwVersion"; empty falls into the full hardware list.
     */
    private var hwVersion = ""

    var dialog: KProgressHUD? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_item)

        intent?.let { moreIntent ->
            selectType = SelectType.valueOf(moreIntent.getStringExtra("selectType")!!)
            if (moreIntent.hasExtra("hwVersion")) {
                hwVersion = moreIntent.getStringExtra("hwVersion") ?: ""
            }
        }

        recyclerView = findViewById(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)

        // The list starts empty and is filled later by fetchZones or setRows.
        adapter = RecyclerViewAdapter(mutableListOf(), this, R.layout.title_cell)
        recyclerView.adapter = adapter

        if (selectType == SelectType.Zone) {
            fetchZones()
        } else {
            setRows()
        }
    }

    private fun fetchZones() {
        showLoading()
        // hideLoading runs on every callback, but a null zone list leaves the list empty with no
        // message.
        ApiClient(this).getZones { _, zones ->
            hideLoading()

            zones?.let {
                Log.d("TAG", "ZONE ADAPTER: ${it.size}")
                runOnUiThread {
                    // Posted to the UI thread because the callback itself is not assumed to run
                    // there.
                    adapter.setItems(it.toList())
                }
            }
        }
    }

    private fun setRows() {
        // Example: hwVersion "3K" gives seven rows beginning with gate, with no unit or padlock
        // entry; Zone never reaches this when, so it falls to the empty list.
        rows = when (selectType) {
            SelectType.Hardware ->
                when (hwVersion) {
                    "1A" -> {
                        listOf(getString(R.string.unit), getString(R.string.demo), getString(R.string.sample))
                    }
                    "3K", "4K" -> {
                        listOf(getString(R.string.gate), getString(R.string.exitgate), getString(R.string.door), getString(R.string.sliding_door), getString(R.string.elevator), getString(R.string.sample), getString(R.string.demo))
                    }
                    else -> {
                        listOf(
                            getString(R.string.unit), getString(R.string.gate), getString(R.string.exitgate), getString(R.string.door), getString(R.string.sliding_door),
                            getString(R.string.elevator), getString(R.string.padlock), getString(R.string.alarm), getString(R.string.repeater), getString(R.string.temperature),
                            getString(R.string.sample), getString(R.string.demo)
                        )
                    }
                }
            SelectType.Location -> listOf(getString(R.string.indoor), getString(R.string.outdoor), getString(R.string.indoor_climate_control), getString(R.string.unknown))
            else -> listOf()
        }
        adapter.setItems(rows)
    }

    // Cell Click Actions
    override fun onItemClick(item: Any, position: Int?) {
        val intent = Intent()

        // Always sent, so the caller can tell which picker answered even if no selection extra is
        // added.
        intent.putExtra("selectType", selectType.name)
        when (selectType) {
            SelectType.Hardware -> {
                (item as? String)?.let {
                    // Example: tapping the sliding door label sends "slidingdoor".
                    intent.putExtra("selectedType", serverDeviceType(it))
                }
            }
            SelectType.Location -> {
                (item as? String)?.let {
                    intent.putExtra("selectedLocation", it)
                }
            }
            SelectType.Zone -> {
                (item as? SEZone)?.let {
                    // The UUID and name are sent as two separate extras rather than the SEZone
                    // object.
                    intent.putExtra("selectedZoneUUID", it.uuid)
                    intent.putExtra("selectedZoneName", it.name)
                }
            }
        }
        // Set result and finish this Activity
        this.setResult(RESULT_OK, intent)
        finish()
    }

    private fun serverDeviceType(fromString: String): String {
        // Matching is against the current locale's strings, so labels must come from these same
        // resources; any unmatched label yields an empty string.
        return when (fromString) {
            getString(R.string.unit) -> "unit"
            getString(R.string.gate) -> "gate"
            getString(R.string.door) -> "door"
            getString(R.string.sliding_door) -> "slidingdoor"
            getString(R.string.elevator) -> "elevator"
            getString(R.string.padlock) -> "padlock"
            getString(R.string.alarm) -> "alarm"
            getString(R.string.repeater) -> "repeater"
            getString(R.string.sample) -> "sample"
            getString(R.string.demo) -> "demo"
            getString(R.string.temperature) -> "temperature"
            getString(R.string.exitgate) -> "exitgate"
            else -> ""
        }
    }

    // -------------------------------------------------------------------------
    // Loading Progress Hud
    // -------------------------------------------------------------------------
    private fun showLoading() {
        // Kept in a field so hideLoading can dismiss it later; it is not cancellable, so the user
        // waits until the zone request answers.
        dialog = KProgressHUD.create(this)
            .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
            .setCancellable(false)
            .setAnimationSpeed(2)
            .setDimAmount(0.5f)
            .setBackgroundColor(getMainColor(this))
            .show()
    }

    fun hideLoading() {
        // Does nothing if no spinner was ever created.
        runOnUiThread {
            dialog?.dismiss()
        }
    }
}
