/*
 * Lists the stored accounts in a RecyclerView, showing a text view instead when there are none.
 * onCreate binds the database singleton and the views, loads the list through loadAccounts and
 * attaches an AccountListAdapter, then registers three receivers for the "identity.register",
 * "identity.link" and "identity.update.profile" actions. onResume reloads the list into that same
 * adapter, and onDestroy unregisters each receiver that was created. The options menu opens the
 * link or register screen.
 */
package identity.colt.net.identity;

import android.support.v7.app.AppCompatActivity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.account.util.AppUtils;
import app.account.ui.AccountListAdapter;
import app.account.ui.AccountsRefreshReceiver;
import app.account.ui.AccountsReloadReceiver;
import app.account.ui.AccountsRestartReceiver;
import app.account.model.RegisterRequest;
import app.identity.storage.IdentityDatabase;

import java.util.List;

/**
 * Activity for Account List
 * Populates the recyclerView with list of accounts.
 */
public class AccountsListActivity extends AppCompatActivity {
    /**
     * Latest list from loadAccounts, also handed to the adapter; its first entry is the
     * notifications row whenever any account is stored.
     */
    public List<RegisterRequest> accounts;
    public BroadcastReceiver profileReceiver;
    public BroadcastReceiver linkReceiver;
    public BroadcastReceiver registerReceiver;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public IdentityDatabase dataManager;

    @Override
    public void onResume(){
        super.onResume();
        // Android calls onResume after onCreate and on each return to the foreground, so the list
        // is reread from the database here, for example after leaving the link or register screen.
        accounts = loadAccounts();

        // Instead of building a new adapter, the one attached in onCreate gets the new list and is
        // told to redraw every row.
        if(recyclerView != null && recyclerView.getAdapter() != null){
            AccountListAdapter adapter = (AccountListAdapter)recyclerView.getAdapter();
            adapter.accounts = accounts;
            adapter.notifyDataSetChanged();
        }
    }

    public final List<RegisterRequest> loadAccounts(){
        // The notifications row is inserted at index 0 of this same list, so getUsers must return
        // a modifiable list; an unmodifiable one would throw on add.
        List<RegisterRequest> accounts = dataManager.getUsers();

        // With two stored users the result has three entries, the notifications row first; with
        // none, nothing is added, the list is hidden, the empty text is shown and the empty list
        // is returned.
        if(accounts.size() > 0){
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

         //Add the notifications list item, flagged when there are unseen notifications.
         accounts.add(0, new RegisterRequest("Notifications",
                 "Tap to view all notifications / alerts",
                 "notification",
                 "Display all notifications sent to this device.",
                 null,
                 dataManager.hasUnseenNotifications()

         ));
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        return accounts;
    }

    /*
    * Inflate accounts_list layout and register the register/link/profile receivers.
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set before loadAccounts runs below, which reads from it and also touches
        // emptyView and recyclerView, so those lookups come first as well.
        dataManager = IdentityDatabase.getInstance(getApplicationContext());
        setContentView(R.layout.accounts_list);
        emptyView = (TextView) findViewById(R.id.accounts_list_view_empty);

        recyclerView = (RecyclerView) findViewById(R.id.accounts_list_view);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        accounts = loadAccounts();
        recyclerView.setAdapter(new AccountListAdapter(accounts));

        profileReceiver = new AccountsRefreshReceiver(this);
        linkReceiver = new AccountsReloadReceiver(this);
        registerReceiver = new AccountsRestartReceiver(this);

        // Each receiver gets this activity and is registered for one action string; the same three
        // fields are unregistered in onDestroy.
        AppUtils.registerAppReceiver(this, registerReceiver, new IntentFilter("identity.register"));
        AppUtils.registerAppReceiver(this, linkReceiver, new IntentFilter("identity.link"));
        AppUtils.registerAppReceiver(this, profileReceiver, new IntentFilter("identity.update.profile"));

    }

    /**
     * Inflate accounts_list_menu
     * @param menu menu instance to inflate.
     * @return success flag
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.accounts_list_menu, menu);
        return true;
    }

    /**
     * Invoke the Activity activity object necessary to complete the action selected (Link / Register)
     * @param item instance of clicked item
     * @return boolean status signifying if the selection event was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        // Both menu choices start a new activity on top of this one; on return, onResume refreshes
        // the list.
        switch (item.getItemId()) {
            case R.id.menu_link:
                intent = new Intent(getApplicationContext(), LinkAccountActivity.class);
                startActivity(intent);
                return true;
            case R.id.menu_register:
                intent = new Intent(getApplicationContext(), RegisterAccountActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unregister receivers onDestroy to ensure no receivers are active.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(profileReceiver != null)
            unregisterReceiver(profileReceiver);

        if(linkReceiver != null)
            unregisterReceiver(linkReceiver);

        if(registerReceiver != null)
            unregisterReceiver(registerReceiver);
    }
}
