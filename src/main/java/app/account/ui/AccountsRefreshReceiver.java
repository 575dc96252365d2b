/*
 * Reloads the accounts list when its broadcast arrives, by finishing the list activity and then
 * starting it again with the intent that first launched it.
 */
package app.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import identity.colt.net.identity.AccountsListActivity;

public class AccountsRefreshReceiver extends BroadcastReceiver {

    public final AccountsListActivity activity;

    public AccountsRefreshReceiver(final AccountsListActivity activity) {

        this.activity = activity;
    }
    @Override
    public void onReceive(Context context, Intent intent) {

        // Restarting with getIntent() gives a fresh instance that has the original extras.
        this.activity.finish();
        this.activity.startActivity(this.activity.getIntent());
    }
}
