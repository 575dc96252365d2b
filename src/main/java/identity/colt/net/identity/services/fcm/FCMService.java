/*
 * Handles Firebase Cloud Messaging pushes and token updates. Each push's title, body and group are
 * stored in the IdentityDatabase as a group entry and a notification record, then shown as a
 * system notification that opens SplashActivity. If any of those steps throws, an error
 * notification is shown instead. A new token is cached and passed to a device-registration
 * IdentityTask. onCreate sets the repository, which both callbacks use.
 */
package identity.colt.net.identity.services.fcm;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import app.common.util.StringChecks;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import app.identity.storage.IdentityDatabase;
import app.identity.IdentityTask;
import app.account.util.AppUtils;
import app.account.util.ErrorState;

import identity.colt.net.identity.R;
import identity.colt.net.identity.SplashActivity;

public class FCMService extends FirebaseMessagingService {
    public IdentityDatabase repository;

    /**
     * A {@link android.app.Service} Lifecycle callback. Invoked when the Service is created.
     */
    public void onCreate() {
        super.onCreate();
        this.repository = IdentityDatabase.getInstance(this.getApplicationContext());
    }

    public void onMessageReceived(RemoteMessage pushMessage) {
        Log.d("identity", "******************** onMessageReceived: ");
        ErrorState error = new ErrorState();
        NotificationCompat.Builder notificationBuilder;
        int id;
        try {
            // The generated id becomes the notification id when it parses as an int. A non-numeric
            // or out-of-range value throws, and a random int is used instead.
            id = Integer.parseInt(AppUtils.generateId());
        } catch (Exception ne) {
            id = AppUtils.random.nextInt();
        }

        try {
            Map<String, String> data = pushMessage.getData();
            String title = data.get("title");
            String message = data.get("body");
            String topic = data.get("group");
            // A push with no group is filed under "Default", which serves both as the stored group
            // name and as the notification group key.
            if (StringChecks.isEmpty(topic)) {
                topic = "Default";
            }

            // The group entry gets a truncated message, while the full text goes to the
            // notification record. Calling throwIfError after each save turns a reported failure
            // into an exception, which skips the normal notification and reaches the error branch.
            this.repository.saveGroup(topic, AppUtils.truncate(message), error);
            error.throwIfError();
            this.repository.saveNotification(topic, title, message, error);
            error.throwIfError();
            // Create an explicit intent for an Activity in your app
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Create a PendingIntent that opens the splash screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            notificationBuilder = new NotificationCompat.Builder(this, "identity.channel");
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(message);
            notificationBuilder.setGroup(topic);
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setContentIntent(pendingIntent);
        } catch (Exception e) {
            // The error notification has no content intent, uses its own group apart from normal
            // messages, and dismisses itself after 20000 ms, which is 20 seconds.
            notificationBuilder = new NotificationCompat.Builder(this, "identity.channel");
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
            notificationBuilder.setContentTitle("Error");
            notificationBuilder.setContentText(String.format("Device is failing to process push notifications: [%s]", e.getMessage()));
            notificationBuilder.setGroup("identity.error");
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            notificationBuilder.setAutoCancel(true);
            notificationBuilder.setTimeoutAfter(20000L);
        }

        android.app.Notification notification = notificationBuilder.build();
        NotificationManagerCompat.from(this).notify(id, notification);
    }

    /**
     * Caches the token under "fcm_token" first, then starts a task that registers the device with
     * it.
     */
    public void onNewToken(String token) {
        ErrorState error = new ErrorState();
        this.repository.saveCache("fcm_token", token, error);
        new IdentityTask(this.getApplicationContext()).execute("register_device", token);
    }
}
