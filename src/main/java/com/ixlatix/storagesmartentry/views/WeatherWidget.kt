/*
 * Shows current weather for the selected site. fetchSiteWeather builds the request URL from the
 * site's coordinates, then fetches and parses the JSON on a new thread. It posts the result back
 * to the view's thread, where show sets the icon, the temperature and the shared refresh time. A
 * failed request or parse is only logged and leaves the screen unchanged. init builds both child
 * views in code, with no layout inflated.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.WeatherRefreshCache
import com.ixlatix.storagesmartentry.helpers.Environment
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SiteHelper
import com.ixlatix.storagesmartentry.models.CurrentWeather
import com.ixlatix.storagesmartentry.models.TemperatureType
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.util.Date

/**
 * The current weather at the selected site (icon and temperature) on the Home screen. It asks the
 * weather service named by R.string.weather_url (OpenWeatherMap's "current weather" shape: the
 * icon code at weather[0].icon, the temperature in Kelvin at main.temp) for the site's
 * coordinates; with a custom environment the app's own server answers it at "weather".
 */
class WeatherWidget : LinearLayout {
    constructor(context: Context) : super(context) { init() }
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) { init() }

    lateinit var iconView: ImageView
    lateinit var temperatureView: TextView
    var weather: CurrentWeather? = null
        private set

    private fun init() {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        iconView = ImageView(context)
        temperatureView = TextView(context)
        // The icon's LayoutParams are 64 by 64 pixels, not dp.
        addView(iconView, LayoutParams(64, 64))
        addView(temperatureView)
    }

    fun fetchSiteWeather(context: Context) {
        SiteHelper.selectedSite(context, false) { site ->
            val url = weatherUrl(context) + "?lat=" + site.latitude +
                "&lon=" + site.longitude
            // The request runs off the main thread, where Android forbids network I/O. A site at
            // latitude 40.5 and longitude -74.25 is asked for as the base URL plus
            // "?lat=40.5&lon=-74.25".
            Thread {
                val weather = try {
                    val connection = URL(url).openConnection() as HttpURLConnection
                    // Both timeouts are 10 seconds, so a stalled server ends in the catch block
                    // instead of hanging the thread.
                    connection.connectTimeout = 10000
                    connection.readTimeout = 10000
                    val json = JSONObject(connection.inputStream.bufferedReader().use { it.readText() })
                    CurrentWeather(json.getJSONArray("weather").getJSONObject(0).getString("icon"),
                        json.getJSONObject("main").getDouble("temp"))
                } catch (e: Exception) {
                    Log.e("WEATHER", "Weather not available: $e")
                    null
                }
                // post runs show on the view's thread. On failure, weather is null and the widget
                // keeps what it showed before.
                post { weather?.let { show(it) } }
            }.start()
        }
    }

    private fun show(weather: CurrentWeather) {
        this.weather = weather
        // The refresh time is recorded only after a successful fetch.
        WeatherRefreshCache.lastRefreshTime = Date()
        iconView.setImageDrawable(weather.icon(context))
        // Any temperatureDisplay other than "celsius", including no value at all, shows
        // Fahrenheit.
        temperatureView.text = weather.formattedTemperature(
            if (SharedPreferencesHelper(context).temperatureDisplay == "celsius") TemperatureType.Celsius else TemperatureType.Fahrenheit)
    }

    /**
     * A custom environment asks the app's own server at its base URL plus "weather"; every other
     * environment uses R.string.weather_url.
     */
    private fun weatherUrl(context: Context): String =
        if (SharedPreferencesHelper(context).getEnvironment() == Environment.Custom) ApiClient(context).baseUrl() + "weather"
        else context.getString(R.string.weather_url)
}
