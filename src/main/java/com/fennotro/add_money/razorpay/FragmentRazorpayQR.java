/*
 * Asks the server for a QR image location when the view is created, downloads the image with
 * Volley into ivQR, and then reveals the share and save buttons. Both buttons record their choice
 * in btn_click and follow one path: onButtonClick handles the storage permission on versions below
 * Android 10 (Q), generateImage takes the bitmap shown in ivQR, and saveImage writes it as a JPEG
 * and then shares or opens the saved file. A non-cancelable progress dialog covers the download
 * and is dismissed when the download finishes or the view is destroyed.
 */
package com.fennotro.add_money.razorpay;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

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

public class FragmentRazorpayQR extends Fragment implements ServerResponseListener {

    private ImageView ivQR;
    /**
     * 1 means share and 2 means save; saveImage opens the image for any value other than 1.
     */
    private int btn_click = 0;
    private Dialog dialog;
    private Bitmap bitmap;
    private LinearLayout buttonLayout;

    /**
     * Matched in onRequestPermissionsResult to resume the pending share or save.
     */
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_razorpay_q_r, container, false);
        ivQR = view.findViewById(R.id.ivQR);
        buttonLayout = view.findViewById(R.id.buttonLayout);
        // The dialog is built once per view and shown only while the image downloads.
        dialog = new Dialog(requireContext());
        dialog.setContentView(R.layout.progress_dialog);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Hidden until an image has loaded into ivQR.
        buttonLayout.setVisibility(View.GONE);

        HashMap<String, String> request = new HashMap<>();
        // Sent with an empty parameter map, with the reply going to this fragment's onResponse;
        // this runs again each time the view is recreated.
        ServerRequest sr = new ServerRequest(requireContext(), requireActivity(), URLPaths.RAZORPAY_QR, request, FragmentRazorpayQR.this, true);
        sr.execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Dismissing here keeps the dialog from outliving the view it was shown over.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public void onResponse(String resp, boolean isError) {
        if (!isError) {
            try {

                JSONObject jsonObject = new JSONObject(resp);
                String status_1 = jsonObject.getString("status");
                // With status "1" but no img_url, or an empty one, nothing visible happens; any
                // other status shows the server's message.
                if (status_1.equals("1")) {

                    String img_url = "";
                    if (jsonObject.has("img_url")) {
                        img_url = jsonObject.getString("img_url");
                    }

                    if (!img_url.equals("")) {
                        try {
                            dialog.show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Passing 0 for both maximum sizes asks Volley for the image at full
                        // decoded size.
                        ImageRequest imageRequest = new ImageRequest(img_url, new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                try {
                                    dialog.dismiss();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ivQR.setImageBitmap(response);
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
                                // The error may arrive after the fragment has detached, and this
                                // check keeps requireContext from throwing in that case.
                                if (getContext() != null) {
                                    Global.showToast(requireContext(), ToastType.ERROR, error.getMessage());
                                }
                            }
                        });
                        // The request goes on the shared queue, obtained through the application
                        // context, and the callbacks above run when it completes.
                        VolleySingleton.getInstance(requireContext().getApplicationContext()).getRequestQueue().add(imageRequest);
                    }
                } else {
                    String message = jsonObject.getString("message");
                    Global.showToast(requireContext(), ToastType.ERROR, message);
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
        // From Q onward, saveImage writes through MediaStore without asking for storage
        // permission. Below Q, WRITE_EXTERNAL_STORAGE must be granted first, and a later grant
        // resumes at generateImage via onRequestPermissionsResult, with btn_click still holding
        // the choice.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            generateImage();
        } else {
            if (ContextCompat.checkSelfPermission(requireContext(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                // Permission is not granted
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    requestPermissions(
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                            MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                } else {
                    requestPermissions(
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
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generateImage();
                } else {
                    Global.showToast(requireContext(), ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
            }
        }
    }

    private void generateImage() {
        // Before any image has loaded the drawable is null and the click does nothing;
        // setImageBitmap installs a BitmapDrawable, which is what the cast expects.
        if (ivQR.getDrawable() != null) {
            bitmap = ((BitmapDrawable) ivQR.getDrawable()).getBitmap();
            String title = getResources().getString(R.string.app_name) + " QR Code";
            saveImage(bitmap, title);
        }
    }

    private void saveImage(Bitmap bitmap, String title) {
        try {
            OutputStream fos;
            Uri imageUri = null;
            // From Q onward, each save inserts a new MediaStore row under Pictures. Below Q, the
            // file is written to the public Pictures directory under the same name each time,
            // replacing the previous one, and is exposed through the FileProvider authority as a
            // content URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = requireContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, title + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);

                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                fos = resolver.openOutputStream(Objects.requireNonNull(imageUri));
            } else {
                String imagesDir = Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_PICTURES).toString();
                File image = new File(imagesDir, title + ".jpg");
                fos = new FileOutputStream(image);
                imageUri = FileProvider.getUriForFile(requireContext(), "com.fennotro.bksmartpay.fileprovider", image);
            }
            // Written at JPEG quality 100, the highest setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            Objects.requireNonNull(fos).close();

            // The same URI is sent to a share chooser or to a viewer, depending on which button
            // started the save.
            if (btn_click == 1) {
                shareImage(imageUri);
            } else {
                openImage(imageUri);
            }
        } catch (Exception e) {
            // Any failure while creating, writing or closing the file ends with this toast, and
            // nothing is shared or opened.
            e.printStackTrace();
            Global.showToast(requireContext(), ToastType.ERROR, "Unable to save the QR image");
        }
    }

    private void openImage(Uri imageUri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(imageUri, "image/jpg");
        // setFlags replaces any existing flags and addFlags then adds the read grant, so the
        // viewer can read the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Global.showToast(requireContext(), ToastType.INFORMATION, e.getMessage());
        }
    }

    private void shareImage(Uri imageUri) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT,
                getResources().getString(R.string.app_name) + " QR Code");
        share.setType("image/jpg");
        share.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.app_name) + " QR Code");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        // The read grant lets the chosen app open the shared content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share using"));
    }

}
