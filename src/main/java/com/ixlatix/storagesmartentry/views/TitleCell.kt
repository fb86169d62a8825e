/*
 * Row view that shows a single title line for several item types. showData turns a String, a
 * unit-and-devices record, a user, a site or a zone into text, and the text view is looked up once
 * inflation finishes.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView

import androidx.media.R

import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import com.ixlatix.storagesmartentry.database.entities.SESite
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.models.SEZone

class TitleCell: LinearLayout, RecyclerViewCell<Any> {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    lateinit var title: TextView
    override fun onFinishInflate() {
        super.onFinishInflate()
        title = findViewById(R.id.title)
    }

    /**
     * These are independent ifs rather than a chain. An item that matches none of the types leaves
     * the previous text in place, which matters when the row is recycled.
     */
    override fun showData(item: Any) {
        if (item is String) {
            title.text = item
        }
        if (item is SEUnitandDevices) {
            title.text = item.unit.name
        }
        if (item is SEUser) {
            title.text = item.nameString()
        }
        if (item is SESite) {
            title.text = item.name
        }
        if (item is SEZone) {
            title.text = item.name
        }
    }
}
