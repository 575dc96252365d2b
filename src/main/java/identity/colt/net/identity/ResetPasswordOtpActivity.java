/*
 * Opens a screen that requests a one-time password at once, by starting an IdentityTask with
 * "generate_otp", the user id from the "userId" extra and the label "Reset Password". It then
 * collects the OTP and favourite landmark the user types. A receiver for "identity.otp" is
 * registered before that task starts and is removed in onDestroy. The two inputs are exposed
 * through static getters, and the verify button's listener is constructed with this activity.
 */
package identity.colt.net.identity;

import android.support.v7.app.AppCompatActivity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import app.account.ui.ResetOtpClickListener;
import app.account.ui.ResetPasswordOtpReceiver;
import app.identity.IdentityTask;

public class ResetPasswordOtpActivity extends AppCompatActivity {

    public String userId;

    // widgets
    public EditText otpInput;
    public EditText favoriteLandmarkInput;
    public Button verifyButton;

    public BroadcastReceiver receiver;

    // setter and getter
    public static EditText getOtpInput(ResetPasswordOtpActivity activity) {
        return activity.otpInput;
    }

    public static EditText getFavoriteLandmarkInput(ResetPasswordOtpActivity activity) {
        return activity.favoriteLandmarkInput;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Reset Password");
        }

        // register broadcast receiver
        receiver = new ResetPasswordOtpReceiver(this);
        // The receiver is registered here, ahead of the "generate_otp" task started at the end of
        // onCreate.
        registerAppReceiver(receiver, new IntentFilter("identity.otp"));

        // A missing extra gives null, and that null is what goes into the "generate_otp" task.
        userId = getIntent().getStringExtra("userId");

        // The layout must be set before the three findViewById lookups that follow.
        setContentView(R.layout.reset_password_otp);

        otpInput = (EditText) findViewById(R.id.txtResetPasswordOtp);
        favoriteLandmarkInput = (EditText) findViewById(R.id.txtResetPasswordFavoriteLandmark);
        verifyButton = (Button) findViewById(R.id.btnResetPasswordOtp);

        // button click listeners
        verifyButton.setOnClickListener(new ResetOtpClickListener(this));

        // start async task
        new IdentityTask(getApplicationContext()).execute("generate_otp", userId, "Reset Password");
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            // Context.RECEIVER_NOT_EXPORTED
            registerReceiver(receiver, filter, 0x4);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_button_menu, menu);
        return Boolean.TRUE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister broadcast receiver
        if (receiver != null) unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_cancel) {
            // Cancelling only finishes the screen; whatever the generate task does has already
            // been started.
            finish();
            return Boolean.TRUE;
        }
        return super.onOptionsItemSelected(item);
    }
}
