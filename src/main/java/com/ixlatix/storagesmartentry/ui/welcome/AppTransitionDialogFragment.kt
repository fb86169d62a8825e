/*
 * Shows a bottom sheet telling the user that this build is being replaced, and sends them to the
 * store listing of the replacing app. onCreateView inflates the layout, then runs setViews,
 * updateUI and setListeners in that order. The order matters because the later two steps read the
 * lateinit fields that setViews assigns. The download button picks the replacement package from
 * the build's application ID, then tries a market URI, then a web store URL, then shows a toast.
 */
package com.ixlatix.storagesmartentry.ui.welcome

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.BuildConfig
import com.ixlatix.storagesmartentry.R

class AppTransitionDialogFragment : BottomSheetDialogFragment(){

    private lateinit var closeButton: ImageView
    private lateinit var downloadButton: TextView

    private lateinit var dialogTitle: TextView
    private lateinit var dialogDetail: TextView
    private lateinit var digitalAccessTextView: TextView
    private lateinit var accountInfoTextView: TextView
    private lateinit var oneLoginTextView: TextView

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.ess_app_transition_layout, container, false)

        setViews(view)
        updateUI()
        setListeners()

        return view
    }

    private fun setViews(view: View){
        closeButton = view.findViewById(R.id.close_button)
        downloadButton = view.findViewById(R.id.download_button)
        dialogTitle = view.findViewById(R.id.dialog_title)
        dialogDetail = view.findViewById((R.id.dialog_detail))
        digitalAccessTextView = view.findViewById(R.id.digital_access_tv)
        accountInfoTextView = view.findViewById(R.id.account_info_tv)
        oneLoginTextView = view.findViewById(R.id.one_login_tv)
    }

    private fun updateUI(){
        // Only this application ID gets the upgrade wording and loses the account-info line; every
        // other build keeps the layout's own text.
        if(BuildConfig.APPLICATION_ID == "com.ixlatix.onguardstorage"){
            dialogTitle.text = getString(R.string.we_are_upgrading)
            dialogDetail.text = getString(R.string.app_is_retiring)
            digitalAccessTextView.text = getString(R.string.digital_access)
            accountInfoTextView.visibility = View.GONE
            oneLoginTextView.text = getString(R.string.one_login)
        }
    }

    private fun setListeners(){
        closeButton.setOnClickListener {
            dismiss()
        }

        downloadButton.setOnClickListener {
            downloadTapped()
        }
    }

    private fun downloadTapped(){
        // When the fragment is not attached, activity is null and the tap does nothing; the
        // activity is needed for its package manager.
        activity?.let { activity ->
            // Store package of the app that replaces this build
            val appPackageName = when(BuildConfig.APPLICATION_ID){
                "com.ixlatix.nokeaccess" -> "com.extraspace.aspen"
                "com.ixlatix.onguardstorage" -> "com.ixlatix.nokeaccess"
                else -> ""
            }
            val uri = Uri.parse("market://details?id=${appPackageName}")
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // NO_HISTORY drops the store screen from the back stack once it is left, and
            // NEW_DOCUMENT with MULTIPLE_TASK opens it in a task separate from this app.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_NEW_DOCUMENT or Intent.FLAG_ACTIVITY_MULTIPLE_TASK
            )
            // resolveActivity returns null when no installed app handles market: URIs, so the web
            // URL is tried next and the toast is the last fallback.
            if (goToMarket.resolveActivity(activity.packageManager) != null) {
                startActivity(goToMarket)
            }else {
                val marketIntent  = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=${appPackageName}")
                )
                if (marketIntent.resolveActivity(activity.packageManager) != null) {
                    startActivity(marketIntent)
                }else{
                    Toast.makeText(activity, "No Play Store or Browser App", Toast.LENGTH_LONG).show()
                }

            }
        }
    }

    companion object {
        /**
         * Simple class name, usable as the fragment tag when showing the sheet.
         */
        val TAG: String = AppTransitionDialogFragment::class.java.simpleName
    }
}
