/*
 * Validates the registration form on click and, if every field passes, starts an IdentityTask to
 * register the account. The checks run in turn and stop at the first failure with a toast naming
 * that field. Before starting the task it shows the progress bar and disables the register button,
 * so the form cannot be submitted again while the task runs.
 */
package app.account.ui;

import android.view.View;
import android.widget.Toast;

import app.identity.IdentityTask;
import app.common.util.StringChecks;
import identity.colt.net.identity.RegisterAccountActivity;

public class RegisterClickListener implements View.OnClickListener {

    public final RegisterAccountActivity activity;

    public RegisterClickListener(RegisterAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // The Windows id is kept on the activity as its pending value rather than in a local, and
        // is read back from there for the empty check and the task arguments.
        RegisterAccountActivity.setPendingValue(activity, RegisterAccountActivity.getWindowsIdInput(activity).getText().toString());
        String s_password_value = RegisterAccountActivity.getPasswordInput(activity).getText().toString();
        String s_country_value = RegisterAccountActivity.getCountryCodeInput(activity).getText().toString();
        String s_mobile_value = RegisterAccountActivity.getMobileNumberInput(activity).getText().toString();
        String s_email_value = RegisterAccountActivity.getAlternateEmailInput(activity).getText().toString();
        String s_landmark_value = RegisterAccountActivity.getFavoriteLandmarkInput(activity).getText().toString();

        // StringChecks.isEmpty decides what counts as empty; values are not trimmed first, so a
        // field of spaces is passed to it as typed.
        if(StringChecks.isEmpty(RegisterAccountActivity.getPendingValue(activity))) {
            Toast.makeText(activity.getApplicationContext(), "WINDOWS ID is required.", Toast.LENGTH_LONG).show();
            return;
        }
        if(StringChecks.isEmpty(s_password_value)) {
            Toast.makeText(activity.getApplicationContext(), "PASSWORD is required.", Toast.LENGTH_LONG).show();
            return;
        }
        if(StringChecks.isEmpty(s_country_value)) {
            Toast.makeText(activity.getApplicationContext(), "COUNTRY CODE is required.", Toast.LENGTH_LONG).show();
            return;
        }
        if(StringChecks.isEmpty(s_mobile_value)) {
            Toast.makeText(activity.getApplicationContext(), "MOBILE NUMBER is required.", Toast.LENGTH_LONG).show();
            return;
        }

        if(StringChecks.isEmpty(s_email_value)) {
            Toast.makeText(activity.getApplicationContext(), "ALTERNATE EMAIL is required.", Toast.LENGTH_LONG).show();
            return;
        }
        if(StringChecks.isEmpty(s_landmark_value)) {
            Toast.makeText(activity.getApplicationContext(), "FAVORITE LANDMARK is required.", Toast.LENGTH_LONG).show();
            return;
        }
        // Compared with equals, so case and spacing must match exactly; only the landmark has a
        // retype field, the password does not.
        if(!s_landmark_value.equals(RegisterAccountActivity.getRetypeLandmarkInput(activity).getText().toString())) {
            Toast.makeText(activity.getApplicationContext(), "RETYPE FAVORITE LANDMARK mismatch.", Toast.LENGTH_LONG).show();
            return;
        }

        RegisterAccountActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
        RegisterAccountActivity.getRegisterButton(activity).setEnabled(false);

        // The first argument names the action, followed by the six validated values in form order.
        new IdentityTask(activity.getApplicationContext()).execute("register_account", RegisterAccountActivity.getPendingValue(activity), s_password_value, s_country_value, s_mobile_value, s_email_value, s_landmark_value);
    }
}
