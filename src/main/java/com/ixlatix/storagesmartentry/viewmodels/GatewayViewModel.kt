/*
 * Derives display text, a status color and an icon for one gateway, falling back to other gateway
 * fields when the preferred text is blank.
 */
package com.ixlatix.storagesmartentry.viewmodels

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.SEGateway

class GatewayViewModel(val gateway: SEGateway, val context: Context) {

    val name: String?
        get() = if (gateway.name != "") gateway.name else gateway.serial

    val detail: String?
        get() = if (gateway.comment != "none" && gateway.comment != "") gateway.comment else gateway.mac

    val color: Int
        get() = if (gateway.online) {
            ContextCompat.getColor(context, R.color.unlockedGreen)
        } else {
            ContextCompat.getColor(context, R.color.nokeRed)
        }

    val image: Drawable?
        get() {
            var pic = "gateway_icon"
            val resId = context.resources.getIdentifier(pic, "drawable", context.packageName)
            return ContextCompat.getDrawable(context, resId)
        }
}
