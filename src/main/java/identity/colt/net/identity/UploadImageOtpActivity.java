/*
 * Opens a screen that requests a one-time password for a picture upload and collects it. onCreate
 * sets the layout, looks up the OTP field and verify button, and registers a receiver for
 * "identity.otp". It then attaches the verify listener, reads the "userId" extra, and starts an
 * IdentityTask with "generate_otp", that id and the label "Upload Profile Picture". The receiver
 * is removed in onDestroy.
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

import app.account.ui.UploadImageOtpClickListener;
import app.account.ui.UploadImageOtpReceiver;
import app.identity.IdentityTask;

public class UploadImageOtpActivity extends AppCompatActivity {

    public String userId;

    // widgets
    public EditText otpInput;
    public Button verifyButton;

    public BroadcastReceiver receiver;

    // setters and getters
    public static EditText getOtpInput(UploadImageOtpActivity activity) {
        return activity.otpInput;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("Upload Picture");
        }

        // The layout is set before the view lookups, because findViewById returns null until then.
        setContentView(R.layout.upload_image_otp);

        otpInput = (EditText) findViewById(R.id.txtUploadImageOtp);
        verifyButton = (Button) findViewById(R.id.btnUploadImageOtp);

        // register broadcast receiver
        receiver = new UploadImageOtpReceiver(this);
        // The action is shared with the other OTP screens, so a broadcast with this action reaches
        // every such receiver that is currently registered.
        registerAppReceiver(receiver, new IntentFilter("identity.otp"));

        // button listener
        verifyButton.setOnClickListener(new UploadImageOtpClickListener(this));

        // The id must be read before the generate task below; a missing extra yields null.
        userId = getIntent().getStringExtra("userId");

        // start async task
        new IdentityTask(getApplicationContext()).execute("generate_otp", userId, "Upload Profile Picture");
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
            // Finishing closes the screen; the OTP request already started in onCreate goes on
            // regardless.
            finish();
            return Boolean.TRUE;
        }
        return super.onOptionsItemSelected(item);
    }

}
