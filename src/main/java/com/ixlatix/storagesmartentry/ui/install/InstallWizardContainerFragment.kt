package com.ixlatix.storagesmartentry.ui.install

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.ui.MainActivity

/**
 * Fragment that shows InstallWizardFragment and MeshNetworkFragment depending on which tab is selected
 */
class InstallWizardContainerFragment: Fragment(), TabLayout.OnTabSelectedListener {

    private var active: Fragment? = null
    /**
     * Both children are created once with this fragment and reused, so switching tabs hides and
     * shows the same instances.
     */
    private val networkFragment = MeshNetworkFragment.newInstance()
    private val installFragment = InstallWizardFragment.newInstance()
    var typeToShow: String? = null
    private lateinit var tabLayout: TabLayout

    /**
     * Instantiate the view (and initial setup)
     * @param inflater The inflater to inflate the layout
     * @param container
     * @param savedInstanceState
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_install_wizard_container, container, false)
        setViews(view)
        setListeners()
        setupFragments(savedInstanceState)
        return view
    }

    /**
     * When shown again, switches to the install fragment if a type is pending and refreshes it if active
     * @param hidden
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            typeToShow = typeToShow ?: takeInstallType()
            // A pending type is handed over once and cleared, so later shows don't switch to the
            // install tab again.
            typeToShow?.let {
                installFragment.typeToShow = it
                typeToShow = null
                // Selecting the install tab switches to it and keeps the tab strip in step.
                tabLayout.getTabAt(0)?.select()
            }
            // Only the visible install fragment is refreshed. A hidden one is left alone.
            if (active == installFragment) installFragment.refreshData()
        }
    }

    companion object {
        /**
         * Creates a new instance of the fragment
         */
        fun newInstance(): InstallWizardContainerFragment {
            return InstallWizardContainerFragment()
        }
    }

    /**
     * Find references to views
     * @param view The parent view
     */
    private fun setViews(view: View) {
        tabLayout = view.findViewById(R.id.tab_layout)
    }

    /**
     * Adds the install and network fragments hidden, then shows the install fragment.
     * @param savedInstanceState
     */
    private fun setupFragments(savedInstanceState: Bundle?) {
        // Children go through the activity's fragment manager into install_container. If there is
        // no activity, nothing is added and active stays null.
        installFragment.typeToShow = takeInstallType()
        activity?.supportFragmentManager?.let {
            // Children the activity restored after a configuration change give way to this
            // instance's own, so none is added twice.
            listOfNotNull(it.findFragmentByTag("install"), it.findFragmentByTag("network"))
                .forEach { restored -> it.beginTransaction().remove(restored).commit() }
            // Install is added hidden, network is added hidden, then install is shown. This leaves
            // install visible and network hidden.
            it.beginTransaction()
                .add(R.id.install_container, installFragment, "install")
                .hide(installFragment)
                .commit()
            it.beginTransaction()
                .add(R.id.install_container, networkFragment, "network")
                .hide(networkFragment)
                .commit()
            it.beginTransaction()
                .show(installFragment)
                .commit()

            // active must point to the shown fragment, because switchToFragment hides whatever
            // active is.
            active = installFragment
        }
    }

    /** The page type of MainActivity.showInstallPage, the only way this tab is shown. */
    private fun takeInstallType(): String? = (activity as? MainActivity)?.installTypeToShow

    /**
     * Sets the listeners
     */
    private fun setListeners() {
        tabLayout.addOnTabSelectedListener(this)
    }

    /**
     * Switches to the selected fragment (install or network) when the tabs are selected
     * @param tab The tab that is selected.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Tab 0 maps to install and tab 1 to network. Any other position is ignored.
        when (tab?.position) {
            0 -> switchToFragment(installFragment)
            1 -> switchToFragment(networkFragment)
        }
    }

    fun refresh() {
        Log.d("KPAD", "CALLING REFRESH FROM COMPLETION")
        // A refresh is dropped, only logged, while the network tab is showing.
        if (active == installFragment) {
            installFragment.refreshData()
        } else {
            Log.d("KPAD", "ACTIVE FRAGMENT IS NOT INSTALL FRAGMENT")
        }
    }

    /**
     * Hides the active fragment (the one being hidden now) and shows the fragment passed in.
     * @param fragment To be shown.
     */
    private fun switchToFragment(fragment: Fragment) {
        // This does nothing while active is null, for example when setupFragments had no activity.
        active?.let { hiddenFragment ->
            activity?.supportFragmentManager?.let {
                it.beginTransaction()
                    .hide(hiddenFragment)
                    .show(fragment)
                    .commit()

                active = fragment
            }
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
        // Do nothing for this implementation
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // Do nothing for this implementation
    }
}
