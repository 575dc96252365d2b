/*
 * Lets a user replace a profile picture: it previews an optional existing image passed in as
 * base64, lets the user pick a new image, and uploads it once an identity check succeeds. onCreate
 * decodes the preview, registers a receiver for "identity.upload.image" and attaches the select,
 * upload and cancel listeners. onActivityResult handles both the image picker and the verification
 * screens, keyed by request code. For the verification codes, a success re-encodes selectedBitmap
 * as base64 PNG and starts an IdentityTask. selectedBitmap is the state that connects picking to
 * uploading, and failedAttempts counts biometric failures only.
 */
package identity.colt.net.identity;

import android.support.v7.app.AppCompatActivity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.account.ui.SelectImageListener;
import app.account.ui.UploadImageCancelListener;
import app.account.ui.UploadImageReceiver;
import app.account.ui.UploadImageSubmitClickListener;
import app.identity.IdentityTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class UploadImageActivity extends AppCompatActivity {

    public String userId;
    /**
     * Holds the image passed in the intent; it is used only for the preview, never for an upload.
     */
    public String base64Image;
    public ImageView profileImageView;
    public Button selectButton;
    public Button uploadButton;
    public Button cancelButton;
    /**
     * Null until an image is picked under request 114; this is the bitmap that every upload
     * encodes.
     */
    public Bitmap selectedBitmap;
    public ProgressBar progressBar;
    public BroadcastReceiver receiver;
    public int failedAttempts = 0;

    // setter and getter

    public static ProgressBar getProgressBar(UploadImageActivity activity) {
        return activity.progressBar;
    }

    public static int getFailedAttempts(UploadImageActivity activity) {
        return activity.failedAttempts;
    }

    public static String getUserId(UploadImageActivity activity) {
        return activity.userId;
    }

    public static Bitmap getSelectedBitmap(UploadImageActivity activity) {
        return activity.selectedBitmap;
    }

    public static Button getUploadButton(UploadImageActivity activity) {
        return activity.uploadButton;
    }

    public static Bitmap setSelectedBitmap(UploadImageActivity activity, Bitmap selectedBitmap) {
        activity.selectedBitmap = selectedBitmap;
        return selectedBitmap;
    }

    public static int setFailedAttempts(UploadImageActivity activity, int failedAttempts) {
        activity.failedAttempts = failedAttempts;
        return failedAttempts;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        userId = getIntent().getStringExtra("userId");
        // The extra is optional; when it is absent, no preview is decoded.
        base64Image = getIntent().getStringExtra("base64Image");

        setContentView(R.layout.profile_picture);

        profileImageView = (ImageView) findViewById(R.id.imgUploadImageNewImage);
        selectButton = (Button) findViewById(R.id.btnUploadImageSelect);
        uploadButton = (Button) findViewById(R.id.btnUploadImage);
        cancelButton = (Button) findViewById(R.id.btnUploadImageCancel);
        progressBar = (ProgressBar) findViewById(R.id.uploadImageProgressBar);

        if (base64Image != null) {
            try {
                // Base64.decode throws IllegalArgumentException for malformed input, which lands
                // in the catch and shows the default picture. Input that is valid base64 but not
                // an image makes decodeByteArray return null instead, which clears the view.
                byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
                selectedBitmap = BitmapFactory.decodeByteArray(decodedString , 0, decodedString .length);
                profileImageView.setImageBitmap(selectedBitmap);
            } catch (Exception ex) {
                profileImageView.setImageResource(R.drawable.default_profile_picture);
            } finally {
                // Runs on both paths, so the passed-in image is only displayed and is never kept
                // as the upload selection.
                selectedBitmap = null;
            }
        }

        // register broadcast receiver
        receiver = new UploadImageReceiver(this);
        // The receiver is registered after the preview is set up and before the listeners are
        // attached.
        registerAppReceiver(receiver, new IntentFilter("identity.upload.image"));

        // Button listeners
        cancelButton.setOnClickListener(new UploadImageCancelListener(this));
        selectButton.setOnClickListener(new SelectImageListener(this));
        uploadButton.setOnClickListener(new UploadImageSubmitClickListener(this));
    }

    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            // Context.RECEIVER_NOT_EXPORTED
            registerReceiver(receiver, filter, 0x4);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cancel_button_menu, menu);
        return Boolean.TRUE;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // unregister broadcast receiver
        if (receiver != null) unregisterReceiver(receiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_cancel) {
            finish();
            return Boolean.TRUE;
        }
        return super.onOptionsItemSelected(item);
    }

    // encodes the bitmap as a base64 PNG
    public final String encodeToBase64(Bitmap bitmap) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            return Base64.encodeToString(byteArray, Base64.DEFAULT);
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
        return null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any exception from the branches below, such as null result data or an unreadable uri, is
        // caught by the outer catch, which resets the image to the default and shows the
        // image-selection error, even for the verification codes.
        try {
            switch (requestCode) {
                // image selection
                case 114:
                    if (resultCode == RESULT_OK) {
                        Uri uri = data.getData();
                        // Try-with-resources closes the stream; decodeStream returns null for data
                        // that is not an image, which then blanks the view.
                        try (InputStream stream = getContentResolver().openInputStream(uri)) {
                            selectedBitmap = BitmapFactory.decodeStream(stream);
                        }
                        profileImageView.setImageBitmap(selectedBitmap);
                    } else {
                        Toast.makeText(getApplicationContext(), "Failed to get new profile picture.", Toast.LENGTH_LONG).show();
                    }
                    break;
                // otp authentication
                case 113:
                    if (resultCode == RESULT_OK) {
                        progressBar.setVisibility(View.VISIBLE);
                        uploadButton.setEnabled(Boolean.FALSE);
                        String otp = data.getStringExtra("otp");
                        // This local shadows the base64Image field; the upload always encodes the
                        // current selectedBitmap.
                        String base64Image = encodeToBase64(selectedBitmap);
                        // start async task
                        new IdentityTask(getApplicationContext()).execute("upload_image_otp", userId, base64Image, otp);
                    } else {
                        Toast.makeText(getApplicationContext(), "Error in otp authentication.", Toast.LENGTH_LONG).show();
                    }
                    break;
                // pin authentication
                case 112:
                    if (resultCode == RESULT_OK) {
                        progressBar.setVisibility(View.VISIBLE);
                        uploadButton.setEnabled(Boolean.FALSE);
                        // Pin and biometric success send the same "upload_image" task with userId
                        // and the encoded image only.
                        String base64Image = encodeToBase64(selectedBitmap);
                        // start async task
                        new IdentityTask(getApplicationContext()).execute("upload_image", userId, base64Image);
                    } else {
                        Toast.makeText(getApplicationContext(), "Error in pin authentication.", Toast.LENGTH_LONG).show();
                    }
                    break;
                // biometric authentication
                case 111:
                    if (resultCode == RESULT_OK) {
                        progressBar.setVisibility(View.VISIBLE);
                        uploadButton.setEnabled(Boolean.FALSE);
                        String base64Image = encodeToBase64(selectedBitmap);
                        // start async task
                        new IdentityTask(getApplicationContext()).execute("upload_image", userId, base64Image);
                    } else {
                        // This is the only branch that increments failedAttempts; pin and OTP
                        // failures just show a toast.
                        Toast.makeText(getApplicationContext(), "Error in biometric authentication.", Toast.LENGTH_LONG).show();
                        // incrementing failed attempts
                        failedAttempts++;
                    }
                    break;
                default:
                    // Request codes that are not handled here are ignored.
                    break;
            }
        } catch (Exception ex) {
            profileImageView.setImageResource(R.drawable.default_profile_picture);
            Toast.makeText(getApplicationContext(), "Error in selecting image.", Toast.LENGTH_LONG).show();
        }
    }
}
