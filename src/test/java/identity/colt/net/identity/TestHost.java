package identity.colt.net.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import java.security.Security;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import app.account.util.ErrorState;
import app.identity.api.IdentityApi;
import app.identity.storage.IdentityDatabase;
import identityserver.IdentityServer;
import keystore.AndroidKeyStoreProvider;
import playservices.PlayServices;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.function.ThrowingRunnable;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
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
        waitUntil(done, true);
    }

    /** Waits until done holds while background tasks run; idle says if the main looper runs too. */
    static void waitUntil(BooleanSupplier done, boolean idle) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        if (idle) shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            if (idle) shadowOf(Looper.getMainLooper()).idle();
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

    /** Runs step while the server answers nothing, as over a slow network: step must not wait for it. */
    static void whileServerSlow(ThrowingRunnable step) throws Throwable {
        CountDownLatch held = new CountDownLatch(1);
        CountDownLatch done = new CountDownLatch(1);
        AtomicBoolean waited = new AtomicBoolean();
        Thread holder = new Thread(() -> {
            synchronized (server) {
                held.countDown();
                try {
                    waited.set(!done.await(5, TimeUnit.SECONDS));
                } catch (InterruptedException e) {
                }
            }
        });
        holder.start();
        held.await();
        try {
            step.run();
        } finally {
            done.countDown();
            holder.join();
        }
        assertFalse("waited for the server", waited.get());
    }

    /** A device without a fingerprint service: getSystemService answers null for it. */
    static void noFingerprintService() {
        ShadowContextImpl context = Shadow.extract(RuntimeEnvironment.getApplication().getBaseContext());
        context.removeSystemService(Context.FINGERPRINT_SERVICE);
    }

    /** Every receiver that the app's screens have registered takes no other app's broadcasts. */
    static void assertReceiversNotExported() {
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (receiver.broadcastReceiver.getClass().getName().startsWith("app.")) {
                assertEquals(receiver.broadcastReceiver.toString(), Context.RECEIVER_NOT_EXPORTED, receiver.flags & Context.RECEIVER_NOT_EXPORTED);
            }
        }
    }
}
