package identity.colt.net.identity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import java.security.Security;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.account.util.ErrorState;
import app.identity.api.IdentityApi;
import app.identity.storage.IdentityDatabase;
import identityserver.IdentityServer;
import keystore.AndroidKeyStoreProvider;
import playservices.PlayServices;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The host side of the tests: the identity server stand-in on this machine, the device's key
 * store and Google Play services, Firebase started with the app, a fresh local store for each
 * test, and waiting for background work.
 */
public final class TestHost {

    static IdentityServer server;

    static IdentityDatabase setUp() throws Exception {
        if (server == null) {
            server = IdentityServer.start(0);
            System.setProperty("identity.server", "http://127.0.0.1:" + server.port() + "/portal/bx");
        }
        if (Security.getProvider("AndroidKeyStore") == null) {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
        // As a device has them: Play services installed, the install's normal permissions
        // granted, and the manifest's content provider started with the app's process.
        Application application = RuntimeEnvironment.getApplication();
        PlayServices.install(application);
        shadowOf(application).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE);
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "identity.colt.net.identity.firebaseinitprovider");
        if (IdentityDatabase.instance != null) {
            IdentityDatabase.instance.close();
            IdentityDatabase.instance = null;
        }
        return IdentityDatabase.getInstance(application);
    }

    /** Idles the main looper until done holds, while background tasks run. */
    static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Answers Yes to the dialog on screen. */
    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitForToast(String text) throws InterruptedException {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Registers an account on the server, as another device would have. */
    static void registerOnServer(String windowsId, String password, String landmark) {
        ErrorState error = new ErrorState();
        IdentityApi.INSTANCE.registerAccount(windowsId, password, "44", "7700900123", windowsId + "@mail.example", landmark, error);
        assertTrue(error.errorMessage, error.errorMessage == null);
    }

    /** The OTP of the last text message the server sent, read as a user reads it. */
    static String lastOtp() {
        List<String> texts = server.texts();
        String text = texts.get(texts.size() - 1);
        return text.substring(text.length() - 6);
    }
}
