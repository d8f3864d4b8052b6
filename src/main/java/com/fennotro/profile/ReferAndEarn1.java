/*
 * Shows the signed-in user's referral code and lets them share an invite with an image. On
 * creation a server request fetches the code, a share message and an image name. onResponse puts
 * the code in tvReferCode and keeps the message and image name in fields. Tapping invite builds a
 * referral URL from the shown code and shortens it with Firebase Dynamic Links behind a progress
 * dialog. It then loads the image with Picasso, writes it to a PNG file exposed through a
 * FileProvider, and opens a share chooser. Sharing before the response arrives uses an empty code,
 * message and image name.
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
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class ReferAndEarn1 extends AppCompatActivity implements ServerResponseListener {
    private LinearLayout invite_layout;
    private TextView tvReferCode, tvMessage1;
    /**
     * Both start empty and are filled only by a successful response. Until then the image URL is
     * REFER_IMAGE_PATH alone and the share text has no message.
     */
    private String textMessage = "", image = "";
    /** Picasso holds targets weakly, so the pending share target is kept here. */
    private Target shareTarget;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refer_and_earn1);
        getSupportActionBar().setTitle(R.string.refer_and_earn);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        invite_layout = findViewById(R.id.invite_layout);
        tvMessage1 = findViewById(R.id.tvMessage1);
        tvReferCode = findViewById(R.id.tvReferCode);

        // The app name is formatted into the refer_msg_2 string as its argument.
        tvMessage1.setText(getResources().getString(R.string.refer_msg_2, getResources().getString(R.string.app_name)));

        ClickGuard.guard(invite_layout);

        HashMap<String, String> params = new HashMap<>();
        // No parameters are sent. This activity is passed as the listener, so the result arrives
        // in onResponse.
        ServerRequest request = new ServerRequest(this, this, URLPaths.GET_REFER_CODE, params, this, true);
        request.execute();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * It is public and takes a View, the signature a layout's android:onClick attribute requires.
     */
    public void onReferNowClick(View view) {
        createLink();
    }

    @Override
    public void onResponse(String resp, boolean isError) {
        // Error responses are dropped silently, so the code label and share fields keep their
        // previous values.
        if (!isError) {
            try {
                JSONObject response = new JSONObject(resp);
                String referCode = response.getString("refer_code");
                // An empty code closes the screen with a warning. finish() does not return, so the
                // conditions below are still parsed.
                if(referCode.equals("")){
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.refer_code_not_generated_for_your_account));
                    finish();
                }else{
                    tvReferCode.setText(referCode);
                }

                // A missing "conditions" object throws into the catch below. The code label may
                // then be set while the message and image stay empty.
                JSONObject conditions = response.getJSONObject("conditions");
                String referMessage = conditions.getString("refer_message");
                String referImage = conditions.getString("refer_image");

                textMessage = referMessage;
                image = referImage;

            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void createLink() {

        String shareLink;

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.progress_dialog);
        // The dialog cannot be cancelled. It is only dismissed in the completion callback, on
        // either branch.
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        shareLink = "https://" + (getResources().getString(R.string.website_url) + "/refer?referrer=" + tvReferCode.getText().toString().trim());

        // The long link is wrapped under the DYNAMIC_LINK prefix and requires app version 7 or
        // above. Shortening runs asynchronously and reports back in onComplete.
        FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(shareLink))
                .setDomainUriPrefix(BuildConfig.DYNAMIC_LINK)
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder("com.fennotro.bksmartpay")
                                .setMinimumVersion(7)
                                .build()
                ).buildShortDynamicLink().addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(@NonNull Task<ShortDynamicLink> task) {
                        // The callback may arrive after the activity is destroyed. Returning here
                        // avoids showing toasts or starting the share from a dead activity.
                        if (isDestroyed()) {
                            return;
                        }
                        if(task.isSuccessful()) {
                            dialog.dismiss();
                            Uri refferLink = task.getResult().getShortLink();
                            sendInvitation(refferLink.toString());
                        } else {
                            dialog.dismiss();
                            Global.showToast(ReferAndEarn1.this, ToastType.ERROR, getResources().getString(R.string.failed_to_create_referral_link));
                        }
                    }
        });
    }

    private void sendInvitation(String link) {
        try{
            String image_link = URLPaths.REFER_IMAGE_PATH + image;

            // Picasso loads the image asynchronously. The share starts only from onBitmapLoaded,
            // and only a failed load produces the error toast.
            Picasso.get().load(image_link).into(shareTarget = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    // With message "Hi", code AB12 and link L, the body becomes "Hi\n\nREFERRAL
                    // CODE: AB12\n\nL". The trim below removes the leading newline.
                    String shareBody = "\n" + textMessage + "\n\n";
                    shareBody = shareBody + "REFERRAL CODE: " + tvReferCode.getText().toString().trim() +"\n\n";
                    shareBody = shareBody + link;
                    shareBody = shareBody.trim();
                    sharingIntent.setType("image/*");
                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                    // If writing the file failed, getLocalBitmapUri returns null and the stream
                    // extra is null.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, getLocalBitmapUri(bitmap));
                    // This lets the receiving app read the content URI that the FileProvider hands
                    // out.
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(Intent.createChooser(sharingIntent, "Share using"));
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    Global.showToast(ReferAndEarn1.this, ToastType.ERROR, getResources().getString(R.string.failed_to_fetch_image));
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {

                }
            });

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private Uri getLocalBitmapUri(Bitmap bitmap) {
        Uri bmpUri = null;
        try {
            // The file goes in the app's external pictures directory. Its name starts with the
            // current milliseconds, and createTempFile adds random characters so names stay
            // unique.
            File file = File.createTempFile(String.valueOf(System.currentTimeMillis()), ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // The authority must match a FileProvider declared in the manifest that covers this
            // directory.
            bmpUri = FileProvider.getUriForFile(this, "com.fennotro.bksmartpay.fileprovider", file);
        } catch (IOException e) {
            // On an I/O failure null is returned and the share still proceeds.
            e.printStackTrace();
        }
        return bmpUri;
    }
}
