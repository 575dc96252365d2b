/*
 * Checks the new password on the reset screen, then asks the user to confirm identity through one
 * of three screens. Fingerprint is used when the hardware has enrolled prints and fewer than two
 * attempts have failed; otherwise the device lock screen is used if it is secure; otherwise an OTP
 * screen is opened. Each path is started for a result with its own request code, 111, 112 or 113,
 * so the returning result can be told apart by code.
 */
package app.account.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import app.common.util.StringChecks;
import identity.colt.net.identity.BiometricActivity;
import identity.colt.net.identity.R;
import identity.colt.net.identity.ResetPasswordActivity;
import identity.colt.net.identity.ResetPasswordOtpActivity;

public class ResetPasswordSubmitClickListener implements View.OnClickListener {

    public final ResetPasswordActivity activity;

    public ResetPasswordSubmitClickListener(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // The new password is stored through setNewPassword and read back through
        // getNewPassword for the checks below.
        ResetPasswordActivity.setNewPassword(activity, ResetPasswordActivity.getNewPasswordInput(activity).getText().toString());

        // The rule is a minimum of 8 characters; for example a 7-character password is rejected
        // even when the retype matches, since this check runs before the match check.
        if(StringChecks.isEmpty(ResetPasswordActivity.getNewPassword(activity)) || ResetPasswordActivity.getNewPassword(activity).length() < 8) {
            Toast.makeText(activity.getApplicationContext(), "New password should at least 8 char(s) long.", Toast.LENGTH_LONG).show();
            return;
        }

        if(!ResetPasswordActivity.getNewPassword(activity).equals(ResetPasswordActivity.getRetypePasswordInput(activity).getText().toString())) {
            Toast.makeText(activity.getApplicationContext(), "Retype new password mismatch.", Toast.LENGTH_LONG).show();
            return;
        }

        // Verify the user by fingerprint, then device PIN, then OTP as fallback
        Boolean hasBiometric = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && activity.getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE) != null && ((FingerprintManager) activity.getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE)).isHardwareDetected() && ((FingerprintManager) activity.getApplicationContext().getSystemService(Context.FINGERPRINT_SERVICE)).hasEnrolledFingerprints();
        // A failed-attempt count below 2 keeps fingerprint in use; at 2 or more the flow falls
        // through to PIN or OTP even on a device with enrolled fingerprints.
        if(hasBiometric && ResetPasswordActivity.getFailedAttempts(activity) < 2) {
            Intent intent = new Intent(activity.getApplicationContext(), BiometricActivity.class);
            activity.startActivityForResult(intent, 111);
        } else {
            Boolean hasPin = false;
            // The PIN check needs API 21 (createConfirmDeviceCredentialIntent), so older devices
            // are treated as having no PIN and go to OTP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // isKeyguardSecure is true when the device has a PIN, pattern or password set.
                if (((KeyguardManager) activity.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardSecure()) {
                    hasPin = true;
                }
            }
            if (hasPin) {

                // This KeyguardManager is fetched from the activity itself rather than from the
                // application context used for the check above.
                KeyguardManager manager = (KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE);

                // createConfirmDeviceCredentialIntent needs API 21; hasPin is set only from there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return;
                }

                Intent intent = manager.createConfirmDeviceCredentialIntent(activity.getResources().getString(R.string.pin_title), activity.getResources().getString(R.string.pin_desc));
                activity.startActivityForResult(intent, 112);
            } else {
                // The failure count is set back to 0 before the OTP path, so a later submit tries
                // fingerprint again where it is available.
                ResetPasswordActivity.setFailedAttempts(activity, 0);
                Intent intent = new Intent(activity.getApplicationContext(), ResetPasswordOtpActivity.class);
                intent.putExtra("userId", ResetPasswordActivity.getUserId(activity));
                activity.startActivityForResult(intent, 113);
            }
        }
    }
}
