/*
 * Shows a three-step in-app feedback prompt: a title and two buttons whose labels and click
 * effects depend on the current State. Taps go through positiveButtonTapped or
 * negativeButtonTapped. From Prompt they move to Rate or Feedback and save that step through
 * SharedPreferencesHelper. From Feedback or Rate they hide the view, and a positive tap first
 * notifies the delegate. Each assignment to state re-labels the views through the observable
 * callback, so a host can restore a saved step with setState.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.helpers.SharedPreferencesHelper
import kotlin.properties.Delegates

class FeedbackPromptView : RelativeLayout {
    private lateinit var title: TextView
    private lateinit var negativeButton: Button
    private lateinit var positiveButton: Button
    // Every state change refreshes the title and button labels
    @set:JvmName("assignState")
    var state: State by Delegates.observable(State.Prompt) { property, oldValue, newValue ->
        setupWithState(newValue)
    }

    /**
     * Only the two positive-button outcomes reach the delegate; negative taps just hide the view.
     */
    interface FeedbackPromptViewDelegate {
        fun provideFeedbackTapped()
        fun rateOnStoreTapped()
    }
    /**
     * JvmName renames the generated setters so they do not clash on the JVM with the explicit
     * setState and setDelegate functions below.
     */
    @set:JvmName("assignDelegate")
    var delegate: FeedbackPromptViewDelegate? = null

    // Callers use the setter form.
    fun setState(state: State) { this.state = state }
    fun setDelegate(delegate: FeedbackPromptViewDelegate?) { this.delegate = delegate }

    /**
     * No constructor takes only a Context, so an AttributeSet is needed, as layout inflation
     * supplies.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }
    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init()
    }

    /**
     * Must run before any state assignment, because setupWithState uses these lateinit views.
     */
    private fun init() {
        View.inflate(context, R.layout.feedback_prompt_view, this)

        title = findViewById(R.id.title)
        negativeButton = findViewById(R.id.negative_button)
        positiveButton = findViewById(R.id.positive_button)

        negativeButton.setOnClickListener { negativeButtonTapped() }
        positiveButton.setOnClickListener { positiveButtonTapped() }
    }

    /**
     * Not run for the initial Prompt value, since the observable callback fires only on
     * assignment; until then the texts come from the layout.
     */
    private fun setupWithState(state: State) {
        when (state) {
            State.Prompt -> {
                title.text = context.getString(R.string.enjoying_sse)
                positiveButton.setText(R.string.yes_enthusiastic)
                negativeButton.setText(R.string.not_really)
            }
            State.Feedback -> {
                title.text = context.getString(R.string.feedback_prompt)
                positiveButton.setText(R.string.ok)
                negativeButton.setText(R.string.no_thanks)
            }
            State.Rate -> {
                title.text = context.getString(R.string.rating_prompt)
                positiveButton.setText(R.string.ok)
                negativeButton.setText(R.string.no_thanks)
            }
        }
    }

    private fun positiveButtonTapped() {
        when (state) {
            State.Prompt -> {
                // The step is saved before the in-memory switch, so the stored step matches what
                // is shown.
                SharedPreferencesHelper(context).setPromptState(State.Rate)
                state = State.Rate
            }
            State.Feedback -> {
                // A null delegate is skipped, and the view is hidden either way.
                delegate?.provideFeedbackTapped()
                dismiss()
            }
            State.Rate -> {
                delegate?.rateOnStoreTapped()
                dismiss()
            }
        }
    }

    private fun negativeButtonTapped() {
        when (state) {
            State.Prompt -> {
                SharedPreferencesHelper(context).setPromptState(State.Feedback)
                state = State.Feedback
            }
            State.Feedback -> {
                dismiss()
            }
            State.Rate -> {
                dismiss()
            }
        }
    }

    /**
     * Only hides the view; state is left as it was and nothing is saved.
     */
    private fun dismiss() {
        visibility = View.GONE
    }

    enum class State {
        Prompt, Feedback, Rate
    }

    companion object {
        val TAG: String = FeedbackPromptView::class.java.simpleName
    }
}
