/*
 * Runs a fingerprint check that unlocks a freshly generated AndroidKeyStore key. onCreate builds a
 * FingerprintHelper around a BiometricAuthHandler, then checks the OS level, the fingerprint
 * hardware and the enrolled fingerprints. Any failed check shows a toast, puts extra "success" = 1
 * on the handler's intent, sets RESULT_CANCELED and finishes the handler's activity. When every
 * check passes, it creates an AES key, an AES/CBC/PKCS7Padding cipher in encrypt mode and a
 * CryptoObject, and starts FingerprintManager.authenticate with a FingerprintCallback. The helper
 * carries the key store, cipher and cancellation signal that these steps share, and onDestroy
 * cancels it.
 */
package identity.colt.net.identity;

import android.support.v7.app.AppCompatActivity;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import app.account.ui.BiometricAuthHandler;

import app.fingerprint.FingerprintCallback;
import app.fingerprint.FingerprintHelper;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class BiometricActivity extends AppCompatActivity {

    /**
     * Created in onCreate and holding the state the authentication steps share; the static
     * getBiometricManager exposes it.
     */
    public FingerprintHelper biometricManager;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biometric);
        // getSupportActionBar() may return null, so the title is set only when it returns a value.
        if(getSupportActionBar() != null){
            getSupportActionBar().setTitle(R.string.biometric_auth);
        }

        Context applicationContext = getApplicationContext();
        biometricManager = FingerprintHelper.create(applicationContext,
                new BiometricAuthHandler(this, applicationContext));

        // If the helper's cancelled flag is already set right after creation, its cancel() is
        // called; setup continues either way.
        if(biometricManager.cancelled){
            biometricManager.cancel();
        }

        Context context = biometricManager.context;

        // Both flags start true and each failed check clears one, so the key setup below runs only
        // if no check failed. finish() does not end onCreate, so these flags are what keep the
        // rest from running after a failure.
        boolean hasHardware = true, hasCapability = true;

        //Check if os support fingerprint operations.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below API 23 (M) FingerprintManager is unavailable; clearing hasCapability keeps the
            // later block, which uses it without a version check, from running.
            hasCapability = false;
            // The callback is cast to BiometricAuthHandler, which matches the handler passed to
            // FingerprintHelper.create above; its context, intent and activity receive the toast
            // and the cancelled result.
            BiometricAuthHandler handler = (BiometricAuthHandler) biometricManager.callback;
            Toast.makeText(handler.context, "OS does not support biometric authentication.", Toast.LENGTH_SHORT).show();
            handler.intent.putExtra("success", 1);
            handler.activity.setResult(RESULT_CANCELED, handler.intent);
            handler.activity.finish();

        }else {
            //Check if device supports fingerprint identity verification
            FingerprintManager fingerprintManager =
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE) : null;
            // A null service counts as no hardware, so enrollment is checked only on devices that
            // report a sensor.
            hasHardware = fingerprintManager != null && fingerprintManager.isHardwareDetected();

            if(!hasHardware){
                BiometricAuthHandler handler = (BiometricAuthHandler) biometricManager.callback;
                Toast.makeText(handler.context, "Device does not support biometric authentication.", Toast.LENGTH_SHORT).show();
                handler.intent.putExtra("success", 1);
                handler.activity.setResult(RESULT_CANCELED, handler.intent);
                handler.activity.finish();
            }else{
                fingerprintManager =
                        (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ? (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE) : null;
                //Check if user has fingerprint enrolled
                hasCapability = fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();

                if(!hasCapability){
                    BiometricAuthHandler handler = (BiometricAuthHandler) biometricManager.callback;
                    Toast.makeText(handler.context, "Biometric authentication is not active on this device.", Toast.LENGTH_SHORT).show();
                    handler.intent.putExtra("success", 1);
                    handler.activity.setResult(RESULT_CANCELED, handler.intent);
                    handler.activity.finish();
                }
            }
        }

       // Reached only on API 23 or later, with hardware present and at least one fingerprint
       // enrolled.
       if(hasHardware && hasCapability) {
            FingerprintManager fingerprintManager =
                    (FingerprintManager) biometricManager.context.getSystemService(Context.FINGERPRINT_SERVICE);

            //Generate the authentication key in the Android key store
            biometricManager.keyStore = null;
            // The three stages (key, cipher, init) each run only if the previous one succeeded,
            // tracked by these flags. A failure in key generation or cipher creation is reported
            // once, at the else branch further down; a failure during init is reported by its own
            // catch.
            boolean keyGenerated = false;
            try {
                // Each start generates a key under the same FingerprintHelper.sessionId. Because
                // user authentication is required, the key works only through the CryptoObject
                // passed to authenticate.
                biometricManager.keyStore = KeyStore.getInstance("AndroidKeyStore");
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
                // A java.security.KeyStore must be loaded before any access; the AndroidKeyStore
                // type takes a null parameter.
                biometricManager.keyStore.load(null);
                // The CBC block mode and PKCS7 padding set here must match the transformation
                // passed to Cipher.getInstance below, or cipher.init rejects the key.
                keyGenerator.init(new KeyGenParameterSpec.Builder(FingerprintHelper.sessionId,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes("CBC")
                        .setUserAuthenticationRequired(true)
                        .setEncryptionPaddings("PKCS7Padding")
                        .build());
                keyGenerator.generateKey();
                keyGenerated = true;
            } catch (NoSuchAlgorithmException | NoSuchProviderException | KeyStoreException
                    | InvalidAlgorithmParameterException | CertificateException | IOException e) {
                //Reported below as a key failure
            }

            //Create the cipher
            boolean cipherCreated = false;
            if (keyGenerated) {
                try {
                    biometricManager.cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
                    cipherCreated = true;
                } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
                    //Reported below as a key failure
                }
            }

            //Initialize the cipher with the generated key
            boolean cipherInitialized = false;
            if (cipherCreated) {
                try {
                    biometricManager.keyStore.load(null);
                    // The key is read back under the same FingerprintHelper.sessionId alias it was
                    // generated with; AndroidKeyStore entries take no password, hence null.
                    SecretKey key = (SecretKey) biometricManager.keyStore.getKey(FingerprintHelper.sessionId, null);
                    biometricManager.cipher.init(Cipher.ENCRYPT_MODE, key);
                    cipherInitialized = true;
                } catch (KeyStoreException | CertificateException | UnrecoverableKeyException | IOException
                        | NoSuchAlgorithmException | InvalidKeyException e) {
                    // Both failure paths report code 566 through the callback's showError, with
                    // different messages; authentication is then not started.
                    biometricManager.callback.showError(566, "Failed to generate cipher key for authentication.");
                }
            } else {
                biometricManager.callback.showError(566, "Failed to generate secrete key for authentication.");
            }

            FingerprintManager.CryptoObject cryptoObject;
            // The CryptoObject is built only from a cipher that reached init, so cryptoObject
            // stays null after any earlier failure.
            if (cipherInitialized) {
                cryptoObject = new FingerprintManager.CryptoObject(biometricManager.cipher);
            } else {
                cryptoObject = null;
            }

            // Authentication starts only with an initialized cipher; otherwise the listener got
            // the error above and no scan begins.
            if (cryptoObject != null) {
                // A fresh signal is created for each scan and stored on the helper, which then
                // holds the handle to this scan.
                biometricManager.cancellationSignal = new CancellationSignal();
                // Called with flags 0; FingerprintCallback receives the helper, so the scan result
                // reaches the same shared state.
                fingerprintManager.authenticate(cryptoObject, biometricManager.cancellationSignal, 0,
                        new FingerprintCallback(biometricManager), null);
            }
       }
    }
    /**
     * Public accessor for fingerprintHelper instance.
     */
    public static FingerprintHelper getBiometricManager(BiometricActivity activity){
        // Returns the helper set in onCreate, or null if called before onCreate has run.
        return activity.biometricManager;
    }
    /**
     * method to inflate options menu
     * @param menu menu instance to inflate.
     * @return success flag
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_button_menu, menu);
        return true;
    }

    /**
     * Once destroyed, terminate the biometric auth listener
     */
    @Override
    public void onDestroy(){
        super.onDestroy();
        // The helper is cancelled only if onCreate created it; the version check always passes on
        // API 23 and later, where a scan can run.
        if(biometricManager != null)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                biometricManager.cancel();
    }

    /**
     * Handle cancel operation by terminating activity.
     * @param item instance of clicked item
     * @return boolean status signifying if the selection event was handled.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu cancel item only finishes the activity; stopping the scan is left to onDestroy.
        switch (item.getItemId()) {
            case R.id.menu_cancel:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
