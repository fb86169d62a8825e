/*
 * A RecyclerView holder that shows a title and a count/total badge. The badge turns red when a
 * nonzero count is bad and green when a full count is good. Two load overloads apply this rule to
 * two model types but reset the colors differently: the status-model version starts from black
 * text on clearColor, while the tool-object version paints white or dark gray in its else
 * branches.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.models.InstallerToolObject
import com.ixlatix.storagesmartentry.models.InstallerToolStatusModel

class ToolsCell(view: View) : RecyclerView.ViewHolder(view) {

    var title: TextView = view.findViewById(androidx.media.R.id.title)
    var count: TextView = view.findViewById(R.id.count)
    var countLayout: CardView = view.findViewById(R.id.count_view)

    fun load(item: InstallerToolStatusModel, context: Context) {
        // A non-null displayValue takes precedence over the title derived from the context.
        if (item.displayValue == null) {
            title.text = item.title(context)
        } else
            title.text = item.displayValue
        count.text = "${item.count}/${item.total}"

        // The colors are reset first so that a recycled holder does not keep red or green from a
        // previous item.
        count.setTextColor(context.getColorHelper(R.color.black))
        countLayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.clearColor))

        // Example: with zeroGood, 2 of 5 turns red; without zeroGood, 5 of 5 turns green and 4 of
        // 5 keeps the reset colors.
        if (item.zeroGood && item.count != 0) {
            countLayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.nokeRed))
            count.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        if (!item.zeroGood && item.count == item.total) {
            countLayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.unlockedGreen))
            count.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
    }

    fun load(data: InstallerToolObject, context: Context) {
        title.text = data.title
        count.text = "${data.count}/${data.total}"

        if (data.zeroGood) {
            if (data.count != 0) {
                countLayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.nokeRed))
                count.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            else {
                countLayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                count.setTextColor(ContextCompat.getColor(context, R.color.darkGray))
            }
        }
        else {
            // Count minus total equal to zero is the same test as count == total, so 3 of 3 is
            // green.
            if (data.count - data.total == 0) {
                countLayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.unlockedGreen))
                count.setTextColor(ContextCompat.getColor(context, R.color.white))
            }
            else {
                countLayout.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white))
                count.setTextColor(ContextCompat.getColor(context, R.color.darkGray))
            }
        }
    }
}
