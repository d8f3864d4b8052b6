/*
 * Fragment form of the QR screen: it displays the user's payment QR and exports it as a shared or
 * saved JPEG. Each time its view is created it requests support details; that reply triggers a
 * token fetch, then either VPA creation (when no "vpa" argument was given) followed by the QR
 * request, or the QR request directly. SERVER_REQUEST, isGenerateVPA and isGenerateQR carry that
 * state between the callbacks. Export draws detailsLayout into a bitmap, stores it under Pictures
 * and opens or shares its URI, reaching the host through requireContext and requireActivity, which
 * need the fragment to be attached.
 */
package com.fennotro.add_money.cashfree;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.fennotro.R;
import com.fennotro.add_money.cashfree.data.GenerateCFToken;
import com.fennotro.add_money.cashfree.data.GenerateCFTokenListener;
import com.fennotro.add_money.cashfree.data.GenerateCFVPA;
import com.fennotro.add_money.cashfree.data.GenerateCFVPAListener;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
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

public class FragmentCashfreeQR extends Fragment implements ServerResponseListener, GenerateCFTokenListener, GenerateCFVPAListener {

    private ImageView ivQR;
    private LinearLayout buttonLayout;
    private LinearLayout detailsLayout;
    /**
     * Last snapshot of detailsLayout, produced in generateImage and handed directly to saveImage.
     */
    private Bitmap bitmap;
    private TextView tvCompanyName, tvCustomerCare;
    /**
     * Records which button began the export (1 share, 2 save) so a permission result arriving
     * later can finish the same action.
     */
    private int btn_click = 0;
    private Button btnShare, btnSave;
    private final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1234;

    /**
     * vpa starts from the "vpa" argument or is filled in by onCFVPAResponse; token holds the
     * latest value from onCFTokenResponse.
     */
    private String vpa = "", token = "";
    private Boolean isGenerateQR = false, isGenerateVPA = false;

    /**
     * Set just before each ServerRequest so onResponse knows whether a reply is the support lookup
     * (2) or the QR (1); 0 means nothing has been sent.
     */
    private Integer SERVER_REQUEST = 0;
    /**
     * Boxed values, so they are compared with compareTo rather than ==, which on Integer objects
     * would compare identity.
     */
    private final Integer GENERATE_QR = 1, SUPPORT = 2;

