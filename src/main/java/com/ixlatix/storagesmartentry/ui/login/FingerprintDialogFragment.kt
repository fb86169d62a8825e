/*
 * Runs a fingerprint authentication for either encryption or decryption and passes a successful
 * result to the callback. The caller must set purpose, and for DECRYPT also iv, before the view is
 * created. After recreation, restoreState reads both back from the bundle that onSaveInstanceState
 * wrote. Building the view starts listening through BiometricUtils, whose listener calls land
 * here. Help and error texts go to the instructions view, and success goes to the callback and
 * then dismisses the dialog. Both cancel and view destruction stop the listening.
 */
package com.ixlatix.storagesmartentry.ui.login

import android.hardware.fingerprint.FingerprintManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.ixlatix.interfaces.AuthenticationListener
import com.ixlatix.storagesmartentry.R
import com.ixlatix.storagesmartentry.helpers.BiometricUtils

class FingerprintDialogFragment : DialogFragment(), AuthenticationListener {

    private lateinit var instructions: TextView
    private lateinit var title: TextView
    private lateinit var cancelButton: TextView

    enum class Purpose {
        ENCRYPT,
        DECRYPT
    }

    interface Callback {
        fun authenticationSucceeded(result: FingerprintManager.AuthenticationResult)
    }

    /**
     * Must be assigned before onCreateView, or reading this lateinit value throws.
     */
    lateinit var purpose : Purpose
    /**
     * Only read for DECRYPT, so it may stay unset for ENCRYPT. It is saved and restored only in
     * the DECRYPT case.
     */
    lateinit var iv : ByteArray
    private var biometricUtils : BiometricUtils? = null
    /**
     * Not saved in the bundle, so after recreation it is null unless set again, and a success then
     * only dismisses the dialog.
     */
    var callback : Callback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Restoring comes before inflation because setViews starts authentication, which reads
        // purpose and iv.
        restoreState(savedInstanceState)
        val view: View = layoutInflater.inflate(R.layout.fingerprint_dialog_fragment, container, false)
        return setViews(view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("purpose", intFromPurpose(purpose))
        if (purpose == Purpose.DECRYPT) {
            outState.putByteArray("iv",iv)
        }
    }

    private fun setViews(view : View) : View {
        cancelButton = view.findViewById(R.id.cancel)
        instructions = view.findViewById(R.id.instructions)
        setListeners()
        // Authentication begins as soon as the view is built.
        startBiometrics()

        return view
    }

    private fun setListeners() {
        cancelButton.setOnClickListener { cancelTapped() }
    }

    private fun cancelTapped() {
        biometricUtils?.stopListeningAuthentication()
        dismiss()
    }

    override fun onDestroyView() {
        // Also stops listening when the view goes away without cancel being tapped.
        biometricUtils?.stopListeningAuthentication()
        super.onDestroyView()
    }

    private fun startBiometrics() {
        // With no context, no BiometricUtils is created and no authentication starts.
        context?.let {
            biometricUtils = BiometricUtils(it)
            when (purpose) {
                Purpose.ENCRYPT -> biometricUtils?.authenticateForEncryption(this)
                Purpose.DECRYPT -> biometricUtils?.authenticateForDecryption(this, iv)
            }
        }
    }

    override fun authenticationFailed() {
        // A failed attempt posts an empty action and leaves the text as it is.
        activity?.runOnUiThread {}
    }

    override fun authenticationError(errorCode: Int, errString: CharSequence) {
        activity?.runOnUiThread { instructions.text = errString }
    }

    override fun authenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
        // The callback runs before dismiss, while the dialog is still attached.
        callback?.authenticationSucceeded(result)

        dismiss()
    }

    override fun authenticationHelp(helpCode: Int, helpString: CharSequence) {
        activity?.runOnUiThread { instructions.text = helpString }
    }

    // Purpose is stored in the saved state as 0 (encrypt) or 1 (decrypt)
    private fun intFromPurpose(purpose: Purpose): Int {
        return if (purpose == Purpose.ENCRYPT) 0 else 1
    }

    private fun purposeFromInt(i: Int): Purpose {
        // Any value other than 0 gives DECRYPT. A missing key reads as 0 from getInt and so gives
        // ENCRYPT.
        return if (i == 0) Purpose.ENCRYPT else Purpose.DECRYPT
    }

    private fun restoreState(savedInstanceState: Bundle?) {
        savedInstanceState?.let {
            purpose = purposeFromInt(it.getInt("purpose"))
            if (purpose == Purpose.DECRYPT) {
                // If the bytes are missing, iv stays unset.
                it.getByteArray("iv")?.let { savedIv -> iv = savedIv }
            }
        }
    }
}
