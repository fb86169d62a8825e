/*
 * A full-screen dialog that searches units and users as the text changes and shows the results in
 * one RecyclerView, which swaps between two adapters by tab. Each text change detaches the
 * previous LiveData queries, then asks DatabaseHelper for unit matches and, inside that callback,
 * for user matches. Each result is observed on the UI thread and pushed into its adapter. Tapping
 * a result hides the keyboard and passes the item to the delegate, and tapping the outer layout
 * dismisses the dialog. The adapters are created in setViews, so text changes rely on that having
 * run.
 */
package com.ixlatix.storagesmartentry.ui.nav

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.material.tabs.TabLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.OnRecyclerViewItemClickListener
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.database.DatabaseHelper
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper

class SearchFragment : DialogFragment(), OnRecyclerViewItemClickListener<Any> {

    private lateinit var searchField: EditText
    /**
     * The unit query currently observed, kept so the next search can detach it. It is null until
     * the first non-empty search.
     */
    private var mCurrentLiveUnitData: LiveData<List<SEUnitandDevices>>? = null
    private var mCurrentLiveUserData: LiveData<List<SEUser>>? = null

    private lateinit var mUnitsSearchTableAdapter: RecyclerViewAdapter<Any>
    private lateinit var mUsersSearchTableAdapter: RecyclerViewAdapter<Any>

    private lateinit var recyclerView: RecyclerView
    private lateinit var searchTabLayout: TabLayout

    interface SearchFragmentListener{
        fun onItemSelected(item: Any)
    }

    /**
     * Optional receiver of clicked items. onItemClick checks isInitialized, so a click with no
     * delegate set does nothing beyond hiding the keyboard.
     */
    lateinit var delegate: SearchFragmentListener

    override  fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style is set in onCreate so that it is in place when the dialog is built.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_search, container, false)

        // Only gravity is set here. The full width and height are applied in onStart.
        dialog?.window!!.attributes.gravity = Gravity.FILL_HORIZONTAL

        setViews(view)
        return view
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

    }

    private fun setViews(view: View) {

        recyclerView = view.findViewById(R.id.search_recycler_view)
        (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        searchField = view.findViewById(R.id.search_field)
        searchField.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) { }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit, including one that empties the field, restarts the search through
                // observeModels.
                observeModels(s.toString())
            }
        })

        searchTabLayout = view.findViewById<TabLayout>(R.id.tab_layout)
        searchTabLayout.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(tab: TabLayout.Tab?) { }
            override fun onTabUnselected(tab: TabLayout.Tab?) { }
            override fun onTabSelected(tab: TabLayout.Tab?) {
                // The tab is matched by its visible text against the string resources in
                // updateTableTab.
                updateTableTab(tab?.text.toString())
            }
        })

        view.findViewById<LinearLayout>(R.id.parent_layout).setOnClickListener {
            hideKeyboard()
            dismiss()
        }

        // Layout manager, adapters and keyboard are set only when the fragment is attached to an
        // activity.
        activity?.let {
            recyclerView.layoutManager = LinearLayoutManager(activity)

            mUnitsSearchTableAdapter = RecyclerViewAdapter(mutableListOf<Any>(), this, R.layout.client_unit_cell)
            mUsersSearchTableAdapter = RecyclerViewAdapter(emptyList<Any>(), this, R.layout.smart_entry_cell)

            // The units list is shown first, before any tab is selected.
            recyclerView.adapter = mUnitsSearchTableAdapter

            showKeyboard()
        }
    }

    private fun observeModels(searchText: String) {
        // Old queries are detached first, so their later emissions no longer overwrite the new
        // results.
        mCurrentLiveUnitData?.removeObservers(this)
        mCurrentLiveUserData?.removeObservers(this)

        // Empty text clears both lists and starts no query.
        if (searchText.isEmpty()){
            mUnitsSearchTableAdapter.setItems(emptyList())
            mUsersSearchTableAdapter.setItems(emptyList())
            return
        }

        // In SQL LIKE terms, typing "ab" gives units "%ab%", which match "ab" anywhere, and users
        // "ab%", which match only at the start.
        val unitSearchText = "%$searchText%"
        val userSearchText = "$searchText%"

        activity?.let{activity ->
//            TODO SWITCH TO SINGLETON INSTANCE OF DATABASE
            DatabaseHelper(activity).observeSearchUnits(unitSearchText){ liveData ->

                liveData?.let { data ->
                    activity.runOnUiThread{
                        // Stored on the UI thread before observing, so the next keystroke can
                        // detach it; an earlier query that came back after that keystroke is
                        // detached here.
                        mCurrentLiveUnitData?.removeObservers(this)
                        mCurrentLiveUnitData = data

                        data.observe(this, Observer<List<SEUnitandDevices>> { items ->
                            items?.let{
                                Log.d("DiffUtilHelper", "ITEMS CHANGED, UPDATING ADAPTER")
                                mUnitsSearchTableAdapter.setItems(items)
                            }
                        })
                    }
                }

                // The user search starts once the unit search has delivered its result
//                TODO SWITCH TO SINGLETON INSTANCE OF DATABASE
                DatabaseHelper(activity).observeSearchUsers(userSearchText){ liveData ->
                    liveData?.let { data ->

                        var configUserID = SharedPreferencesHelper(activity).userUUID

                        activity.runOnUiThread{
                            // Stored and swapped on the UI thread, as the unit query is.
                            mCurrentLiveUserData?.removeObservers(this)
                            mCurrentLiveUserData = data
                            data.observe(this, Observer<List<SEUser>> { items ->
                                items?.let{
                                    // The user whose uuid equals the userUUID stored in shared
                                    // preferences is left out of the list.
                                    mUsersSearchTableAdapter.setItems(items.filter { it.uuid != configUserID })
                                }
                            })
                        }
                    }
                }
            }
        }
    }

    private fun showKeyboard() {
        activity?.let {
            Log.d("SEARCH", "SHOW KEYBOARD!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!")
            val imm: InputMethodManager = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The keyboard is forced to show, and focus is then moved to the search field so that
            // typing goes there.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0)
            searchField.requestFocus()
        }
    }

    private fun hideKeyboard() {
        activity?.let{
            val imm: InputMethodManager = it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            // The view's window token is used, and it is null if the view is gone.
            imm.hideSoftInputFromWindow(view?.windowToken, 0)
        }
    }

    private fun updateTableTab(title: String) {



        // Titles matching neither string leave the current adapter in place.
        if (title==getString(R.string.units)){
            recyclerView.adapter = mUnitsSearchTableAdapter
        }else if(title==getString(R.string.users)){
            recyclerView.adapter = mUsersSearchTableAdapter
        }
    }

    /**
     * Item is whatever the shown adapter holds, a unit or a user, and is passed on untyped.
     */
    override fun onItemClick(item: Any, position: Int?) {
        hideKeyboard()
        if (this::delegate.isInitialized) {
            delegate.onItemSelected(item)
        }
    }

}
