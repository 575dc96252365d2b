/*
 * Handles the broadcast that reports an account unlock result for the user landing page. It ends
 * the busy state of the screen and shows the outcome in a toast, hiding the locked label only when
 * the unlock succeeded.
 */
package app.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import identity.colt.net.identity.UserLandingPageActivity;

public class AccountUnlockReceiver extends BroadcastReceiver {

    public final UserLandingPageActivity activity;

    public AccountUnlockReceiver(final UserLandingPageActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The screen is restored first, whatever the outcome, so the progress bar hides and the
        // unlock button can be pressed again.
        UserLandingPageActivity.getProgressBar(this.activity).setVisibility(View.INVISIBLE);
        UserLandingPageActivity.getUnlockButton(this.activity).setEnabled(true);

        String response = intent.getStringExtra("identity.unlock.message");

        // A response equal to the fixed constant counts as success and gets a fixed message. Any
        // other text is shown as it came. The broadcast must carry this extra.
        String unlockStatus = (response.equals("5d8119d1-57b4-4aa3-a4aa-4430636fa7e3")) ? "Account Unlocked." : response;

        if (response.equals("5d8119d1-57b4-4aa3-a4aa-4430636fa7e3"))
            UserLandingPageActivity.getLockedText(this.activity).setVisibility(View.GONE);

        Toast.makeText(this.activity.getApplicationContext(), unlockStatus, Toast.LENGTH_LONG).show();
    }
}
