/*
 * Runs the app start from SplashActivity to the accounts list under Robolectric, once normally and
 * once with the start thread interrupted. The normal run waits for the push token to be cached and
 * registered with the server, checks the notification channel, and prints the list's title and
 * rows to standard output. The failing run shows that an interrupted SplashInitThread is toasted,
 * yet the list still opens and the device registration broadcast is still sent.
 */
package identity.colt.net.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import app.account.ui.SplashInitThread;
import app.identity.storage.IdentityDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHost.setUp();
    }

    /** The app's start: the splash screen through to the accounts list. */
    @Test
    public void startRegistersDeviceAndOpensAccountsList() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The splash opens the list only after its background start, so the test polls; peek
        // leaves the intent for the get below.
        TestHost.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(AccountsListActivity.class.getName(), next.getComponent().getClassName());

        // The push token that Firebase Instance ID got from Google Play services (the stand-in).
        TestHost.waitUntil(() -> IdentityDatabase.getInstance(null).getCacheValue("fcm_token") != null);
        String token = IdentityDatabase.getInstance(null).getCacheValue("fcm_token");
        // The token is passed as the failure message, so a failing run prints what was cached.
        assertTrue(token, token.contains(":APA91b"));
        TestHost.waitUntil(() -> TestHost.server.hasDevice(token));
        System.out.println("Device registered with the identity server under push token " + token);
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        assertNotNull(manager.getNotificationChannel("identity.channel"));

        // What the accounts list shows, as the README's start command prints it.
        AccountsListActivity list = Robolectric.buildActivity(AccountsListActivity.class, next).setup().get();
        RecyclerView rows = AccountJobsTest.laidOut(list, R.id.accounts_list_view);
        System.out.println("== " + list.getSupportActionBar().getTitle() + ": accounts list ==");
        // Prints one line per row, the account id and name separated by " | ".
        for (int i = 0; i < rows.getChildCount(); i++) {
            System.out.println(AccountJobsTest.text(rows.getChildAt(i), R.id.accountId) + " | "
                    + AccountJobsTest.text(rows.getChildAt(i), R.id.accountName));
        }
        TextView empty = list.findViewById(R.id.accounts_list_view_empty);
        // The empty-state text is printed only when it is visible, meaning the list has no account
        // rows.
        if (empty.getVisibility() == View.VISIBLE) {
            System.out.println(empty.getText());
        }
    }

    @Test
    public void failedStartIsToastedAndStillOpensAccountsList() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The start thread is found among all live threads by its type; interrupting it makes its
        // sleep throw, which the toast text reports.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof SplashInitThread) {
                thread.interrupt();
            }
        }
        TestHost.waitForToast("Initialization Exception: sleep interrupted");
        TestHost.waitUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // The start still registers the device under its push token.
        TestHost.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(intent -> "identity.register.device".equals(intent.getAction())));
    }
}
