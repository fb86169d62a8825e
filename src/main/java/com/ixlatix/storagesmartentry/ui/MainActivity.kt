package com.ixlatix.storagesmartentry.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.ui.activity.ActivityFragment
import com.ixlatix.storagesmartentry.ui.users.UsersFragment

/**
 * The session's tab host: Home, Units, Users, Activity and More in a bottom navigation. Tab
 * fragments are shown and hidden rather than replaced, so each keeps its state and hears
 * onHiddenChanged when it comes back.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var bottomNavigation: BottomNavigationView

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
        R.id.tab_users -> UsersFragment()
        R.id.tab_activity -> ActivityFragment()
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

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            404 -> {
                // ActivityFiltersActivity's choices belong to the Activity tab's fragment.
                supportFragmentManager.findFragmentByTag(R.id.tab_activity.toString())
                    ?.onActivityResult(requestCode, resultCode, data)
            }
        }
    }
}
