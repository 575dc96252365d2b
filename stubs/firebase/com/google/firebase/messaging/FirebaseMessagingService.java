/*
 * Stand-in for Firebase's FirebaseMessagingService: Firebase is not served and needs Google's
 * servers. The push service (in tests, the host) creates the service and hands it messages and
 * new tokens.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
