package identity.colt.net.identity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.Bundle;

import app.account.ui.SplashInitThread;
import app.identity.storage.IdentityDatabase;

/**
 * Splash screen activity appears when the application launches.
 */
public class SplashActivity extends AppCompatActivity {

    public IdentityDatabase appSession;

    // setters and getters
    public static IdentityDatabase getAppSession(SplashActivity activity) {
        return activity.appSession;
    }

    public static void createNotificationChannel(SplashActivity activity) {
        activity.createNotificationChannel();
    }

    public final void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("identity.channel", name, importance);
            channel.setDescription(description);
            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appSession = IdentityDatabase.getInstance(getApplicationContext());

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.splash);

        // run the init thread
        new SplashInitThread(this).start();
    }

}
