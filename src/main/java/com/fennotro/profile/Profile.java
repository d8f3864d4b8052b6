/*
 * Shows and edits the signed-in user's profile and KYC documents, reading the loaded user from
 * Global.user and posting changes as one request. onCreate binds the views and asks GetUserData
 * for the profile. onUserResponse then fills the form, locks the document inputs once KYC is
 * verified, and only after that turns on the pincode lookup, whose reply arrives in onResponse.
 * Each document button sets imageTarget before the camera or gallery menu, any permission prompt
 * and onActivityResult, which decodes a scaled bitmap into the matching field. onUpdateClick runs
 * checkInput and, if it passes, PostProfileData sends the encrypted fields, a hash and the newly
 * chosen images, then handles the decrypted reply.
 */
package com.fennotro.profile;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennotro.BuildConfig;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.DataPart;
import com.fennotro.data.ErrorMessage;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.KYCStatus;
import com.fennotro.data.PKDF2Hashing;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.VolleyMultipartRequest;
import com.fennotro.data.VolleySingleton;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's profile: personal and address details, Aadhaar and PAN numbers, and the KYC documents
 * (Aadhaar front and back, PAN card, own photo). It loads GET_PROFILE through GetUserData and saves
 * through a multipart UPDATE_PROFILE_URL, the same request EKYCProfile sends (fields in "data" +
 * "hash", images as aadhar_file, aadhaar_back_file, pan_file, photo_file).
 *
 * Extras: "is_kyc_view" / "is_qr_view" (opened to finish KYC: the page scrolls to the documents)
 * Saving returns RESULT_OK, for callers that open it for result (UTIRegistration, "is_uti_view").
 * Once KYC is verified the document numbers and images are locked and not sent again.
 */
public class Profile extends AppCompatActivity implements GetUserDataListener, ServerResponseListener {

    /**
     * Request codes: PICK_IMAGE and CAPTURE_IMAGE tell the two onActivityResult sources apart, and
     * the PERMISSION_ pair tells onRequestPermissionsResult whether to resume the camera or the
     * gallery after the user answers.
     */
    private final int PICK_IMAGE = 100, CAPTURE_IMAGE = 101;
    private final int PERMISSION_CAMERA = 6874, PERMISSION_STORAGE = 7844;

    /**
     * Values for imageTarget. 0 means no document is waiting, so a result that arrives then
     * matches no case in onActivityResult and is dropped.
     */
    private final int AADHAAR = 1, AADHAAR_BACK = 2, PAN = 3, PHOTO = 4;
    /**
     * Which document the camera or gallery result is for.
     */
    private int imageTarget = 0;

    private TextInputEditText txtUserType, txtFirstName, txtLastName, txtBirthDate, txtEmailID, txtMobileNumber,
            txtBusinessName, txtGSTNumber, txtAddress, txtPinCode, txtCity, txtTaluka, txtDistrict, txtState,
            txtAadharNumber, txtPANNumber;
    private ImageView ivUploadAadhar, ivUploadAadharBack, ivUploadPAN, ivUploadPhoto;
    private LinearLayout kyc_layout;
    private TextView tvKYCStatus;
    private Button btnUpdate;

    /**
     * Images chosen on this screen; only these are uploaded.
     */
    private Bitmap aadhaarBitmap, aadhaarBackBitmap, panBitmap, photoBitmap;

