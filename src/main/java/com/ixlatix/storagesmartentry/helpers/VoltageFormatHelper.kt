package com.ixlatix.storagesmartentry.helpers

import java.text.NumberFormat

class VoltageFormatHelper {
    companion object {

        fun formatVoltage(milliVolts: Int, unitsText: String? = null): String {
            // Having the device voltage in millivolts is sometimes useful, but for
            // display purposes we want to show only 1 decimal, and optionally append a unit
            val numberFormatter = NumberFormat.getInstance();
            numberFormatter.minimumFractionDigits = 1;
            numberFormatter.maximumFractionDigits = 1;
            // For example, 3725 mV becomes 3.725, shown as "3.7" with default HALF_EVEN rounding.
            // The decimal separator follows the default locale, so it may appear as "3,7".
            val formattedVolts = numberFormatter.format(milliVolts / 1000.0);
            return if (unitsText != null) "$formattedVolts $unitsText" else "$formattedVolts";
        }
    }
}
