/*
 * Runs the splash screen's startup work off the main thread. It asks Firebase for the instance ID
 * token, creates the notification channel and waits two seconds, and in every case then moves on
 * to the accounts list.
 */
package app.account.ui;

import android.content.Intent;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import identity.colt.net.identity.AccountsListActivity;
import identity.colt.net.identity.SplashActivity;

public class SplashInitThread extends Thread {

    public final SplashActivity activity;

    public SplashInitThread(final SplashActivity activity) {

        this.activity = activity;
    }

    public void run() {
        try {

            // Get new Instance ID token
            FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this.activity, new TokenCallback(this));

            // The token request above is asynchronous, so the channel is created while that
            // request may still be pending.
            SplashActivity.createNotificationChannel(this.activity);

            // This fixed pause keeps the splash on screen for two seconds. It does not wait for
            // the token to arrive.
            Thread.sleep(2000);
        } catch (Exception e) {

            // This thread has no looper, so the toast is shown from the main thread.
            this.activity.runOnUiThread(() -> Toast.makeText(this.activity.getApplicationContext(), String.format("Initialization Exception: %s", e.getMessage()), Toast.LENGTH_LONG).show());

        } finally {

            // This runs in finally, so the accounts list opens and the splash closes even when a
            // step above threw.
            Intent mainIntent = new Intent(this.activity, AccountsListActivity.class);
            this.activity.startActivity(mainIntent);
            this.activity.finish();
        }
    }
}
