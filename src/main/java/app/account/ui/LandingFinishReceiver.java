/*
 * Closes the user landing page when its broadcast arrives. The intent content is ignored, and the
 * receiver only calls finish on the activity it was built with.
 */
package app.account.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import identity.colt.net.identity.UserLandingPageActivity;

public class LandingFinishReceiver extends BroadcastReceiver {

    public final UserLandingPageActivity activity;

    public LandingFinishReceiver(final UserLandingPageActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        this.activity.finish();
    }
}
