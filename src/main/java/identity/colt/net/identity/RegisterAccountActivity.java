/*
 * Shows a form for creating an account and hands the actual work to separate listener and receiver
 * objects, each constructed with this activity. onCreate sets the layout, registers a receiver for
 * the "identity.register" broadcast, looks up every widget and attaches the register and cancel
 * click listeners. onDestroy unregisters that receiver. The public fields and static accessors are
 * the shared state through which other classes can read the inputs, reach the progress bar and
 * register button, and store a pending value.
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
import android.widget.ProgressBar;

import app.account.ui.RegisterAccountReceiver;
import app.account.ui.RegisterCancelListener;
import app.account.ui.RegisterClickListener;

public class RegisterAccountActivity extends AppCompatActivity {

    // widgets
    public EditText windowsIdInput;
    public EditText passwordInput;
    public EditText countryCodeInput;
    public EditText mobileNumberInput;
    public EditText alternateEmailInput;
    public EditText favoriteLandmarkInput;
    public EditText retypeLandmarkInput;
    public ProgressBar progressBar;
    public Button registerButton;
    public Button cancelButton;

    public BroadcastReceiver receiver;
    /**
     * The activity's own code touches this value only through the two static accessors below.
     */
    public String pendingValue;

    // setter and getter
    public static String setPendingValue(RegisterAccountActivity activity, String pendingValue) {
        // Like the other static accessors here, it takes the activity explicitly; it returns the
        // value it stored, so a caller can assign and use it in one expression.
        activity.pendingValue = pendingValue;
        return pendingValue;
    }

    public static String getPendingValue(RegisterAccountActivity activity) {
        return activity.pendingValue;
    }

    public static Button getRegisterButton(RegisterAccountActivity activity) {
        return activity.registerButton;
    }

    public static ProgressBar getProgressBar(RegisterAccountActivity activity) {
        return activity.progressBar;
    }

    public static EditText getWindowsIdInput(RegisterAccountActivity activity) {
        return activity.windowsIdInput;
    }

    public static EditText getPasswordInput(RegisterAccountActivity activity) {
        return activity.passwordInput;
    }

    public static EditText getCountryCodeInput(RegisterAccountActivity activity) {
        return activity.countryCodeInput;
    }

    public static EditText getMobileNumberInput(RegisterAccountActivity activity) {
        return activity.mobileNumberInput;
    }

    public static EditText getAlternateEmailInput(RegisterAccountActivity activity) {
        return activity.alternateEmailInput;
    }

    public static EditText getFavoriteLandmarkInput(RegisterAccountActivity activity) {
        return activity.favoriteLandmarkInput;
    }

    public static EditText getRetypeLandmarkInput(RegisterAccountActivity activity) {
        return activity.retypeLandmarkInput;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, because before that they
        // return null.
        setContentView(R.layout.register_account);

        // getSupportActionBar returns null when the theme has no action bar, so the title is only
        // set when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.register_account);
        }

        // register broadcast receiver
        receiver = new RegisterAccountReceiver(this);
        // Only intents whose action is exactly "identity.register" reach this receiver, which
        // stays registered until onDestroy.
        registerAppReceiver(receiver, new IntentFilter("identity.register"));

        windowsIdInput = (EditText) findViewById(R.id.registerWindowsId);
        passwordInput = (EditText) findViewById(R.id.registerPassword);
        countryCodeInput = (EditText) findViewById(R.id.registerCountryCode);
        mobileNumberInput = (EditText) findViewById(R.id.registerMobileNumber);
        alternateEmailInput = (EditText) findViewById(R.id.registerAlternateEmail);
        favoriteLandmarkInput = (EditText) findViewById(R.id.registerFavoriteLandmark);
        retypeLandmarkInput = (EditText) findViewById(R.id.registerRetypeFavoriteLandmark);
        registerButton = (Button) findViewById(R.id.btnRegister);
        cancelButton = (Button) findViewById(R.id.btnRegisterCancel);
        progressBar = (ProgressBar) findViewById(R.id.registerProgressBar);

        // button click listeners
        registerButton.setOnClickListener(new RegisterClickListener(this));
        // Each listener gets this activity as its only constructor argument.
        cancelButton.setOnClickListener(new RegisterCancelListener(this));
    }

    /**
     * Picks the registration call by platform level: from API 33 the overload with a flags
     * argument is used, and below that the two-argument form is used with the same receiver and
     * filter.
     */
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
        // Returning true makes the inflated cancel menu visible.
        return Boolean.TRUE;
    }

    @Override
    public void onDestroy() {
        // The null check skips unregistering when the receiver field was never assigned.
        super.onDestroy();

        // unregister broadcast receiver
        if (receiver != null) unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The cancel item only finishes the activity, and the receiver is then removed in
        // onDestroy; any other item goes to the superclass.
        if (id == R.id.menu_cancel) {
            finish();
            return Boolean.TRUE;
        }
        return super.onOptionsItemSelected(item);
    }
}
