/*
 * Fills a bottom sheet with two lists read from shared controller state: internal notifications
 * from InternalNotificationsController and release notes from ReleaseNotesController. Reaching the
 * bottom of the notification list asks the controller for another page, and the list is refilled
 * from the controller's array when that page added items. Dismissing a row removes it from the
 * controller's array itself, so other readers of that array see the change.
 */
package com.ixlatix.storagesmartentry.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.DataBinder
import com.ixlatix.storagesmartentry.adapters.RecyclerViewAdapter
import com.ixlatix.storagesmartentry.controllers.InternalNotificationsController
import com.ixlatix.storagesmartentry.controllers.ReleaseNotesController
import com.ixlatix.storagesmartentry.models.InternalNotification
import com.ixlatix.storagesmartentry.models.ReleaseNote
import com.ixlatix.storagesmartentry.views.NotificationCell

/**
 * Home's notifications sheet (managers): the internal notifications, paged as the list reaches its
 * end and dismissed one by one with their close button, then the release notes.
 */
class NotificationsBottomFragment : BottomSheetDialogFragment(), NotificationCell.DismissNotificationDelegate {

    private lateinit var close: ImageView
    private lateinit var notificationsView: RecyclerView
    private lateinit var releaseNotesView: RecyclerView
    private lateinit var notificationsAdapter: RecyclerViewAdapter<Any>
    private lateinit var releaseNotesAdapter: RecyclerViewAdapter<Any>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_notifications_bottom, container, false)
        close = view.findViewById(R.id.close)
        close.setOnClickListener { dismiss() }
        notificationsView = view.findViewById(R.id.recycler_view)
        releaseNotesView = view.findViewById(R.id.release_notes_recycler_view)

        notificationsAdapter = RecyclerViewAdapter(listOf(), null, R.layout.notification_cell_layout,
            object : DataBinder<Any> {
                override fun bindData(holder: RecyclerViewAdapter.ViewHolder<Any>, item: Any, position: Int?) {
                    (holder.cell as? NotificationCell)?.delegate = this@NotificationsBottomFragment
                    holder.cell.showData(item)
                }
            })
        // The message is formatted with the word for notifications.
        notificationsAdapter.setHeaderString(getString(R.string.no_items_found, getString(R.string.notifications)))
        notificationsView.layoutManager = LinearLayoutManager(context)
        notificationsView.adapter = notificationsAdapter
        notificationsView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false at the bottom. onScrolled fires for every scroll
                // event there and also after layout, so a list too short to scroll can load a page
                // without the user scrolling.
                if (!recyclerView.canScrollVertically(1)) loadNextPage()
            }
        })

        releaseNotesAdapter = RecyclerViewAdapter(listOf(), null, R.layout.release_note_cell_layout)
        releaseNotesView.layoutManager = LinearLayoutManager(context)
        releaseNotesView.adapter = releaseNotesAdapter

        showNotifications()
        // Release notes are set once from the controller and are not paged.
        releaseNotesAdapter.setItems(ReleaseNotesController.features.toList<ReleaseNote>())
        return view
    }

    private fun showNotifications() {
        // A snapshot of the controller's array; later changes to it show up only when this runs
        // again.
        notificationsAdapter.setItems(InternalNotificationsController.notifications.toList<InternalNotification>())
    }

    private fun loadNextPage() {
        // Stops when the fragment is no longer attached to an activity.
        val a = activity ?: return
        // The callback says whether the page added anything, and only then is a refresh posted to
        // the main thread.
        InternalNotificationsController.endOfPageReached(a) { added ->
            if (added) a.runOnUiThread { showNotifications() }
        }
    }

    /** Dismissed here: the notification leaves the list and the Home badge's count. */
    override fun dismissNotification(notification: InternalNotification) {
        // The filter compares by data class equality, so every notification with the same title,
        // body and createdDate is removed together.
        InternalNotificationsController.notifications =
            InternalNotificationsController.notifications.filter { it != notification }.toTypedArray()
        // Recounts after the removal so the Home badge matches the shortened array.
        InternalNotificationsController.updateCount()
        showNotifications()
    }
}
