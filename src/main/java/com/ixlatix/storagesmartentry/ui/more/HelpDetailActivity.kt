/*
 * Shows one help topic, received from HelpAndSupportActivity as the parcelable "helpModel" extra,
 * as a title, a black-tinted icon and a description. onCreate binds the views before reading the
 * extra, because updateUI writes straight into them. When the extra is absent, the title and
 * description are set to null and no icon is set.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.models.HelpModel

class HelpDetailActivity : AppCompatActivity() {
    private lateinit var title: TextView
    private lateinit var imageView: ImageView
    private lateinit var description: TextView
    private var helpModel: HelpModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help_detail)
        setViews()
        intent?.let { intent ->
            helpModel = intent.getParcelableExtra("helpModel")
            updateUI()
        }
    }

    private fun setViews() {
        title = findViewById(R.id.title)
        imageView = findViewById(R.id.image_view)
        description = findViewById(R.id.description)
    }

    private fun updateUI() {
        val model = helpModel
        // A non-null alternateTitle replaces the title; the open-gate topic carries one, so its
        // screen shows the alternate text.
        if (model?.alternateTitle != null) {
            title.text = model.alternateTitle
        } else {
            title.text = model?.title
        }
        imageView.setImageDrawable(model?.let { getDrawable(it) })
        description.text = model?.description
    }

    fun getDrawable(helpModel: HelpModel): Drawable? {
        // Tints the shared imageView as a side effect, then looks the icon up by name at runtime,
        // so iconName must match a drawable resource name in this package.
        imageView.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.SRC_ATOP)
        return ContextCompat.getDrawable(this, this.resources.getIdentifier(helpModel.iconName, "drawable", this.packageName))
    }
}
