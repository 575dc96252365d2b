/*
 * Receives the identity.link.message broadcast for LinkAccountActivity. It restores the progress
 * bar and link button, then reads the message extra. A message equal to the fixed token starts a
 * UserDeviceMappingTask with the stored windows id and closes the screen. Any other message is
 * shown as a long toast and the screen stays open.
 */
package app.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.identity.IdentityTask;

import identity.colt.net.identity.LinkAccountActivity;

public class LinkAccountReceiver extends BroadcastReceiver{

    public final LinkAccountActivity activity;

    public LinkAccountReceiver(LinkAccountActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The reset comes first, so the form is usable again whichever branch runs.
        LinkAccountActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
        LinkAccountActivity.getLinkButton(activity).setEnabled(true);
        String message = intent.getStringExtra("identity.link.message");

        if(message.equals("5d8119d1-57b4-4aa3-a4aa-4430636fa7e3")){
            //Associates the user with this device for push notifications
            IdentityTask addUserTask = new UserDeviceMappingTask(activity.getApplicationContext());
            addUserTask.execute("add_user_device_mapping", LinkAccountActivity.getWindowsId(this.activity));
            // The screen closes without waiting for the mapping step; its failure is only reported
            // in a toast.
            this.activity.finish();
        }
        else{
            Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
