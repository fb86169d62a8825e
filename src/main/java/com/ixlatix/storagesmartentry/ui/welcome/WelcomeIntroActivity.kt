/*
 * Runs an onboarding slide pager. onCreate marks the tutorial as seen, reads an optional tutorials
 * list from the intent, then builds one of three adapters and wires the tab dots and the page
 * listener. Slides come from the passed tutorials when there are any; otherwise a fixed client or
 * manager set is chosen through PermissionHelper. currentPage and maxPages are shared by the page
 * listener and the Next and Skip handlers, so maxPages must be set before paging starts. Leaving
 * through Skip or the final Next either marks the passed tutorials seen and closes, or opens
 * MainActivity when none were passed.
 */
package com.ixlatix.storagesmartentry.ui.welcome

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.FragmentPagerAdapter
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.models.Tutorial
import com.ixlatix.storagesmartentry.ui.MainActivity
import com.ixlatix.storagesmartentry.ui.login.InstallerSiteSelectionActivity

/*
Activity that shows the welcome intro slides, or the tutorials passed in the intent
 */
class WelcomeIntroActivity : AppCompatActivity(), WelcomeFragment.OnFragmentInteractionListener {
    private lateinit var main: RelativeLayout
    private lateinit var viewpager: ViewPager
    private lateinit var tabs: TabLayout
    private lateinit var skipBtn: TextView
    private lateinit var nextBtn: TextView
    /**
     * Set from the adapter count in setupViewPager and zero until then, so the last-page checks
     * compare against maxPages - 1.
     */
    private var maxPages = 0
    /**
     * Changed only by onPageSelected and starts at 0, matching the pager's first item.
     */
    private var currentPage = 0
    /**
     * When this stays empty, the built-in slides are shown and leaving opens MainActivity.
     */
    private var tutorials: ArrayList<Tutorial> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The flag is stored as soon as the activity is created, before any slide is viewed or the
        // user leaves.
        SharedPreferencesHelper(this).setSeenTutorial(true)

        setContentView(R.layout.activity_welcome_intro)

        main = findViewById(R.id.main)
        viewpager = findViewById(R.id.pager)
        tabs = findViewById(R.id.tabDots)

        skipBtn = findViewById(R.id.skip_text)
        skipBtn.setOnClickListener { switchToMainActivity() }
        nextBtn = findViewById(R.id.next_text)
        nextBtn.setOnClickListener { clickNext() }

        val intent = intent
        if (intent != null && intent.hasExtra("tutorials")) {
            // A null extra falls back to an empty list, so the built-in slides are shown as if no
            // extra had been passed.
            tutorials = intent.getParcelableArrayListExtra<Tutorial>("tutorials") ?: arrayListOf()
            Log.d("TUTORIAL", "GOT TUTORIAL LIST: ${tutorials.map { it.uuid }}")
        }

