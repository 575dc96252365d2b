/*
 * Holds the state for one fingerprint scan: the context, the callback that receives results, and a
 * cancellation signal. Instances come from create, which rejects a null context or callback.
 * getCallback lets the relaying callback reach that receiver. cancel stops a scan that holds a
 * signal and marks the helper as cancelled.
 */
package app.fingerprint;

import android.content.Context;
import android.os.CancellationSignal;

import java.security.KeyStore;
import java.util.UUID;

import javax.crypto.Cipher;

public class FingerprintHelper {

    /**
     * A random id generated once, when the class loads, and shared by every helper in the process.
     */
    public static final String sessionId = UUID.randomUUID().toString();

    public Cipher cipher;
    public KeyStore keyStore;
    public Context context;
    public FingerprintResultCallback callback;
    public CancellationSignal cancellationSignal;
    public boolean cancelled;

    public FingerprintHelper(final Context context, final FingerprintResultCallback callback) {

        this.callback = callback;
        this.context = context;
    }

    /**
     * The static accessor lets FingerprintCallback reach the receiver without touching the field
     * directly.
     */
    public static FingerprintResultCallback getCallback(final FingerprintHelper helper) {

        return helper.callback;
    }

    /**
     * Both arguments are checked here rather than in the constructor, so only create guarantees
     * non-null values.
     */
    public static FingerprintHelper create(final Context context, final FingerprintResultCallback callback) {

        if (context == null)
            throw new IllegalArgumentException("Context cannot be null.");

        if (callback == null)
            throw new IllegalArgumentException("FingerPrintAuthCallback cannot be null.");

        return new FingerprintHelper(context, callback);
    }

    /**
     * Acts only when a signal is held. It marks the scan cancelled, stops it, and clears the
     * signal, so a second call does nothing.
     */
    public void cancel() {

        if (this.cancellationSignal != null) {

            this.cancelled = true;
            this.cancellationSignal.cancel();
            this.cancellationSignal = null;
        }
    }


}
