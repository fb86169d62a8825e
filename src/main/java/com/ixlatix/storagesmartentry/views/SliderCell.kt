/*
 * Holds one RecyclerView row with a SeekBar between min and max labels and an optional accessory
 * icon. setup sets the range, and setDelegate binds the delegate and key that slider results are
 * reported under. setAccessoryType chooses the icon and forwards taps on it with the row's
 * IndexPath.
 */
package com.ixlatix.storagesmartentry.views

import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.extensions.getDrawableHelper
import com.ixlatix.storagesmartentry.models.IndexPath

class SliderCell(val view: View): RecyclerView.ViewHolder(view) {

    private val accessory: ImageView = view.findViewById(R.id.accessory)
    val minValue: TextView = view.findViewById(R.id.min_value)
    val maxValue: TextView = view.findViewById(R.id.max_value)
    val textView: TextView = view.findViewById(R.id.text_view)
    val cellSlider: SeekBar = view.findViewById(R.id.cell_slider)

    interface SliderCellDelegate {
        fun sliderValueChanged(key: String, value: Int)
    }

    private var delegate: SliderCellDelegate? = null
    private var key = ""

    init {
        cellSlider.setOnSeekBarChangeListener(object: SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Reports only when the user lifts their finger, so a drag gives one callback with the
            // final progress. Progress set in code never reaches the delegate.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let { seekBar ->
                    val progress = seekBar.progress
                    delegate?.sliderValueChanged(key, progress)
                }
            }
        })
    }

    fun setup(min: Int, max: Int) {
        minValue.text = min.toString()
        maxValue.text = max.toString()
        // SeekBar.min exists only from API 26. On older versions the slider still starts at 0, so
        // setup(5, 20) shows "5" while the slider can reach 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cellSlider.min = min
        }
        cellSlider.max = max
    }

    fun setDelegate(delegate: SliderCellDelegate, key: String) {
        this.delegate = delegate
        this.key = key
    }

    /**
     * Set the accessory of the cell.
     */
    fun setAccessoryType(type: AccessoryType, indexPath: IndexPath, delegate: AccessoryTappedDelegate? = null) {
        when (type) {
            AccessoryType.Check -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(
                    view.context.getDrawableHelper(
                        R.drawable.ic_check_black_24dp
                    )
                )
            }

            AccessoryType.Info -> {
                accessory.visibility = View.VISIBLE
                accessory.setImageDrawable(
                    view.context.getDrawableHelper(
                        R.drawable.ic_baseline_info_24
                    )
                )
            }

            // Hiding the icon also means it receives no taps, even though a listener is still
            // attached below.
            AccessoryType.None -> accessory.visibility = View.GONE
            else -> { }
        }

        // The listener is replaced on every call, so a recycled row reports its newest IndexPath.
        // With a null delegate, taps do nothing.
        accessory.setOnClickListener {
            delegate?.accessoryTapped(indexPath)
        }
    }

}
