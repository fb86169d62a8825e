/*
 * Shows a searchable list of country codes read by JsonLoader from countryCodes.json. onCreate
 * loads the codes into countryCodes first, because the adapter receives that array when it is
 * built in setViews. Each change to the search text is lowercased and passed to the adapter's
 * filter, and a submit is left to the search view.
 */
package com.ixlatix.storagesmartentry.ui.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.CountryCodeAdapter
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import com.ixlatix.storagesmartentry.models.CountryCode
import java.util.Locale

class CountryCodeActivity : AppCompatActivity(), SearchView.OnQueryTextListener {
    private lateinit var recyclerView: RecyclerView
    private lateinit var searchView: SearchView
    /**
     * Starts as an empty array, so the adapter still gets a list if deserialization gives null.
     */
    private var countryCodes: Array<CountryCode> = arrayOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_country_code)

        // Must run before setViews, which passes countryCodes to the adapter.
        loadCountryCodesFromJson()
        setViews()
        // Only valid after setViews, which assigns the lateinit searchView.
        searchView.setOnQueryTextListener(this)

    }

    private fun loadCountryCodesFromJson() {
        val jsonString = JsonLoader(this).loadJsonIntoMemory("countryCodes.json")
        CountryCode.Deserializer().deserializeArray(jsonString)?.let {
            countryCodes = it
        }
    }

    private fun setViews() {
        recyclerView = findViewById(R.id.country_code_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = CountryCodeAdapter(countryCodes, this)
        searchView = findViewById(R.id.country_code_search_view)
    }

    /**
     * On query text change listener. This is a direct connection from the
     * search view callbacks to the adapter's code that sets what cells
     * get shown/filtered.
     *
     * @param newText   The new text
     */
    override fun onQueryTextChange(newText: String?): Boolean {
        // Locale.ROOT keeps the lowercasing the same on every device locale. Null text is ignored,
        // and the cast relies on the adapter that setViews installed.
        newText?.let { (recyclerView.adapter as CountryCodeAdapter).filter(newText.lowercase(Locale.ROOT)) }
        return true
    }

    /**
     * On query text submit listener.
     *
     * @param query  Query
     */
    override fun onQueryTextSubmit(query: String?): Boolean {
        // Returning false leaves submit handling to the search view.
        return false
    }


}
