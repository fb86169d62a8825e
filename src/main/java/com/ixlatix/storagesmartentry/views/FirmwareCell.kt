/*
 * Displays one firmware entry as a list row. onFinishInflate binds the four text views, then
 * showData fills name, details and date from a JSONObject with swVersion, folder and date keys.
 * Other item types are ignored, and timeText is not filled.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import org.json.JSONObject

class FirmwareCell : LinearLayout, RecyclerViewCell<Any> {
    lateinit var name: TextView
    lateinit var details: TextView
    lateinit var dateText: TextView
    lateinit var timeText: TextView

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * showData must not run before this, as the lateinit views are assigned only here.
     */
    override fun onFinishInflate() {
        super.onFinishInflate()

        name = findViewById(R.id.name_view)
        details = findViewById(R.id.detail_view)
        dateText = findViewById(R.id.date_view)
        timeText = findViewById(R.id.time_view)
    }

    /**
     * org.json getString throws JSONException on a missing key, and a date under 10 characters
     * makes subSequence throw.
     */
    override fun showData(item: Any) {
        if (item is JSONObject) {
            var version = item.getString("swVersion")
            Log.d("FIRMWARE", "SHOW DATA: " + version.replace("-", "."))

            // The shown version keeps its dashes; only the log line above turns them into dots.
            name.text = context.getString(R.string.version) + ": " + item.getString("swVersion")
            details.text = item.getString("folder").capitalize()
            // Keep only the date part (yyyy-MM-dd) of the timestamp
            dateText.text = item.getString("date").subSequence(0, 10)
        }
    }
}
