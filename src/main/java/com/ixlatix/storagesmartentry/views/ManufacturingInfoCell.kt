/*
 * Shows a device's manufacturing details (revision, model, PCB version and IO, supplier, creation
 * date) from a JSONObject in a list row. The text views are looked up once in init, and setup then
 * fills them. Any missing key, or a null object, shows "-".
 */
package com.ixlatix.storagesmartentry.views

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getOptionalString
import com.ixlatix.storagesmartentry.helpers.DateFormatHelper
import org.json.JSONObject

class ManufacturingInfoCell(val view: View) : RecyclerView.ViewHolder(view) {
    private var mechRevision: TextView
    private var model: TextView
    private var pcbVersion: TextView
    private var pcbIo: TextView
    private var supplier: TextView
    private var createdDate: TextView

    init {
        mechRevision = view.findViewById(R.id.mech_revision)
        model = view.findViewById(R.id.model)
        pcbVersion = view.findViewById(R.id.pcb_version)
        pcbIo = view.findViewById(R.id.pcb_io)
        supplier = view.findViewById(R.id.supplier)
        createdDate = view.findViewById(R.id.created_date)
    }

    /**
     * Every field is written on each call, including in the null branch. Without this, a recycled
     * holder could keep the values from an earlier row.
     */
    fun setup(data: JSONObject?) {
        if (data != null) {
            mechRevision.text = data.getOptionalString( "mechRevision") ?: "-"
            model.text = data.getOptionalString("model") ?: "-"
            pcbVersion.text = data.getOptionalString( "pcbVersion") ?: "-"
            pcbIo.text = data.getOptionalString( "pcbio") ?: "-"
            supplier.text = data.getOptionalString( "supplier") ?: "-"
            // createdDate is parsed first and then reformatted as date and time. If the key is
            // absent or the parse returns null, the field shows "-".
            createdDate.text = DateFormatHelper().date(data.getOptionalString("createdDate"), true)?.let {
                DateFormatHelper().string(it, DateFormatHelper.DateType.DATE_AND_TIME, false, view.context)
            }?: "-"
        } else {
            // With no data at all, every field gets the same "-" placeholder used for a single
            // missing key.
            mechRevision.text = "-"
            model.text = "-"
            pcbVersion.text = "-"
            pcbIo.text = "-"
            supplier.text = "-"
            createdDate.text = "-"
        }
    }

}
