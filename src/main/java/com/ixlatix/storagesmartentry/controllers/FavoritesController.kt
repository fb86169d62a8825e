package com.ixlatix.storagesmartentry.controllers

import android.app.Activity
import android.content.Context
import android.widget.LinearLayout
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.views.FavoriteView

/**
 * Fills the favourites bar with one FavoriteView per favourite unit (the units used most). The bar is
 * rebuilt only when the favourites change; otherwise the tiles are refreshed in place.
 */
class FavoritesController(val context: Context, val activity: Activity, val bar: LinearLayout) {

    companion object {
        val TAG: String = FavoritesController::class.java.simpleName
    }

    /** The unit uuids shown, in bar order. */
    private var shownUUIDs: List<String> = emptyList()

    init {
        checkShouldUpdate()
    }

    fun checkShouldUpdate() {
        DatabaseHelper(context).favoriteUnits { units ->
            val favorites = units ?: emptyList()
            activity.runOnUiThread {
                val uuids = favorites.map { it.unit.uuid }
                if (uuids != shownUUIDs) {
                    bar.removeAllViews()
                    favorites.forEach { unit ->
                        val view = FavoriteView(context)
                        view.layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                        bar.addView(view)
                        view.showData(unit)
                    }
                    shownUUIDs = uuids
                } else {
                    favorites.forEachIndexed { index, unit ->
                        (bar.getChildAt(index) as? FavoriteView)?.showData(unit)
                    }
                }
            }
        }
    }
}
