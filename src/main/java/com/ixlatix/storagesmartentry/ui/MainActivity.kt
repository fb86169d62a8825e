package com.ixlatix.storagesmartentry.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.PersistedSEZone
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.SortBy
import com.ixlatix.storagesmartentry.helpers.SortDirection
import com.ixlatix.storagesmartentry.models.Filter
import com.ixlatix.storagesmartentry.models.UnitFilter
import com.ixlatix.storagesmartentry.ui.units.FiltersChangedListener
import com.ixlatix.storagesmartentry.ui.units.UnitsFragment

/**
 * The session's tab host: Home, Units, Users, Activity and More in a bottom navigation. Tab
 * fragments are shown and hidden rather than replaced, so each keeps its state and hears
 * onHiddenChanged when it comes back.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var bottomNavigation: BottomNavigationView

    // The Units tab's filters (FiltersFragment edits them, UnitsFragment queries with them).
    val rentalFilters: MutableList<Filter> by lazy { savedFilters("kRentalFilters") }
    val accessFilters: MutableList<Filter> by lazy { savedFilters("kAccessFilters") }
    val hardwareFilters: MutableList<Filter> by lazy { savedFilters("kHardwareFilters") }
    val deviceFilters: MutableList<Filter> by lazy { savedFilters("kDeviceFilters") }
    val otherFilters: MutableList<Filter> by lazy { savedFilters("kOtherFilters") }
    val selectedZones: MutableList<PersistedSEZone> = mutableListOf()
    @set:JvmName("filtersChangedListenerValue")
    var filtersChangedListener: FiltersChangedListener? = null

    private fun savedFilters(key: String): MutableList<Filter> =
        (SharedPreferencesHelper(this).getFilters(key) ?: listOf()).toMutableList()

    private fun unitFilter() = UnitFilter(rentalFilters.toTypedArray(), hardwareFilters.toTypedArray(),
        accessFilters.toTypedArray(), otherFilters.toTypedArray(), deviceFilters.toTypedArray(), arrayOf(),
        selectedZones.toTypedArray())

    val queryString: String get() = unitFilter().getQueryString()
    val deviceQueryString: String? get() = unitFilter().deviceQueryString()

    /** ORDER BY clause from the stored sort key and direction. */
    val sortString: String get() = with(SharedPreferencesHelper(this)) {
        val (column, direction) = if (sortBy == SortBy.Type) "units.iconType" to typeSortDirection
            else "units.name" to nameSortDirection
        " ORDER BY $column" + if (direction == SortDirection.Descending) " DESC" else " ASC"
    }

    fun setFiltersChangedListener(listener: FiltersChangedListener?) {
        filtersChangedListener = listener
    }

    fun activeFilterCount(): Int = rentalFilters.size + accessFilters.size + hardwareFilters.size +
        deviceFilters.size + otherFilters.size + selectedZones.size

    fun clearFilters() {
        listOf(rentalFilters, accessFilters, hardwareFilters, deviceFilters, otherFilters).forEach { it.clear() }
        selectedZones.clear()
        SharedPreferencesHelper(this).clearFilters()
        filtersChangedListener?.filtersChanged()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bottomNavigation = findViewById(R.id.bottom_navigation)
        bottomNavigation.setOnItemSelectedListener { item ->
            showTab(item.itemId)
            true
        }
        showTab(bottomNavigation.selectedItemId)
    }

    /** The fragment of a tab, created the first time the tab is shown. */
    private fun createTabFragment(tabId: Int): Fragment? = when (tabId) {
        R.id.tab_units -> UnitsFragment()
        else -> null
    }

    fun showTab(tabId: Int) {
        val tag = tabId.toString()
        val transaction = supportFragmentManager.beginTransaction()
        supportFragmentManager.fragments.filter { it.tag != tag && !it.isHidden }.forEach { transaction.hide(it) }
        val existing = supportFragmentManager.findFragmentByTag(tag)
        if (existing != null) {
            transaction.show(existing)
        } else {
            createTabFragment(tabId)?.let { transaction.add(R.id.tab_container, it, tag) }
        }
        transaction.commitNow()
    }
}
