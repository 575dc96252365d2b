/*
 * Handles the link button. It reads the id and password fields and rejects an empty value with a
 * toast. Otherwise it shows progress, disables the button and starts an IdentityTask with the
 * link_account command. The entered id is stored on the activity before validation, and
 * LinkAccountReceiver later reads it back for the device mapping step.
 */
package app.account.ui;

import android.view.View;
import android.widget.Toast;

import app.identity.IdentityTask;
import app.common.util.StringChecks;

import identity.colt.net.identity.LinkAccountActivity;

public class LinkAccountClickListener implements View.OnClickListener {

    public final LinkAccountActivity activity;

    public LinkAccountClickListener(LinkAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            String windowsId = LinkAccountActivity.getIdInput(activity).getText().toString();
            LinkAccountActivity.setWindowsId(activity, windowsId);

            if (StringChecks.isEmpty(windowsId)) {
                throw new Exception("WINDOWS ID is required");
            }

            String password = LinkAccountActivity.getPasswordInput(activity).getText().toString();

            if (StringChecks.isEmpty(password)) {
                throw new Exception("PASSWORD is required");
            }

            // LinkAccountReceiver hides the bar and re-enables the button when its broadcast
            // arrives.
            LinkAccountActivity.getProgressBar(activity).setVisibility(View.VISIBLE);
            LinkAccountActivity.getLinkButton(activity).setEnabled(false);

            //Links the account with the given windows ID and password to this device
            new IdentityTask(activity.getApplicationContext()).execute("link_account", windowsId, password);
        } catch (Exception e) {
            Toast.makeText(this.activity.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
