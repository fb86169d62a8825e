/*
 * Shows the site maps stored on this device for the site in extra "siteUUID", and deletes one
 * after the user confirms. fetchMaps keeps the loaded maps and builds the rows from them in the
 * same order, so a tapped position indexes the right map. A confirmed delete calls fetchMaps again
 * to rebuild the list.
 */
package com.ixlatix.storagesmartentry.ui.sitemap

import android.app.AlertDialog
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SESiteMap

/**
 * The site maps stored for one site (extra "siteUUID"); a map is removed from this device after a
 * confirmation (the site map screen downloads them again).
 */
class ManageSiteMapsActivity : AppCompatActivity() {

    private lateinit var listView: ListView
    private lateinit var emptyView: TextView
    /**
     * Holds the maps in the adapter's row order; the item click listener looks a map up by its
     * position.
     */
    private var maps: List<SESiteMap> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_site_users)
        title = getString(R.string.site_map)
        listView = findViewById(R.id.list_view)
        emptyView = findViewById(R.id.empty_view)
        emptyView.text = getString(R.string.map_not_available)
        listView.setOnItemClickListener { _, _, position, _ -> confirmRemove(maps[position]) }
        fetchMaps()
    }

    private fun fetchMaps() {
        // Without a site UUID nothing is loaded.
        val siteUUID = intent.getStringExtra("siteUUID") ?: return
        DatabaseHelper(this).fetchMapsForSite(siteUUID) { maps ->
            runOnUiThread {
                this.maps = maps
                // A map with no name is listed by its mapUUID.
                listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, maps.map { it.name ?: it.mapUUID })
                emptyView.visibility = if (maps.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    private fun confirmRemove(map: SESiteMap) {
        AlertDialog.Builder(this)
            .setTitle(map.name)
            .setMessage(R.string.remove_map_confirm)
            .setPositiveButton(R.string.ok) { _, _ -> DatabaseHelper(this).deleteMap(map) { fetchMaps() } }
            .setNegativeButton(R.string.cancel) { _, _ -> }
            .show()
    }
}
