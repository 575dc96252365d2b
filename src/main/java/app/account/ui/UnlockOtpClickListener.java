/*
 * Reads the OTP field of the unlock screen. When the field holds text, it returns the value under
 * the otp key with RESULT_OK and closes the screen. An empty field only shows a toast and leaves
 * the screen open.
 */
package app.account.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.common.util.StringChecks;

import identity.colt.net.identity.UnlockAccountActivity;

public class UnlockOtpClickListener implements View.OnClickListener {

    public final UnlockAccountActivity activity;

    public UnlockOtpClickListener(final UnlockAccountActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        String otp = UnlockAccountActivity.getOtpInput(this.activity).getText().toString();

        if (StringChecks.isEmpty(otp))
            Toast.makeText(this.activity.getApplicationContext(), "OTP is required.", Toast.LENGTH_LONG).show();

        else {

            Intent result = new Intent();

            // Only the OTP travels back; the caller already knows which user is being unlocked.
            result.putExtra("otp", otp);

            this.activity.setResult(Activity.RESULT_OK, result);
            this.activity.finish();
        }
    }
}
