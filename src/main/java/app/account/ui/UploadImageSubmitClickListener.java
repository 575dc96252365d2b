/*
 * Runs when the user submits a new profile picture. It requires a selected bitmap and shrinks that
 * bitmap in place. It then chooses how the user confirms the change: fingerprint when available
 * and fewer than two failures are counted, else the device credential screen if the keyguard is
 * secure, else the OTP screen. The screen is started for a result, and request codes 111, 112 and
 * 113 tell the three results apart.
 */
package app.account.ui;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.view.View;
import android.widget.Toast;

import identity.colt.net.identity.BiometricActivity;
import identity.colt.net.identity.R;
import identity.colt.net.identity.UploadImageActivity;
import identity.colt.net.identity.UploadImageOtpActivity;

public class UploadImageSubmitClickListener implements View.OnClickListener {

    public final UploadImageActivity activity;

    @Override
    public void onClick(View view) {

        Bitmap selectedImage = UploadImageActivity.getSelectedBitmap(this.activity);

        // With nothing selected, the click only shows a toast and no confirmation screen opens.
        if (selectedImage == null) {

            Toast.makeText(this.activity.getApplicationContext(), "Please select new profile picture.", Toast.LENGTH_LONG).show();
        } else {

            // extractThumbnail center-crops and scales the selection to 240 by 240 pixels. The
            // result is stored back on the activity, so the upload step after confirmation uses
            // the smaller bitmap.
            selectedImage = ThumbnailUtils.extractThumbnail(UploadImageActivity.getSelectedBitmap(this.activity), 240, 240);
            UploadImageActivity.setSelectedBitmap(this.activity, selectedImage);

            Boolean hasBiometric = false;

            Context applicationContext = this.activity.getApplicationContext();

            // Fingerprint checks need API 23, so on older devices hasBiometric stays false and the
            // flow falls back.
            Boolean apiSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

            if (apiSupported) {

                FingerprintManager fingerprintManager = (FingerprintManager)applicationContext.getSystemService(Context.FINGERPRINT_SERVICE);
                hasBiometric = fingerprintManager != null && fingerprintManager.isHardwareDetected() && fingerprintManager.hasEnrolledFingerprints();
            }

            Intent requestIntent;

            // Fall back from fingerprint to device credentials, then to OTP
            if (!hasBiometric || UploadImageActivity.getFailedAttempts(this.activity) >= 2) {

                // Example: fingerprint is available but two failures are counted, so the flow
                // lands here. A secure keyguard opens the credential screen, and otherwise the OTP
                // screen opens.
                KeyguardManager myKeyguardManager = (KeyguardManager) this.activity.getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);

                // The device credential check needs API 21. On older devices the flow goes
                // straight to OTP.
                Boolean isEnrolled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && myKeyguardManager.isKeyguardSecure();

                if (!isEnrolled) {

                    // The failure count is reset before the OTP fallback, so the next submit can
                    // try fingerprint again.
                    UploadImageActivity.setFailedAttempts(this.activity, 0);
                    requestIntent = new Intent(this.activity.getApplicationContext(), UploadImageOtpActivity.class);
                    // The OTP screen receives the user id, which the fingerprint and credential
                    // screens are not given.
                    requestIntent.putExtra("userId", UploadImageActivity.getUserId(this.activity));
                    this.activity.startActivityForResult(requestIntent, 113);
                } else {

                    KeyguardManager keyguardManager = (KeyguardManager) this.activity.getSystemService(Context.KEYGUARD_SERVICE);

                    // createConfirmDeviceCredentialIntent needs API 21; isEnrolled is true only
                    // from there.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                        return;
                    }

                    Intent intent = keyguardManager.createConfirmDeviceCredentialIntent(this.activity.getResources().getString(R.string.pin_title), this.activity.getResources().getString(R.string.pin_desc));

                    // Request code 112 marks a device credential result, apart from 111 for
                    // fingerprint and 113 for OTP.
                    this.activity.startActivityForResult(intent, 112);
                }
            } else {

                requestIntent = new Intent(this.activity.getApplicationContext(), BiometricActivity.class);
                this.activity.startActivityForResult(requestIntent, 111);
            }
        }
    }

    public UploadImageSubmitClickListener(final UploadImageActivity activity) {

        this.activity = activity;
    }
}