    public FragmentCashfreeQR() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields "", which later leads to VPA creation.
            vpa = getArguments().getString("vpa", "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cashfree_q_r, container, false);

        ivQR = view.findViewById(R.id.ivQR);
        buttonLayout = view.findViewById(R.id.buttonLayout);
        tvCompanyName = view.findViewById(R.id.tvCompanyName);
        tvCustomerCare = view.findViewById(R.id.tvCustomerCare);
        detailsLayout = view.findViewById(R.id.detailsLayout);
        btnShare = view.findViewById(R.id.btnShare);
        btnSave = view.findViewById(R.id.btnSave);

        tvCompanyName.setText(Global.user.getBusiness_name());
        // Share and save appear only after a QR bitmap has been decoded.
        buttonLayout.setVisibility(View.GONE);

        // Each listener calls a private handler that records the pressed button before starting
        // the export.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onShareClick();
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onSaveClick();
            }
        });
        ClickGuard.guard(btnShare, btnSave);

        // This runs on every view creation, so a recreated view restarts the whole support, token
        // and QR chain.
        SERVER_REQUEST = SUPPORT;
        new ServerRequest(requireContext(), requireActivity(), URLPaths.SUPPORT_URL, new HashMap<>(), this, true).execute();

        return view;
    }

    @Override
    public void onResponse(String output, boolean isError) {
        // Errors are ignored for the QR reply but not for the support reply, whose branch goes on
        // to the token step regardless.
        if (!isError || SERVER_REQUEST.compareTo(SUPPORT) == 0) {
            if (SERVER_REQUEST.compareTo(GENERATE_QR) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    String status = jsonObject.getString("status");
                    if (status.equals("1")) {
                        String qr = "";
                        if (jsonObject.has("qr"))
                            qr = jsonObject.getString("qr");

                        if (!qr.equals("")) {
                            // Everything up to and including the first comma is dropped before
                            // decoding, e.g. "head,body" decodes "body"; without a comma the full
                            // string is decoded.
                            byte[] imageData = Base64.decode(qr.substring(qr.indexOf(",") + 1), Base64.DEFAULT);
                            // If the bytes are not a decodable image this is null, ivQR ends up
                            // with no drawable, and export later does nothing.
                            Bitmap bitmap2 = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                            ivQR.setImageBitmap(bitmap2);

                            buttonLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // The server's message is shown as an error toast; if the field is
                        // missing, getString throws and the failure is only logged.
                        String message = jsonObject.getString("message");
                        Global.showToast(requireContext(), ToastType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SERVER_REQUEST.compareTo(SUPPORT) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(output);
                    String customerCareNumber = jsonObject.getString("customer_support");

                    // Several comma-separated numbers are cut to the first, e.g. "111, 222" shows
                    // "111".
                    if (customerCareNumber.contains(","))
                        customerCareNumber = customerCareNumber.split(",")[0].trim();

                    tvCustomerCare.setText(customerCareNumber);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The text "null" is treated like an empty VPA. Either way a fresh token is
                // fetched, and the flags decide what it is used for next.
                if (vpa.equals("") || vpa.equals("null")) {
                    isGenerateVPA = true;
                    isGenerateQR = false;
                    generateToken();
                } else {
                    isGenerateVPA = false;
                    isGenerateQR = true;
                    generateToken();
                }
            }
        }
    }

    private void onShareClick() {
        btn_click = 1;
        onButtonClick();
    }

    private void onSaveClick() {
        btn_click = 2;
        onButtonClick();
    }

    private void onButtonClick() {
        // On Q and later MediaStore is used without a permission check; older versions must hold
        // WRITE_EXTERNAL_STORAGE first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            generateImage();
        }else {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                // Permission is not granted
                if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // The fragment's own requestPermissions sends the result to this fragment's
                    // onRequestPermissionsResult under code 1234.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);

                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                }
            } else {
                // Permission has already been granted
                generateImage();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    generateImage();
                } else {
                    Global.showToast(requireContext(), ToastType.WARNING, getResources().getString(R.string.permission_denied));
                }
        }
    }

    private void generateImage() {
        // A click does nothing until a QR drawable is present.
        if (ivQR.getDrawable() != null) {
            // Zero until the layout has been measured, and createBitmap rejects a zero dimension.
            int w = detailsLayout.getWidth();
            int h = detailsLayout.getHeight();

            // Generating Image
            bitmap = loadBitmapFromView(detailsLayout, w, h);
            saveImage(bitmap, getResources().getString(R.string.app_name) + " QR Code");
        }
    }

    // Creates Bitmap from View and returns it
    private Bitmap loadBitmapFromView(View v, int width, int height) {
        // The view is drawn onto a canvas backed by a fresh ARGB_8888 bitmap of the given size,
        // capturing it as currently displayed.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }

    // Saving Image
    private void saveImage(Bitmap finalBitmap, String image_name) {
        OutputStream fos;
        Uri uri;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ContentResolver resolver = requireContext().getContentResolver();
                ContentValues contentValues = new ContentValues();
                // The same display name is used on every export.
                contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, image_name + ".jpg");
                contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpg");
                contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                // A null URI from insert becomes an exception here, caught and reported below.
                fos = resolver.openOutputStream(Objects.requireNonNull(uri));
            } else {
                // Before Q the JPEG goes directly into the public Pictures directory, replacing
                // any earlier file of that name, and FileProvider turns the file into a content
                // URI another app can read.
                String imagesDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
                File file = new File(imagesDir, image_name + ".jpg");
                fos = new FileOutputStream(file);
                uri = FileProvider.getUriForFile(requireContext(), "com.fennotro.bksmartpay.fileprovider", file);
            }
            // Highest JPEG quality, 100; transparency in the bitmap is not kept.
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            // The stream is closed before the URI is handed on, so the receiving app sees the
            // whole image. Any failure in this method is logged and shown to the user as an
            // error message.
            Objects.requireNonNull(fos).close();

            // Share only for 1; otherwise the saved image is opened in a viewer.
            if (btn_click == 1) {
                shareImage(uri);
            }else {
                openImage(uri);
            }

        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(requireContext(), ToastType.ERROR, "Unable to save the QR image");
        }
    }

    // Open Image
    private void openImage(Uri path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(path, "image/jpg");
        // setFlags clears earlier flags, so the read grant is added after it; without that grant
        // the viewer cannot read the content URI.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no image viewer installed, the exception's message is shown as an information
            // toast.
            Global.showToast(requireContext(), ToastType.INFORMATION, e.getMessage());
        }
    }

    // Share Image
    private void shareImage(Uri path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name) + " QR Code");
        intent.setType("image/jpg");
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " QR Code");
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the receiving app, and the read grant covers the image
        // URI for that app.
        startActivity(Intent.createChooser(intent, "Share using"));
    }

    private void generateToken() {
        // A fresh token is requested on each call; the reply comes back through onCFTokenResponse.
        new GenerateCFToken(requireContext(), requireActivity(), URLPaths.CASHFREE_TOKEN, new HashMap<>(), this, true).sendRequest();
    }

    @Override
    public void onCFTokenResponse(String token) {
        this.token = token;
        // With neither flag set, the token is stored and nothing further happens.
        if (isGenerateVPA) {
            generateVPA();
        } else if (isGenerateQR) {
            generateQR();
        }
    }

    private void generateQR() {
        HashMap<String, String> detail = new HashMap<>();
        detail.put("token", Global.encrypt(token));
        // The tag is set before execute so the reply is handled by the QR branch of onResponse.
        SERVER_REQUEST = GENERATE_QR;
        new ServerRequest(requireContext(), requireActivity(), URLPaths.CASHFREE_QR, detail, this, true).execute();
    }

    private void generateVPA() {
        HashMap<String, String> detail = new HashMap<>();
        detail.put("token", Global.encrypt(token));
        new GenerateCFVPA(requireContext(), requireActivity(), URLPaths.GENERATE_CASHFREE_VPA, detail, this, true).sendRequest();
    }

    @Override
    public void onCFVPAResponse(String vpa) {
        // The VPA is kept only in the field; the QR request itself carries only the token.
        this.vpa = vpa;
        generateQR();
    }
}
