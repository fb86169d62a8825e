package com.ixlatix.storagesmartentry.ui.sitemap

import android.content.Context
import androidx.annotation.ColorInt
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getColorHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper

/**
 * Exhaustive over LegendItemType, so a new entry won't compile until it gets a label here.
 * Temperature entries take their text from tempRangeString instead of a string resource.
 */
fun LegendItemType.displayValue(context: Context): String = when (this) {
    LegendItemType.Rented -> context.getString(R.string.rented)
    LegendItemType.Available -> context.getString(R.string.available)
    LegendItemType.Pending -> context.getString(R.string.repo)
    LegendItemType.Gatelock -> context.getString(R.string.gatelocked)
    LegendItemType.Overlock -> context.getString(R.string.overlocked)
    LegendItemType.NotAssigned -> context.getString(R.string.not_assigned)
    LegendItemType.Temp100 -> tempRangeString(context)
    LegendItemType.Temp81 -> tempRangeString(context)
    LegendItemType.Temp61 -> tempRangeString(context)
    LegendItemType.Temp41 -> tempRangeString(context)
    LegendItemType.Temp21 -> tempRangeString(context)
    LegendItemType.Temp1 -> tempRangeString(context)
    LegendItemType.TempBelow0 -> tempRangeString(context)
    LegendItemType.NoUnitController -> context.getString(R.string.no_unit_controller)
    LegendItemType.BatteryGood -> context.getString(R.string.good)
    LegendItemType.BatteryBad -> context.getString(R.string.bad)
    LegendItemType.Open -> context.getString(R.string.open)
    LegendItemType.Closed -> context.getString(R.string.closed)
    LegendItemType.Failed -> context.getString(R.string.failed)
    LegendItemType.SignalMax -> context.getString(R.string.max)
    LegendItemType.SignalHigh -> context.getString(R.string.high)
    LegendItemType.SignalMedium -> context.getString(R.string.medium)
    LegendItemType.SignalLow -> context.getString(R.string.low)
    LegendItemType.SignalVeryLow -> context.getString(R.string.very_low)
    LegendItemType.SignalNone -> context.getString(R.string.none)
    LegendItemType.NeedsSync -> context.getString(R.string.yes)
    LegendItemType.DoesNotNeedSync -> context.getString(R.string.no)
}

fun LegendItemType.tempRangeString(context: Context): String {
    // The preference is read on every call, so a unit change shows up on the next render. Any
    // value other than exactly "fahrenheit" gives Celsius labels.
    val temperatureDisplay = SharedPreferencesHelper(context).getTemperatureDisplay()
    // Celsius labels are separate literals, so changing a Fahrenheit band means editing its
    // Celsius text too. Example: 81ºF = (81 − 32) × 5/9 ≈ 27.2ºC, shown as 27ºC. Non-temperature
    // entries get an empty string.
    return when (this) {
        LegendItemType.Temp100 -> if (temperatureDisplay == "fahrenheit") "> 100ºF" else "> 37ºC"
        LegendItemType.Temp81  -> if (temperatureDisplay == "fahrenheit") "81ºF - 100ºF" else "27ºC - 37ºC"
        LegendItemType.Temp61  -> if (temperatureDisplay == "fahrenheit") "61ºF - 80ºF" else "16ºC - 26ºC"
        LegendItemType.Temp41  -> if (temperatureDisplay == "fahrenheit") "41ºF - 60ºF" else "5ºC - 15ºC"
        // Negative Celsius values are wrapped in parentheses so their minus sign isn't read as the
        // range dash.
        LegendItemType.Temp21  -> if (temperatureDisplay == "fahrenheit") "21ºF - 40ºF" else "(-6)ºC - 4ºC"
        LegendItemType.Temp1   -> if (temperatureDisplay == "fahrenheit") "1ºF - 20ºF" else "(-17)ºC - (-5)ºC"
        LegendItemType.TempBelow0 -> if (temperatureDisplay == "fahrenheit") "< 0ºF" else "< (-18)ºC"
        else -> ""
    }
}

/**
 * Colours repeat across status types (nokeRed marks Overlock, Temp100, BatteryBad, SignalVeryLow
 * and NeedsSync), so they are only distinct within one category. Exhaustive, like displayValue.
 */
@ColorInt
fun LegendItemType.color(context: Context): Int {
    return when (this) {
        LegendItemType.Rented -> context.getColorHelper(R.color.nokeBlue)
        LegendItemType.Available -> context.getColorHelper(R.color.unlockedGreen)
        LegendItemType.Pending -> context.getColorHelper(R.color.warningYellow)
        LegendItemType.Gatelock -> context.getColorHelper(R.color.warningOrange)
        LegendItemType.Overlock -> context.getColorHelper(R.color.nokeRed)
        LegendItemType.NotAssigned -> context.getColorHelper(R.color.lighterGray)
        LegendItemType.Temp100 -> context.getColorHelper(R.color.nokeRed)
        LegendItemType.Temp81 -> context.getColorHelper(R.color.warningOrange)
        LegendItemType.Temp61 -> context.getColorHelper(R.color.warningYellow)
        LegendItemType.Temp41 -> context.getColorHelper(R.color.unlockedGreen)
        LegendItemType.Temp21 -> context.getColorHelper(R.color.nokeBlue)
        LegendItemType.Temp1 -> context.getColorHelper(R.color.subtlePurple)
        LegendItemType.TempBelow0 -> context.getColorHelper(R.color.black)
        LegendItemType.NoUnitController -> context.getColorHelper(R.color.darkGray)
        LegendItemType.BatteryGood -> context.getColorHelper(R.color.unlockedGreen)
        LegendItemType.BatteryBad -> context.getColorHelper(R.color.nokeRed)
        LegendItemType.Open -> context.getColorHelper(R.color.unlockedGreen)
        LegendItemType.Closed -> context.getColorHelper(R.color.nokeRed)
        LegendItemType.Failed -> context.getColorHelper(R.color.warningYellow)
        LegendItemType.SignalMax -> context.getColorHelper(R.color.green)
        LegendItemType.SignalHigh -> context.getColorHelper(R.color.unlockedGreen)
        LegendItemType.SignalMedium -> context.getColorHelper(R.color.warningYellow)
        LegendItemType.SignalLow -> context.getColorHelper(R.color.warningOrange)
        LegendItemType.SignalVeryLow -> context.getColorHelper(R.color.nokeRed)
        LegendItemType.SignalNone -> context.getColorHelper(R.color.white)
        LegendItemType.NeedsSync -> context.getColorHelper(R.color.nokeRed)
        LegendItemType.DoesNotNeedSync -> context.getColorHelper(R.color.unlockedGreen)
    }
}

/**
 * Exhaustive, so every new SiteMapStatusType entry needs a label here.
 */
fun SiteMapStatusType.displayValue(context: Context): String = when (this) {
    SiteMapStatusType.RentalState -> context.getString(R.string.rental_status)
    SiteMapStatusType.Temperature -> context.getString(R.string.temperature)
    SiteMapStatusType.Battery -> context.getString(R.string.battery)
    SiteMapStatusType.LockStatus -> context.getString(R.string.lock_state)
    SiteMapStatusType.SignalStrength -> context.getString(R.string.wp_signal_strength)
    SiteMapStatusType.SetupFlag -> context.getString(R.string.needs_setup)
}
