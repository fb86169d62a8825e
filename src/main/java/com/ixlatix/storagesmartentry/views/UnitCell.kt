/*
 * A RecyclerView holder that binds a unit row. A ClientUnitViewModel built from the unit and the
 * view's context supplies the name and icon, and the unlock button gets the unit's iconType.
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.viewmodels.ClientUnitViewModel

class UnitCell(val view: View) : RecyclerView.ViewHolder(view) {

    var name: TextView = view.findViewById(R.id.name_view)
    val mac: TextView = view.findViewById(R.id.detail_view)
    var icon: ImageView = view.findViewById(R.id.image_view)
    var unlock: ConnectionStateButton = view.findViewById(R.id.unlock_btn)

    fun setUp(unit: SEUnitandDevices) {
        var context = view.context
        var model = ClientUnitViewModel(unit, context)
        name.text = model.name
        icon.setImageDrawable(model.icon)
        this.unlock.hardwareType = unit.unit.iconType
        // Each bind resets the button to Disconnected, which is passed as the enum ordinal rather
        // than as the enum value.
        this.unlock.connectionState = ConnectionState.Disconnected.ordinal
    }
}
