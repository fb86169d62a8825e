// Stand-in for com.ixlatix.interfaces.AuthenticationListener (an outside library no registry
// serves): the fingerprint callbacks that helpers.BiometricUtils forwards, as its callers use them.
package com.ixlatix.interfaces;

import android.hardware.fingerprint.FingerprintManager;

public interface AuthenticationListener {
    void authenticationFailed();

    void authenticationError(int errorCode, CharSequence errString);

    void authenticationSucceeded(FingerprintManager.AuthenticationResult result);

    void authenticationHelp(int helpCode, CharSequence helpString);
}
