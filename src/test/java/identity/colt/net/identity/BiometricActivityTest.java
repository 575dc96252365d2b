/*
 * Checks the fingerprint screen on its own under Robolectric; setUp gives every test detected
 * hardware and one enrolled fingerprint, so each test changes only what it needs. The screen
 * reports through its result: OK with "success" 0 for a recognized finger, or CANCELED with
 * "success" 1 after an error toast, which assertCancelled checks. An unrecognized finger only
 * toasts and leaves the screen open for another try.
 */
package identity.colt.net.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;

import java.security.Security;

import keystore.AndroidKeyStoreProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

/** The fingerprint check. */
@RunWith(RobolectricTestRunner.class)
public class BiometricActivityTest {

    ShadowFingerprintManager fingerprints;

    @Before
    public void setUp() throws Exception {
        // Needed before the screen starts because the screen uses the AndroidKeyStore provider,
        // which TestHost.setUp adds when missing.
        TestHost.setUp();
        fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
    }

    /**
     * The toast is awaited first because the screen may finish only after its checks complete; -1
     * as the default makes a missing "success" extra fail the assertion.
     */
    static void assertCancelled(BiometricActivity check, String toast) throws Exception {
        TestHost.waitForToast(toast);
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(check).getResultCode());
        assertEquals(1, shadowOf(check).getResultIntent().getIntExtra("success", -1));
    }

    @Test
    public void unrecognisedFingerIsToastedThenRecognisedFingerReturnsOk() throws Exception {
        BiometricActivity check = Robolectric.buildActivity(BiometricActivity.class).setup().get();
        fingerprints.authenticationFails();
        TestHost.waitForToast("Cannot recognize the fingerprint scanned.");
        assertFalse(check.isFinishing());

        fingerprints.authenticationSucceeds();
        assertTrue(check.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(check).getResultCode());
        assertEquals(0, shadowOf(check).getResultIntent().getIntExtra("success", -1));
    }

    @Test
    public void missingHardwareFingerOrKeyStoreCancels() throws Exception {
        // The three failure cases run in turn: no enrolled fingerprint, then no hardware, then no
        // key store.
        fingerprints.setDefaultFingerprints(0);
        assertCancelled(Robolectric.buildActivity(BiometricActivity.class).setup().get(),
                "Biometric authentication is not active on this device.");

        fingerprints.setIsHardwareDetected(false);
        assertCancelled(Robolectric.buildActivity(BiometricActivity.class).setup().get(),
                "Device does not support biometric authentication.");

        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        // Removing the provider makes the key store unreachable and drives the error path; the
        // finally block puts it back so later tests in the same JVM find it.
        Security.removeProvider("AndroidKeyStore");
        try {
            assertCancelled(Robolectric.buildActivity(BiometricActivity.class).setup().get(),
                    "Error in biometric authentication.");
        } finally {
            Security.addProvider(new AndroidKeyStoreProvider());
        }
    }
}
