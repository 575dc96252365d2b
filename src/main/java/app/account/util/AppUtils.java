/*
 * Static helpers and shared constants: date formats, an id generator, a text truncator, and
 * receiver registration that picks its call by API level.
 */
package app.account.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import app.identity.api.StringDecrypter;

public class AppUtils {

    public static String lastResult = "";

    public static final String prefix = StringDecrypter.INSTANCE.decrypt("HQh8dyFXOyYHdDN/LBNYAwYqBRQKFEUwcCU8fHh4ZntxZXFDVV8=");

    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss");
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMddHHmmssSSS");
    public static final SimpleDateFormat shortTimestampFormat = new SimpleDateFormat("yyMMddHHmmssSSS");

    public static final Random random = new Random();

    /**
     * Ids are the 15-digit yyMMddHHmmssSSS time followed by nextInt(999), a value from 0 to 998
     * with no padding, so lengths range from 16 to 18 characters.
     */
    public static final String generateId() {
        return String.format("%s%s",
                shortTimestampFormat.format(new Date()),
                random.nextInt(999));
    }

    public static final String truncate(String content) {
        String tc = content;
        int limit = 50;
        // Longer text keeps its first 49 characters plus three dots, so a 60-character string
        // becomes 52 characters; text of 50 or fewer is returned unchanged.
        if(content.length() > limit) {
            tc = String.format("%s...", content.substring(0, limit-1));
        }
        return tc;
    }

    /**
     * Registers a receiver for the app's own broadcasts, closed to other apps where the platform
     * takes the flag.
     */
    public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            // Context.RECEIVER_NOT_EXPORTED
            context.registerReceiver(receiver, filter, 0x4);
        } else {
            // Below API 33 the receiver is registered without any flags.
            context.registerReceiver(receiver, filter);
        }
    }

}
