/*
 * Maps each fingerprint authentication event to the helper's result callback. Errors, help hints
 * and failed matches become showError calls, each with its own fixed code, and a success hands
 * over the result's CryptoObject.
 */
package app.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Relays fingerprint events to the helper's callback.
 */
public class FingerprintCallback extends FingerprintManager.AuthenticationCallback {

    public final FingerprintHelper helper;

    public FingerprintCallback(final FingerprintHelper helper) {

        this.helper = helper;

    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {

        // errString is turned into a String here, so the platform must pass a non-null message.
        FingerprintHelper.getCallback(this.helper).showError(566, errString.toString());
    }

    @Override
    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

        FingerprintHelper.getCallback(this.helper).showError(843, helpString.toString());
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {

        // Only the CryptoObject is passed on, and it may be null when the scan was started without
        // one.
        FingerprintHelper.getCallback(this.helper).onAuthSucceeded(result.getCryptoObject());
    }

    @Override
    public void onAuthenticationFailed() {

        // A failed match carries no message, so showError must accept null text.
        FingerprintHelper.getCallback(this.helper).showError(456, null);
    }
}
