/*
 * Shows the signed-in business's payment QR code as a full activity and lets the user share or
 * save a picture of it. onCreate reads an optional "Amount" extra, fills the business name and
 * starts two requests with the activity as listener. onResponse shows the customer care number,
 * and onQRResponse draws the code or finishes the activity. The share and save handlers record the
 * choice in btn_click and run onButtonClick, which handles storage permission before Android 10.
 * generateImage then captures detailsLayout, and saveImage writes the JPEG and shares or opens it
 * according to btn_click.
 */
package com.fennotro.add_money.icici_bank;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.fennotro.R;
import com.fennotro.add_money.icici_bank.data.GetQRString;
import com.fennotro.add_money.icici_bank.data.GetQRStringListener;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.QRCodeHelper;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class ICICIQR extends AppCompatActivity implements ServerResponseListener, GetQRStringListener {

    private ImageView ivQRCode;
    private TextView tvCompanyName, tvCustomerCare;
    private LinearLayout detailsLayout;
    private Button btnShare, btnSave;
    private Bitmap bitmap;
    /**
     * Holds the pending action: 0 before any click, 1 after share, 2 after save. It survives the
     * permission dialog, so the resumed capture still knows what to do.
     */
    private int btn_click=0;
    /**
     * Request code that onRequestPermissionsResult matches before resuming a capture.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;
    /**
     * Used as the QR amount when the launching intent carries no "Amount" extra.
     */
    private String amount = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_iciciqr);

        // getSupportActionBar returns null when the theme has no action bar, so this activity
        // needs a theme that provides one.
        getSupportActionBar().setTitle(R.string.my_qr);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        ivQRCode = findViewById(R.id.ivQRCode);
        tvCompanyName = findViewById(R.id.tvCompanyName);
        detailsLayout = findViewById(R.id.detailsLayout);
        btnShare = findViewById(R.id.btnShare);
        btnSave = findViewById(R.id.btnSave);
        tvCustomerCare = findViewById(R.id.tvCustomerCare);

        Intent intent = getIntent();
        // Without the "Amount" extra, the QR request asks with "0".
        if (intent.hasExtra("Amount")){
            amount = intent.getStringExtra("Amount");
        }

        // Global.user must already be set before this activity starts, or this line throws.
        tvCompanyName.setText(Global.user.getBusiness_name());

        ClickGuard.guard(btnShare, new View[]{btnSave});

        Boolean showLoader = true;
        // The activity is passed as context, host and listener to both requests. Their answers
        // come back through onResponse and onQRResponse.
        new ServerRequest(this, this, URLPaths.SUPPORT_URL, new HashMap<>(), this, showLoader).execute();
        new GetQRString(this, this, amount, "2", this, showLoader).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back, which normally finishes the activity. The superclass result is
        // returned unchanged.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Encodes the server string as a QR bitmap with error correction level Q and a margin of 2.
     * Level Q tolerates about a quarter of the code being damaged.
     */
    private void generateQR(String QRString) {
        Bitmap qr = QRCodeHelper.newInstance(this)
                .setContent(QRString)
                .setErrorCorrectionLevel(ErrorCorrectionLevel.Q)
                .setMargin(2)
                .getQRCode();

        ivQRCode.setImageBitmap(qr);
    }

    /**
     * Public with a View parameter, the form Android requires for a handler named by
     * android:onClick. Nothing in this class sets a click listener on btnShare.
     */
    public void onShareClick(View view) {
        btn_click=1;
        onButtonClick();
    }

    public void onSaveClick(View view) {
        btn_click=2;
        onButtonClick();
    }

    /**
     * On Android 10 and later the capture runs immediately. Before that, a missing write
     * permission starts a request whose answer resumes the capture in onRequestPermissionsResult.
     */
    private void onButtonClick() {
        // From Android 10 the image goes through MediaStore and needs no storage permission
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            generateImage();
        }else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                    );
                }else{
                    ActivityCompat.requestPermissions(this, new String[]{
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                    );
                }
            }else {
                generateImage();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE){
            // Only the first entry is checked, which is the write permission listed first in the
            // request. A cancelled dialog yields an empty array and is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                generateImage();
            }else {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Captures detailsLayout at its current laid-out size and saves it as the app name plus " QR
     * Code", so every save uses the same display name.
     */
    private void generateImage() {
        bitmap = loadBitmapFromView(detailsLayout, detailsLayout.getWidth(), detailsLayout.getHeight());
        saveImage(bitmap, getResources().getString(R.string.app_name) + " QR Code");
    }

    /**
     * Renders the view into a new ARGB_8888 bitmap, at 4 bytes per pixel. A 1000 x 1500 capture,
     * for example, needs 6,000,000 bytes. A zero width or height makes Bitmap.createBitmap throw,
     * so the view must already be laid out.
     */
    private Bitmap loadBitmapFromView(View v, int width, int height) {
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    private void openImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/jpg");
        // setFlags overwrites any earlier flags, so the read grant is added after it with
        // addFlags. Without the grant the viewer could not read the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Global.showToast(this, ToastType.INFORMATION, e.getMessage());
        }
    }

    private void shareImage(Uri uri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lists apps that accept a single image. The read grant covers only the URI
        // passed as EXTRA_STREAM.
        startActivity(Intent.createChooser(share, "Share using"));
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String number = jsonObject.getString("customer_support");
                if (number.contains(",")){
                    String[] numbers = number.split(",");
                    number = numbers[0].trim();
                }
                tvCustomerCare.setText(number);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onQRResponse(Boolean success, String QRString) {
        // On failure a toast is shown and the activity finishes, since no code can be displayed.
        if (success){
            generateQR(QRString);
        }else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.failed_to_generate_qr_code));
            finish();
        }
    }

    /**
     * On Android 10 and later every call inserts a new MediaStore row; earlier versions overwrite
     * the same file in Pictures. Any failure, including a null insert result, is logged and shown
     * to the user, and neither share nor open happens.
     */
    private void saveImage(Bitmap bitmap, String fileName){
        try {
            Uri uri; OutputStream fos;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                // Older versions write directly to the public Pictures directory, which needs the
                // permission handled in onButtonClick. FileProvider turns that file into a content
                // URI for other apps. A mismatched authority makes getUriForFile throw into the
                // catch below.
                String s = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File file = new File(s, fileName + ".jpg");
                fos = new FileOutputStream(file);
                uri = FileProvider.getUriForFile(this, "com.fennotro.bksmartpay.fileprovider", file);
            }
            // JPEG at full quality. Closing the stream before sharing or opening lets the
            // receiving app see the finished file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos).close();

            // Share runs only for 1. Save (2) and any other value open the image in a viewer.
            if (btn_click==1){
                shareImage(uri);
            } else {
                openImage(uri);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.ERROR, "Unable to save image");
        }
    }

}
