/*
 * Shows one stored user's landing screen and runs account actions for that user. onCreate loads
 * the user from the IdentityDatabase using the "userId" extra. It fills in the title, email and
 * picture, registers receivers for "identity.status", "identity.unlock" and
 * "identity.update.profile", wires the unlock, reset-password and picture click listeners, and
 * starts a background status lookup. When a screen started with request code 111, 112 or 113
 * returns OK, onActivityResult starts an IdentityTask unlock for the loaded user. The public
 * widget fields and static accessors expose the activity's widgets and state to other classes,
 * which receive this activity in their constructors.
 */
package identity.colt.net.identity;

import android.support.v7.app.AppCompatActivity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.account.util.AppUtils;
import app.account.ui.AccountUnlockReceiver;
import app.account.ui.LandingFinishReceiver;
import app.account.ui.OpenUploadImageClickListener;
import app.account.ui.ResetPasswordClickListener;
import app.account.ui.UnlockAccountClickListener;
import app.account.ui.UserStatusReceiver;
import app.account.model.ResetPasswordRequest;
import app.identity.storage.IdentityDatabase;
import app.identity.IdentityTask;

public class UserLandingPageActivity extends AppCompatActivity {
    /**
     * The receiver fields keep the exact instances registered in onCreate so onDestroy can
     * unregister them; each stays null until onCreate reaches its assignment.
     */
    public BroadcastReceiver unlockReceiver;
    public BroadcastReceiver statusReceiver;
    public BroadcastReceiver profileUpdateReceiver;
    public IdentityDatabase repository;

    /**
     * Counts failed verification results. Only the non-OK branch for request code 111 increments
     * it here, and other classes can read or reset it through the static accessors.
     */
    public int failedAttempts = 0;
    /**
     * Loaded once in onCreate and must be non-null from then on, because the title, email and
     * every unlock request dereference it.
     */
    public ResetPasswordRequest user;

    public TextView titleText;
    public TextView emailText;
    public TextView lockedText;
    public ProgressBar progressBar;
    public Button unlockButton;
    public Button resetPasswordButton;
    public ImageView profilePicture;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 111 : {
                if (resultCode == RESULT_OK) {
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.unlockButton.setEnabled(false);
                    new IdentityTask(getApplicationContext()).execute("unlock_account", this.user.userId);
                } else {
                    Toast.makeText(this.getApplicationContext(), "Error in biometric authentication.", Toast.LENGTH_LONG).show();
                    // This is the only failure that is counted; non-OK results for codes 113 and
                    // 112 leave the counter unchanged.
                    ++this.failedAttempts;
                    break;
                }
                break;
            }
            case 113 : {
                if (resultCode == RESULT_OK) {
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.unlockButton.setEnabled(false);

                    //Fire Async Task to unlock account with otp
                    String otp = data.getStringExtra("otp");
                    // The returned intent must be non-null and carry an "otp" extra. Its value is
                    // passed as a third argument after the user id, unlike the two-argument unlock
                    // used by codes 111 and 112.
                    new IdentityTask(getApplicationContext()).execute("unlock_account_otp", user.userId, otp);
                } else {
                    Toast.makeText(this.getApplicationContext(), "Error in otp authentication.", Toast.LENGTH_LONG).show();
                }
                break;
            }
            case 112 : {
                if (resultCode == RESULT_OK) {
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.unlockButton.setEnabled(false);
                    new IdentityTask(getApplicationContext()).execute("unlock_account", this.user.userId);
                } else {
                    Toast.makeText(this.getApplicationContext(), "Error in pin authentication.", Toast.LENGTH_LONG).show();
                }
                break;
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Load the user whose id was passed in the launching intent
        this.repository = IdentityDatabase.getInstance(getApplicationContext());
        Intent myIntent = getIntent(); // gets the previously created intent
        // The launching intent must carry extras with a "userId" string, because getExtras()
        // returns null when an intent has no extras.
        String userId = myIntent.getExtras().getString("userId");
        this.user = repository.getUser(userId);

        //Create the layout for this activity
        setContentView(R.layout.user_landing_page);
        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(userId);
        }
        //Create broadcast receivers for this activity
        this.statusReceiver = new UserStatusReceiver(this);
        this.unlockReceiver = new AccountUnlockReceiver(this);
        this.profileUpdateReceiver = new LandingFinishReceiver(this);
        // Each receiver is registered for its own action string before the status task at the end
        // of onCreate is started.
        AppUtils.registerAppReceiver(this, this.statusReceiver, new IntentFilter("identity.status"));
        AppUtils.registerAppReceiver(this, this.unlockReceiver, new IntentFilter("identity.unlock"));
        AppUtils.registerAppReceiver(this, this.profileUpdateReceiver, new IntentFilter("identity.update.profile"));


