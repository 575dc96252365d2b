/*
 * Opens the profile picture upload screen for one user from the landing page. The user id and the
 * user's current Base64 image go along as intent extras.
 */
package app.account.ui;

import android.content.Intent;
import android.view.View;

import identity.colt.net.identity.UploadImageActivity;
import identity.colt.net.identity.UserLandingPageActivity;

public class OpenUploadImageClickListener implements View.OnClickListener {

    public final UserLandingPageActivity activity;
    public final String userId;

    public OpenUploadImageClickListener(final UserLandingPageActivity activity, final String userId) {

        this.activity = activity;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        // The intent is built with the application context but started from the activity, so the
        // upload screen opens on top of the landing page.
        Intent intent = new Intent(this.activity.getApplicationContext(), UploadImageActivity.class);
        intent.putExtra("userId", this.userId);
        // The receiving screen looks the image up by this key.
        intent.putExtra("base64Image", UserLandingPageActivity.getUser(this.activity).base64Image);

        this.activity.startActivity(intent);
    }
}
