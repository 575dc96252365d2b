/*
 * Shows the notifications of one group, whose name arrives as the "groupName" intent extra and
 * becomes the title. onCreate reads that group's notifications from the database, shows either the
 * list or the empty text, and attaches a NotificationAdapter built from the list and the group
 * name. It then runs an IdentityTask with the command "mark_group_seen" for that group. The list
 * is read only once, in onCreate.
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

import app.account.ui.NotificationAdapter;
import app.account.model.ServiceResponse;
import app.identity.storage.IdentityDatabase;
import app.identity.IdentityTask;

import java.util.List;

/**
 * Activity for displaying a list of notifications under the given notification group
 * given by name through intent extras.
 */
public class NotificationViewActivity extends AppCompatActivity {
    public List<ServiceResponse> notifications;
    public RecyclerView recyclerView;
    public TextView emptyView;
    public IdentityDatabase dataManager;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        dataManager = IdentityDatabase.getInstance(getApplicationContext());

        // getExtras returns null when the starting intent carries no extras, so callers must
        // always put "groupName" on it.
        Bundle states = getIntent().getExtras();
        String groupName = states.getString("groupName");

        setContentView(R.layout.notification_list);
        // getSupportActionBar is used without a null check, so this screen relies on a theme that
        // provides an action bar.
        getSupportActionBar().setTitle(groupName);
        emptyView = (TextView) findViewById(R.id.notifications_list_view_empty);

        recyclerView = (RecyclerView) findViewById(R.id.notifications_list_view);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(manager);

        //Get the group's notifications from the local store.
       List<ServiceResponse> items = dataManager.getNotifications(groupName);

        // Exactly one of the list and the empty text is visible; zero notifications hides the
        // list.
        if(items.size() > 0){
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        notifications = items;
        recyclerView.setAdapter(new NotificationAdapter(notifications, groupName));

        /*
        * Mark the notifications of this group as seen.
        * */
        IdentityTask task = new IdentityTask(this.getApplicationContext());
        // Runs after the list has been read, with the command name and the group as its two string
        // arguments.
        task.execute("mark_group_seen", groupName);
    }

    /**
     * Method to set menu options for activity
     * @param menu menu instance to inflate.
     * @return success flag
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_button_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Done only closes the screen, returning to whatever started it.
            case R.id.menu_done:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
