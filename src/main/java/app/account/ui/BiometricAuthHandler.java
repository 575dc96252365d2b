/*
 * Receives fingerprint results for a BiometricActivity and turns them into toasts or a finished
 * activity with a result. Errors are dispatched on a numeric type, and only one type closes the
 * activity, with RESULT_CANCELED. A success cancels the biometric manager and returns RESULT_OK.
 * Both closing paths write a success extra onto the one intent created in the constructor and pass
 * it to setResult.
 */
package app.account.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.widget.Toast;

import app.fingerprint.FingerprintResultCallback;

import identity.colt.net.identity.BiometricActivity;

public class BiometricAuthHandler implements FingerprintResultCallback {

    public final BiometricActivity activity;
    public final Context context;
    public Intent intent;

    public BiometricAuthHandler(final BiometricActivity activity, final Context context) {
        this.activity = activity;
        this.context = context;
        this.intent = new Intent();
    }

    @Override
    public void showError(final int type, final String message) {
        // Type 843 shows the caller's message and 456 shows a fixed message, and both leave the
        // activity open. Any type not listed is ignored.
        switch (type) {
            case 843:
                Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show();
                break;
            case 456:
                Toast.makeText(this.context, "Cannot recognize the fingerprint scanned.", Toast.LENGTH_SHORT).show();
                break;
            case 566:
                Toast.makeText(this.context, "Error in biometric authentication.", Toast.LENGTH_SHORT).show();
                intent.putExtra("success", 1);
                this.activity.setResult(Activity.RESULT_CANCELED, intent);
                this.activity.finish();
                break;
        }
    }

    @Override
    public void onAuthSucceeded(final FingerprintManager.CryptoObject crytoObject) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            BiometricActivity.getBiometricManager(activity).cancel();
        }
        intent.putExtra("success", 0);
        this.activity.setResult(Activity.RESULT_OK, intent);
        this.activity.finish();
    }
}
