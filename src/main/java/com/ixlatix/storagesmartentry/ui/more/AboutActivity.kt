/*
 * Shows a fixed version string and a fixed build timestamp on the about screen. The timestamp is
 * formatted as a month, day and year date in the device's default locale.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class AboutActivity : AppCompatActivity() {
    private lateinit var buildDate: TextView
    private lateinit var version: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        buildDate = findViewById(R.id.build_date)
        version = findViewById(R.id.version)
        version.text = "6.2.0"

        // This local shadows the buildDate field, so the field is reached as this.buildDate below.
        // Date takes milliseconds since the epoch.
        val buildDate = Date(1645728075127L)
        // The MMM pattern gives a month abbreviation that depends on the default locale.
        val sdf = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
        this.buildDate.text = sdf.format(buildDate)
    }
}
