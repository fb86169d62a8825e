/*
 * Decides whether to offer biometric login, based on whether the user signing in is the one whose
 * name is stored.
 */
package com.ixlatix.storagesmartentry.helpers

import android.content.Context
import android.util.Log
import com.ixlatix.storagesmartentry.models.SEError

class LoginHelper {

    private fun login(email: String, phone: String, countryDialCode: String, password: String?, observeFeatureFlags: Boolean = true, handler: (SEError, String) -> Unit) {}

    fun shouldAskBiometrics(username: String, context: Context): Boolean {
        val sharedPrefs = SharedPreferencesHelper(context)
        // Have we logged in already?
        Log.d("BIOMETRICS", "IS " + sharedPrefs.getUsername() + " = " +  username + "?")
        val previouslyStoredUsername = sharedPrefs.getUsername()
        // A different or missing stored name clears the stored-password and already-asked flags
        // and returns true. The same name asks only if not yet asked. The comparison is
        // case-sensitive.
        if(previouslyStoredUsername != username) {
            // We haven't already logged in, we should ask
            sharedPrefs.hasStoredPassword = false // Biometrics
            sharedPrefs.didAskBiometrics = false
            return true;
        }
        return !sharedPrefs.didAskBiometrics
    }
}
