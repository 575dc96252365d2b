/*
 * Receives the broadcast reporting whether an OTP was generated and tells the user by toast; it
 * only shows messages and changes no screen state.
 */
package app.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import identity.colt.net.identity.ResetPasswordOtpActivity;

public class ResetPasswordOtpReceiver extends BroadcastReceiver {

    public final ResetPasswordOtpActivity activity;

    public ResetPasswordOtpReceiver(ResetPasswordOtpActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String result = intent.getStringExtra("identity.otp.message");
        //handle message
        if (result.equals("5d8119d1-57b4-4aa3-a4aa-4430636fa7e3")) {
            Toast.makeText(activity.getApplicationContext(), "OTP sent to registered mobile number.", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(activity.getApplicationContext(), "Failed to generate OTP.", Toast.LENGTH_LONG).show();
        }
    }
}
