/*
 * Shows one page of a welcome flow, built either from fixed content (title, detail and a drawable
 * resource) or from a Tutorial. Each newInstance factory fills the arguments bundle, onCreate
 * reads it back, and onCreateView binds the views and picks the mode. A tutorial with embedded
 * HTML is rendered in a WebView. Otherwise its title and description fill the labels, it is marked
 * as seen through ApiClient, and its GIF is downloaded and set on the UI thread. The host must
 * implement OnFragmentInteractionListener, or onAttach throws.
 */
package com.ixlatix.storagesmartentry.ui.welcome

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.models.Tutorial
import kotlin.jvm.JvmStatic
import pl.droidsonroids.gif.GifDrawable
import pl.droidsonroids.gif.GifImageView

/**
 * Use the [WelcomeFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class WelcomeFragment : Fragment() {

    lateinit var titleLabel: TextView
    lateinit var detailLabel: TextView
    lateinit var screenshotView: ImageView

    /**
     * Stays null for fixed pages; when it is set, onCreateView takes the tutorial branch.
     */
    private var tutorial: Tutorial? = null

    private lateinit var webView: WebView
    private lateinit var tutorialLayout: LinearLayout

    private var titleText: String? = null
    private var detailText: String? = null
    private var screenShotImage: Int? = null

    private var listener: OnFragmentInteractionListener? = null
    lateinit var gifView: GifImageView

    /**
     * An instance built by newInstance(tutorial) has only the tutorial in its arguments, so the
     * title, detail and image stay unset and the tutorial is shown.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            titleText = it.getString("title")
            detailText = it.getString("detail")
            screenShotImage = it.getInt("image")
            tutorial = it.getParcelable("tutorial")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_welcome, container, false)
        titleLabel = view.findViewById(R.id.title)
        detailLabel = view.findViewById(R.id.detail)
        screenshotView = view.findViewById(R.id.screenshot)
        gifView = view.findViewById(R.id.gif_view)
        tutorialLayout = view.findViewById(R.id.tutorial_layout)
        webView = view.findViewById(R.id.web_view)

        if (tutorial != null){
            tutorial?.let {
                setup(it)
            }

        }else {
            titleLabel.text = titleText
            detailLabel.text = detailText

            // The resource is resolved only when both the ID and the context exist; otherwise null
            // is set, which clears the image view.
            val drawable = screenShotImage?.let { image -> context?.let { ContextCompat.getDrawable(it, image) } }
            screenshotView.setImageDrawable(drawable)
        }

        return view
    }

    /**
     * Must run after onCreateView has bound the views, since it writes to lateinit fields such as
     * tutorialLayout and gifView.
     */
    fun setup(tutorial: Tutorial){
        Log.d("TUTORIAL", "SETTING UP WITH TUTORIAL: " + tutorial.uuid)
        // Non-empty HTML switches to the web view, and ApiClient is not called on this path, so
        // the tutorial is not marked as seen here.
        if (tutorial.embeddedHTML != ""){
            tutorialLayout.visibility = View.GONE
            webView.visibility = View.VISIBLE
            loadHtmlString(tutorial.embeddedHTML)

        }else{
            gifView.visibility = View.VISIBLE
            screenshotView.visibility = View.GONE
            titleLabel.text = tutorial.title
            detailLabel.text = tutorial.description
            activity?.let{activity->
                ApiClient(activity).setTutorialToSeen(tutorial.uuid)
                // The view is updated inside runOnUiThread, so the drawable is set on the main
                // thread whichever thread runs the callback.
                ApiClient(activity).downloadImage(tutorial.gifUrl) { _, file ->
                    activity.runOnUiThread {
                        // A failure to decode the file as a GIF is only logged and leaves the
                        // image view unchanged.
                        try {
                            val gif = GifDrawable(file)
                            gifView.setImageDrawable(gif)
                        }catch (e: Exception){
                            Log.e("GIF", "CAN'T SET GIF IMAGE")
                        }
                    }
                }
            }
        }
    }


    private fun loadHtmlString(htmlString: String?){
        webView.settings.loadWithOverviewMode = true
        // JavaScript lets scripts in the embedded HTML run, and the wide viewport with overview
        // mode scales the page to the view width.
        webView.settings.javaScriptEnabled = true
        webView.settings.useWideViewPort = true

        // loadData treats the string as the page content rather than a URL.
        webView.loadData(htmlString, "text/html; charset=utf-8", "UTF-8")
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host without the listener fails at attach time. onDetach clears the reference so the
        // fragment does not keep the detached host.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {

        @JvmStatic
        fun newInstance(title: String, detail: String, image: Int) =
            WelcomeFragment().apply {
                // These keys must match the ones read in onCreate.
                arguments = Bundle().apply {
                    putString("title", title)
                    putString("detail", detail)
                    putInt("image", image)
                }
            }

        /**
         * The tutorial is stored on the instance and in its arguments, so a recreated fragment
         * shows it too.
         */
        fun newInstance(tutorial: Tutorial): WelcomeFragment{
            val fragment = WelcomeFragment()
            fragment.tutorial = tutorial
            fragment.arguments = Bundle().apply { putParcelable("tutorial", tutorial) }
            return fragment
        }

    }
}
