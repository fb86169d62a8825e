/*
 * Collects a one-to-five star rating and free-text comments, then sends them through ApiClient and
 * returns a result to the calling screen. onCreate binds the views and then wires their listeners.
 * A star tap sets the rating, repaints the stars and, on the first tap, enables the submit button.
 * Submit opens a dialog whose two buttons call submitFeedback with a different destination flag.
 * On success the activity finishes with RESULT_OK and a boolean extra "showRatingDialog"; on
 * failure it shows an error dialog and stays open.
 */
package com.ixlatix.storagesmartentry.ui.feedback

import android.content.Intent
import android.graphics.PorterDuff.Mode
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.api.ApiClient
import com.ixlatix.storagesmartentry.controllers.JsonLoader
import com.ixlatix.storagesmartentry.extensions.errorDialog
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import com.ixlatix.storagesmartentry.helpers.location.getMainColor

import java.util.ArrayList

import org.json.JSONObject

class FeedbackActivity : AppCompatActivity() {

    companion object {
        val TAG: String = JsonLoader::class.java.simpleName
    }

    /**
     * Zero means no star has been chosen yet; ratingTapped relies on this to enable the submit
     * button only once.
     */
    private var rating = 0
    /**
     * Holds the five stars in order, so the loops in ratingTapped repaint each one.
     */
    private var images: ArrayList<ImageView> = arrayListOf()
    private lateinit var star1: ImageView
    private lateinit var star2: ImageView
    private lateinit var star3: ImageView
    private lateinit var star4: ImageView
    private lateinit var star5: ImageView
    private lateinit var comments: EditText
    private lateinit var submitButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        // setViews must run before setListeners, because the listeners use the lateinit stars and
        // button and would throw UninitializedPropertyAccessException otherwise.
        setViews()
        setListeners()
    }

    fun setViews() {
        star1 = findViewById(R.id.star_1)
        star2 = findViewById(R.id.star_2)
        star3 = findViewById(R.id.star_3)
        star4 = findViewById(R.id.star_4)
        star5 = findViewById(R.id.star_5)
        images = arrayListOf(star1, star2, star3, star4, star5)

        comments = findViewById(R.id.comments)

        submitButton = findViewById(R.id.submit_button)
        // The button starts disabled and gray so feedback can't be sent with a rating of 0.
        submitButton.isEnabled = false
        val context = this
        submitButton.background.setColorFilter(
            ContextCompat.getColor(context, R.color.lighterGray),
            Mode.SRC_ATOP
        )
        submitButton.setTextColor(
            ContextCompat.getColor(
                context, R.color.darkGray
            )
        )
    }

    private fun setListeners() {
        star1.setOnClickListener {
            ratingTapped(star1)
        }
        star2.setOnClickListener {
            ratingTapped(star2)
        }
        star3.setOnClickListener {
            ratingTapped(star3)
        }
        star4.setOnClickListener {
            ratingTapped(star4)
        }
        star5.setOnClickListener {
            ratingTapped(star5)
        }

        submitButton.setOnClickListener {
            feedbackDestinationDialog()
        }
    }

    private fun ratingTapped(image: ImageView) {
        // Only the first tap restyles the button, since rating never goes back to 0 afterwards.
        if (rating == 0) {
            submitButton.isEnabled = true
            val context = this@FeedbackActivity
            submitButton.background.setColorFilter(
                context.getMainColor(),
                Mode.SRC_ATOP
            )
            submitButton.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        // Each branch fills the stars up to the tapped one. For example, tapping star3 sets rating
        // to 3, tints star1 to star3 with the main color and leaves star4 and star5 gray.
        if (image == star1) {
            rating = 1
            for (imageView in images)
                setSelected(imageView, imageView == star1)
        }
        else if (image == star2) {
            rating = 2
            for (imageView in images)
                setSelected(imageView, imageView == star1 || imageView == star2)
        }
        else if (image == star3) {
            rating = 3
            for (imageView in images)
                setSelected(imageView, imageView == star1 || imageView == star2 || imageView == star3)
        }
        else if (image == star4) {
            rating = 4
            for (imageView in images)
                setSelected(imageView, imageView == star1 || imageView == star2 || imageView == star3 || imageView == star4)
        }
        else {
            rating = 5
            for (imageView in images)
                setSelected(imageView, true)
        }
    }

    /**
     * SRC_ATOP tints only the opaque pixels of the star image.
     */
    private fun setSelected(imageView: ImageView, selected: Boolean) = imageView.setColorFilter(
        if (selected) this.getMainColor() else  ContextCompat.getColor(this, R.color.lighterGray), Mode.SRC_ATOP)

    private fun submitFeedback(forFacility: Boolean) {
        try {
            val json = JSONObject()
            // The request body has three keys: feedback, rating and forFacility.
            json.accumulate("feedback", comments.text.toString())
            json.accumulate("rating", rating)
            json.accumulate("forFacility", forFacility)

            ApiClient(this)
                .submitFeedback(json) { e2, jsonString ->
                    if (e2 == null) {
                        // The result and finish are posted to the main thread, whatever thread
                        // runs the callback.
                        runOnUiThread {
                            val intent = Intent()
                            // The flag is computed when the request succeeds, from the current
                            // rating and the stored hasRated value.
                            intent.putExtra("showRatingDialog", showRatingDialog())
                            setResult(RESULT_OK, intent)
                            finish()
                        }
                    } else {
                        runOnUiThread {
                            errorDialog(e2)
                        }
                    }
                }

        } catch (e: Exception) {
            // Exceptions from building the JSON or starting the request are only logged, with no
            // dialog, and the activity stays open.
            Log.e(TAG, "Exception", e)
        }
    }

    private fun showRatingDialog(): Boolean {
        val sharedPreferencesHelper = SharedPreferencesHelper(this)
        // Only a five-star rating from a user who hasn't rated yet
        val rating = 5 == this@FeedbackActivity.rating &&
                !sharedPreferencesHelper.hasRated

        return rating
    }

    private fun feedbackDestinationDialog() {
        // The positive button sends forFacility true and the negative one sends false. Dismissing
        // the dialog without pressing either sends nothing.
        val alertDialog = AlertDialog.Builder(this)
            .setTitle(R.string.submit_feedback_to)
            .setPositiveButton(R.string.storage_facility) { dialog, id -> submitFeedback(true) }
            .setNegativeButton(R.string.noke_developers) { dialog, id -> submitFeedback(false) }
            .create()
        alertDialog.show()
    }
}
