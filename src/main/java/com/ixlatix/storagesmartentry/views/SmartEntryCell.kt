/*
 * Binds several entity types to one list row. showData remembers the item, clears the time label
 * and, by the item's type, wraps it in its view model and passes name, detail and icon to show,
 * which hides the empty parts. Users can also get an access end time fetched later, and activity
 * log rows get a date and time. The button hands the bound item to the delegate from setDelegate.
 * setAccessoryType sets the trailing icon and its tap callback for each row.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.adapters.RecyclerViewCell
import com.ixlatix.storagesmartentry.database.entities.ActivityLog
import com.ixlatix.storagesmartentry.database.entities.PersistedNokeDevice
import com.ixlatix.storagesmartentry.database.entities.QRLock
import com.ixlatix.storagesmartentry.database.entities.SEAccessCode
import com.ixlatix.storagesmartentry.database.entities.SEGateway
import com.ixlatix.storagesmartentry.database.entities.SEUnitandDevices
import com.ixlatix.storagesmartentry.database.entities.SEUser
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.models.IndexPath
import com.ixlatix.storagesmartentry.viewmodels.ActivityLogViewModel
import com.ixlatix.storagesmartentry.viewmodels.GatewayViewModel
import com.ixlatix.storagesmartentry.viewmodels.PersistedNokeDeviceViewModel
import com.ixlatix.storagesmartentry.viewmodels.QRLockViewModel
import com.ixlatix.storagesmartentry.viewmodels.SEAccessCodeViewModel
import com.ixlatix.storagesmartentry.viewmodels.SEUnitViewModel
import com.ixlatix.storagesmartentry.viewmodels.UserViewModel

/**
 * The generic list row (root of smart_entry_cell): icon, title, detail and a time, with an
 * optional button and "more" button. Shows users, activity, access codes, gateways, QR locks,
 * devices and units through their view models.
 */
class SmartEntryCell : LinearLayout, RecyclerViewCell<Any> {
    lateinit var icon: ImageView
    lateinit var title: TextView
    lateinit var detail: TextView
    lateinit var time: TextView
    lateinit var button: TextView
    lateinit var moreBtn: ImageView
    lateinit var accessory: ImageView

    /** For users: show when their latest share ends in the time label. */
    var showAccessExpiration = false
    private var delegate: ButtonTappedDelegate? = null
    /**
     * The item last bound; both the button click and the late user time check against it.
     */
    private var item: Any? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        icon = findViewById(R.id.icon)
        title = findViewById(R.id.title_tv)
        detail = findViewById(R.id.detail_tv)
        time = findViewById(R.id.time_tv)
        button = findViewById(R.id.button)
        moreBtn = findViewById(R.id.more_btn)
        accessory = findViewById(R.id.accessory)
        // Sends the item bound at tap time, so a recycled cell reports its current row. Before any
        // showData, or without a delegate, a tap does nothing.
        button.setOnClickListener { item?.let { delegate?.buttonTapped(it) } }
    }

    fun setDelegate(delegate: ButtonTappedDelegate) {
        this.delegate = delegate
    }

    override fun showData(item: Any) {
        this.item = item
        // Cleared first so that a recycled row never keeps another item's time. Types not matched
        // below leave the title, detail and icon as they were.
        time.text = ""
        when (item) {
            is SEUser -> UserViewModel(item).let { vm ->
                show(vm.name, vm.detail, null)
                // The time arrives later, so it is posted to the view and written only if the cell
                // still holds this same item (identity check). This keeps a recycled cell from
                // showing another row's time; a null result clears the label.
                if (showAccessExpiration) vm.timeString(context) { s -> post { if (this.item === item) time.text = s ?: "" } }
            }
            is ActivityLog -> ActivityLogViewModel(item, context).let { vm ->
                show(vm.getName(), listOf(vm.getAction(), vm.getDetail()).filter { it.isNotEmpty() }.joinToString(" "), vm.getIcon())
                // The detail above joins only the non-empty parts. For example, an action
                // "Unlocked" with an empty detail shows just "Unlocked" rather than a trailing
                // space.
                time.text = "${vm.getDateStamp()} ${vm.getTimeStamp()}"
            }
            is SEAccessCode -> SEAccessCodeViewModel(item, context).let { show(it.name, it.details, it.icon) }
            is SEGateway -> GatewayViewModel(item, context).let { show(it.name, it.detail, it.image) }
            is QRLock -> QRLockViewModel(item, context).let { show(it.name, it.unitName, it.image) }
            is PersistedNokeDevice -> PersistedNokeDeviceViewModel(item, context).let { show(it.name, it.type, it.icon) }
            is SEUnitandDevices -> SEUnitViewModel(item.unit, context).let { show(it.name, null, it.icon) }
        }
    }

    private fun show(titleText: String?, detailText: String?, drawable: android.graphics.drawable.Drawable?) {
        title.text = titleText ?: ""
        detail.text = detailText ?: ""
        // A null or empty detail is hidden, so the title stands alone in the row.
        detail.visibility = if (detailText.isNullOrEmpty()) View.GONE else View.VISIBLE
        icon.setImageDrawable(drawable)
        icon.visibility = if (drawable == null) View.GONE else View.VISIBLE
    }

    fun setAccessoryType(type: AccessoryType, indexPath: IndexPath, delegate: AccessoryTappedDelegate? = null) {
        val drawable = when (type) {
            AccessoryType.Check -> R.drawable.ic_check_black_24dp
            AccessoryType.More -> R.drawable.ic_baseline_more_vert_24
            AccessoryType.Info -> R.drawable.ic_baseline_info_24
            else -> null
        }
        // Any other accessory type maps to no drawable and hides the accessory.
        accessory.visibility = if (drawable == null) View.GONE else View.VISIBLE
        drawable?.let { accessory.setImageDrawable(context.getDrawableHelper(it)) }
        // The listener is replaced on every call, so a recycled cell reports its current
        // indexPath. Without a delegate, taps are ignored.
        accessory.setOnClickListener { delegate?.accessoryTapped(indexPath) }
    }
}
