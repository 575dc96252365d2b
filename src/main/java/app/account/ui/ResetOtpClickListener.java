/*
 * Reads the OTP and favorite landmark fields of the password-reset OTP screen. If both hold text,
 * it returns them to the caller as the activity result and closes the screen.
 */
package app.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.common.util.StringChecks;

import identity.colt.net.identity.ResetPasswordOtpActivity;

public class ResetOtpClickListener implements View.OnClickListener {

    public final ResetPasswordOtpActivity activity;

    public ResetOtpClickListener(final ResetPasswordOtpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String otp = ResetPasswordOtpActivity.getOtpInput(this.activity).getText().toString();
        String favoriteLandmark = ResetPasswordOtpActivity.getFavoriteLandmarkInput(this.activity).getText().toString();

        // The checks run in order and stop at the first empty field, so when both fields are empty
        // only the OTP message appears and the screen stays open.
        if (StringChecks.isEmpty(otp)) {

            Toast.makeText(this.activity.getApplicationContext(), "OTP is required.", Toast.LENGTH_LONG).show();
            return;
        }

        if (StringChecks.isEmpty(favoriteLandmark)) {

            Toast.makeText(this.activity.getApplicationContext(), "Favorite landmark is required.", Toast.LENGTH_LONG).show();
            return;
        }

        // The values go back under the otp and favorite_landmark keys with RESULT_OK. finish then
        // returns control to the screen that asked for this result.
        Intent result = new Intent();

        result.putExtra("otp", otp);
        result.putExtra("favorite_landmark", favoriteLandmark);

        this.activity.setResult(Activity.RESULT_OK, result);
        this.activity.finish();
    }
}
