/*
 * Shows a form for linking an account by ID and password, with a progress bar and link and cancel
 * buttons. onCreate registers a LinkAccountReceiver for the "identity.link" action, binds the
 * views and attaches click listeners; the receiver and the listeners all get this activity. The
 * static getters and setWindowsId give those classes access to the views and to windowsId, and
 * onDestroy unregisters the receiver.
 */
package identity.colt.net.identity;

import android.support.v7.app.AppCompatActivity;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import app.account.util.AppUtils;
import app.account.ui.LinkAccountCancelListener;
import app.account.ui.LinkAccountClickListener;
import app.account.ui.LinkAccountReceiver;

public class LinkAccountActivity extends AppCompatActivity{
    public BroadcastReceiver linkReceiver;
    public EditText idInput;
    public EditText passwordInput;
    public ProgressBar progressBar;
    public Button linkButton;
    public Button cancelButton;
    /**
     * Null until setWindowsId stores a value; read back through getWindowsId.
     */
    public String windowsId;

    public static ProgressBar getProgressBar(LinkAccountActivity activity) {
        return activity.progressBar;
    }

    /**
     * Stores the value on the given activity and returns the same string, so a caller can assign
     * and use it in one expression.
     */
    public static String setWindowsId(LinkAccountActivity activity, String windowsId) {
        activity.windowsId = windowsId;
        return windowsId;
    }

    public static Button getLinkButton(LinkAccountActivity activity) {
        return activity.linkButton;
    }

    public static String getWindowsId(LinkAccountActivity activity) {
        return activity.windowsId;
    }

    public static EditText getIdInput(LinkAccountActivity activity) {
        return activity.idInput;
    }

    public static EditText getPasswordInput(LinkAccountActivity activity) {
        return activity.passwordInput;
    }

    /**
     * Sets up the link form and registers the link receiver.
     * @param savedInstanceState Bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before setContentView, so the view fields stay null until the findViewById
        // calls below assign them.
        linkReceiver = new LinkAccountReceiver(this);
        AppUtils.registerAppReceiver(this, linkReceiver, new IntentFilter("identity.link"));

        setContentView(R.layout.link_account);
        if(this.getSupportActionBar() != null){
            this.getSupportActionBar().setTitle(R.string.link_account);
        }

        // The IDs come from the link_account layout; a missing view would leave its field null,
        // and the setOnClickListener calls below would then throw.
        idInput = (EditText) findViewById(R.id.linkWindowsId);
        passwordInput = (EditText) findViewById(R.id.linkPassword);
        progressBar = (ProgressBar) findViewById(R.id.linkProgressBar);
        linkButton = (Button) findViewById(R.id.btnLink);
        cancelButton = (Button) findViewById(R.id.btnLinkCancel);

        //Link event handler
        linkButton.setOnClickListener(new LinkAccountClickListener(this));

        //Cancel handler logic
        cancelButton.setOnClickListener(new LinkAccountCancelListener(this));
    }

    /**
     * method used to inflate the options menu
     * @param menu Menu
     * @return boolean status
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_button_menu, menu);
        return true;
    }

    /**
     * method handles menu item clicks
     * @param item clicked MenuItem
     * @return boolean status
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu cancel item only finishes the activity; the cancel button has its own listener,
        // LinkAccountCancelListener.
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Skipped when onCreate never assigned the receiver.
        if(linkReceiver != null)
            unregisterReceiver(linkReceiver);
    }
}
