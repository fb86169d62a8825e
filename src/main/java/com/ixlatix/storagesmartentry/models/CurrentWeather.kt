/*
 * Wraps a current-weather reading, an icon code plus a temperature, and turns it into display text
 * and a drawable. The conversions treat temp as kelvin: Celsius subtracts 273.15 and Fahrenheit
 * uses K × 9/5 − 459.67. The icon code picks a drawable resource that is loaded through a Context
 * extension.
 */
package com.ixlatix.storagesmartentry.models

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import java.text.NumberFormat

data class CurrentWeather(
        val iconString: String,
        val temp: Double
) {

    // An in-class function to return the formatted temperature from the Weather object
    fun formattedTemperature(type: TemperatureType): String {
        return try {
            // NumberFormat.getInstance uses the default locale, and zero fraction digits rounds to
            // a whole number; for temp 293.15 the result is "20ºC", and for Fahrenheit 293.15 ×
            // 9/5 = 527.67, minus 459.67 gives "68ºF".
            val formatter = NumberFormat.getInstance()
            formatter.maximumFractionDigits = 0

            when (type) {
                TemperatureType.Celsius -> "${formatter.format(temp - 273.15)}ºC"
                TemperatureType.Fahrenheit -> "${formatter.format((temp * 9 / 5) - 459.67)}ºF"
            }

        } catch (e: Exception) {
            // Any failure is logged and gives an empty string, so a caller shows blank text
            // instead of crashing.
            Log.e("WEATHER", "Exception: $e")
            ""
        }
    }
    // An in-class function to return the weather icon drawable from the Weather object
    fun icon(context: Context): Drawable {
        // Any code not listed falls back to the sun icon.
        val resource = when(iconString) {
            "01d" -> R.drawable.sun
            "01n" -> R.drawable.moon
            "02d" -> R.drawable.sunclouds
            "02n" -> R.drawable.moonclouds
            "03d" -> R.drawable.cloud_icon
            "03n" -> R.drawable.cloud_icon
            "04d" -> R.drawable.clouds
            "04n" -> R.drawable.clouds
            "09d" -> R.drawable.rain
            "09n" -> R.drawable.rain
            "10d" -> R.drawable.sunrain
            "10n" -> R.drawable.moonrain
            "11d" -> R.drawable.thunderstorm
            "11n" -> R.drawable.thunderstorm
            "13d" -> R.drawable.snow
            "13n" -> R.drawable.snow
            "50d" -> R.drawable.mist
            "50n" -> R.drawable.mist
            else -> R.drawable.sun
        }
        // Day and night codes share one icon except for 01, 02 and 10, which have separate sun and
        // moon variants.
        return context.getDrawableHelper(resource)
    }

}
