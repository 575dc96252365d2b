package app.fingerprint;

import android.hardware.fingerprint.FingerprintManager;

/**
 * Receives the outcome of a fingerprint check from FingerprintCallback.
 */
public interface FingerprintResultCallback {

    void showError(int type, String message);

    void onAuthSucceeded(FingerprintManager.CryptoObject cryptoObject);
}
