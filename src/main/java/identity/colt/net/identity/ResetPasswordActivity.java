/*
 * Lets a user choose a new password for the account named by the "userId" intent extra, and only
 * sends the reset after an identity check. onCreate reads that extra into the title, registers a
 * receiver for "identity.reset" and wires the submit and cancel listeners. Verification results
 * come back in onActivityResult, keyed by request code. On success, it shows the progress bar,
 * disables the reset button and starts an IdentityTask with the user id and the stored
 * newPassword; the OTP path also forwards two values from the result intent. newPassword must
 * therefore be set through setNewPassword before any verification screen returns.
 */
package identity.colt.net.identity;

import android.support.v7.app.AppCompatActivity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.account.ui.ResetPasswordCancelListener;
import app.account.ui.ResetPasswordSubmitClickListener;
import app.account.ui.ResetPasswordReceiver;
import app.identity.IdentityTask;

public class ResetPasswordActivity extends AppCompatActivity {

    // widgets
    public EditText newPasswordInput;
    public EditText retypePasswordInput;
    public Button resetButton;
    public Button cancelButton;
    public ProgressBar progressBar;

    public BroadcastReceiver receiver;
    public String userId;
    public String newPassword;
    /**
     * Starts at zero for every new instance and is raised only by a failed biometric result; other
     * classes can read or overwrite it through the static accessors.
     */
    public int failedAttempts = 0;

    // setter and getter
    public static ProgressBar getProgressBar(ResetPasswordActivity activity) {
        return activity.progressBar;
    }

    public static int getFailedAttempts(ResetPasswordActivity activity) {
        return activity.failedAttempts;
    }

    public static String getNewPassword(ResetPasswordActivity activity) {
        return activity.newPassword;
    }

    /**
     * Returns the value it stored, as the other setters do.
     */
    public static String setNewPassword(ResetPasswordActivity activity, String newPassword) {
        activity.newPassword = newPassword;
        return newPassword;
    }

    public static int setFailedAttempts(ResetPasswordActivity activity, int failedAttempts) {
        activity.failedAttempts = failedAttempts;
        return failedAttempts;
    }

    public static Button getResetButton(ResetPasswordActivity activity) {
        return activity.resetButton;
    }

    public static String getUserId(ResetPasswordActivity activity) {
        return activity.userId;
    }

    public static EditText getNewPasswordInput(ResetPasswordActivity activity) {
        return activity.newPasswordInput;
    }

    public static EditText getRetypePasswordInput(ResetPasswordActivity activity) {
        return activity.retypePasswordInput;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The id is read before the layout so it can become the action bar title; a missing extra
        // gives null, which is then passed on to every IdentityTask started here.
        userId = getIntent().getStringExtra("userId");
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(userId);
        }

        setContentView(R.layout.reset_password);

        // register broadcast receiver
        receiver = new ResetPasswordReceiver(this);
        registerAppReceiver(receiver, new IntentFilter("identity.reset"));

        newPasswordInput = (EditText) findViewById(R.id.txtResetPasswordNewPassword);
        retypePasswordInput = (EditText) findViewById(R.id.txtResetPasswordRetypeNewPassword);
        resetButton = (Button) findViewById(R.id.btnResetPassword);
        cancelButton = (Button) findViewById(R.id.btnResetPasswordCancel);
        progressBar = (ProgressBar) findViewById(R.id.resetPasswordProgressBar);

        // button click listeners
        cancelButton.setOnClickListener(new ResetPasswordCancelListener(this));
        resetButton.setOnClickListener(new ResetPasswordSubmitClickListener(this));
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
            finish();
            return Boolean.TRUE;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code other than the three cases below passes through the switch with nothing
        // done.
        switch (requestCode) {
            // biometric authentication
            case 111:
                // On success the reset button is disabled so it cannot submit again while the task
                // runs, and "reset_password" is sent with userId and newPassword, three arguments
                // in that order.
                if (resultCode == RESULT_OK) {
                    progressBar.setVisibility(View.VISIBLE);
                    resetButton.setEnabled(Boolean.FALSE);
                    // start async task
                    new IdentityTask(getApplicationContext()).execute("reset_password", userId, newPassword);
                } else {
                    // Only this biometric branch increments failedAttempts; the pin and OTP
                    // failure branches just show a toast.
                    Toast.makeText(getApplicationContext(), "Error in biometric authentication.", Toast.LENGTH_LONG).show();

                    // increment failed attempts
                    failedAttempts++;
                }
                break;
            // pin authentication
            case 112:
                // The pin branch starts exactly the same "reset_password" task as the biometric
                // branch, with the same three arguments.
                if (resultCode == RESULT_OK) {
                    progressBar.setVisibility(View.VISIBLE);
                    resetButton.setEnabled(Boolean.FALSE);
                    // start async task
                    new IdentityTask(getApplicationContext()).execute("reset_password", userId, newPassword);
                } else {
                    Toast.makeText(getApplicationContext(), "Error in pin authentication.", Toast.LENGTH_LONG).show();
                }
                break;
            // otp authentication
            case 113:
                if (resultCode == RESULT_OK) {
                    progressBar.setVisibility(View.VISIBLE);
                    resetButton.setEnabled(Boolean.FALSE);
                    // The OTP screen's result must carry the "otp" and "favorite_landmark" extras;
                    // they follow userId and newPassword as the fourth and fifth arguments of
                    // "reset_password_otp".
                    String otp = data.getStringExtra("otp");
                    String favoriteLandmark = data.getStringExtra("favorite_landmark");
                    // start async task
                    new IdentityTask(getApplicationContext()).execute("reset_password_otp", userId, newPassword, otp, favoriteLandmark);
                } else {
                    Toast.makeText(getApplicationContext(), "Error in otp authentication.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }
}
