/*
 * Starts the password reset screen for the user id given at construction and passes that id under
 * the userId key. The landing page stays underneath on the back stack.
 */
package app.account.ui;

import android.content.Intent;
import android.view.View;

import identity.colt.net.identity.ResetPasswordActivity;
import identity.colt.net.identity.UserLandingPageActivity;

public class ResetPasswordClickListener implements View.OnClickListener {

    public final UserLandingPageActivity activity;
    public final String userId;

    public ResetPasswordClickListener(final UserLandingPageActivity activity, final String userId) {

        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(this.activity.getApplicationContext(), ResetPasswordActivity.class);
        intent.putExtra("userId", this.userId);

        this.activity.startActivity(intent);
    }
}
