/*
 * Robolectric tests that drive the accounts list, register and link screens against the test
 * server that TestHost provides, checking the local IdentityDatabase, the server's user-to-device
 * mappings and the toasts shown. setUp takes the store from TestHost and saves TOKEN as the device
 * token, which the register, link and unlink tests later find mapped (or unmapped) on the server.
 * Background work is awaited through TestHost.waitUntil and waitForToast, and whileServerSlow
 * checks that a screen closes or a dialog answer returns without waiting for the server.
 */
package identity.colt.net.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.account.util.ErrorState;
import app.identity.api.IdentityApi;
import app.identity.storage.IdentityDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The accounts list, register, link and unlink. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The register, link and unlink tests look up the server's mapping for this value, so it must
     * match what setUp saves.
     */
    static final String TOKEN = "device-token-1";

    IdentityDatabase store;

    @Before
    public void setUp() throws Exception {
        store = TestHost.setUp();
        // Saved before any activity is built, so the screens find a token when they map the user
        // to this device.
        store.saveCache("fcm_token", TOKEN, new ErrorState());
    }

    static String text(View root, int id) {
        // The view under that id must be a TextView, or the cast throws ClassCastException.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Measuring and laying out makes the list create its child rows, which getChildAt reads; 2000
     * pixels of height leaves room for every row these tests save.
     */
    static RecyclerView laidOut(Activity activity, int id) {
        RecyclerView list = activity.findViewById(id);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    static void fillRegister(RegisterAccountActivity activity, String windowsId, String mobile, String retypedLandmark) {
        type(activity, R.id.registerWindowsId, windowsId);
        type(activity, R.id.registerPassword, "Secret#123");
        type(activity, R.id.registerCountryCode, "44");
        type(activity, R.id.registerMobileNumber, mobile);
        type(activity, R.id.registerAlternateEmail, windowsId + "@mail.example");
        type(activity, R.id.registerFavoriteLandmark, "Big Ben");
        type(activity, R.id.registerRetypeFavoriteLandmark, retypedLandmark);
    }

    @Test
    public void accountsListShowsNotificationsRowThenNewestAccount() throws Exception {
        AccountsListActivity empty = Robolectric.buildActivity(AccountsListActivity.class).setup().get();
        // With no users saved, the empty view is shown.
        assertEquals(View.VISIBLE, empty.findViewById(R.id.accounts_list_view_empty).getVisibility());

        ErrorState error = new ErrorState();
        store.saveUser("alice", "alice", "Alice", "alice@mail.example", null, error);
        Thread.sleep(1000); // registered_on, the list's order, counts in seconds
        store.saveUser("bob", "bob", "Bob", "bob@mail.example", null, error);
        // The saved group is what the visible unread marker on the notifications row depends on.
        store.saveGroup("Alerts", "Server down", error);
        AccountsListActivity activity = Robolectric.buildActivity(AccountsListActivity.class).setup().get();
        RecyclerView list = laidOut(activity, R.id.accounts_list_view);
        // Three rows: the notifications row first, then accounts newest first, so bob comes before
        // alice.
        assertEquals(3, list.getChildCount());
        assertEquals("Notifications", text(list.getChildAt(0), R.id.accountId));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.unreadNotifications).getVisibility());
        assertEquals("bob", text(list.getChildAt(1), R.id.accountId));
        assertEquals("alice", text(list.getChildAt(2), R.id.accountId));

        // The click hides the unread marker and opens the groups list; getNextStartedActivity
        // hands out each started intent once, so every following check sees only the launch its
        // own click caused.
        list.getChildAt(0).performClick();
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.unreadNotifications).getVisibility());
        assertEquals(NotificationsGroupsListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_register);
        assertEquals(RegisterAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_link);
        assertEquals(LinkAccountActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerStoresAccountMapsDeviceAndReloadsList() throws Throwable {
        AccountsListActivity list = Robolectric.buildActivity(AccountsListActivity.class).setup().get();
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        fillRegister(activity, "carol", "7700900123", "Big Ben");
        activity.findViewById(R.id.btnRegister).performClick();
        // The user row must exist before the test checks that the screen has closed.
        TestHost.waitUntil(() -> store.getUser("carol") != null, false);
        // The screen closes without waiting for the device mapping, however slow the server.
        TestHost.whileServerSlow(() -> TestHost.waitUntil(activity::isFinishing));
        // The mapping is checked only after the screen has closed, since closing does not wait for
        // it.
        TestHost.waitUntil(() -> TestHost.server.hasMapping("carol", TOKEN));

        assertEquals("carol@mail.example", store.getUser("carol").email);
        // The list screen finishes as well, and the intent it started builds the reloaded list,
        // where carol, the newest account, is the row after Notifications.
        assertTrue(list.isFinishing());
        AccountsListActivity reloaded = Robolectric.buildActivity(AccountsListActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        assertEquals("carol", text(laidOut(reloaded, R.id.accounts_list_view).getChildAt(1), R.id.accountId));
    }

    @Test
    public void registerToastsFirstProblemAndServerRefusal() throws Exception {
        RegisterAccountActivity activity = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        // An empty mobile number is reported first; each later fill corrects the last problem so
        // the next one surfaces, and the retyped "big ben" shows the landmark comparison is
        // case-sensitive.
        fillRegister(activity, "dave", "", "Big Ben");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("MOBILE NUMBER is required.", ShadowToast.getTextOfLatestToast());

        fillRegister(activity, "dave", "7700900123", "big ben");
        activity.findViewById(R.id.btnRegister).performClick();
        assertEquals("RETYPE FAVORITE LANDMARK mismatch.", ShadowToast.getTextOfLatestToast());

        // dave already exists on the server, so the refusal arrives as a toast while the screen
        // stays open, the button is enabled again and nothing is stored.
        TestHost.registerOnServer("dave", "Other#123", "Louvre");
        fillRegister(activity, "dave", "7700900123", "Big Ben");
        activity.findViewById(R.id.btnRegister).performClick();
        TestHost.waitForToast("User ID [dave] is already registered.");
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.btnRegister).isEnabled());
        assertNull(store.getUser("dave"));
    }

    @Test
    public void linkStoresProfileAndMapsDevice() throws Throwable {
        TestHost.registerOnServer("erin", "Passw0rd!", "Eiffel Tower");
        LinkAccountActivity activity = Robolectric.buildActivity(LinkAccountActivity.class).setup().get();
        TestHost.assertReceiversNotExported();
        type(activity, R.id.linkWindowsId, "erin");
        type(activity, R.id.linkPassword, "Passw0rd!");
        activity.findViewById(R.id.btnLink).performClick();
        TestHost.waitUntil(() -> store.getUser("erin") != null, false);
        TestHost.whileServerSlow(() -> TestHost.waitUntil(activity::isFinishing));
        TestHost.waitUntil(() -> TestHost.server.hasMapping("erin", TOKEN));

        assertEquals("erin@mail.example", store.getUser("erin").email);
    }

    @Test
    public void linkRefusesEmptyIdAndLocksAfterThreeWrongPasswords() throws Exception {
        TestHost.registerOnServer("frank", "Passw0rd!", "Eiffel Tower");
        LinkAccountActivity activity = Robolectric.buildActivity(LinkAccountActivity.class).setup().get();
        View link = activity.findViewById(R.id.btnLink);
        type(activity, R.id.linkPassword, "Passw0rd!");
        link.performClick();
        assertEquals("WINDOWS ID is required", ShadowToast.getTextOfLatestToast());

        // Each click waits for the button to be enabled again before the next one, so the three
        // wrong attempts reach the server one after another and the third locks the account.
        type(activity, R.id.linkWindowsId, "frank");
        type(activity, R.id.linkPassword, "wrong");
        for (int i = 0; i < 3; i++) {
            link.performClick();
            TestHost.waitUntil(link::isEnabled);
        }
        assertEquals("Invalid password. Account [frank] is now locked.", ShadowToast.getTextOfLatestToast());
        // After the lock even the right password is refused, and nothing is stored.
        type(activity, R.id.linkPassword, "Passw0rd!");
        link.performClick();
        TestHost.waitForToast("Account [frank] is locked.");
        assertFalse(activity.isFinishing());
        assertNull(store.getUser("frank"));
    }

    @Test
    public void unlinkRemovesMappingThenAccountThenRow() throws Throwable {
        ErrorState error = new ErrorState();
        TestHost.registerOnServer("gina", "Passw0rd!", "Colosseum");
        // gina is mapped on the server directly, so her unlink can succeed, while hank is never
        // mapped.
        IdentityApi.INSTANCE.addUserDevice("gina", TOKEN, error);
        store.saveUser("gina", "gina", "Gina", "gina@mail.example", null, error);
        Thread.sleep(1000);
        store.saveUser("hank", "hank", "Hank", "hank@mail.example", null, error);
        AccountsListActivity activity = Robolectric.buildActivity(AccountsListActivity.class).setup().get();
        RecyclerView list = laidOut(activity, R.id.accounts_list_view);

        // The notifications row refuses a long click; the last row is gina, the older account.
        assertFalse(list.getChildAt(0).performLongClick());
        assertTrue(list.getChildAt(2).performLongClick());
        // Yes returns at once, however slow the server; the row goes when the server answers.
        TestHost.whileServerSlow(TestHost::confirm);
        // The adapter drops from three items to two once the server has removed the mapping and
        // the account.
        TestHost.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(TestHost.server.hasMapping("gina", TOKEN));
        assertNull(store.getUser("gina"));

        // hank was never mapped to this device: the server refuses, and the account stays.
        laidOut(activity, R.id.accounts_list_view);
        assertTrue(list.getChildAt(1).performLongClick());
        TestHost.confirm();
        TestHost.waitForToast("Failed to unlink account:[Failed to confiure push notifications.]");
        assertNotNull(store.getUser("hank"));
    }

    @Test
    public void notificationsRowOffersNoUnlinkAfterScrolling() throws Exception {
        ErrorState error = new ErrorState();
        for (int i = 0; i < 20; i++) {
            store.saveUser("user" + i, "user" + i, "User " + i, "user" + i + "@mail.example", null, error);
        }
        AccountsListActivity activity = Robolectric.buildActivity(AccountsListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.accounts_list_view);
        list.measure(0, 0);
        // A 300-pixel list shows only a few of the 21 rows, so scrolling down and back rebinds
        // recycled rows; the notifications row at the top must still refuse the long click after
        // that.
        list.layout(0, 0, 1000, 300);
        list.scrollBy(0, 5000);
        list.scrollBy(0, -5000);
        assertEquals("Notifications", text(list.getChildAt(0), R.id.accountId));
        assertFalse(list.getChildAt(0).performLongClick());
    }
}
