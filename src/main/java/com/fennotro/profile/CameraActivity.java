/*
 * Captures a document photo through the device camera into a file owned by this app. onCreate
 * fills the title, message and sample image from the extras, and restores a pending file path
 * after recreation. onCaptureClick creates an empty file, shares it through FileProvider and
 * starts the camera. onActivityResult returns the path when the file has content, and otherwise
 * deletes it. Subclasses can change the layout via getLayoutId and request the front camera via
 * useFrontCamera.
 */
package com.fennotro.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;

import java.io.File;
import java.io.IOException;

/**
 * Takes a picture of a KYC document. Extras: "Title", "Message" (how to hold the document) and
 * "Photo" (a sample image, drawable id, 0 for none). Capture hands over to the device camera,
 * which writes into a file of this app; the screen then returns RESULT_OK with that file's path
 * in "file_path".
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * Matches the camera's reply in onActivityResult to this request.
     */
    private static final int CAPTURE_IMAGE = 4512;

    private ImageView ivImage;
    private TextView tvTitle, tvMessage;
    private Button btnCapture;
    private File imageFile;

    /**
     * Subclasses may supply another layout, which must still contain ivImage, tvTitle, tvMessage
     * and btnCapture.
     */
    protected int getLayoutId() {
        return R.layout.activity_camera;
    }

    /**
     * The camera to ask the device for: false for the back camera, true for the front one.
     */
    protected boolean useFrontCamera() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());

        ivImage = findViewById(R.id.ivImage);
        tvTitle = findViewById(R.id.tvTitle);
        tvMessage = findViewById(R.id.tvMessage);
        btnCapture = findViewById(R.id.btnCapture);

        Intent intent = getIntent();
        String title = intent.getStringExtra("Title");
        String message = intent.getStringExtra("Message");
        int photo = intent.getIntExtra("Photo", 0);

        // Missing extras show as empty text rather than null.
        tvTitle.setText(title != null ? title : "");
        tvMessage.setText(message != null ? message : "");
        // A photo id of 0 means no sample, and the image view is removed from the layout.
        if (photo != 0) {
            ivImage.setImageResource(photo);
        } else {
            ivImage.setVisibility(View.GONE);
        }

        // The action bar can be absent depending on the theme, so it is checked before use.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title != null ? title : "");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The activity can be recreated while the camera app is in front. Restoring the path lets
        // onActivityResult find the file; without it imageFile would be null and the capture
        // ignored.
        if (savedInstanceState != null && savedInstanceState.containsKey("file_path")) {
            imageFile = new File(savedInstanceState.getString("file_path"));
        }

        ClickGuard.guard(btnCapture);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (imageFile != null) {
            outState.putString("file_path", imageFile.getAbsolutePath());
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onCaptureClick(View view) {
        try {
            // The file lives under the app's internal files directory. The FileProvider configured
            // for this authority must cover that directory, or getUriForFile throws
            // IllegalArgumentException.
            File dir = new File(getFilesDir(), "camera");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // createTempFile inserts random characters between prefix and suffix, so each capture
            // gets a new, empty file.
            imageFile = File.createTempFile("IMG_" + System.currentTimeMillis(), ".jpg", dir);
        } catch (IOException e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.something_went_wrong));
            return;
        }

        // A content URI lets the camera app write into the private file. The authority string must
        // match the provider declared in the manifest.
        Uri uri = FileProvider.getUriForFile(this, "com.fennotro.bksmartpay.fileprovider", imageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Grants the camera app permission to write into and read the URI.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (useFrontCamera()) {
            // These extras only ask for the front camera, and camera apps may ignore them.
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        try {
            // Starting the camera throws when no app can handle ACTION_IMAGE_CAPTURE, and that is
            // reported as a toast.
            startActivityForResult(intent, CAPTURE_IMAGE);
        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.no_camera_app_found));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CAPTURE_IMAGE) {
            // A file of zero length counts as a failed capture even when the result is RESULT_OK.
            if (resultCode == RESULT_OK && imageFile != null && imageFile.length() > 0) {
                Intent result = new Intent();
                result.putExtra("file_path", imageFile.getAbsolutePath());
                setResult(RESULT_OK, result);
                finish();
            } else if (imageFile != null) {
                // The unused or empty file is removed and the reference cleared, so the next
                // capture starts with a new file.
                imageFile.delete();
                imageFile = null;
            }
        }
    }
}
