package identity.colt.net.identity.services.fcm;

import a.b.b.a.e_2;
import a.b.c.a.Y;
import a.b.c.a.ca;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import c.b.a.a.d.b.p;
import c.b.b.f.b_2;

import com.google.firebase.messaging.FirebaseMessagingService;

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

    public void a(b_2 pushMessage) {
        Log.d("identity", "******************** onMessageReceived: ");
        ErrorState error = new ErrorState();
        Y notificationBuilder;
        int id;
        try {
            id = Integer.parseInt(AppUtils.generateId());
        } catch (Exception ne) {
            id = AppUtils.random.nextInt();
        }

        try {
            Map data = pushMessage.b();
            String title = (String) data.get("title");
            String message = (String) data.get("body");
            String topic = (String) data.get("group");
            if (p.a((CharSequence) topic)) {
                topic = "Default";
            }

            this.repository.saveGroup(topic, AppUtils.truncate(message), error);
            error.throwIfError();
            this.repository.saveNotification(topic, title, message, error);
            error.throwIfError();
            // Create an explicit intent for an Activity in your app
            Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // Create a PendingIntent that opens the splash screen.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
            notificationBuilder = new Y(this, "identity.channel");
            notificationBuilder.N.icon = R.mipmap.ic_launcher;
            notificationBuilder.c(title);
            notificationBuilder.b(message);
            notificationBuilder.u = topic;
            notificationBuilder.l = 0;
            notificationBuilder.a(true);
            notificationBuilder.f = pendingIntent;
        } catch (Exception e) {
            notificationBuilder = new Y(this, "identity.channel");
            notificationBuilder.N.icon = R.mipmap.ic_launcher;
            notificationBuilder.c("Error");
            notificationBuilder.b(String.format("Device is failing to process push notifications: [%s]", e.getMessage()));
            notificationBuilder.u = "identity.error";
            notificationBuilder.l = 0;
            notificationBuilder.a(true);
            notificationBuilder.L = 20000L;
        }

        ca notificationManager = new ca(this);
        android.app.Notification notification = notificationBuilder.a();
        Bundle extras = e_2.a(notification);
        if (extras != null && extras.getBoolean("android.support.useSideChannel")) {
            ca.a_2 task = new ca.a_2(notificationManager.f.getPackageName(), id, null, notification);
            notificationManager.a(task);
            notificationManager.g.cancel(null, id);
        } else {
            int notificationId = id;
            String tag = null;
            notificationManager.g.notify(tag, notificationId, notification);
        }
    }

    public void b(String token) {
        ErrorState error = new ErrorState();
        this.repository.saveSetting("fcm_token", token, error);
        (new IdentityTask(this.getApplicationContext())).execute(new String[]{"register_device", token});
    }
}
