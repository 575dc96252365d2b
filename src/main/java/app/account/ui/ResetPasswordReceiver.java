/*
 * Handles the broadcast carrying the outcome of a password reset, restoring the form's controls
 * and reporting the result to the user.
 */
package app.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import identity.colt.net.identity.ResetPasswordActivity;

public class ResetPasswordReceiver extends BroadcastReceiver {

    public final ResetPasswordActivity activity;

    public ResetPasswordReceiver(ResetPasswordActivity resetPasswordActivity) {
        activity = resetPasswordActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Progress bar and button are reset before the result is checked, so the form is usable
        // again whether the reset worked or not.
        ResetPasswordActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
        ResetPasswordActivity.getResetButton(activity).setEnabled(true);

        String result = intent.getStringExtra("identity.reset.message");
        //handle message

        if (result.equals("5d8119d1-57b4-4aa3-a4aa-4430636fa7e3")) {
            Toast.makeText(activity.getApplicationContext(), "Password reset successful.", Toast.LENGTH_LONG).show();
            activity.finish();
        } else {
            // This token is swapped for a readable failure message; any other non-success string
            // is shown to the user exactly as sent.
            if (result.equals("82c991f4-b44f-4a6c-8b4f-421aa00496f7")) {
                result = "Failed to reset password.";
            }
            Toast.makeText(activity.getApplicationContext(), result, Toast.LENGTH_LONG).show();
        }
    }
}
