/*
 * Lists notification groups from the database in a RecyclerView, showing an empty text instead
 * when there are none. onCreate binds the database and the views, loads through loadGroups and
 * attaches a NotificationGroupAdapter; onResume reloads and swaps the new list into that adapter.
 * The menu's cancel item closes the screen.
 */
package identity.colt.net.identity;

import android.support.v7.app.AppCompatActivity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.account.ui.NotificationGroupAdapter;
import app.account.model.OtpResponse;
import app.identity.storage.IdentityDatabase;

import java.util.List;

/**
 * Activity for setting up a recyclerView with the notification groups.
 */
public class NotificationsGroupsListActivity  extends AppCompatActivity {

    public List<OtpResponse> groups;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public IdentityDatabase dataManager;

    @Override
    public void onResume(){
        super.onResume();
        // Runs after onCreate and on each return to the screen, so the groups are reread, for
        // example after a group's notifications were viewed.
        groups = loadGroups();

        // The adapter from onCreate is kept; only its groups list is replaced, and every row is
        // redrawn.
        if(recyclerView != null && recyclerView.getAdapter() != null){
            NotificationGroupAdapter adapter = (NotificationGroupAdapter)recyclerView.getAdapter();
            adapter.groups = groups;
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs dataManager, emptyView and recyclerView to be set already; returns the list even when
     * it is empty, after hiding the RecyclerView.
     */
    public final List<OtpResponse> loadGroups(){
        List<OtpResponse> groups = dataManager.getGroups();

        if(groups.size() > 0){
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        return groups;
    }
    /**
     * Sets up the layout and the list of notification groups.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dataManager =  IdentityDatabase.getInstance(getApplicationContext());
        setContentView(R.layout.notification_groups_list);
        // There is no null check on getSupportActionBar here, so the theme must provide an action
        // bar.
        getSupportActionBar().setTitle(R.string.notification_groups);
        emptyView = (TextView) findViewById(R.id.notifications_groups_list_empty);

        //inflate the recycler view
        recyclerView = (RecyclerView) findViewById(R.id.notifications_groups_list_view);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        // Runs only after the views above are bound, since loadGroups sets their visibility.
        groups = loadGroups();
        recyclerView.setAdapter(new NotificationGroupAdapter(groups));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
