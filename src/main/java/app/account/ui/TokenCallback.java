/*
 * Receives the Firebase instance ID token and keeps the device registration in step with it. The
 * token is compared with the one cached in the splash activity's session. A new or changed token
 * is cached and then registered. An unchanged token is registered again only when the cached
 * registration status says the last attempt failed.
 */
package app.account.ui;

import android.util.Log;
import android.widget.Toast;

import app.account.util.ErrorState;
import app.common.util.StringChecks;
import app.identity.IdentityTask;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.InstanceIdResult;

import identity.colt.net.identity.SplashActivity;

public class TokenCallback implements OnSuccessListener<InstanceIdResult> {

    /**
     * Gives access to the splash activity, through the thread that set up this callback.
     */
    public final SplashInitThread initThread;

    @Override
    public void onSuccess(InstanceIdResult instanceIdResult) {

        try {
            String token = instanceIdResult.getToken();
            Log.d("identity", "********************** TOKEN received");

            // Example: the cached token is abc and abc arrives. A status of failed, in any letter
            // case, sends a new registration. Any other status, or no status, sends nothing.
            String registeredFcmToken = SplashActivity.getAppSession(this.initThread.activity).getCacheValue("fcm_token");

            if (!StringChecks.isEmpty(registeredFcmToken) && registeredFcmToken.equals(token)) {

                String status = SplashActivity.getAppSession(this.initThread.activity).getCacheValue("register.device.status");

                if (status != null && status.equalsIgnoreCase("FAILED")) {

                    IdentityTask fcmRegistrationtask = new IdentityTask(this.initThread.activity.getApplicationContext());
                    fcmRegistrationtask.execute("register_device", token);
                }
            } else {

                ErrorState error = new ErrorState();

                // The token is cached before the register task runs, so a later start treats this
                // token as already known.
                SplashActivity.getAppSession(this.initThread.activity).saveCache("fcm_token", token, error);

                IdentityTask fcmRegistrationtask = new IdentityTask(this.initThread.activity.getApplicationContext());
                fcmRegistrationtask.execute("register_device", token);
            }

        }

        catch(Exception ex){

            // Any failure ends as a toast instead of propagating.
            Toast.makeText(this.initThread.activity.getApplicationContext(), String.format("Initialization Exception: %s", ex.getMessage()), Toast.LENGTH_LONG).show();
        }
    }

    public TokenCallback(final SplashInitThread initThread) {

        this.initThread = initThread;
    }
}
