/*
 * Shows a searchable list of country codes, binding each cell through a CountryCodeViewModel built
 * from the code and the activity. filter narrows searchResults from the full countryCodes array
 * and redraws, and the count and bind methods read only that filtered list. Tapping a cell saves
 * the chosen dial code and abbreviation through SharedPreferencesHelper, then invokes the
 * activity's back handling.
 */
package com.ixlatix.storagesmartentry.adapters

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.models.CountryCode
import com.ixlatix.storagesmartentry.viewmodels.CountryCodeViewModel

class CountryCodeAdapter(val countryCodes: Array<CountryCode>,
                         val activity: Activity) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        val TAG = CountryCodeAdapter::class.java.simpleName
    }

    /**
     * Starts as every code; it is reassigned only in filter, always followed by
     * notifyDataSetChanged, so positions stay valid.
     */
    private var searchResults: List<CountryCode> = countryCodes.toList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view: View = LayoutInflater.from(activity).inflate(R.layout.country_code_cell, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return searchResults.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val countryCode = searchResults[position]
        bindData(holder, countryCode)
    }

    private fun bindData(holder: RecyclerView.ViewHolder, item: CountryCode) {
        // The cast holds because onCreateViewHolder only ever creates this adapter's ViewHolder.
        val viewHolder = holder as ViewHolder

        val countryCodeViewModel = CountryCodeViewModel(item, activity)
        viewHolder.countryName.setText(countryCodeViewModel.countryName)
        viewHolder.dialCode.setText(countryCodeViewModel.dialCode)

        // When the view model gives no flag, the image view is left as it was.
        countryCodeViewModel.flagImage?.let {
            viewHolder.imageView.setImageDrawable(it)
        }

        viewHolder.layout.setOnClickListener {
            this.itemTapped(item)
        }
    }

    private fun itemTapped(countryCode: CountryCode) {
        // The plus sign is stripped, so a dial_code of "+44" is stored as "44"; a null dial_code
        // or code throws here.
        SharedPreferencesHelper(activity).countryDialCode = countryCode.dial_code!!.replace("+", "")
        SharedPreferencesHelper(activity).countryAbbreviation = countryCode.code!!.lowercase()
        activity.onBackPressed()
    }

    fun filter(searchText: String) {
        // An empty search text restores the full list.
        searchResults = if (searchText == "") {
            countryCodes.toList()
        } else {
            // Case-insensitive substring match on code, dial code or name, so "us" matches a code
            // "US" and any name containing "us"; a null field throws.
            countryCodes.toList().filter { countryCode ->
                (countryCode.code!!.lowercase().contains(searchText.lowercase())
                    || countryCode.dial_code!!.lowercase().contains(searchText.lowercase())
                    || countryCode.name!!.lowercase().contains(searchText.lowercase()))
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Looks up the views of the country_code_cell layout once per holder.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView = view.findViewById<ImageView>(R.id.flag_image_view)
        val dialCode = view.findViewById<TextView>(R.id.dial_code_tv)
        val countryName = view.findViewById<TextView>(R.id.country_name_tv)
        val layout: CardView = view.findViewById(R.id.country_code_cell_layout)
    }
}
