/*
 * Shows one booking, passed in as a JSON string extra, as a ticket screen and can save that screen
 * as a JPEG. onCreate fills the views from the JSON and wires the download button. On Android Q
 * and later the button calls generateImage directly; on earlier versions it waits until the
 * storage permission is held or is granted in onRequestPermissionsResult. generateImage draws
 * detailsLayout into a bitmap, saveImage writes it to the shared Pictures folder, and openImage
 * hands the saved image to a viewer.
 */
package com.fennotro.home.water_park;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;
import com.fennotro.data.TransactionStatus;
import com.fennotro.data.URLPaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

import org.json.JSONObject;

public class Ticket extends AppCompatActivity {

    private TextView tvName, tvMobileNumber, tvNoOfPersons, tvTransactionID, tvDate, tvAmount, tvMessage;
    private TextView tvOperatorName, tvStatus;
    private ImageView ivOperator;
    private LinearLayout detailsLayout;
    private FloatingActionButton fabDownload;
    /**
     * Holds the last rendered ticket; each generateImage call replaces it.
     */
    private Bitmap bitmap;
    /**
     * Request code that links the permission request in the click listener to the matching case in
     * onRequestPermissionsResult.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);

        tvName = (TextView) findViewById(R.id.tvName);
        tvMobileNumber = (TextView) findViewById(R.id.tvMobileNumber);
        tvNoOfPersons = (TextView) findViewById(R.id.tvNoOfPersons);
        tvTransactionID = (TextView) findViewById(R.id.tvTransactionID);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvMessage = (TextView) findViewById(R.id.tvMessage);
        ivOperator = (ImageView) findViewById(R.id.ivOperator);
        tvOperatorName = (TextView) findViewById(R.id.tvOperatorName);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        fabDownload = (FloatingActionButton) findViewById(R.id.fabDownload);
        detailsLayout = (LinearLayout) findViewById(R.id.detailsLayout);

        Intent intent = getIntent();
        // Without the "object" extra, the views keep their layout defaults and the download button
        // stays visible.
        if (intent.hasExtra("object")) {
            String objectStr = intent.getStringExtra("object");

            try {
                JSONObject object = new JSONObject(objectStr);

                String optional1 = object.getString("optional1");
                String number = object.getString("number");
                String optional2 = object.getString("optional2");
                String txn_id = object.getString("txn_id");
                String recharge_date = object.getString("recharge_date");
                String recharge_amount = object.getString("recharge_amount");
                String api_message = object.getString("api_message");
                // icon and operator_name are required here but not by the BookingHistory rows. A
                // row that displayed fine can therefore still land in the catch below.
                String icon = object.getString("icon");
                String operator_name = object.getString("operator_name");
                String status = object.getString("status");

                tvName.setText(optional1);
                tvMobileNumber.setText(number);
                tvNoOfPersons.setText(optional2);
                tvTransactionID.setText(txn_id);

                // As in the list rows, an unparsable date falls back to the current time.
                Date date = new Date();
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    date = sdf1.parse(recharge_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss aa");
                tvDate.setText(sdf2.format(date));

                BigDecimal amount;
                try {
                    amount = new BigDecimal(recharge_amount);
                } catch (Exception ex) {
                    amount = BigDecimal.ZERO;
                }

                // The R.string.rupee text is prepended to the plain amount, so "250.00" displays
                // as that text followed by 250.
                tvAmount.setText(getResources().getString(R.string.rupee) + amount.stripTrailingZeros().toPlainString());

                tvMessage.setText(api_message);
                if(api_message.equalsIgnoreCase("Booking Confirmed")) {
                    tvMessage.setTextColor(getResources().getColor(R.color.green));
                } else if(api_message.equalsIgnoreCase("Booking Cancelled")) {
                    tvMessage.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                }

                String image_path = URLPaths.OPERATOR_IMAGE_PATH;
                // The URL is the operator image base path joined directly to icon, with no
                // separator added.
                Global.loadImage(Ticket.this, ivOperator, image_path + icon);

                tvOperatorName.setText(operator_name);

                if (status.equals(TransactionStatus.CONST_SUCCESS.toString())) {
                    tvStatus.setTextColor(getResources().getColor(R.color.green));
                    tvStatus.setText(R.string.success);
                    tvStatus.setBackground(getDrawable(R.drawable.green_background));
                } else if (status.equals(TransactionStatus.CONST_FAILED.toString())) {
                    tvStatus.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
                    tvStatus.setText(R.string.failed);
                    tvStatus.setBackground(getDrawable(R.drawable.red_background));
                } else if (status.equals(TransactionStatus.CONST_PENDING.toString())) {
                    tvStatus.setTextColor(getResources().getColor(R.color.yellow));
                    tvStatus.setText(R.string.pending);
                    tvStatus.setBackground(getDrawable(R.drawable.yellow_background));
                } else if (status.equals(TransactionStatus.CONST_REFUND.toString())) {
                    tvStatus.setTextColor(getResources().getColor(R.color.blue));
                    tvStatus.setText(R.string.refund);
                    tvStatus.setBackground(getDrawable(R.drawable.blue_background));
                } else if (status.equals(TransactionStatus.CONST_REQUEST.toString())) {
                    tvStatus.setTextColor(getResources().getColor(R.color.gray));
                    tvStatus.setText(R.string.request);
                    tvStatus.setBackground(getDrawable(R.drawable.gray_background));
                }
            } catch (Exception e) {
                e.printStackTrace();
                fabDownload.setVisibility(View.GONE);
                Global.showToast(Ticket.this, ToastType.WARNING, getResources().getString(R.string.failed));
            }
        }

        fabDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Q onward saveImage writes through MediaStore, which needs no storage
                // permission, so the check is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    generateImage();
                } else if (ContextCompat.checkSelfPermission(Ticket.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Both branches ask for write and read storage under the same request code.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Ticket.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ActivityCompat.requestPermissions(Ticket.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    } else {
                        ActivityCompat.requestPermissions(Ticket.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                    }
                } else {
                    generateImage();
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // Only the first result, for WRITE_EXTERNAL_STORAGE, decides. An empty array, as
                // from a cancelled request, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generateImage();
                } else {
                    Global.showToast(Ticket.this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
                return;
        }
    }

    private void generateImage() {
        // Uses the layout's current size, which is set by the time the user can tap the button.
        bitmap = loadBitmapFromView(detailsLayout, detailsLayout.getWidth(), detailsLayout.getHeight());
        saveImage(bitmap, "Ticket " + tvTransactionID.getText().toString().trim());
    }

    private Bitmap loadBitmapFromView(View v, int width, int height) {
        // ARGB_8888 takes four bytes per pixel, so a 1080 by 2000 layout needs about 8.6 MB.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // draw renders the view and its children onto the bitmap-backed canvas without touching
        // the screen.
        v.draw(c);
        return b;
    }

    private void openImage(Uri uri) {
        Intent myIntent = new Intent(Intent.ACTION_VIEW);
        myIntent.setDataAndType(uri, "image/jpg");
        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The read grant lets the viewer open the MediaStore or FileProvider URI without storage
        // access of its own.
        myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(myIntent);
        } catch (ActivityNotFoundException e) {
            // When no app handles the intent, the exception message is shown; the saved image
            // stays in place.
            Global.showToast(Ticket.this, ToastType.INFORMATION, e.getMessage());
        }
    }

    /**
     * The file name is "Ticket ", then the trimmed transaction id, then ".jpg". For example, id
     * TX9 gives "Ticket TX9.jpg".
     */
    private void saveImage(Bitmap bitmap, String name) {
        OutputStream fos;
        Uri path;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = getContentResolver();
                ContentValues contentValues = new ContentValues();
                // On Q and later, insert creates an entry under Pictures and returns its URI. A
                // null URI makes requireNonNull throw, which the catch reports.
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, name + (".jpg"));
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                Uri imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
                path = imageUri;
            } else {
                // Before Q the file is written straight into the public Pictures directory, which
                // relies on the write permission obtained earlier. The FileProvider URI is what
                // openImage shares.
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File file = new File(imagesDir, name + (".jpg"));
                fos = new FileOutputStream(file);
                Uri photoURI = FileProvider.getUriForFile(Ticket.this, "com.fennotro.bksmartpay.fileprovider", file);
                path = photoURI;
            }
            // 100 is the top JPEG quality. The stream is closed before the viewer starts, so the
            // viewer opens a fully written file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos).close();
            openImage(path);
        } catch (Exception e) {
            // Any failure in inserting, writing or resolving the URI ends here, and no viewer is
            // opened.
            e.printStackTrace();
            Global.showToast(Ticket.this, ToastType.WARNING, getResources().getString(R.string.failed));
        }
    }
}
