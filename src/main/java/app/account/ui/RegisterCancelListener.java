/*
 * Closes the registration screen on click by calling finish on the activity passed in, with no
 * validation or saving.
 */
package app.account.ui;

import android.view.View;

import identity.colt.net.identity.RegisterAccountActivity;

public class RegisterCancelListener implements View.OnClickListener {

    public final RegisterAccountActivity activity;

    public RegisterCancelListener(RegisterAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