        // This runs after the intent is read because setupViewPager picks the adapter from the
        // contents of tutorials.
        setupViewPager()
        changeStatusBarColor()

    }

    private fun changeStatusBarColor() {
        // The block runs only on API 23 and above, where Context.getColor(int) is available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val window = window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = this.getColor(R.color.colorPrimary)
        }
    }

    override fun onFragmentInteraction(uri: Uri) {

    }

    private fun showInstallerSiteSelection() {
        startActivity(Intent(this, InstallerSiteSelectionActivity::class.java))
    }

    private fun switchToMainActivity() {
        // With passed tutorials, each uuid gets one setTutorialToSeen call, and finish returns to
        // the launching screen instead of starting MainActivity.
        if (tutorials.isNotEmpty()) {
            tutorials.forEach {
                ApiClient(this).setTutorialToSeen(it.uuid)
            }
            finish()
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        }
    }

    var viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {
        // The label becomes done only on the last page. For example, with 4 slides, position 3
        // shows done and positions 0 to 2 show next.
        override fun onPageSelected(position: Int) {
            currentPage = position
            if (currentPage == maxPages - 1) {
                nextBtn.text = getString(R.string.done)
            } else {
                nextBtn.text = getString(R.string.next)
            }
        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) = Unit

        override fun onPageScrollStateChanged(arg0: Int) = Unit
    }

    private fun clickNext() {
        // This is the same last-page test as the listener. On the last page Next acts like Skip;
        // otherwise it animates to the next page, and that page's selection then updates
        // currentPage.
        if (currentPage == maxPages - 1) {
            switchToMainActivity()
        } else {
            viewpager.setCurrentItem(currentPage+1, true)
        }
    }

    private fun setupViewPager() {
        val adapter: FragmentPagerAdapter
        // The order of checks is passed tutorials first, then the client role, then the manager
        // slides as the fallback.
        if (tutorials.isNotEmpty()) {
            adapter = getDynamicAdapter()
        } else if (PermissionHelper(this).isClient()) {
            adapter = getClientAdapter()
        } else {
            adapter = getManagerAdapter()
        }
        viewpager.adapter = adapter
        // The count is cached here because both the listener and clickNext rely on it to detect
        // the last page.
        maxPages = adapter.count
        // setupWithViewPager builds one dot tab for each adapter page.
        tabs.setupWithViewPager(viewpager)


        viewpager.setOnPageChangeListener(viewPagerPageChangeListener)
    }

    private fun getDynamicAdapter(): FragmentPagerAdapter {
        val adapter = FragmentPagerAdapter(supportFragmentManager)
        // Each tutorial becomes one slide, in list order.
        for (tutorial in tutorials) {
            adapter.addFragment(WelcomeFragment.newInstance(tutorial))
        }
        return adapter
    }

    private fun getClientAdapter(): FragmentPagerAdapter {
        val adapter = FragmentPagerAdapter(supportFragmentManager)
        // The first slide's title joins three strings with single spaces.
        val appName = "${getString(R.string.client_slide_title_1)} ${getString(R.string.app_name)} ${getString(R.string.app)}"
        Log.d(TAG, appName)
        val firstTitle = appName
        val fragment1 = WelcomeFragment.newInstance(firstTitle, getString(R.string.client_slide_desc_1), R.drawable.ss_client_1)
        val fragment2 = WelcomeFragment.newInstance(getString(R.string.client_slide_title_2), getString(R.string.client_slide_desc_2), R.drawable.ss_client_2)
        val fragment3 = WelcomeFragment.newInstance(getString(R.string.client_slide_title_3), getString(R.string.client_slide_desc_3), R.drawable.ss_client_3)
        val fragment4 = WelcomeFragment.newInstance(getString(R.string.client_slide_title_4), getString(R.string.client_slide_desc_4), R.drawable.ss_client_4)
        adapter.addFragment(fragment1)
        adapter.addFragment(fragment2)
        adapter.addFragment(fragment3)
        adapter.addFragment(fragment4)
        return adapter
    }

    private fun getManagerAdapter(): FragmentPagerAdapter {
        val adapter = FragmentPagerAdapter(supportFragmentManager)
        val appName = "${getString(R.string.client_slide_title_1)} ${getString(R.string.app_name)} ${getString(R.string.app)}"
        val fragment1 = WelcomeFragment.newInstance(appName, getString(R.string.manager_slide_desc_1), R.drawable.ss_manager_1)
        val fragment2 = WelcomeFragment.newInstance(getString(R.string.manager_slide_title_2), getString(R.string.manager_slide_desc_2), R.drawable.ss_manager_2)
        val fragment3 = WelcomeFragment.newInstance(getString(R.string.manager_slide_title_3), getString(R.string.manager_slide_desc_3), R.drawable.ss_manager_3)
        val fragment4 = WelcomeFragment.newInstance(getString(R.string.manager_slide_title_4), getString(R.string.manager_slide_desc_4), R.drawable.ss_manager_5)
        val fragment5 = WelcomeFragment.newInstance(getString(R.string.manager_slide_title_5), getString(R.string.manager_slide_desc_5), R.drawable.ss_manager_4)
        // The slides are added in order fragment1 to fragment5, giving five pages and making
        // position 4 the last.
        adapter.addFragment(fragment1)
        adapter.addFragment(fragment2)
        adapter.addFragment(fragment3)
        adapter.addFragment(fragment4)
        adapter.addFragment(fragment5)
        return adapter
    }

    companion object {
        val TAG: String = WelcomeIntroActivity::class.java.simpleName
    }

}
