/*
 * Handles the broadcast that reports a user's account status on the landing page. It hides the
 * progress bar, shows or hides the locked label, and shows the status in a toast.
 */
package app.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import identity.colt.net.identity.UserLandingPageActivity;

public class UserStatusReceiver extends BroadcastReceiver {

    public final UserLandingPageActivity activity;

    public UserStatusReceiver(final UserLandingPageActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        UserLandingPageActivity.getProgressBar(this.activity).setVisibility(View.INVISIBLE);

        String response = intent.getStringExtra("identity.status.message");

        // A response equal to the fixed constant means the account is active and gets a fixed
        // text. Any other response is shown as it came. The broadcast must carry this extra.
        String status = (response.equals("5d8119d1-57b4-4aa3-a4aa-4430636fa7e3")) ? "User Account Active." : response;

        // The locked label is hidden for an active account and shown for any other reply, so it
        // always matches the last reply received.
        UserLandingPageActivity.getLockedText(this.activity).setVisibility((response.equals("5d8119d1-57b4-4aa3-a4aa-4430636fa7e3")) ? View.GONE : View.VISIBLE);

        Toast.makeText(this.activity.getApplicationContext(), status, Toast.LENGTH_LONG).show();
    }
}
