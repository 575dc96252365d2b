/*
 * Drives the account page and the screens it opens, under Robolectric, against the server that
 * TestHost starts, and checks the shown status, unlocking, password reset and profile picture
 * upload. Each test opens the page through openPage, which registers the account on the server,
 * can lock it with failed links, saves it in the local store and waits for loading to finish. A
 * screen started for a result is built by started and its outcome is fed back to the caller by
 * returnResult, so the caller's result handling runs as on a device. The store and the fingerprint
 * shadow are set up again before each test.
 */
package identity.colt.net.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.fingerprint.FingerprintManager;
import android.net.Uri;
import android.view.View;

import app.account.util.ErrorState;
import app.identity.api.IdentityApi;
import app.identity.storage.IdentityDatabase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;
import org.robolectric.shadows.ShadowToast;

/** The account page and status, unlock, reset password and profile picture. */
@RunWith(RobolectricTestRunner.class)
public class AccountPageTest {

    /**
     * Local database returned by TestHost.setUp before each test; openPage saves users in it and
     * the picture test reads the stored image back.
     */
    IdentityDatabase store;
    /**
     * Robolectric shadow of the app's fingerprint manager; tests set hardware and enrolled
     * fingerprints on it before opening the page and trigger match results through it.
     */
    ShadowFingerprintManager fingerprints;

    @Before
    public void setUp() throws Exception {
        // Must run before anything else: TestHost.setUp starts the server once, adds the key store
        // provider when missing and reopens the database instance.
        store = TestHost.setUp();
        fingerprints = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
    }

    /**
     * Sets the keyguard-secure and device-secure flags together so the two never disagree; tests
     * switch them to steer a screen toward the device credential prompt or away from it.
     */
    static void secureKeyguard(boolean secure) {
        ShadowKeyguardManager keyguard = shadowOf(RuntimeEnvironment.getApplication().getSystemService(KeyguardManager.class));
        keyguard.setIsKeyguardSecure(secure);
        keyguard.setIsDeviceSecure(secure);
    }

