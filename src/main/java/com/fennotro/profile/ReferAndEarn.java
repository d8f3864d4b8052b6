/*
 * Shows the user's referral code and reward terms and lets them share an invitation. onCreate asks
 * the server for the code with an empty post body. onResponse fills in the code, the reward text
 * and the invite layout's visibility from the JSON reply, and stores the share message and image
 * name in fields. Tapping refer calls createLink, which builds a Firebase short dynamic link
 * around the code. sendInvitation then downloads the image with Picasso, writes it to a file in
 * getLocalBitmapUri and opens a share chooser with the text, the code and the link. The share path
 * reads the code from tvReferCode, so it depends on onResponse having run.
 */
package com.fennotro.profile;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.fennotro.BuildConfig;
import com.fennotro.R;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.ValueType;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn extends AppCompatActivity implements ServerResponseListener {

    private TextView tvReferCode, tvMessage, tvMessage1, tvMessage2, tvMessage3, tvReferMessage;
    private LinearLayout invite_layout;
    /**
     * Filled from the server's conditions in onResponse and empty until then, so a share before a
     * reply sends no custom message and loads the bare image path.
     */
    private String textMessage = "", image = "";
    // Picasso keeps only a weak reference to its target, so the share target is held here.
    private Target shareTarget;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn);
        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvMessage = (TextView) findViewById(R.id.tvMessage);
        tvMessage1 = (TextView) findViewById(R.id.tvMessage1);
        tvMessage2 = (TextView) findViewById(R.id.tvMessage2);
        tvMessage3 = (TextView) findViewById(R.id.tvMessage3);
        tvReferCode = (TextView) findViewById(R.id.tvReferCode);
        tvReferMessage = (TextView) findViewById(R.id.tvReferMessage);
        invite_layout = (LinearLayout) findViewById(R.id.invite_layout);

        // The only message that does not depend on the server reply; it is formatted with the app
        // name.
        String message1 = getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name));
        tvMessage1.setText(message1);

        ServerRequest sr = new ServerRequest(ReferAndEarn.this, ReferAndEarn.this, URLPaths.GET_REFER_CODE, new HashMap<String, String>(), ReferAndEarn.this, true);
        sr.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onReferNowClick(View v){
        createLink();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError){
            try {
                JSONObject object = new JSONObject(response);
                String referCode = object.getString("refer_code");
                // An empty code shows a warning and calls finish, but finish does not end this
                // method, so the rest of the reply is still parsed into the closing screen.
                if(referCode.equals("")){
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                } else {
                    tvReferCode.setText(referCode);
                }

                // getString and getJSONObject throw when a key is missing, which jumps to the
                // outer catch and leaves every later view unfilled. is_flat_percent is the one
                // optional key and defaults to FLAT.
                JSONObject conditions = object.getJSONObject("conditions");
                String max_refer = conditions.getString("max_refer");
                String minimum_amount = conditions.getString("minimum_amount");
                String refer_message = conditions.getString("refer_message");
                String refer_image = conditions.getString("refer_image");
                String cashback_amount = conditions.getString("cashback_amount");
                String is_flat_percent = ValueType.FLAT.toString();
                if(conditions.has("is_flat_percent")){
                    is_flat_percent = conditions.getString("is_flat_percent");
                }

                textMessage = refer_message;
                image = refer_image;

                // An amount that is not a valid number becomes zero rather than aborting.
                // stripTrailingZeros with toPlainString trims the display: "50.00" shows as "50",
                // "12.50" as "12.5", and "100", which strips to 1E+2, still prints as "100".
                BigDecimal CashbackValue;
                try{
                    CashbackValue = new BigDecimal(cashback_amount);
                } catch (Exception e){
                    CashbackValue = BigDecimal.ZERO;
                }
                CashbackValue = CashbackValue.stripTrailingZeros();

                BigDecimal MinimumValue;
                try {
                    MinimumValue = new BigDecimal(minimum_amount);
                } catch (Exception e){
                    MinimumValue = BigDecimal.ZERO;
                }
                MinimumValue = MinimumValue.stripTrailingZeros();

                String rupeeAmount = getResources().getString(R.string.rupee) + " " + CashbackValue.toPlainString();
                String message = getResources().getString(R.string.refer_msg_1, rupeeAmount);
                tvMessage.setText(message);

                String refferalAmount = getResources().getString(R.string.refer_msg_3, MinimumValue.toPlainString());
                tvMessage2.setText(refferalAmount);

                // Any value other than FLAT is treated as a percentage, so the cashback figure
                // gets a "%" suffix; for example "10" becomes "10%".
                if(is_flat_percent.equals(ValueType.FLAT.toString())) {
                    String cashbackMessage = getResources().getString(R.string.refer_msg_4, CashbackValue.toPlainString());
                    tvMessage3.setText(cashbackMessage);
                } else {
                    String cashbackMessage = getResources().getString(R.string.refer_msg_7, CashbackValue.toPlainString() + "%");
                    tvMessage3.setText(cashbackMessage);
                }

                String referCountValue = object.getString("refer_count");
                // Counts that fail to parse stay at 0. The invite layout shows only while
                // referCount is below maxReferCount: 3 of 5 shows it and 5 of 5 hides it, and a
                // max that fails to parse becomes 0 and hides it for any count of 0 or more.
                int referCount = 0;
                int maxReferCount = 0;
                try {
                    maxReferCount = Integer.parseInt(max_refer);
                } catch (Exception e) {}

                try {
                    referCount = Integer.parseInt(referCountValue);
                } catch (Exception e) {}

                if(referCount < maxReferCount){
                    invite_layout.setVisibility(View.VISIBLE);
                } else {
                    invite_layout.setVisibility(View.GONE);
                }

                // max_refer is inserted as the raw server string, not the parsed number.
                String referMessage = getResources().getString(R.string.refer_msg_5) + " " + max_refer + " " + getResources().getString(R.string.refer_msg_6);
                tvReferMessage.setText(referMessage);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void createLink(){
        // The progress dialog cannot be cancelled, so it stays up until onComplete dismisses it on
        // success or failure.
        final Dialog dialog = new Dialog(ReferAndEarn.this);
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        // The code is appended as the referrer query parameter of the site's refer path, with the
        // host taken from the website_url string resource; a blank code gives an empty referrer.
        String deepLink = "https://" + getResources().getString(R.string.website_url) + "/refer?referrer=" + tvReferCode.getText().toString().trim();
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(deepLink))
                .setDomainUriPrefix(BuildConfig.DYNAMIC_LINK)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.fennotro.bksmartpay")
                                .setMinimumVersion(7)
                                .build())
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // The link is built asynchronously; if the activity was destroyed in the
                        // meantime, the callback returns without touching the dialog, showing a
                        // toast or starting a share.
                        if (isDestroyed()) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            dialog.dismiss();
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            // Only the short link is passed on; sharing continues in
                            // sendInvitation once the image loads.
                            sendInvitation(shortLink.toString());
                        } else {
                            // Error
                            dialog.dismiss();
                            Global.showToast(ReferAndEarn.this, ToastType.ERROR, getResources().getString(R.string.failed_to_create_referral_link));
                        }
                    }
                });
    }

    private void sendInvitation(String dynamicLink) {
        try {
            // image holds the refer_image name from the server, appended to the fixed image path.
            String imageUrl = URLPaths.REFER_IMAGE_PATH + image;
            shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));

                    //set the invite message text
                    String message = "\n" + textMessage + "\n\n";
                    message += "REFERRAL CODE: " + tvReferCode.getText().toString().trim() + "\n\n";
                    message += dynamicLink;
                    // Example: message "Join us", code "AB12" and link L give "Join us\n\nREFERRAL
                    // CODE: AB12\n\nL"; trim drops the leading newline, and with an empty message
                    // the text starts at the code line.
                    message= message.trim();

                    sharingIntent.setType("image/*");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
                    // getLocalBitmapUri returns null if writing the file fails, and the share then
                    // carries no image stream.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                    // The receiving app needs this read grant to open the FileProvider content
                    // Uri.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(sharingIntent, "Share using"));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Global.showToast(ReferAndEarn.this, ToastType.ERROR, getResources().getString(R.string.failed_to_fetch_image));
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            };
            Picasso.get().load(imageUrl).into(shareTarget);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the bitmap to a new file under the app's external pictures directory and exposes it
     * as a content Uri through the FileProvider authority. The millisecond timestamp is the file
     * prefix and createTempFile adds a unique suffix, so repeated shares do not overwrite each
     * other. Returns null on an IOException.
     */
    private Uri getLocalBitmapUri(Bitmap bmp) {
        Uri bmpUri = null;
        try {
            //Store the image in the app-specific pictures directory so it can be shared through the FileProvider
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the encoder ignores the quality value of 100; the stream is
            // closed before the Uri is made.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            //Define bmpUri after saving the image, Uri accessible to share the stored image via FileProvider
            bmpUri = FileProvider.getUriForFile(ReferAndEarn.this, "com.fennotro.bksmartpay.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }
}
