/*
 * Opens a screen that asks for a one-time password to unlock the account named by the "userId"
 * extra. onCreate registers a receiver for "identity.otp", sets the layout, wires the unlock
 * listener and finally starts an IdentityTask with "generate_otp", the user id and the label
 * "Unlock Account". The receiver uses the same action as the other OTP screens, so while more than
 * one of them is alive, each of their receivers gets the same broadcast.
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

import app.account.ui.UnlockOtpClickListener;
import app.account.ui.UnlockOtpReceiver;
import app.identity.IdentityTask;

public class UnlockAccountActivity extends AppCompatActivity {

    // widgets
    public Button unlockButton;
    public EditText otpInput;

    public String userId;
    public BroadcastReceiver receiver;

    // setter and getter
    public static EditText getOtpInput(UnlockAccountActivity activity) {
        return activity.otpInput;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Unlock Account");
        }

        // register broadcast receiver
        receiver = new UnlockOtpReceiver(this);
        // The receiver is registered before the OTP is requested, so it is already listening when
        // the task is started.
        registerAppReceiver(receiver, new IntentFilter("identity.otp"));

        setContentView(R.layout.unlock_account);

        otpInput = (EditText) findViewById(R.id.unlockOtp);
        unlockButton = (Button) findViewById(R.id.btnUnlockOtp);

        // button click listener
        unlockButton.setOnClickListener(new UnlockOtpClickListener(this));

        // The id is read before the generate task that needs it; a missing extra yields null.
        userId = getIntent().getStringExtra("userId");

        // generate OTP
        new IdentityTask(getApplicationContext()).execute("generate_otp", userId, "Unlock Account");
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
        // The receiver is unregistered here, after super.onDestroy, and only when it was assigned.
        super.onDestroy();

        // unregister broadcast receiver
        if (receiver != null) unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_cancel) {
            // The cancel menu item only finishes the activity.
            finish();
            return Boolean.TRUE;
        }
        return super.onOptionsItemSelected(item);
    }

}
