/*
 * Chooses how the user proves identity before an account unlock, then starts that screen for a
 * result. Fingerprint is used when the hardware exists and prints are enrolled, unless the landing
 * page has counted two or more failed attempts. In that case the device PIN, pattern or password
 * screen is used if the keyguard is secure, and otherwise the OTP screen. Request codes 111, 112
 * and 113 let the landing page tell the three results apart.
 */
package app.account.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.view.View;

import identity.colt.net.identity.BiometricActivity;
import identity.colt.net.identity.R;
import identity.colt.net.identity.UnlockAccountActivity;
import identity.colt.net.identity.UserLandingPageActivity;

public class UnlockAccountClickListener implements View.OnClickListener {

    public final UserLandingPageActivity activity;
    public final String userId;

    public UnlockAccountClickListener(final UserLandingPageActivity activity, final String userId) {

        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onClick(View view) {

        Boolean hasBiometric = false;

        Context applicationContext = this.activity.getApplicationContext();

        // FingerprintManager exists only from API 23, so on older releases hasBiometric stays
        // false and the flow skips fingerprint.
        Boolean apiSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

        if (apiSupported) {

            FingerprintManager fingerprintManager = (FingerprintManager)applicationContext.getSystemService(Context.FINGERPRINT_SERVICE);
            hasBiometric = fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
        }

        Intent requestIntent;

        // Fall back from fingerprint to device credentials, then to OTP
        if (!hasBiometric || UserLandingPageActivity.getFailedAttempts(this.activity) >= 2) {

            // Example: with prints enrolled and two failed attempts counted, the flow lands here.
            // A secure keyguard then opens the credential screen, and an insecure one opens the
            // OTP screen.
            KeyguardManager myKeyguardManager = (KeyguardManager) this.activity.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

            // The device credential check needs API 21. Older devices go to OTP.
            Boolean isEnrolled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && myKeyguardManager.isKeyguardSecure();

            if (isEnrolled) {

                KeyguardManager keyguardManager = (KeyguardManager) this.activity.getSystemService(Context.KEYGUARD_SERVICE);

                // createConfirmDeviceCredentialIntent needs API 21; isEnrolled is true only from
                // there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                    return;
                }

                Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(this.activity.getResources().getString(R.string.pin_title), this.activity.getResources().getString(R.string.pin_desc));

                this.activity.startActivityForResult(intent, 112);
            } else {

                // The failure count is reset when falling back to OTP, so a later tap tries
                // fingerprint again if it is available.
                UserLandingPageActivity.setFailedAttempts(this.activity, 0);
                requestIntent = new Intent(this.activity.getApplicationContext(), UnlockAccountActivity.class);
                // The OTP screen needs the user id, unlike the fingerprint and credential screens.
                requestIntent.putExtra("userId", this.userId);
                this.activity.startActivityForResult(requestIntent, 113);
            }
        } else {

            // The fingerprint screen gets no extras, and only request code 111 marks its result.
            requestIntent = new Intent(this.activity.getApplicationContext(), BiometricActivity.class);
            this.activity.startActivityForResult(requestIntent, 111);
        }
    }
}
