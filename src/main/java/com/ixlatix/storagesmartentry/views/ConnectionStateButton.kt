/*
 * A button that shows the progress of a connection and the command it will send. Every assignment
 * to connectionState, stored as a ConnectionState ordinal, recomputes the label through text, the
 * text color, the background tint and the enabled flag. commandType and hardwareType only choose
 * which set of labels text uses. Assigning buttonTitle instead shows fixed white text on the main
 * color, until the next connectionState or commandType assignment replaces the label. hardwareType
 * has no observer, so it should be set before the state or command whose label depends on it.
 */
package com.ixlatix.storagesmartentry.views

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.database.entities.ConnectionState
import com.ixlatix.storagesmartentry.database.entities.HardwareType
import com.ixlatix.storagesmartentry.helpers.PermissionHelper
import com.ixlatix.storagesmartentry.helpers.location.getMainColor
import kotlin.properties.Delegates

class ConnectionStateButton : AppCompatButton {
    companion object {
        val TAG: String = ConnectionStateButton::class.java.simpleName
    }

    /**
     * JvmName renames the generated setter so it does not clash on the JVM with the explicit
     * setHardwareType below; the same holds for the three other properties.
     */
    @set:JvmName("hardwareTypeValue")
    var hardwareType: HardwareType = HardwareType.Unit

    @set:JvmName("commandTypeValue")
    var commandType: CommandType by Delegates.observable(CommandType.Unlock) { property, oldValue, newValue ->
        text = text(connectionState)
    }

    @set:JvmName("connectionStateValue")
    var connectionState: Int by Delegates.observable(ConnectionState.Disconnected.ordinal) { _, _, newValue ->
        setTextColor(textColor(newValue))
        text = text(newValue)
        // SRC_ATOP tints only the opaque pixels of the drawable, so the rounded shape set in init
        // keeps its outline.
        background.setColorFilter(color(newValue), PorterDuff.Mode.SRC_ATOP)
        isEnabled = enabled(newValue)
    }

    @set:JvmName("buttonTitleValue")
    var buttonTitle: String by Delegates.observable("") { _, _, _ ->
        setTextColor(ContextCompat.getColor(context, R.color.whiteColor))
        text = buttonTitle
        background.setColorFilter(context.getMainColor(), PorterDuff.Mode.SRC_ATOP)
    }

    init {
        background = ContextCompat.getDrawable(context, R.drawable.rounded_button)
        // Assigning the default again still fires the observer, which applies the Disconnected
        // label, colors and enabled flag; the background must be set first because the observer
        // tints it.
        connectionState = ConnectionState.Disconnected.ordinal
    }

    /**
     * The only constructor takes an AttributeSet, so the view is meant to be created from layout
     * XML.
     */
    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    // Callers use the setter form.
    fun setHardwareType(hardwareType: HardwareType) { this.hardwareType = hardwareType }
    fun setCommandType(commandType: CommandType) { this.commandType = commandType }
    fun setConnectionState(connectionState: Int) { this.connectionState = connectionState }
    fun setButtonTitle(buttonTitle: String) { this.buttonTitle = buttonTitle }