    /** An account on the server and in the store, locked on the server by three wrong passwords. */
    UserLandingPageActivity openPage(String windowsId, boolean locked) throws Exception {
        // Every account gets the same password and landmark; the reset test relies on "Tower
        // Bridge" being the registered landmark, so "Big Ben" is refused.
        TestHost.registerOnServer(windowsId, "Passw0rd!", "Tower Bridge");
        // With locked false the condition fails on the first check and no wrong link is sent; with
        // locked true exactly three are sent.
        for (int i = 0; locked && i < 3; i++) {
            IdentityApi.INSTANCE.linkAccount(windowsId, "wrong", new ErrorState());
        }
        store.saveUser(windowsId, windowsId, windowsId + " title", windowsId + "@mail.example", null, new ErrorState());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserLandingPageActivity.class).putExtra("userId", windowsId);
        UserLandingPageActivity page = Robolectric.buildActivity(UserLandingPageActivity.class, intent).setup().get();
        // The page loads the status in the background; waiting for the progress bar to become
        // INVISIBLE keeps later checks on the toast and lock view from racing that load.
        TestHost.waitUntil(() -> page.findViewById(R.id.userProgressBar).getVisibility() == View.INVISIBLE);
        return page;
    }

    /** Runs the started screen, then hands its result back as Android would. */
    static <T extends Activity> T started(Activity caller, Class<T> screen) {
        // Peek, not get, leaves the request queued so returnResult can match the result to it
        // later; the class name check fails early if the caller opened a different screen.
        Intent intent = shadowOf(caller).peekNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the caller's own intent, so the extras it sent reach it
        // unchanged.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void returnResult(Activity caller, Activity screen) {
        // Reads the still-queued request and delivers the screen's result code and intent to the
        // caller; since the request is only peeked, the same screen can return results more than
        // once, as the OTP steps do.
        Intent request = shadowOf(caller).peekNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * Asks the server, not the store; true means locked, as the unlock tests assert it true after
     * a wrong OTP and false after an unlock.
     */
    static boolean isLocked(String windowsId) {
        return IdentityApi.INSTANCE.getAccountStatus(windowsId, new ErrorState());
    }

    @Test
    public void accountPageOpensFromListAndShowsStatus() throws Exception {
        UserLandingPageActivity active = openPage("ivy", false);
        assertEquals("User Account Active.", ShadowToast.getTextOfLatestToast());
        assertEquals("ivy title", AccountJobsTest.text(active.getWindow().getDecorView(), R.id.userTitle));
        assertEquals("ivy@mail.example", AccountJobsTest.text(active.getWindow().getDecorView(), R.id.userEmail));
        assertEquals(View.GONE, active.findViewById(R.id.userLocked).getVisibility());

        // A separate list screen checks that tapping an account opens this page with the id as its
        // extra.
        AccountsListActivity list = Robolectric.buildActivity(AccountsListActivity.class).setup().get();
        // Runs after the list has registered its receivers, so those registrations are covered by
        // the check.
        TestHost.assertReceiversNotExported();
        // Row 0 is the notifications row, as PushJobsTest shows, so row 1 is the first account.
        AccountJobsTest.laidOut(list, R.id.accounts_list_view).getChildAt(1).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(UserLandingPageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ivy", opened.getStringExtra("userId"));

        // The same page opened for a locked account shows the lock indicator instead of hiding it.
        UserLandingPageActivity locked = openPage("jill", true);
        assertEquals(View.VISIBLE, locked.findViewById(R.id.userLocked).getVisibility());
    }

    @Test
    public void unlockByFingerprint() throws Exception {
        // Detected hardware plus one enrolled fingerprint makes the unlock button start
        // BiometricActivity, which started asserts.
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        UserLandingPageActivity page = openPage("jack", true);
        page.findViewById(R.id.btnUnlockAccount).performClick();
        BiometricActivity check = started(page, BiometricActivity.class);
        // The match sets the check screen's OK result before returnResult hands it to the page.
        fingerprints.authenticationSucceeds();
        returnResult(page, check);

        // The unlock call runs in the background, so the toast is awaited before the view and the
        // server are checked.
        TestHost.waitForToast("Account Unlocked.");
        assertEquals(View.GONE, page.findViewById(R.id.userLocked).getVisibility());
        assertFalse(isLocked("jack"));
    }

    @Test
    public void unlockFallsBackToPinThenOtpAndRefusesWrongOtp() throws Exception {
        fingerprints.setIsHardwareDetected(true);
        fingerprints.setDefaultFingerprints(1);
        UserLandingPageActivity page = openPage("kim", true);
        View unlock = page.findViewById(R.id.btnUnlockAccount);
        // Two failed fingerprint checks: the next try skips the fingerprint.
        for (int i = 0; i < 2; i++) {
            unlock.performClick();
            // Get, not peek, removes each request so the next click's request is read on the next
            // pass.
            IntentForResult request = shadowOf(page).getNextStartedActivityForResult();
            // A cancelled result with no data stands for a failed fingerprint check.
            shadowOf(page).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        }
        // Once the fingerprint is skipped, a secure keyguard makes the third click ask for the
        // device credential.
        secureKeyguard(true);
        unlock.performClick();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, shadowOf(page).getNextStartedActivityForResult().intent.getAction());

        // With no secure keyguard and no fingerprint service, the OTP screen is the only route
        // left.
        secureKeyguard(false);
        TestHost.noFingerprintService();
        unlock.performClick();
        UnlockAccountActivity otpScreen = started(page, UnlockAccountActivity.class);
        TestHost.waitForToast("OTP sent to registered mobile number.");
        AccountJobsTest.type(otpScreen, R.id.unlockOtp, "wrong");
        otpScreen.findViewById(R.id.btnUnlockOtp).performClick();
        // The wrong OTP is still handed back; the page answers with "Invalid OTP." and the account
        // stays locked.
        returnResult(page, otpScreen);
        TestHost.waitForToast("Invalid OTP.");
        assertTrue(isLocked("kim"));

        // The same OTP screen is reused; TestHost.lastOtp takes the last six characters of the
        // server's latest text message.
        AccountJobsTest.type(otpScreen, R.id.unlockOtp, TestHost.lastOtp());
        otpScreen.findViewById(R.id.btnUnlockOtp).performClick();
        returnResult(page, otpScreen);
        TestHost.waitForToast("Account Unlocked.");
        assertFalse(isLocked("kim"));
    }

    @Test
    public void resetPasswordChecksFieldsThenOtpAndLandmark() throws Exception {
        TestHost.noFingerprintService();
        UserLandingPageActivity page = openPage("kate", false);
        page.findViewById(R.id.btnResetPassword).performClick();
        // Reset is started without a result request, so it is read with getNextStartedActivity
        // rather than started.
        Intent intent = shadowOf(page).getNextStartedActivity();
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class, intent).setup().get();
        View button = reset.findViewById(R.id.btnResetPassword);

        // "Short#1" has 7 characters, one under the 8 the toast names; both fields match, so only
        // the length rule fails.
        AccountJobsTest.type(reset, R.id.txtResetPasswordNewPassword, "Short#1");
        AccountJobsTest.type(reset, R.id.txtResetPasswordRetypeNewPassword, "Short#1");
        button.performClick();
        assertEquals("New password should at least 8 char(s) long.", ShadowToast.getTextOfLatestToast());
        // Only the first field changes: "NewPassw0rd" has 11 characters, but the retype field
        // still holds "Short#1", so the mismatch rule fails next.
        AccountJobsTest.type(reset, R.id.txtResetPasswordNewPassword, "NewPassw0rd");
        button.performClick();
        assertEquals("Retype new password mismatch.", ShadowToast.getTextOfLatestToast());

        AccountJobsTest.type(reset, R.id.txtResetPasswordRetypeNewPassword, "NewPassw0rd");
        button.performClick();
        // With valid fields the reset screen starts the OTP screen for a result, which started
        // checks by class.
        ResetPasswordOtpActivity otpScreen = started(reset, ResetPasswordOtpActivity.class);
        TestHost.waitForToast("OTP sent to registered mobile number.");
        AccountJobsTest.type(otpScreen, R.id.txtResetPasswordOtp, TestHost.lastOtp());
        // The OTP is right but the landmark differs from the registered one, so only the landmark
        // check fails.
        AccountJobsTest.type(otpScreen, R.id.txtResetPasswordFavoriteLandmark, "Big Ben");
        otpScreen.findViewById(R.id.btnResetPasswordOtp).performClick();
        returnResult(reset, otpScreen);
        TestHost.waitForToast("Favorite landmark does not match.");

        // The OTP field keeps its earlier value, so only the landmark changes on the second try.
        AccountJobsTest.type(otpScreen, R.id.txtResetPasswordFavoriteLandmark, "Tower Bridge");
        otpScreen.findViewById(R.id.btnResetPasswordOtp).performClick();
        returnResult(reset, otpScreen);
        TestHost.waitForToast("Password reset successful.");
        // A successful reset finishes the reset screen.
        assertTrue(reset.isFinishing());
        ErrorState error = new ErrorState();
        // A link with the new password that reports no error shows the server took the change.
        IdentityApi.INSTANCE.linkAccount("kate", "NewPassw0rd", error);
        assertNull(error.errorMessage);
    }

    @Test
    public void profilePictureIsSelectedShrunkCheckedByPinAndStored() throws Exception {
        TestHost.noFingerprintService();
        UserLandingPageActivity page = openPage("liam", false);
        // Tapping the picture starts the upload screen with a "base64Image" extra, which must be
        // present even though the saved image was null.
        page.findViewById(R.id.userProfilePicture).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertTrue(intent.hasExtra("base64Image"));
        UploadImageActivity upload = Robolectric.buildActivity(UploadImageActivity.class, intent).setup().get();

        upload.findViewById(R.id.btnUploadImageSelect).performClick();
        IntentForResult pick = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 400 by 300 image is PNG-encoded into memory to serve as the picked file.
        Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/1");
        // The bytes are registered under the content URI so the content resolver opens them when
        // the upload screen reads the picked image.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        // Hands the URI back as the picker's OK result, as a gallery app would.
        shadowOf(upload).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));

        secureKeyguard(true);
        upload.findViewById(R.id.btnUploadImage).performClick();
        // The selected bitmap is shrunk from 400 to 240 pixels wide before it is stored.
        assertEquals(240, UploadImageActivity.getSelectedBitmap(upload).getWidth());
        // With a secure keyguard, the upload asks for the device credential before storing.
        IntentForResult pin = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, pin.intent.getAction());
        // An OK result with no data stands for a correct PIN.
        shadowOf(upload).receiveResult(pin.intent, Activity.RESULT_OK, null);

        TestHost.waitForToast("Profile picture updated.");
        TestHost.waitUntil(page::isFinishing);
        String stored = store.getUser("liam").base64Image;
        assertNotNull(stored);
        // The locally stored image must equal the server's profile image, so both sides were
        // updated.
        assertEquals(IdentityApi.INSTANCE.getProfile("liam", new ErrorState()).base64Image, stored);
    }
}
