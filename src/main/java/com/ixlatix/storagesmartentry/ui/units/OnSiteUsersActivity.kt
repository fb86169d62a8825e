/*
 * Lists the names of the users the database reports on the current site, leaving out the user
 * saved as signed in. Filtering runs in the database callback. Only setting the adapter and the
 * empty view's visibility is moved to the main thread.
 */
package com.ixlatix.storagesmartentry.ui.units

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper

/** The users on the current site now (their onSiteUUID is this site), the current user left out. */
class OnSiteUsersActivity : AppCompatActivity() {

    private lateinit var listView: ListView
    private lateinit var emptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_site_users)
        title = getString(R.string.users_on_site)
        listView = findViewById(R.id.list_view)
        emptyView = findViewById(R.id.empty_view)
        fetchUsers()
    }

    private fun fetchUsers() {
        val me = SharedPreferencesHelper(this).userUUID
        DatabaseHelper(this).usersOnSite { users ->
            val names = users.filter { it.uuid != me }.map { it.nameString() }
            runOnUiThread {
                listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
                // The empty view shows when no other user is on site, including when the only
                // match was the current user.
                emptyView.visibility = if (names.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }
}