    /**
     * Define button text from state
     */
    private fun text(forState: Int): String {
        // Reboot and Unshackle have their own idle and finished labels whatever the hardware type;
        // only Unlock, the default, branches on hardwareType. Disconnected and Discovered share
        // the idle label, and any ordinal not listed falls back to the connecting text.
        return when(commandType) {
            CommandType.Reboot -> {
                when(forState) {
                    ConnectionState.Disconnected.ordinal, ConnectionState.Discovered.ordinal -> context.getString(R.string.reboot)
                    ConnectionState.Connecting.ordinal -> context.getString(R.string.connecting)
                    ConnectionState.Verifying.ordinal -> context.getString(R.string.verifying)
                    ConnectionState.Syncing.ordinal -> context.getString(R.string.syncing)
                    ConnectionState.Unlocked.ordinal -> context.getString(R.string.rebooted)
                    else -> context.getString(R.string.connecting)
                }
            }

            CommandType.Unshackle -> {
                when(forState) {
                    ConnectionState.Disconnected.ordinal, ConnectionState.Discovered.ordinal -> context.getString(R.string.unshackle)
                    ConnectionState.Connecting.ordinal -> context.getString(R.string.connecting)
                    ConnectionState.Verifying.ordinal -> context.getString(R.string.verifying)
                    ConnectionState.Syncing.ordinal -> context.getString(R.string.syncing)
                    ConnectionState.Unlocked.ordinal -> context.getString(R.string.unlocked)
                    else -> context.getString(R.string.connecting)
                }
            }

            else -> {
                when (hardwareType) {
                    HardwareType.Alarm -> {
                        when (forState) {
                            ConnectionState.Disconnected.ordinal, ConnectionState.Discovered.ordinal -> context.getString(R.string.test_alarm)
                            ConnectionState.Connecting.ordinal -> context.getString(R.string.connecting)
                            ConnectionState.Verifying.ordinal -> context.getString(R.string.verifying)
                            ConnectionState.Syncing.ordinal -> context.getString(R.string.syncing)
                            ConnectionState.Unlocked.ordinal -> context.getString(R.string.alarm_triggered)
                            else -> context.getString(R.string.connecting)
                        }
                    }

                    // Example: commandType Unlock, hardwareType Fob and state Unlocked give
                    // R.string.complete rather than R.string.unlocked.
                    HardwareType.Fob, HardwareType.Repeater -> {
                        when (forState) {
                            ConnectionState.Disconnected.ordinal, ConnectionState.Discovered.ordinal -> context.getString(R.string.sync)
                            ConnectionState.Connecting.ordinal -> context.getString(R.string.connecting)
                            ConnectionState.Verifying.ordinal -> context.getString(R.string.verifying)
                            ConnectionState.Syncing.ordinal -> context.getString(R.string.syncing)
                            ConnectionState.Unlocked.ordinal -> context.getString(R.string.complete)
                            else -> context.getString(R.string.connecting)
                        }
                    }

                    else -> {
                        when (forState) {
                            ConnectionState.Disconnected.ordinal, ConnectionState.Discovered.ordinal -> context.getString(R.string.unlock)
                            ConnectionState.Connecting.ordinal -> context.getString(R.string.connecting)
                            ConnectionState.Verifying.ordinal -> context.getString(R.string.verifying)
                            ConnectionState.Syncing.ordinal -> context.getString(R.string.syncing)
                            ConnectionState.Unlocked.ordinal -> context.getString(R.string.unlocked)
                            else -> context.getString(R.string.connecting)
                        }
                    }
                }
            }
        }
    }

    /**
     * Define background color from state
     */
    private fun color(forState: Int): Int {
        // Gray while disconnected, green once unlocked, and the main color for every other
        // ordinal, including Discovered.
        return when (forState) {
            ConnectionState.Disconnected.ordinal -> ContextCompat.getColor(context, R.color.lighterGray)
            ConnectionState.Unlocked.ordinal -> ContextCompat.getColor(context, R.color.unlockedGreen)
            else -> context.getMainColor()
        }
    }

    /**
     * Define button enable / disabled state
     */
    private fun enabled(state: Int): Boolean {
        // A client may only press the button from Discovered, while other roles may also press it
        // from Disconnected; e.g. Disconnected gives false for a client and true otherwise. A new
        // PermissionHelper is built on each call.
        return if (PermissionHelper(context).isClient) {
            state == ConnectionState.Discovered.ordinal
        } else {
            state == ConnectionState.Disconnected.ordinal || state == ConnectionState.Discovered.ordinal
        }
    }

    /**
     * Define button text color from state
     */
    private fun textColor(forState: Int): Int {
        // Dark text pairs with the light gray Disconnected background; every other state gets a
        // colored background and white text.
        return if (forState == ConnectionState.Disconnected.ordinal) {
            ContextCompat.getColor(context, R.color.darkGray)
        } else {
            ContextCompat.getColor(context, R.color.whiteColor)
        }
    }

    /**
     * Unlock is the default; any value other than Reboot and Unshackle gets the hardware-based
     * labels.
     */
    enum class CommandType {
        Unlock, Unshackle, Reboot
    }
}