        //Find the widgets to update in broadcast receiver
        this.profilePicture = (ImageView) findViewById(R.id.userProfilePicture);
        this.titleText = (TextView) findViewById(R.id.userTitle);
        this.emailText = (TextView) findViewById(R.id.userEmail);
        this.lockedText = (TextView) findViewById(R.id.userLocked);
        this.progressBar = (ProgressBar) findViewById(R.id.userProgressBar);
        this.unlockButton = (Button) findViewById(R.id.btnUnlockAccount);
        this.resetPasswordButton = (Button) findViewById(R.id.btnResetPassword);

        //Set the title of user and email
        titleText.setText(user.title);
        emailText.setText(user.email);
        String imageString = user.base64Image;
        // A null image leaves the layout's own image in place. A string that Base64 cannot decode
        // throws, and the catch shows the default picture instead.
        if(imageString != null){
            try {
                byte[] decodedString = Base64.decode(imageString, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                this.profilePicture.setImageBitmap(decodedByte);
            }catch (Exception e){
                this.profilePicture.setImageResource(R.drawable.default_profile_picture);
            }
        }


        //Set the click listener for unlock button
        unlockButton.setOnClickListener(new UnlockAccountClickListener(this, userId));

        //Set the click listener for reset password button
        resetPasswordButton.setOnClickListener(new ResetPasswordClickListener(this, userId));

        //Add click listener for opening upload image
        this.profilePicture.setOnClickListener(new OpenUploadImageClickListener(this, userId));

        //Start an async task to get status of the user
        this.progressBar.setVisibility(View.VISIBLE);
        new IdentityTask(getApplicationContext()).execute("get_account_status", userId);
    }

    /**
     * Unregisters the receivers registered in onCreate so they do not outlive the activity.
     */
    public void onDestroy() {
        super.onDestroy();
        if(this.statusReceiver != null) {
            this.unregisterReceiver(this.statusReceiver);
        }

        if(this.statusReceiver != null) {
            this.unregisterReceiver(this.unlockReceiver);
        }

        if(this.profileUpdateReceiver != null) {
            this.unregisterReceiver(this.profileUpdateReceiver);
        }

    }

    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.cancel_button_menu, menu);
        return true;
    }

    /**
     * Only the menu_cancel item closes the screen; every other item goes to the superclass
     * handling.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if(i == R.id.menu_cancel) {
            this.finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * These static helpers read or write fields of the given activity. The setter returns the new
     * value so it can be used in an expression; for example, setFailedAttempts(a, 0) yields 0.
     */
    public static int setFailedAttempts(UserLandingPageActivity userLandingPageActivity, int i) {
        userLandingPageActivity.failedAttempts = i;
        return i;
    }

    public static ProgressBar getProgressBar(UserLandingPageActivity userLandingPageActivity) {
        return userLandingPageActivity.progressBar;
    }

    public static TextView getLockedText(UserLandingPageActivity userLandingPageActivity) {
        return userLandingPageActivity.lockedText;
    }

    public static Button getUnlockButton(UserLandingPageActivity userLandingPageActivity) {
        return userLandingPageActivity.unlockButton;
    }

    public static int getFailedAttempts(UserLandingPageActivity userLandingPageActivity) {
        return userLandingPageActivity.failedAttempts;
    }

    public static ResetPasswordRequest getUser(UserLandingPageActivity userLandingPageActivity) {
        return userLandingPageActivity.user;
    }
}
