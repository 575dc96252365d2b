/*
 * Receives the identity.register.message broadcast for RegisterAccountActivity. It hides the
 * progress bar and re-enables the register button, then compares the message with a fixed token.
 * On a match it starts a UserDeviceMappingTask with the activity's pending value and closes the
 * screen. Any other message is shown as a long toast and the screen stays open.
 */
package app.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import app.identity.IdentityTask;

import identity.colt.net.identity.RegisterAccountActivity;

public class RegisterAccountReceiver extends BroadcastReceiver{

    public final RegisterAccountActivity activity;

    public RegisterAccountReceiver(RegisterAccountActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The reset happens before the branch, so the form is usable again whether the screen
        // closes or shows an error.
        RegisterAccountActivity.getProgressBar(activity).setVisibility(View.INVISIBLE);
        RegisterAccountActivity.getRegisterButton(activity).setEnabled(true);
        String message = intent.getStringExtra("identity.register.message");

        if(message.equals("5d8119d1-57b4-4aa3-a4aa-4430636fa7e3")){
            //Associates the user with this device for push notifications
            IdentityTask addUserTask = new UserDeviceMappingTask(activity.getApplicationContext());
            addUserTask.execute("add_user_device_mapping", RegisterAccountActivity.getPendingValue(this.activity));
            // The screen closes without waiting for the mapping; its failure only appears as a
            // toast.
            this.activity.finish();
        }
        else{
            Toast.makeText(this.activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
