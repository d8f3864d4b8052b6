/*
 * Shows a QR image whose URL comes from the server, then lets the user share or save it. onCreate
 * requests the URL. onResponse downloads the image with Volley under a progress dialog, then
 * reveals the share and save buttons. Each button records its choice in btn_click and goes through
 * onButtonClick. Below Android Q that path may first detour through the storage-permission result.
 * generateImage and saveImage write the shown bitmap as a JPEG under Pictures, and btn_click then
 * picks shareImage or openImage for the resulting URI.
 */
package com.fennotro.add_money.razorpay;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Objects;

import org.json.JSONObject;

public class RazorpayQR extends AppCompatActivity implements ServerResponseListener {

    private ImageView ivQR;
    /**
     * Hidden until the image loads, so share or save can only run once ivQR holds a bitmap.
     */
    private LinearLayout buttonLayout;
    private Bitmap bitmap;
    /**
     * 1 means share and 2 means save. The value is read later in saveImage, possibly after a
     * permission round-trip, so it must be set before onButtonClick.
     */
    private int btn_click = 0;
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;

    /**
     * Progress dialog shown only while the QR image downloads.
     */
    private Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_razorpay_qr);

        ivQR = findViewById(R.id.ivQR);
        buttonLayout = findViewById(R.id.buttonLayout);

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        // A transparent window lets only the progress layout show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        buttonLayout.setVisibility(View.GONE);

        HashMap<String, String> data = new HashMap<>();
        ServerRequest request = new ServerRequest(this, this, URLPaths.RAZORPAY_QR, data, this, true);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are ignored, leaving the buttons hidden.
        if (!isError) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.getString("status").equals("1")) {
                    String imageURL = "";
                    if (jsonObject.has("img_url")){
                        imageURL = jsonObject.getString("img_url");
                    }

                    // A missing or empty img_url does nothing: no spinner, no image, and no
                    // buttons.
                    if (!imageURL.equals("")){
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // In Volley, max width and height of 0 mean the bitmap is decoded at full
                        // size. The null scale type and null decode config are passed through
                        // unchanged.
                        VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(new ImageRequest(imageURL, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap bitmap) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // The buttons appear only after a successful download.
                                ivQR.setImageBitmap(bitmap);
                                buttonLayout.setVisibility(View.VISIBLE);
                            }
                        }, 0, 0, null, null, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                Global.showToast(RazorpayQR.this, ToastType.ERROR, error.getMessage());
                            }
                        }));
                    }
                } else {
                    String message = jsonObject.getString("message");
                    Global.showToast(this, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onShareClick(View view) {
        btn_click = 1;
        onButtonClick();
    }

    public void onSaveClick(View view) {
        btn_click = 2;
        onButtonClick();
    }

    private void onButtonClick() {
        // From Q on, saving goes through MediaStore and needs no permission; older versions write
        // to public storage and need WRITE_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            generateImage();
        } else {
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                generateImage();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                // Only the first result, for WRITE_EXTERNAL_STORAGE, is checked. On grant, the
                // save resumes with the btn_click chosen before the prompt.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generateImage();
                } else {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
                break;
            }
        }
    }

    private void generateImage() {
        // The cast relies on the drawable coming from setImageBitmap. Without an image, nothing is
        // saved or shared.
        if (ivQR.getDrawable() != null) {
            bitmap = ((BitmapDrawable) ivQR.getDrawable()).getBitmap();
            // The file is named from the app name, e.g. "<app name> QR Code.jpg".
            String title = getResources().getString(R.string.app_name) + " QR Code";
            saveImage(bitmap, title);
        }
    }

    /**
     * From Q on, inserts a Pictures entry in MediaStore and writes through its content URI. Before
     * Q, it writes the file directly and wraps it in a FileProvider URI. Any failure is logged and
     * shown as a toast, and nothing is opened or shared.
     */
    private void saveImage(Bitmap image, String name) {
        try {
            OutputStream fos;
            ContentResolver contentResolver = null;
            ContentValues contentValues = null;
            Uri uri = null;
            File imagePath = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                contentResolver = getContentResolver();
                contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                // If insert returns null, requireNonNull throws. The catch below then logs the
                // error and tells the user, and nothing is shared or opened.
                uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = contentResolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString();
                imagePath = new File(imagesDir, name + ".jpg");
                // Before Q the name is fixed, so each save overwrites the earlier file.
                fos = new FileOutputStream(imagePath);
                // The authority must match a FileProvider declared in the manifest whose paths
                // cover the public Pictures directory, or getUriForFile throws.
                uri = FileProvider.getUriForFile(this, "com.fennotro.bksmartpay.fileprovider", imagePath);
            }
            // Quality 100 keeps the QR edges as sharp as JPEG allows.
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos).close();
            // Any value other than 1 opens the saved image.
            if (btn_click == 1)
                shareImage(uri);
            else
                openImage(uri);
        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.ERROR, "Unable to save the QR image");
        }
    }

    private void openImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "image/jpg");
        // setFlags replaces all flags, so it must come before addFlags, or the read grant would be
        // lost.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no image viewer installed, the exception message is shown instead.
            Global.showToast(this, ToastType.INFORMATION, e.getMessage());
        }
    }

    private void shareImage(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The read grant lets the chosen app read the content or FileProvider URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, "Share using"));
    }

}
