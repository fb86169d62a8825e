package com.ixlatix.storagesmartentry.helpers

import android.content.Context
import android.hardware.fingerprint.FingerprintManager
import android.os.CancellationSignal
import com.ixlatix.interfaces.AuthenticationListener
import com.ixlatix.storagesmartentry.R
import javax.crypto.Cipher

/**
 * Asks for a fingerprint to unlock the keystore cipher of CredentialHelper, and reports the
 * outcome to the listener.
 */
class BiometricUtils(private val context: Context) {

    private var cancellationSignal: CancellationSignal? = null

    fun authenticateForEncryption(listener: AuthenticationListener) {
        authenticate(CredentialHelper().cipher(Cipher.ENCRYPT_MODE, null), listener)
    }

    /**
     * iv is the one stored with the encrypted password.
     */
    fun authenticateForDecryption(listener: AuthenticationListener, iv: ByteArray) {
        authenticate(CredentialHelper().cipher(Cipher.DECRYPT_MODE, iv), listener)
    }

    fun stopListeningAuthentication() {
        cancellationSignal?.cancel()
        cancellationSignal = null
    }

    private fun authenticate(cipher: Cipher, listener: AuthenticationListener) {
        val fingerprintManager = context.getSystemService(FingerprintManager::class.java)
        if (fingerprintManager == null || !fingerprintManager.isHardwareDetected) {
            listener.authenticationError(
                FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE,
                context.getString(R.string.fingerprint_unavailable)
            )
            return
        }
        val signal = CancellationSignal()
        cancellationSignal = signal
        fingerprintManager.authenticate(
            FingerprintManager.CryptoObject(cipher),
            signal,
            0,
            object : FingerprintManager.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    listener.authenticationError(errorCode, errString)
                }

                override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
                    listener.authenticationHelp(helpCode, helpString)
                }

                override fun onAuthenticationSucceeded(result: FingerprintManager.AuthenticationResult) {
                    listener.authenticationSucceeded(result)
                }

                override fun onAuthenticationFailed() {
                    listener.authenticationFailed()
                }
            },
            null
        )
    }
}
