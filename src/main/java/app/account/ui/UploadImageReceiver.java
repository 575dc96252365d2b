/*
 * Handles the broadcast that reports the profile picture upload result on the upload screen. It
 * first ends the busy state. On success it confirms, starts a profile update task for the user and
 * closes the screen. Otherwise it keeps the screen open and shows an error.
 */
package app.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.identity.IdentityTask;

import identity.colt.net.identity.UploadImageActivity;

public class UploadImageReceiver extends BroadcastReceiver {

    public final UploadImageActivity activity;

    public UploadImageReceiver(final UploadImageActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The busy state ends in every case, so the upload button can be pressed again after a
        // failure.
        UploadImageActivity.getProgressBar(this.activity).setVisibility(View.INVISIBLE);
        UploadImageActivity.getUploadButton(this.activity).setEnabled(true);

        String result = intent.getStringExtra("identity.upload.image.message");

        // Only the first fixed constant counts as success. The broadcast must carry this extra.
        if (result.equals("5d8119d1-57b4-4aa3-a4aa-4430636fa7e3")) {

            Context applicationContext = this.activity.getApplicationContext();

            Toast.makeText(applicationContext, "Profile picture updated.", Toast.LENGTH_LONG).show();

            IdentityTask updateProfileTask = new IdentityTask(applicationContext);
            // The update task is started before finish, and it runs with the application context,
            // which outlives this screen.
            updateProfileTask.execute("update_profile", UploadImageActivity.getUserId(this.activity));
            this.activity.finish();

        } else {

            // A reply equal to the second constant gets a generic failure text. Any other reply is
            // shown as it came.
            String error = (result.equals("82c991f4-b44f-4a6c-8b4f-421aa00496f7")) ? "Failed to update profile picture." : result ;
            Toast.makeText(this.activity.getApplicationContext(), error, Toast.LENGTH_LONG).show();
        }
    }
}
