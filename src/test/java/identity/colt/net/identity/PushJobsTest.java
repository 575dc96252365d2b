/*
 * Feeds push messages into FCMService as the messaging library would, then checks what the local
 * store holds, what notifications are posted, and the two screens that list groups and a group's
 * messages. push builds a bundle with "title", "body" and "group" keys and waits briefly after
 * each message. Deletions go through confirmation dialogs answered by TestHost.confirm, after
 * which both the list adapter and the store are checked.
 */
package identity.colt.net.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.account.model.OtpResponse;
import app.account.util.ErrorState;
import app.identity.storage.IdentityDatabase;
import identity.colt.net.identity.services.fcm.FCMService;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A push message, the notification groups and a group's notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    IdentityDatabase store;
    /**
     * setupService runs the service's creation before any message or token is passed to it.
     */
    FCMService service;

    @Before
    public void setUp() throws Exception {
        store = TestHost.setUp();
        service = Robolectric.setupService(FCMService.class);
    }

    /** The push service hands the app a message, a few milliseconds apart so ids differ. */
    void push(String title, String body, String group) throws InterruptedException {
        Bundle data = new Bundle();
        data.putString("title", title);
        data.putString("body", body);
        data.putString("group", group);
        service.onMessageReceived(new RemoteMessage(data));
        Thread.sleep(5);
    }

    static List<Notification> posted() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications();
    }

    @Test
    public void messageIsStoredAndPostedOnChannel() throws Exception {
        push("Login", "New sign-in from Paris", "Security");
        // A null group ends up under "Default", as the first assertion below shows.
        push("Hello", "Welcome", null);

        List<OtpResponse> groups = store.getGroups();
        // In both orderings this class checks, "Default" before "Security" and "Billing" before
        // "Security", the groups come back sorted by name.
        assertEquals("Default", groups.get(0).groupName);
        assertEquals("Security", groups.get(1).groupName);
        // A group's preview is the body of its message, and the group stays unseen until it is
        // opened.
        assertEquals("New sign-in from Paris", groups.get(1).preview);
        assertTrue(groups.get(1).unseen);
        assertEquals("Login", store.getNotifications("Security").get(0).header);
        Notification notification = posted().get(0);
        // This channel id is the one SplashActivityTest expects to exist after start.
        assertEquals("identity.channel", notification.getChannelId());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // Tapping the notification opens the splash screen through a pending intent that must be
        // immutable.
        assertTrue(shadowOf(notification.contentIntent).isImmutable());
    }

    @Test
    public void messageThatCannotBeStoredPostsError() throws Exception {
        // A null body cannot be stored: nothing is saved for the group and an "Error" notification
        // is posted instead.
        push("Broken", null, "Security");
        assertEquals(0, store.getNotifications("Security").size());
        assertEquals("Error", shadowOf(posted().get(0)).getContentTitle());
    }

    @Test
    public void newTokenIsCachedAndDeviceRegistered() throws Exception {
        // The token is cached at once under "fcm_token"; registration with the server happens in
        // the background, hence the wait.
        service.onNewToken("token-from-push-service");
        assertEquals("token-from-push-service", store.getCacheValue("fcm_token"));
        TestHost.waitUntil(() -> TestHost.server.hasDevice("token-from-push-service"));
    }

    @Test
    public void groupsListOpensAndDeletesGroupWithMessages() throws Exception {
        push("Login", "New sign-in", "Security");
        push("Invoice", "Your bill is ready", "Billing");
        NotificationsGroupsListActivity activity = Robolectric.buildActivity(NotificationsGroupsListActivity.class).setup().get();
        RecyclerView list = AccountJobsTest.laidOut(activity, R.id.notifications_groups_list_view);
        View billing = list.getChildAt(0);
        // The group badge shows the group's first letter: "Billing" gives "B".
        assertEquals("B", AccountJobsTest.text(billing, R.id.notificationGroupImage));
        assertEquals("Your bill is ready", AccountJobsTest.text(billing, R.id.preview));
        // The last update shows the time to the second.
        String lastUpdated = AccountJobsTest.text(billing, R.id.lastUpdated);
        // The pattern is a two-digit day, a three-letter month and a four-digit year, then hours,
        // minutes and seconds, with seconds limited to 00 to 59; the value is the failure message.
        assertTrue(lastUpdated, lastUpdated.matches("\\d\\d-\\w{3}-\\d{4} \\d\\d:\\d\\d:[0-5]\\d"));
        assertEquals(View.VISIBLE, billing.findViewById(R.id.unReadNotification).getVisibility());

        billing.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(NotificationViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Billing", opened.getStringExtra("groupName"));

        // Long-pressing the "Security" row opens a delete dialog; performLongClick returns true
        // only when the press was handled.
        assertTrue(list.getChildAt(1).performLongClick());
        TestHost.confirm();
        // After confirming, only "Billing" is left, and the deleted group's messages are gone from
        // the store too.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(1, store.getGroups().size());
        assertEquals(0, store.getNotifications("Security").size());
    }

    @Test
    public void groupIsMarkedSeenAndDeletingMessagesUpdatesPreview() throws Exception {
        push("First", "Older message", "Security");
        push("Second", "Newer message", "Security");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationViewActivity.class).putExtra("groupName", "Security");
        NotificationViewActivity activity = Robolectric.buildActivity(NotificationViewActivity.class, intent).setup().get();
        // Opening the group marks its messages seen in the background, so the store is polled.
        TestHost.waitUntil(() -> !store.hasUnseenNotifications());
        AccountsListActivity accounts = Robolectric.buildActivity(AccountsListActivity.class).setup().get();
        store.saveUser("mia", "mia", "Mia", "mia@mail.example", null, new ErrorState());
        // The user is saved after the list was built, so onResume is called again to reload the
        // rows.
        accounts.onResume();
        View notificationsRow = AccountJobsTest.laidOut(accounts, R.id.accounts_list_view).getChildAt(0);
        // Row 0 is the notifications row; its unread mark is hidden now that nothing is unseen.
        assertEquals(View.INVISIBLE, notificationsRow.findViewById(R.id.unreadNotifications).getVisibility());

        RecyclerView list = AccountJobsTest.laidOut(activity, R.id.notifications_list_view);
        // The newest message is listed first.
        assertEquals("Second", AccountJobsTest.text(list.getChildAt(0), R.id.notificationHeading));
        assertEquals("Newer message", AccountJobsTest.text(list.getChildAt(0), R.id.notificationMessage));
        list.getChildAt(0).findViewById(R.id.notificationDeleteImage).performClick();
        TestHost.confirm();
        // Deleting the newest message makes the older one the group's preview.
        assertEquals("Older message", store.getGroups().get(0).preview);

        // Laid out again after the adapter changed, so child 0 is the remaining row.
        AccountJobsTest.laidOut(activity, R.id.notifications_list_view);
        list.getChildAt(0).findViewById(R.id.notificationDeleteImage).performClick();
        TestHost.confirm();
        assertEquals(0, list.getAdapter().getItemCount());
        // An emptied group keeps its entry with a fixed preview text.
        assertEquals("No notifications in this group.", store.getGroups().get(0).preview);
        assertFalse(store.hasUnseenNotifications());
    }
}
