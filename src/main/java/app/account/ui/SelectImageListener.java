package app.account.ui;

import android.content.Intent;
import android.view.View;

import identity.colt.net.identity.UploadImageActivity;

/**
 * Opens the system image picker. The chosen image comes back to the activity as result 114.
 */
public class SelectImageListener implements View.OnClickListener {

    public final UploadImageActivity activity;

    public SelectImageListener(final UploadImageActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        this.activity.startActivityForResult(intent, 114);
    }
}
