/*
 * Ends the reset-password screen on click by calling finish on the stored activity, discarding
 * anything typed without sending a request.
 */
package app.account.ui;

import android.view.View;

import identity.colt.net.identity.ResetPasswordActivity;

public class ResetPasswordCancelListener implements View.OnClickListener {

    public final ResetPasswordActivity activity;

    public ResetPasswordCancelListener(ResetPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
