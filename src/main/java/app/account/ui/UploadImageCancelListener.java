/*
 * Closes the upload image screen when tapped, without setting any result.
 */
package app.account.ui;

import android.view.View;

import identity.colt.net.identity.UploadImageActivity;

public class UploadImageCancelListener implements View.OnClickListener {

    public final UploadImageActivity activity;

    public UploadImageCancelListener(final UploadImageActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        this.activity.finish();
    }
}
