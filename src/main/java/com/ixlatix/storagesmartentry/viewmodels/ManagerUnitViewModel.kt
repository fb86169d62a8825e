/*
 * Turns one stored unit and its devices into display values for a manager's unit row: icon colour,
 * price, size, offline-access text, sync-indicator visibility and a rental-state label. Every
 * property is recomputed from the wrapped unit and the context on each read, so nothing is cached
 * and each value reflects the unit at that moment. Rental state decides both the colour and the
 * label, but only for units whose access type is Rentable. The two offline and sync values come
 * from the unit's first device.
 */
package com.ixlatix.storagesmartentry.viewmodels

import android.content.Context
import android.view.View
import androidx.core.content.ContextCompat
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.AccessType
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.RentalState
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import java.text.NumberFormat

class ManagerUnitViewModel(private val unit: SEUnitandDevices, private val context: Context) {

    val iconBackgroundColor: Int
        get() {
            // Rentable units take their colour from the rental state; non-rentable repeaters are
            // blue; every other non-rentable unit is green. For example, Rented gives yellow,
            // Checkout gives red, and Vacant falls to the else branch and gives blue.
            if (unit.unit.accessType == AccessType.Rentable) {
                val rentalState = unit.unit.rentalState
                return when (rentalState) {
                    RentalState.Rented -> ContextCompat.getColor(context, R.color.warningYellow)
                    RentalState.Overlock, RentalState.Checkout -> ContextCompat.getColor(context, R.color.nokeRed)
                    RentalState.Charity, RentalState.Damaged, RentalState.Corporate,
                    RentalState.Needscleaning, RentalState.Delinquent -> ContextCompat.getColor(context, R.color.subtlePurple)
                    else -> ContextCompat.getColor(context, R.color.nokeBlue)
                }
            } else if (unit.unit.iconType == HardwareType.Repeater) {
                return ContextCompat.getColor(context, R.color.nokeBlue)
            }
            return ContextCompat.getColor(context, R.color.unlockedGreen)
        }

    val price: String
        get() {
            // A price of exactly zero counts as unset and shows nothing. Other prices use the
            // default locale's currency format, so 45.5 shows as "$45.50" in a US locale. A
            // formatting exception also yields an empty string.
            if (unit.unit.price != 0.0f) {
                val format = NumberFormat.getCurrencyInstance()
                try {
                    return format.format(unit.unit.price)
                } catch (e: Exception) {
                    return ""
                }

            } else {
                return ""
            }
        }

    /**
     * Size shows only when both width and length are nonzero. Float toString keeps the decimal, so
     * width 10 and length 20 give "10.0 X 20.0".
     */
    val size: String
        get() = if (unit.unit.width != 0.0f && unit.unit.length != 0.0f) {
            unit.unit.width.toString() + " X " + unit.unit.length
        } else {
            ""
        }

    val offlineString: String
        get() {
            // When the unit yields no first device, there is no offline text.
            val device = unit.getFirstDevice(context) ?: return ""
            if (device.hasOfflineUnlock()) {
                // The expiry text is appended only when the expiration differs from the
                // NO_EXPIRATION sentinel. Otherwise the label stands alone.
                if (!device.offlineExpiration.equals(PersistedNokeDevice.NO_EXPIRATION)) {
                    return context.getString(R.string.offline_access) + device.offlineKeyExpirationString(context)
                } else {
                    return context.getString(R.string.offline_access)
                }
            } else {
                return ""
            }
        }

    val syncVisibility: Int
        get() {
            // The sync indicator shows only when a first device exists and reports that it needs a
            // sync. GONE also frees its layout space.
            val firstDevice = unit.getFirstDevice(context)

            if (firstDevice != null && firstDevice.needsSync()) {
                return View.VISIBLE
            } else {
                return View.GONE
            }
        }

    /**
     * Repeaters and non-rentable units get no label, even when they have a rental state.
     */
    val detail: String
        get() = if (unit.unit.iconType != HardwareType.Repeater && unit.unit.accessType == AccessType.Rentable) {
            stringFromRentalState(unit.unit.rentalState)
        } else {
            ""
        }

    /**
     * A null state gives an empty label. The when has no else branch, so it must name every
     * RentalState value, and adding a new value requires a case here.
     */
    private fun stringFromRentalState(rentalState: RentalState?): String {
        if (rentalState == null) {
            return ""
        }
        return when (rentalState) {
            RentalState.Vacant -> context.getString(R.string.vacant)
            RentalState.Delinquent -> context.getString(R.string.delinquent)
            RentalState.Overlock -> context.getString(R.string.overlock)
            RentalState.Rented -> context.getString(R.string.rented)
            RentalState.Charity -> context.getString(R.string.charity)
            RentalState.Checkout -> context.getString(R.string.checkout)
            RentalState.Corporate -> context.getString(R.string.corporate)
            RentalState.Repo -> context.getString(R.string.repo)
            RentalState.Needscleaning -> context.getString(R.string.needs_cleaning)
            RentalState.Damaged -> context.getString(R.string.damaged)
            RentalState.Gatelock -> context.getString(R.string.gatelocked)
            RentalState.AuctionSmartEntry -> "Auction"
        }
    }
}