    /**
     * kyc_verified decides which inputs are enabled and whether document numbers and files go into
     * the request; pincode_status gates the pincode watcher.
     */
    private Boolean kyc_verified = false, pincode_status = false;
    /**
     * Read once from the launching intent; they only change the focus target after loading and the
     * success message.
     */
    private Boolean is_kyc_view = false, is_qr_view = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.profile);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        txtUserType = findViewById(R.id.txtUserType);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtBirthDate = findViewById(R.id.txtBirthDate);
        txtEmailID = findViewById(R.id.txtEmailID);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtBusinessName = findViewById(R.id.txtBusinessName);
        txtGSTNumber = findViewById(R.id.txtGSTNumber);
        txtAddress = findViewById(R.id.txtAddress);
        txtPinCode = findViewById(R.id.txtPinCode);
        txtCity = findViewById(R.id.txtCity);
        txtTaluka = findViewById(R.id.txtTaluka);
        txtDistrict = findViewById(R.id.txtDistrict);
        txtState = findViewById(R.id.txtState);
        txtAadharNumber = findViewById(R.id.txtAadharNumber);
        txtPANNumber = findViewById(R.id.txtPANNumber);
        ivUploadAadhar = findViewById(R.id.ivUploadAadhar);
        ivUploadAadharBack = findViewById(R.id.ivUploadAadharBack);
        ivUploadPAN = findViewById(R.id.ivUploadPAN);
        ivUploadPhoto = findViewById(R.id.ivUploadPhoto);
        kyc_layout = findViewById(R.id.kyc_layout);
        tvKYCStatus = findViewById(R.id.tvKYCStatus);
        btnUpdate = findViewById(R.id.btnUpdate);

        Intent intent = getIntent();
        is_kyc_view = intent.getBooleanExtra("is_kyc_view", false);
        is_qr_view = intent.getBooleanExtra("is_qr_view", false);

        // Both filters upper-case typed letters and cap the length at what checkInput expects (PAN
        // 10, GST 15), so a GST shorter than 15 is the only length case left to reject.
        txtPANNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        txtGSTNumber.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});

        // The date field opens a picker instead of taking typed input, which is why checkInput
        // reports an empty date with a toast rather than a field error.
        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBirthDateClick();
            }
        });

        // A 6-digit pincode fills taluka, district and state (PINCODE_URL). The lookup is off
        // until the profile has been filled in, so loading it does not start one.
        txtPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit; requiring exactly 6 characters means typing 411001 sends
                // one lookup at the sixth digit, and deleting back to 41100 sends none.
                if (pincode_status && txtPinCode.getText().toString().trim().length() == 6) {
                    HashMap<String, String> postData = new HashMap<>();
                    // The pincode is encrypted before it is posted, and the reply comes back to
                    // onResponse because this activity is passed as the listener.
                    postData.put("pincode", Global.encrypt(txtPinCode.getText().toString().trim()));
                    new ServerRequest(Profile.this, Profile.this, URLPaths.PINCODE_URL, postData, Profile.this, true).execute();
                }
            }
        });

        ClickGuard.guard(btnUpdate, txtBirthDate, ivUploadAadhar, ivUploadAadharBack, ivUploadPAN, ivUploadPhoto);

        // The form is filled later, in onUserResponse, once the profile has loaded; until then
        // every field is empty.
        new GetUserData(this, this, Profile.this, true).sendRequest();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up behaves like Back and closes the screen without saving.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onUserResponse(Boolean isLoaded) {
        // A failed load or a missing user leaves the form as it is.
        if (!isLoaded || Global.user == null) {
            return;
        }
        // Cleared first so that a second load also skips the lookup when txtPinCode.setText below
        // fires afterTextChanged.
        pincode_status = false;

        // A type that is not a number, or any number outside 1 to 7, leaves the role label empty;
        // for example "5" shows the retailer string.
        int type = 0;
        try {
            type = Integer.parseInt(Global.user.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        String userType = "";
        switch (type) {
            case 1:
                userType = getResources().getString(R.string.master_admin);
                break;
            case 2:
                userType = getResources().getString(R.string.white_label);
                break;
            case 3:
                userType = getResources().getString(R.string.master_distributor);
                break;
            case 4:
                userType = getResources().getString(R.string.distributor);
                break;
            case 5:
                userType = getResources().getString(R.string.retailer);
                break;
            case 6:
                userType = getResources().getString(R.string.customer);
                break;
            case 7:
                userType = getResources().getString(R.string.api_user);
                break;
        }
        txtUserType.setText(userType);
        txtFirstName.setText(Global.user.getFname());
        txtLastName.setText(Global.user.getLname());
        txtBirthDate.setText(Global.user.getDob());
        txtEmailID.setText(Global.user.getEmail());
        txtMobileNumber.setText(Global.user.getMobile());
        txtBusinessName.setText(Global.user.getBusiness_name());
        txtGSTNumber.setText(Global.user.getGst_number());
        txtAddress.setText(Global.user.getAddress());
        txtPinCode.setText(Global.user.getPincode());
        txtCity.setText(Global.user.getCity());
        txtTaluka.setText(Global.user.getTaluka());
        txtDistrict.setText(Global.user.getDist());
        txtState.setText(Global.user.getState());
        txtAadharNumber.setText(Global.user.getAdhar_no());
        txtPANNumber.setText(Global.user.getPan_no());

        // Email can only be filled in while it is empty.
        txtEmailID.setEnabled(isEmpty(Global.user.getEmail()));

        // The stored status must match KYCStatus.VERIFIED exactly; any other value, null included,
        // counts as not verified and keeps the document inputs editable.
        kyc_verified = KYCStatus.VERIFIED.toString().equals(Global.user.getKyc_status());
        tvKYCStatus.setText(kyc_verified ? R.string.kyc_verified : R.string.kyc_not_verified);
        tvKYCStatus.setTextColor(ContextCompat.getColor(this, kyc_verified ? R.color.green : R.color.deep_orange_500));
        txtAadharNumber.setEnabled(!kyc_verified);
        txtPANNumber.setEnabled(!kyc_verified);
        ivUploadAadhar.setEnabled(!kyc_verified);
        ivUploadAadharBack.setEnabled(!kyc_verified);
        ivUploadPAN.setEnabled(!kyc_verified);
        ivUploadPhoto.setEnabled(!kyc_verified);

        // Server images are only shown here; the matching bitmaps stay null, so documents the user
        // leaves unchanged are not uploaded again.
        showStoredImage(ivUploadAadhar, Global.user.getAdhar_file());
        showStoredImage(ivUploadAadharBack, Global.user.getAdhar_file_back());
        showStoredImage(ivUploadPAN, Global.user.getPan_file());
        showStoredImage(ivUploadPhoto, Global.user.getPhoto_file());

        // Turned on only after the pincode has been set, so the watcher ignores the value filled
        // in from the profile and reacts only to later edits.
        pincode_status = true;

        // Asking the parent to bring kyc_layout into view scrolls the page down to the document
        // section.
        if (is_kyc_view || is_qr_view) {
            kyc_layout.getParent().requestChildFocus(kyc_layout, kyc_layout);
            kyc_layout.requestFocus();
        }
    }

    /**
     * Treats null, blank text and the literal text "null" alike, so a stored "null" email shows as
     * empty and stays editable.
     */
    private boolean isEmpty(String text) {
        return text == null || text.trim().equals("") || text.equals("null");
    }

    /**
     * Stored image names are joined to BuildConfig.IMAGE_PATH; an empty name leaves the view
     * unchanged.
     */
    private void showStoredImage(ImageView imageView, String file) {
        if (!isEmpty(file)) {
            Global.loadImage(this, imageView, BuildConfig.IMAGE_PATH + file);
        }
    }

    /**
     * Opens the picker on the date already in the field, so reopening it starts from the current
     * choice.
     */
    private void onBirthDateClick() {
        Calendar c = Calendar.getInstance();
        try {
            // Uses the dd/MM/yyyy pattern that getParameters parses later; text in another pattern
            // throws, and the picker then opens on today.
            Date date = new SimpleDateFormat("dd/MM/yyyy").parse(txtBirthDate.getText().toString().trim());
            c.setTime(date);
        } catch (ParseException e) {
            // Empty or unreadable: the picker opens on today.
        }
        DatePickerDialog d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // The picker gives a 0-based month, which Calendar.set takes as it is: picking 5
                // March 1990 gives month 2 and the text "05/03/1990".
                Calendar selected = Calendar.getInstance();
                selected.set(year, month, dayOfMonth);
                txtBirthDate.setText(new SimpleDateFormat("dd/MM/yyyy").format(selected.getTime()));
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Birth dates after today cannot be picked.
        d.getDatePicker().setMaxDate(System.currentTimeMillis());
        d.show();
    }

    /**
     * Each upload handler records its target first, because that field is the only link from the
     * later camera, gallery or permission result back to the right document.
     */
    public void onAadhaarUploadClick(View v) {
        imageTarget = AADHAAR;
        showImageMenu();
    }

    public void onAadhaarBackUploadClick(View v) {
        imageTarget = AADHAAR_BACK;
        showImageMenu();
    }

    public void onPANUploadClick(View v) {
        imageTarget = PAN;
        showImageMenu();
    }

    public void onPhotoUploadClick(View v) {
        imageTarget = PHOTO;
        showImageMenu();
    }

    /**
     * Camera or gallery, in the photo_menu dialog.
     */
    private void showImageMenu() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Profile.this);
        View customView = LayoutInflater.from(Profile.this).inflate(R.layout.photo_menu, null);
        TextView tvTakePhoto = customView.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = customView.findViewById(R.id.tvSelectImage);
        builder.setView(customView);
        final AlertDialog dialog = builder.create();
        // A transparent window background means only the inflated photo_menu layout's own
        // background shows.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before any permission prompt or activity starts.
                dialog.dismiss();
                // Asking for permission does not lose the choice: imageTarget stays set, and
                // onRequestPermissionsResult opens the camera once access is granted.
                if (ContextCompat.checkSelfPermission(Profile.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Profile.this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
                } else {
                    openCamera();
                }
            }
        });

        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Android 13 (TIRAMISU) and later check READ_MEDIA_IMAGES for picking images;
                // older versions check READ_EXTERNAL_STORAGE.
                String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
                if (ContextCompat.checkSelfPermission(Profile.this, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(Profile.this, new String[]{permission}, PERMISSION_STORAGE);
                } else {
                    openGallery();
                }
            }
        });

        ClickGuard.guard(tvTakePhoto, tvSelectImage);
    }

    private void openGallery() {
        // ACTION_PICK on the external images collection returns a content URI in the result data,
        // which decodeScaled opens through the content resolver.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE);
    }

    /**
     * The extras give the capture screen a title, an instruction and a sample drawable for the
     * chosen document.
     */
    private void openCamera() {
        Intent intent;
        // Only the user's own photo goes to PhotoCameraActivity, which asks for the front camera;
        // the card images use CameraActivity.
        if (imageTarget == PHOTO) {
            intent = new Intent(Profile.this, PhotoCameraActivity.class);
            intent.putExtra("Title", getResources().getString(R.string.photo));
            intent.putExtra("Message", getResources().getString(R.string.photo_msg));
            intent.putExtra("Photo", R.drawable.sample_photo);
        } else {
            intent = new Intent(Profile.this, CameraActivity.class);
            if (imageTarget == PAN) {
                intent.putExtra("Title", getResources().getString(R.string.pan_card));
                intent.putExtra("Message", getResources().getString(R.string.pan_msg));
                intent.putExtra("Photo", R.drawable.sample_pan_card);
            } else {
                intent.putExtra("Title", getResources().getString(R.string.aadhaar_card));
                // AADHAAR gets the front text and image; any other target that reaches this branch
                // gets the back ones.
                intent.putExtra("Message", getResources().getString(imageTarget == AADHAAR ? R.string.aadhaar_msg_front : R.string.aadhaar_msg_back));
                intent.putExtra("Photo", imageTarget == AADHAAR ? R.drawable.aadhaar_front : R.drawable.aadhaar_back);
            }
        }
        // Both camera screens answer under CAPTURE_IMAGE with a file_path extra, which
        // onActivityResult reads.
        startActivityForResult(intent, CAPTURE_IMAGE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, which happens when the prompt is interrupted, counts as denied.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // Other request codes are left to the superclass call above.
        if (requestCode == PERMISSION_CAMERA || requestCode == PERMISSION_STORAGE) {
            if (!granted) {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
            } else if (requestCode == PERMISSION_CAMERA) {
                openCamera();
            } else {
                openGallery();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelling, or a result without data, leaves the document and imageTarget unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Bitmap bitmap = null;
        // Gallery results carry a content URI, while camera results carry a file path that is
        // wrapped as a file URI, so both go through the same decoder.
        if (requestCode == PICK_IMAGE && data.getData() != null) {
            bitmap = decodeScaled(data.getData());
        } else if (requestCode == CAPTURE_IMAGE && data.hasExtra("file_path")) {
            bitmap = decodeScaled(Uri.fromFile(new File(data.getStringExtra("file_path"))));
        }
        // A decode failure keeps any image chosen earlier for that document.
        if (bitmap == null) {
            return;
        }
        switch (imageTarget) {
            case AADHAAR:
                aadhaarBitmap = bitmap;
                ivUploadAadhar.setImageBitmap(bitmap);
                break;
            case AADHAAR_BACK:
                aadhaarBackBitmap = bitmap;
                ivUploadAadharBack.setImageBitmap(bitmap);
                break;
            case PAN:
                panBitmap = bitmap;
                ivUploadPAN.setImageBitmap(bitmap);
                break;
            case PHOTO:
                photoBitmap = bitmap;
                ivUploadPhoto.setImageBitmap(bitmap);
                break;
        }
        // Reset so that a later result without a fresh click is not stored against this document.
        imageTarget = 0;
    }

    /**
     * Reads the image at no more than about 1600 pixels on its longer side.
     */
    private Bitmap decodeScaled(Uri uri) {
        try {
            // The first pass reads only the dimensions and allocates no pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();
            int sample = 1;
            // Doubles the sample until the longer side fits in 1600. A 4000x3000 image gives 4000,
            // then 2000, then 1000, so sample is 4 and the bitmap is about 1000x750. If the size
            // could not be read, the dimensions are -1, the loop does not run and the second
            // decode decides.
            while (Math.max(bounds.outWidth, bounds.outHeight) / sample > 1600) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.unable_to_read_image));
            return null;
        }
    }

    /**
     * JPEG bytes of at most about 300 KB.
     */
    private byte[] toJpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Starts at quality 100 and steps down by 10 while the size in whole KB is over 300, that
        // is 308,224 bytes or more. It stops at quality 10, so the result can still be larger. A
        // 600 KB image at quality 100 is re-encoded at 90, 80 and so on until it fits.
        while (out.toByteArray().length / 1024 > 300 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return out.toByteArray();
    }

    /**
     * The progress dialog appears only after validation passes, because PostProfileData shows it
     * in its constructor.
     */
    public void onUpdateClick(View v) {
        if (checkInput()) {
            new PostProfileData().execute();
        }
    }

    /**
     * The checks run in form order and stop at the first failure, which gets an error message and
     * focus; a missing last name together with a bad pincode only flags the last name.
     */
    private Boolean checkInput() {
        Boolean isValid = false;
        String gst = txtGSTNumber.getText().toString().trim();
        String pincode = txtPinCode.getText().toString().trim();
        String aadhaar = txtAadharNumber.getText().toString().trim();
        String pan = txtPANNumber.getText().toString().trim();

        if (txtFirstName.getText().toString().trim().equals("")) {
            txtFirstName.setError(getResources().getString(R.string.please_enter_first_name));
            txtFirstName.requestFocus();
        } else if (txtLastName.getText().toString().trim().equals("")) {
            txtLastName.setError(getResources().getString(R.string.please_enter_last_name));
            txtLastName.requestFocus();
        } else if (txtBirthDate.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_birth_date));
        } else if (!gst.equals("") && (gst.length() != 15 || !Global.validateGSTNumber(gst))) {
            txtGSTNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
            txtGSTNumber.requestFocus();
        } else if (txtAddress.getText().toString().trim().equals("")) {
            txtAddress.setError(getResources().getString(R.string.please_enter_address));
            txtAddress.requestFocus();
        } else if (pincode.equals("")) {
            txtPinCode.setError(getResources().getString(R.string.please_enter_pincode));
            txtPinCode.requestFocus();
        } else if (pincode.length() != 6) {
            txtPinCode.setError(getResources().getString(R.string.please_enter_valid_pincode));
            txtPinCode.requestFocus();
        } else if (txtCity.getText().toString().trim().equals("")) {
            txtCity.setError(getResources().getString(R.string.please_enter_village));
            txtCity.requestFocus();
        } else if (txtTaluka.getText().toString().trim().equals("")) {
            txtTaluka.setError(getResources().getString(R.string.please_enter_taluka));
            txtTaluka.requestFocus();
        } else if (txtDistrict.getText().toString().trim().equals("")) {
            txtDistrict.setError(getResources().getString(R.string.please_enter_district));
            txtDistrict.requestFocus();
        } else if (txtState.getText().toString().trim().equals("")) {
            txtState.setError(getResources().getString(R.string.please_enter_state));
            txtState.requestFocus();
        } else if (!kyc_verified && !aadhaar.equals("") && aadhaar.length() != 12) {
            txtAadharNumber.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
            txtAadharNumber.requestFocus();
        } else if (!kyc_verified && !pan.equals("") && !Global.validatePanNumber(pan)) {
            txtPANNumber.setError(getResources().getString(R.string.please_enter_valid_pan_number));
            txtPANNumber.requestFocus();
        } else {
            isValid = true;
        }
        return isValid;
    }

    /**
     * Only the pincode lookup goes through ServerRequest here.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        // Error replies are not handled in this method.
        if (!isError) {
            // INVALID_PINCODE arrives as a bare code rather than JSON, so it is compared before
            // parsing.
            if (response.equals(ResponseCodes.INVALID_PINCODE.toString())) {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.invalid_pincode));
            } else {
                try {
                    // City is not in the lookup reply and keeps whatever the user typed. A missing
                    // key throws and leaves the later fields unchanged: with no district, state is
                    // not updated either.
                    JSONObject json = new JSONObject(response);
                    txtTaluka.setText(json.getString("taluka"));
                    txtDistrict.setText(json.getString("district"));
                    txtState.setText(json.getString("state"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void onProfileSaved() {
        // The message depends on how the screen was opened; RESULT_OK is set in both cases before
        // the screen finishes.
        Global.showToast(Profile.this, ToastType.SUCCESS, getResources().getString(is_kyc_view || is_qr_view ? R.string.kyc_documents_submitted : R.string.profile_updated_successfully));
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The multipart UPDATE_PROFILE_URL request. The reply is decrypted and checked for the global
     * codes like every reply; then {status, error:[...]} where status SUCCESSFUL with an empty
     * error list means saved.
     */
    private class PostProfileData {
        /**
         * Progress dialog owned by one request; it stays up from construction until one of the two
         * Volley listeners dismisses it.
         */
        Dialog dialog;

        /**
         * The dialog is shown here, so creating a PostProfileData has a visible effect before
         * execute runs; the two are meant to be called together, as in onUpdateClick.
         */
        PostProfileData() {
            dialog = new Dialog(Profile.this);
            dialog.setContentView(R.layout.progress_dialog);
            dialog.setCancelable(false);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.show();
        }

        private void dismissProgressDialog() {
            // Wrapped so that a failure to dismiss, for example after the activity's window is
            // gone, does not escape the Volley callback.
            try {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        void execute() {
            VolleyMultipartRequest request = new VolleyMultipartRequest(Request.Method.POST, URLPaths.UPDATE_PROFILE_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            dismissProgressDialog();
                            // The body is decrypted before any check; a null from Global.decrypt
                            // is treated as an unreadable reply.
                            String result = Global.decrypt(new String(response.data));
                            if (result == null) {
                                Global.showToast(Profile.this, ToastType.ERROR, getResources().getString(R.string.error_msg));
                            } else if (result.equals(ResponseCodes.INVALID_API_KEY.toString()) || result.equals(ResponseCodes.INVALID_HASH.toString())) {
                                Global.showToast(Profile.this, ToastType.WARNING, getResources().getString(R.string.invalid_request));
                            } else if (result.equals(ResponseCodes.SOMETHING_WENT_WRONG.toString())) {
                                Global.showToast(Profile.this, ToastType.WARNING, getResources().getString(R.string.something_went_wrong));
                            } else if (result.equals(ResponseCodes.SESSION_TIMED_OUT.toString())) {
                                // A timed-out session sends the user to EnterPIN while this screen
                                // stays open, so the entered form is kept.
                                startActivity(new Intent(Profile.this, EnterPIN.class));
                            } else if (result.equals(ResponseCodes.INVALID_PASSWORD.toString())) {
                                // Both account problems show a warning and then log the user out.
                                Global.showToast(Profile.this, ToastType.WARNING, getResources().getString(R.string.invalid_password));
                                Global.logout(Profile.this);
                            } else if (result.equals(ResponseCodes.CUSTOMER_DEACTIVE.toString())) {
                                Global.showToast(Profile.this, ToastType.WARNING, getResources().getString(R.string.your_account_has_been_deactivated));
                                Global.logout(Profile.this);
                            } else if (result.equals(ResponseCodes.LOGOUT.toString())) {
                                Global.logout(Profile.this);
                            } else {
                                parseResponse(result);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            dismissProgressDialog();
                            ErrorMessage.displayErrorMessage(Profile.this, error, URLPaths.UPDATE_PROFILE_URL);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return getParameters();
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    long imageName = System.currentTimeMillis();
                    if (!kyc_verified) {
                        if (aadhaarBitmap != null) {
                            params.put("aadhar_file", new DataPart("aadhar_" + imageName + ".jpg", toJpeg(aadhaarBitmap), "image/jpeg"));
                        }
                        if (aadhaarBackBitmap != null) {
                            params.put("aadhaar_back_file", new DataPart("aadhar_back" + imageName + ".jpg", toJpeg(aadhaarBackBitmap), "image/jpeg"));
                        }
                        if (panBitmap != null) {
                            params.put("pan_file", new DataPart("pan_" + imageName + ".jpg", toJpeg(panBitmap), "image/jpeg"));
                        }
                        if (photoBitmap != null) {
                            params.put("photo_file", new DataPart("photo_" + imageName + ".jpg", toJpeg(photoBitmap), "image/jpeg"));
                        }
                    }
                    return params;
                }
            };
            // A 60-second timeout with no retries, so a slow upload is not sent twice.
            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
            VolleySingleton.getInstance(getApplicationContext()).getRequestQueue().add(request);
        }

        /**
         * All fields go into one JSON object that is encrypted as "data"; the hash is computed
         * over the same plaintext string.
         */
        private HashMap<String, String> getParameters() {
            HashMap<String, String> postData = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("first_name", txtFirstName.getText().toString().trim());
                jsonObject.put("last_name", txtLastName.getText().toString().trim());
                String date = "";
                try {
                    // The shown dd/MM/yyyy date is sent as yyyy-MM-dd, so 05/03/1990 becomes
                    // 1990-03-05; a date that cannot be parsed is sent as an empty string.
                    Date dt = new SimpleDateFormat("dd/MM/yyyy").parse(txtBirthDate.getText().toString().trim());
                    date = new SimpleDateFormat("yyyy-MM-dd").format(dt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                jsonObject.put("date_of_birth", date);
                // Email is sent only while the field is editable, which is when the profile had
                // none.
                if (txtEmailID.isEnabled()) {
                    jsonObject.put("email", txtEmailID.getText().toString().trim());
                }
                jsonObject.put("address", txtAddress.getText().toString().trim());
                jsonObject.put("pincode", txtPinCode.getText().toString().trim());
                jsonObject.put("village", txtCity.getText().toString().trim());
                jsonObject.put("taluka", txtTaluka.getText().toString().trim());
                jsonObject.put("district", txtDistrict.getText().toString().trim());
                jsonObject.put("state", txtState.getText().toString().trim());
                // Document numbers are left out after verification, matching the locked fields.
                if (!kyc_verified) {
                    jsonObject.put("aadhaar_number", txtAadharNumber.getText().toString().trim());
                    jsonObject.put("pan_number", txtPANNumber.getText().toString().trim());
                }
                jsonObject.put("business_name", txtBusinessName.getText().toString().trim());
                jsonObject.put("gst_number", txtGSTNumber.getText().toString().trim());

                // The API key, token, customer id and firebase token are added to the same
                // encrypted body as the form fields.
                jsonObject.put("securityToken", BuildConfig.API_KEY);
                jsonObject.put("comman_token", Global.TOKEN);
                jsonObject.put("customer_id", Global.CUSTOMER_ID);
                jsonObject.put("firebase_token", Global.FIREBASE_TOKEN);

                String password = "";
                // The saved password comes from google_login_pref "pass" when that key exists,
                // otherwise from login_pref "password", otherwise it is sent empty; both stored
                // values are decrypted first.
                SharedPreferences sharedPreferences = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
                if (sharedPreferences.contains("pass")) {
                    password = Global.decrypt(sharedPreferences.getString("pass", ""));
                } else {
                    SharedPreferences preferences = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                    if (preferences.contains("password")) {
                        password = Global.decrypt(preferences.getString("password", ""));
                    }
                }
                jsonObject.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String json = jsonObject.toString();
            postData.put("data", Global.encrypt(json));
            postData.put("hash", PKDF2Hashing.generateHash(json));
            return postData;
        }

        /**
         * The error list takes priority over status: any entry shows an alert and keeps the screen
         * open, even when status is SUCCESSFUL.
         */
        private void parseResponse(String response) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                JSONArray errors = jsonObject.optJSONArray("error");
                if (errors != null && errors.length() > 0) {
                    StringBuilder message = new StringBuilder();
                    // Entries are joined one per line, so ["a","b"] shows a and b on separate
                    // lines.
                    for (int i = 0; i < errors.length(); i++) {
                        if (i > 0) {
                            message.append("\n");
                        }
                        message.append(errors.get(i).toString());
                    }
                    new AlertDialog.Builder(Profile.this)
                            .setTitle(R.string.error)
                            .setMessage(message.toString())
                            .setPositiveButton(R.string.ok, null)
                            .show();
                } else if (status.equals(ResponseCodes.SUCCESSFUL.toString())) {
                    onProfileSaved();
                } else {
                    Global.showToast(Profile.this, ToastType.ERROR, getResources().getString(R.string.profile_update_failed));
                }
            } catch (Exception e) {
                // Text that is not JSON, or a reply without status, ends up here and shows the
                // no_response warning.
                e.printStackTrace();
                Global.showToast(Profile.this, ToastType.WARNING, getResources().getString(R.string.no_response));
            }
        }
    }
}
