/*
 * Receives an order's QR image and UPI link through intent extras, shows the image, and opens the
 * link on demand. onCreate stores "url" in a field for onPayClick and hands "image" to showImage.
 * showImage chooses a remote load or a base64 decode from the string's prefix.
 */
package com.fennotro.add_money.upi_all;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ToastType;

/**
 * Shows the QR code of a UPI-all order, to be scanned from another phone. The "image" extra is
 * either an image URL or base64 image data (optionally a data URI); "url" is the order's UPI link,
 * which the pay button opens in a UPI app on this phone.
 */
public class UpiAllQR extends AppCompatActivity {

    private ImageView ivQR;
    private String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upi_all_qr);

        getSupportActionBar().setTitle(R.string.add_money);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivQR = findViewById(R.id.ivQR);

        Intent intent = getIntent();
        if (intent.hasExtra("url")) {
            url = intent.getStringExtra("url");
        }
        if (intent.hasExtra("image")) {
            showImage(intent.getStringExtra("image"));
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void showImage(String image) {
        if (image == null || image.equals("")) {
            return;
        }
        if (image.startsWith("http://") || image.startsWith("https://")) {
            Global.loadImage(this, ivQR, image);
        } else {
            try {
                byte[] imageData = Base64.decode(image.substring(image.indexOf(",") + 1), Base64.DEFAULT);
                // decodeByteArray returns null for bytes that are not an image, which clears the
                // view; bad base64 throws and is caught below.
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                ivQR.setImageBitmap(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void onPayClick(View view) {
        if (url == null || url.equals("")) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        Intent chooser = Intent.createChooser(intent, getResources().getString(R.string.pay_with));
        // The plain VIEW intent is checked rather than the chooser, since a chooser resolves even
        // when no app can handle the link.
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(chooser);
        } else {
            Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.no_upi_app_found));
        }
    }
}
