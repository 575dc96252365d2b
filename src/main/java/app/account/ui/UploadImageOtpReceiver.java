/*
 * Shows the reply to an OTP request on the upload OTP screen as a toast, choosing between two
 * fixed messages.
 */
package app.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import identity.colt.net.identity.UploadImageOtpActivity;

public class UploadImageOtpReceiver extends BroadcastReceiver {


    public final UploadImageOtpActivity activity;

    public UploadImageOtpReceiver(final UploadImageOtpActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String response = intent.getStringExtra("identity.otp.message");
        // A reply equal to the fixed constant gives the sent message, and any other reply gives
        // the failure message. The broadcast must carry this extra.
        String otpMessage = (response.equals("5d8119d1-57b4-4aa3-a4aa-4430636fa7e3")) ? "OTP sent to registered mobile number." : "Failed to generate OTP.";

        Toast.makeText(this.activity.getApplicationContext(), otpMessage, Toast.LENGTH_LONG).show();
    }
}
