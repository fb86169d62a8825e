/*
 * Shows a one-section list of tutorial titles loaded from the API and opens the intro screen for
 * the tapped tutorial. The activity is its own data source and delegate for a SectionedAdapter and
 * answers the row count from the tutorials field. onCreate has to find the views, then build the
 * adapter, then start the fetch, because the fetch callback calls notifyDataSetChanged on the
 * adapter.
 */
package com.ixlatix.storagesmartentry.ui.more

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.AdapterDataSource
import com.ixlatix.storagesmartentry.adapters.AdapterDelegate
import com.ixlatix.storagesmartentry.adapters.SectionedAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.models.Tutorial
import com.ixlatix.storagesmartentry.ui.welcome.WelcomeIntroActivity
import com.ixlatix.storagesmartentry.views.NextCell

class TutorialsActivity : AppCompatActivity(), AdapterDataSource, AdapterDelegate {

    private lateinit var recyclerView: RecyclerView
    private lateinit var searchView: SearchView
    /**
     * Starts empty, so the list has zero rows until fetchTutorials finishes. It is only ever
     * replaced as a whole and never changed in place.
     */
    private var tutorials = listOf<Tutorial>()
    private lateinit var adapter: SectionedAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorials)

        setViews()
        setAdapter()
        fetchTutorials()
    }

    private fun setViews(){
        recyclerView = findViewById(R.id.recycler_view)
        searchView = findViewById(R.id.search_view)
    }

    private fun setAdapter() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = SectionedAdapter(this, this)
        adapter.setDelegate(this)
        recyclerView.adapter = adapter
    }

    override fun numberOfSections(): Int {
        return 1
    }

    override fun numberOfRows(inSection: Int): Int {
        return this.tutorials.size
    }

    /**
     * Every view type gets a NextCell, since the single section has only one kind of row.
     */
    override fun viewHolder(viewType: Int, context: Context, parent: ViewGroup): RecyclerView.ViewHolder {
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.next_cell, parent, false)
        return NextCell(view)
    }

    override fun bindData(holder: RecyclerView.ViewHolder, indexPath: IndexPath) {
        (holder as? NextCell)?.textView?.text = this.tutorials[indexPath.row].title
    }

    /**
     * The intro screen gets a list with just the tapped tutorial. For example, tapping row 2
     * passes only tutorials[2].
     */
    override fun itemTapped(indexPath: IndexPath) {
        val tutorial = this.tutorials[indexPath.row]
        val intent = Intent(this, WelcomeIntroActivity::class.java)
        intent.putParcelableArrayListExtra("tutorials", arrayListOf(tutorial))
        this.startActivity(intent)
    }

    private fun fetchTutorials() {
        val apiClient = ApiClient(this)
        // On error only the dialog is shown and the current list stays. On success a null list
        // becomes empty, and the swap and notifyDataSetChanged run together on the UI thread, so
        // the adapter's counts match the field when it redraws.
        apiClient.getTutorials(false) { error, tutorials ->
            if (error != null) {
                errorDialog(error)
            } else {
                runOnUiThread {
                    this.tutorials = tutorials ?: listOf()
                    adapter.notifyDataSetChanged()
                }
            }
        }
    }
}
