/*
 * Stand-in for Google Play services on the device, which Robolectric lacks and from which Firebase
 * Instance ID asks for its push token: the package com.google.android.gms (a versionCode past
 * 12000000, holding the c2dm SEND permission) and its registration service, bound for
 * com.google.android.c2dm.intent.REGISTER through a Messenger. It answers each token request with
 * a registration_id that it makes itself, at random, one per app, sender and scope, and
 * acknowledges one-way requests. The host side of a run or test installs it, as a device has it.
 */
package playservices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public final class PlayServices extends Handler {

    static final String PACKAGE = "com.google.android.gms";

    private final Map<String, String> tokens = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    private PlayServices() {
        super(Looper.getMainLooper());
    }

    public static void install(Application application) {
        PackageInfo gms = new PackageInfo();
        gms.packageName = PACKAGE;
        gms.setLongVersionCode(19000000);
        gms.requestedPermissions = new String[] {"com.google.android.c2dm.permission.SEND"};
        gms.requestedPermissionsFlags = new int[] {PackageInfo.REQUESTED_PERMISSION_GRANTED};
        shadowOf(application.getPackageManager()).installPackage(gms);
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.c2dm.intent.REGISTER").setPackage(PACKAGE),
                new ComponentName(PACKAGE, PACKAGE + ".RegistrationService"),
                new Messenger(new PlayServices()).getBinder());
    }

    /** what 1 asks for a token (data: pkg, and the request's sender, scope and appid); what 2 is one-way. */
    @Override
    public void handleMessage(Message request) {
        Bundle answer = new Bundle();
        if (request.what == 2) {
            answer.putBoolean("ack", true);
        } else {
            Bundle data = request.getData().getBundle("data");
            String key = request.getData().getString("pkg") + "|" + data.getString("sender") + "|" + data.getString("scope");
            Bundle result = new Bundle();
            result.putString("registration_id", tokens.computeIfAbsent(key, k -> data.getString("appid") + ":APA91b" + newSecret()));
            answer.putBundle("data", result);
        }
        Message reply = Message.obtain();
        reply.arg1 = request.arg1;
        reply.setData(answer);
        try {
            request.replyTo.send(reply);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    private String newSecret() {
        byte[] bytes = new byte[96];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
