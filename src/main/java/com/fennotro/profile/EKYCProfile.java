/*
 * Runs a user's profile screen that doubles as an Aadhaar eKYC wizard: it loads the stored user
 * through GetUserData, fills and locks fields in onUserResponse, and walks five steps whose number
 * is kept only as the text of tvPageNumber. On step two it either advances, when the eKYC badge is
 * visible, or validates the whole form and starts a chain of bank list, bank dialog, public IP
 * lookup, OTP generation, OTP dialog and OTP verification, after which the user is reloaded.
 * Document images come from a camera screen or the gallery, pass through a cropper and land in one
 * of four image views picked by the btnClick label. The final update posts a multipart request
 * whose text part is an encrypted, hashed JSON object and whose file parts are the images that are
 * not locked. A location fix must exist before any full validation passes, and ServerRequest
 * replies are told apart only by the shared SERVER_REQUEST field.
 */
package com.fennotro.profile;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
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
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.mukesh.OtpView;
import com.fennotro.BuildConfig;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.CustomerBank;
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
import com.fennotro.settings.AddBank;
import com.theartofdev.edmodo.cropper.CropImage;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own listener twice: GetUserData reports the loaded user through onUserResponse, and
 * every ServerRequest started with this activity as listener reports through onResponse.
 */
public class EKYCProfile extends AppCompatActivity implements GetUserDataListener, ServerResponseListener {

    /**
     * Request code for the gallery permission (READ_MEDIA_IMAGES or READ_EXTERNAL_STORAGE, by API
     * level); a grant opens the picker straight away.
     */
    private final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 7844;
    /**
     * Label of the image slot the user is filling, stored as the localized resource string of the
     * button that started it. openCamera, the crop size and the crop destination all compare
     * against these strings, so the four upload labels must differ in every locale. It is reset to
     * empty after each crop result.
     */
    String btnClick = "";
    /**
     * Request code for the camera permission; a grant goes straight to openCamera with the
     * btnClick value still set.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 6874;
    /**
     * Holds three tabs, addressed by index 0 to 2 in checkInput and onUserResponse: personal,
     * address and KYC.
     */
    TabHost host;

    TextInputEditText txtUserType, txtFirstName, txtLastName, txtAddress, txtBirthDate, txtPinCode, txtCity,
            txtDistrict, txtState, txtCountry, txtEmailID, txtMobileNumber, txtAadharNumber, txtPANNumber,
            txtTaluka, txtBusinessName, txtGSTNumber, txtFullName;
    /**
     * A non-null drawable in any of these views counts as "uploaded": the step checks pass on it
     * and getByteData sends it, whether it was cropped by the user or downloaded from the server.
     */
    ImageView ivUploadAadhar, ivUploadPAN, ivUploadPhoto, ivUploadAadharBack;
    /**
     * The last wizard step submits by calling performClick on this button, so the update path runs
     * through whatever click handler the layout gives it.
     */
    Button btnUpdate;
    /**
     * These layouts exist so locked fields can be greyed out together with their edit text in
     * disableEditText.
     */
    private TextInputLayout txtIpEmail, txtIpAadhaarNumber, txtIpPANNumber, txtIpFirstName, txtIpLastName, txtIpBirthDate, txtIpAddress,
            txtIpPincode, txtIpCity, txtIpTaluka, txtIpDistrict, txtIpState, txtIpFullName;
    /**
     * The text of tvPageNumber is the only record of the current wizard step; setNextPage and
     * setPreviousPage parse it back to an int.
     */
    private TextView tvPageNumber, tveKYCVerified;
    private ImageView imageView1, imageView2, imageView3, imageView4, imageView5;
    private View view1, view2, view3, view4;
    private TextView textView1, textView2, textView3, textView4, textView5;
    /**
     * layout1 to layout5 are the five step panes, one visible at a time; the four *_layout views
     * are upload placeholders shown only while their image slot is empty.
     */
    private LinearLayout layout1, layout2, layout3, layout4, layout5, aadhaar_layout, aadhaar_layout_back, pan_layout, photo_layout;
    private Button btnPrevious, btnNext;
    /**
     * Set to true only when the user's KYC is verified; getByteData then leaves those images out
     * of the multipart body even if their views hold a bitmap.
     */
    Boolean aadhar_status = false, pan_status = false, photo_status = false, aadhar_status_back = false;

    String mCurrentPhotoPath;

    /**
     * Gates the pincode lookup. It is false until the first user load, and because onUserResponse
     * sets the pincode text before setting this flag, that first fill never triggers a lookup. It
     * stays false once eKYC is verified.
     */
    private Boolean pincode_status = false;

    /**
     * Read from the launching intent; is_kyc_view only changes the toast shown after a successful
     * update, while either one opens the KYC tab.
     */
    private Boolean is_kyc_view = false, is_qr_view = false;

    /**
     * Every ServerRequest reports back through the single onResponse, and this field is the only
     * way that method knows which request finished. Set it right before each execute and keep just
     * one request in flight at a time: if a second request starts, its code overwrites this one
     * and the first reply is parsed as the wrong kind. The pincode lookup has its own listener and
     * sets it only while its reply is handled.
     */
    private Integer SERVER_REQUEST = 0;

    /**
     * Route values for SERVER_REQUEST; onResponse compares them with compareTo, so each must be
     * distinct and none may be 0, the initial "nothing pending" value.
     */
    private final Integer VALIDATE_PINCODE = 1;
    private final Integer GENERATE_AADHAAR_OTP = 2, VERIFY_AADHAAR_OTP = 3;

    private final Integer GET_BANKS = 4;
    /**
     * Replaced, not appended to, on every bank-list reply, so it always mirrors the latest server
     * list.
     */
    private ArrayList<CustomerBank> bankList = new ArrayList<>();
    /**
     * Request code for the AddBank screen; an OK result reloads the bank list, which reopens the
     * bank dialog once a bank exists.
     */
    private final int ADD_BANK = 1546;

    /**
     * Request code for the location settings resolution; its value must stay apart from 100, 101,
     * the crop request code and ADD_BANK, since onActivityResult checks them in one chain.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Updates are asked for every 10 seconds, and no faster than every 5, but the callback stops
     * them after the first result, so in practice only one fix is taken.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * Both are replaced on each getLocation call; the old callback is removed first, and onDestroy
     * removes the current one.
     */
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback mLocationCallback;
    private final int REQUEST_LOCATION_PERMISSION = 12;
    /**
     * Zero on both axes is the "no fix yet" marker: checkInput treats an exact 0.0, 0.0 pair as
     * missing and shows the location dialog.
     */
    Double longitude = 0.0, latitude = 0.0;

    /**
     * Kept as a field so a successful OTP verification can close the dialog opened by an earlier
     * reply; each new OTP reply overwrites it.
     */
    private AlertDialog otp_dialog = null;

    /**
     * Builds the tabs, binds views, applies input filters, then starts three independent things:
     * the user load, the wizard at step 1 and the location check.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_ekyc);

        // getSupportActionBar is dereferenced directly, so the activity's theme must supply an
        // action bar.
        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        host = findViewById(R.id.tabHost);
        // setup must run before any addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        host.setup();

        //Tab 1
        TabHost.TabSpec spec = host.newTabSpec(getResources().getString(R.string.personal));
        spec.setContent(R.id.tab1);
        spec.setIndicator(getResources().getString(R.string.personal));
        host.addTab(spec);

        //Tab 2
        spec = host.newTabSpec(getResources().getString(R.string.address));
        spec.setContent(R.id.tab2);
        spec.setIndicator(getResources().getString(R.string.address));
        host.addTab(spec);

        //Tab 3
        spec = host.newTabSpec(getResources().getString(R.string.kyc));
        spec.setContent(R.id.tab3);
        spec.setIndicator(getResources().getString(R.string.kyc));
        host.addTab(spec);

        txtUserType = findViewById(R.id.txtUserType);
        txtFirstName = findViewById(R.id.txtFirstName);
        txtLastName = findViewById(R.id.txtLastName);
        txtAddress = findViewById(R.id.txtAddress);
        txtBirthDate = findViewById(R.id.txtBirthDate);
        txtPinCode = findViewById(R.id.txtPinCode);
        txtCity = findViewById(R.id.txtCity);
        txtDistrict = findViewById(R.id.txtDistrict);
        txtState = findViewById(R.id.txtState);
        txtCountry = findViewById(R.id.txtCountry);
        txtEmailID = findViewById(R.id.txtEmailID);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        btnUpdate = findViewById(R.id.btnUpdate);
        txtAadharNumber = findViewById(R.id.txtAadharNumber);
        txtPANNumber = findViewById(R.id.txtPANNumber);
        ivUploadAadhar = findViewById(R.id.ivUploadAadhar);
        ivUploadPAN = findViewById(R.id.ivUploadPAN);
        ivUploadPhoto = findViewById(R.id.ivUploadPhoto);
        ivUploadAadharBack = findViewById(R.id.ivUploadAadharBack);
        txtIpEmail = findViewById(R.id.txtIpEmail);
        txtTaluka = findViewById(R.id.txtTaluka);
        txtBusinessName = findViewById(R.id.txtBusinessName);
        txtGSTNumber = findViewById(R.id.txtGSTNumber);
        tveKYCVerified = findViewById(R.id.tveKYCVerified);
        txtFullName = findViewById(R.id.txtFullName);
        txtIpAadhaarNumber = findViewById(R.id.txtIpAadhaarNumber);
        txtIpPANNumber = findViewById(R.id.txtIpPANNumber);
        txtIpFirstName = findViewById(R.id.txtIpFirstName);
        txtIpLastName = findViewById(R.id.txtIpLastName);
        txtIpBirthDate = findViewById(R.id.txtIpBirthDate);
        txtIpAddress = findViewById(R.id.txtIpAddress);
        txtIpPincode = findViewById(R.id.txtIpPincode);
        txtIpCity = findViewById(R.id.txtIpCity);
        txtIpTaluka = findViewById(R.id.txtIpTaluka);
        txtIpDistrict = findViewById(R.id.txtIpDistrict);
        txtIpState = findViewById(R.id.txtIpState);
        txtIpFullName = findViewById(R.id.txtIpFullName);
        tvPageNumber = findViewById(R.id.tvPageNumber);
        imageView1 = findViewById(R.id.imageView1);
        imageView2 = findViewById(R.id.imageView2);
        imageView3 = findViewById(R.id.imageView3);
        imageView4 = findViewById(R.id.imageView4);
        imageView5 = findViewById(R.id.imageView5);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        textView1 = findViewById(R.id.textView1);
        textView2 = findViewById(R.id.textView2);
        textView3 = findViewById(R.id.textView3);
        textView4 = findViewById(R.id.textView4);
        textView5 = findViewById(R.id.textView5);
        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        layout3 = findViewById(R.id.layout3);
        layout4 = findViewById(R.id.layout4);
        layout5 = findViewById(R.id.layout5);
        btnPrevious = findViewById(R.id.btnPrevious);
        btnNext = findViewById(R.id.btnNext);
        aadhaar_layout = findViewById(R.id.aadhaar_layout);
        pan_layout = findViewById(R.id.pan_layout);
        photo_layout = findViewById(R.id.photo_layout);
        aadhaar_layout_back = findViewById(R.id.aadhaar_layout_back);

        // Hidden until onUserResponse finds eKYC verified; setNextPage reads this visibility as
        // the "already verified" flag, so it must only change alongside that status.
        tveKYCVerified.setVisibility(View.GONE);

        // setFilters replaces any filters set in the layout, so the length limits live here: 10
        // characters for PAN and 15 for GST, both upper-cased as typed.
        txtPANNumber.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});
        txtGSTNumber.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});
        // The rest get upper-casing only, with no length limit.
        txtBusinessName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtFirstName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtLastName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtAddress.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtCity.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtTaluka.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtDistrict.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtState.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtFullName.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        // The reply comes back in onUserResponse, which fills every field; until then the form
        // holds only layout defaults.
        new GetUserData(this, this, EKYCProfile.this, true).sendRequest();

        txtBirthDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBirthDateClick();
            }
        });

        // Fills taluka, district and state from the server whenever the pincode reaches six
        // characters while lookups are allowed.
        txtPinCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(pincode_status) {
                    // Any edit that leaves exactly six trimmed characters fires a new lookup, so
                    // replacing the last digit of 411001 with another digit sends a second
                    // request; shorter or longer text sends none.
                    if (txtPinCode.getText().toString().trim().length() == 6) {
                        HashMap<String, String> postData = new HashMap<>();
                        postData.put("pincode", Global.encrypt(txtPinCode.getText().toString().trim()));
                        // The lookup uses its own listener, so starting it leaves SERVER_REQUEST
                        // untouched and any other request still in flight keeps its route.
                        new ServerRequest(EKYCProfile.this, EKYCProfile.this, URLPaths.PINCODE_URL, postData, new ServerResponseListener() {
                            @Override
                            public void onResponse(String response, boolean isError) {
                                // The route is switched to VALIDATE_PINCODE only for the
                                // synchronous call into onResponse and then put back, so the reply
                                // is parsed as a pincode and the pending route survives.
                                Integer pending = SERVER_REQUEST;
                                SERVER_REQUEST = VALIDATE_PINCODE;
                                EKYCProfile.this.onResponse(response, isError);
                                SERVER_REQUEST = pending;
                            }
                        }, true).execute();
                    }
                }
            }
        });

        ClickGuard.guard(txtBirthDate, btnUpdate, ivUploadAadhar, ivUploadPAN, ivUploadPhoto, ivUploadAadharBack);

        // Starts the wizard at step 1, which also resets every step indicator through disableAll.
        setPage(1);

        // Asked at start so a fix is usually ready before checkInput needs it.
        checkLocation();
    }

    /**
     * The up arrow behaves like the back key.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Removes the location callback, which holds a reference to this activity, so no update
        // arrives after destruction.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    /**
     * Opens a date picker seeded from the birth date field: an empty field starts at today, and
     * text that does not parse as dd/MM/yyyy also falls back to today.
     */
    private void onBirthDateClick() {
        Calendar c = Calendar.getInstance();
        if (!txtBirthDate.getText().toString().trim().equals("")) {
            Date date;
            try {
                // SimpleDateFormat is lenient by default, so text such as 31/02/1990 parses as 3
                // March 1990 rather than failing.
                date = new SimpleDateFormat("dd/MM/yyyy").parse(txtBirthDate.getText().toString().trim());
            } catch (ParseException e) {
                e.printStackTrace();
                date = new Date();
            }
            c.setTime(date);
        }
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog d = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Date date;
                try {
                    // The picker gives a zero-based month, hence the +1; parsing and formatting
                    // again adds zero padding, so day 5 of month index 2 in 1990 becomes
                    // "05/03/1990".
                    date = new SimpleDateFormat("dd/MM/yyyy").parse(dayOfMonth + "/" + (month + 1) + "/" + year);
                } catch (ParseException e) {
                    e.printStackTrace();
                    date = new Date();
                }

                String selected_date = new SimpleDateFormat("dd/MM/yyyy").format(date);
                txtBirthDate.setText(selected_date);
            }
        }, year,
                month,
                day);
        // Future dates cannot be picked; earlier dates have no lower bound.
        d.getDatePicker().setMaxDate(System.currentTimeMillis());
        d.show();
    }

    /**
     * Validates the whole form, then posts it; nothing is sent while checkInput returns false.
     */
    public void onUpdateClick(View v) {
        if (checkInput()) {
            new PostProfileData().execute();
        }
    }

    /**
     * Returns true only if a location fix exists and every field passes. Checks run in a fixed
     * order and stop at the first failure, which gets an error or toast and switches to its tab,
     * so the user sees one problem at a time.
     */
    private Boolean checkInput() {
        Boolean isValid = false;

        String gst = txtGSTNumber.getText().toString().trim();

        // Without a fix, the fields are not checked at all and the blocking location dialog is
        // shown instead.
        if(longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else {
            if (txtFirstName.getText().toString().trim().equals("")) {
                txtFirstName.setError(getResources().getString(R.string.please_enter_first_name));
                host.setCurrentTab(0);
                txtFirstName.requestFocus();
            } else if (txtLastName.getText().toString().trim().equals("")) {
                txtLastName.setError(getResources().getString(R.string.please_enter_last_name));
                host.setCurrentTab(0);
                txtLastName.requestFocus();
            } else if (txtFullName.getText().toString().trim().equals("")) {
                txtFullName.setError(getResources().getString(R.string.please_enter_full_name_as_per_aadhaar));
                host.setCurrentTab(0);
                txtFullName.requestFocus();
            } else if (txtBirthDate.getText().toString().trim().equals("")) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_birth_date));
                host.setCurrentTab(0);
                txtBirthDate.requestFocus();
            } else if (!gst.equals("") && (gst.length() != 15 || !Global.validateGSTNumber(gst))) {
                txtGSTNumber.setError(getResources().getString(R.string.please_enter_valid_gst_number));
                txtGSTNumber.requestFocus();
                host.setCurrentTab(0);
            } else if (txtPinCode.getText().toString().trim().equals("")) {
                txtPinCode.setError(getResources().getString(R.string.please_enter_pincode));
                host.setCurrentTab(1);
                txtPinCode.requestFocus();
            } else if (txtAddress.getText().toString().trim().equals("")) {
                txtAddress.setError(getResources().getString(R.string.please_enter_address));
                host.setCurrentTab(1);
                txtAddress.requestFocus();
            } else if (!txtPinCode.getText().toString().trim().equals("") && txtPinCode.getText().toString().trim().length() != 6) {
                txtPinCode.setError(getResources().getString(R.string.please_enter_valid_pincode));
                host.setCurrentTab(1);
                txtPinCode.requestFocus();
            } else if (txtCity.getText().toString().trim().equals("")) {
                txtCity.setError(getResources().getString(R.string.please_enter_village));
                host.setCurrentTab(1);
                txtCity.requestFocus();
            } else if (txtTaluka.getText().toString().trim().equals("")) {
                txtTaluka.setError(getResources().getString(R.string.please_enter_taluka));
                host.setCurrentTab(1);
                txtTaluka.requestFocus();
            } else if (txtDistrict.getText().toString().trim().equals("")) {
                txtDistrict.setError(getResources().getString(R.string.please_enter_district));
                host.setCurrentTab(1);
                txtDistrict.requestFocus();
            } else if (txtState.getText().toString().trim().equals("")) {
                txtState.setError(getResources().getString(R.string.please_enter_state));
                host.setCurrentTab(1);
                txtState.requestFocus();
            } else {
                // The KYC tab uses toasts rather than field errors and moves no focus, only the
                // tab.
                if (txtAadharNumber.getText().toString().trim().equals("")) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_aadhar_number));
                    host.setCurrentTab(2);
                } else if (txtAadharNumber.getText().toString().trim().length() != 12) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_aadhar_number));
                    host.setCurrentTab(2);
                } else if (txtPANNumber.getText().toString().trim().equals("")) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_pan_number));
                    host.setCurrentTab(2);
                } else if (!Global.validatePanNumber(txtPANNumber.getText().toString().trim())) {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_pan_number));
                    host.setCurrentTab(2);
                } else isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Picks from the external image store; the result returns with request code 100 to
     * onActivityResult.
     */
    private void openFileManager() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            Uri uri = data.getData();
            // The starting values are overwritten in both branches: the photo slot needs a crop of
            // at least 700 by 1000 (portrait), document slots at least 1000 by 500 (landscape).
            int x = 700;
            int y = 500;

            if(btnClick.equals(getResources().getString(R.string.upload_photo))) {
                x = 700;
                y = 1000;
            } else {
                x = 1000;
                y = 500;
            }

            CropImage.activity(uri)
                    .setAutoZoomEnabled(false)
                    .setMinCropWindowSize(x, y)
                    .start(this);
        } else if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            // The camera screens hand back a file path in the "file_path" extra; it must be
            // present, as File does not accept a null path.
            String path = data.getStringExtra("file_path");
            Uri uri = Uri.fromFile(new File(path));
            int x = 700;
            int y = 500;

            if(btnClick.equals(getResources().getString(R.string.upload_photo))) {
                x = 700;
                y = 1000;
            } else {
                x = 1000;
                y = 500;
            }

            CropImage.activity(uri)
                    .setAutoZoomEnabled(false)
                    .setMinCropWindowSize(x, y)
                    .start(this);
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Crop results arrive whatever the outcome, so the cropped image is loaded and routed
            // only on RESULT_OK.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                try {
                    Uri resultUri = result.getUri();
                    // Loads the cropped file into a full bitmap; any load failure is logged and
                    // the slot stays as it was.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), resultUri);

                    if (bitmap != null) {
                        // btnClick picks the slot; the matching placeholder is hidden because the
                        // view now shows an image.
                        if (btnClick.equals(getResources().getString(R.string.upload_aadhar))) {
                            ivUploadAadhar.setImageBitmap(bitmap);
                            aadhaar_layout.setVisibility(View.GONE);
                        } else if (btnClick.equals(getResources().getString(R.string.upload_aadhaar_back))) {
                            ivUploadAadharBack.setImageBitmap(bitmap);
                            aadhaar_layout_back.setVisibility(View.GONE);
                        } else if (btnClick.equals(getResources().getString(R.string.upload_pan))) {
                            ivUploadPAN.setImageBitmap(bitmap);
                            pan_layout.setVisibility(View.GONE);
                        } else if (btnClick.equals(getResources().getString(R.string.upload_photo))) {
                            ivUploadPhoto.setImageBitmap(bitmap);
                            photo_layout.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                error.printStackTrace();
            }
            // Cleared after every crop result, including cancel and error, so a stale label cannot
            // route a later, unrelated result.
            btnClick = "";
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            // Accepting the settings prompt retries getLocation; declining brings back the
            // blocking location dialog.
            if(resultCode == Activity.RESULT_OK) {
                getLocation();
            } else if(resultCode == Activity.RESULT_CANCELED) {
                showLocationDialog();
            }
        } else if(requestCode == ADD_BANK && resultCode == RESULT_OK) {
            // A bank added on the AddBank screen leads back to the bank dialog through a fresh
            // bank list.
            loadBanks();
        }
    }

    /**
     * Returns JPEG bytes of at most 300 KiB by integer division: one pass at quality 100, then
     * passes at 90, 80 and so on until the size check passes.
     */
    public byte[] getFileDataFromDrawable(Bitmap bitmap, String type) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        int quality = 90; //starting point
        // The size is floored to whole KiB, so 307,999 bytes (300 KiB) stops the loop while
        // 308,224 bytes (301 KiB) runs another pass at ten points lower quality.
        while(byteArrayOutputStream.toByteArray().length / 1024 > 300) //will loop until size is <= 300kb
        {
            // Each pass starts from an empty buffer, so only the last compression is returned.
            byteArrayOutputStream.reset(); //start with an empty ByteArrayOutputStream
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            quality -= 10;
        }
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each request asks for one permission, so only the first result is checked. A denied
        // location permission brings back the blocking location dialog, unless it was denied for
        // good, which only shows a toast.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.location_is_required_for_this_transaction));
            } else {
                showLocationDialog();
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
            }
        } else if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFileManager();
            } else {
                Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.permission_denied));
            }
        }
    }

    /**
     * Starts the camera screen for the current slot with request code 101: the photo slot uses
     * PhotoCameraActivity, every other slot CameraActivity. Title, Message and a sample drawable
     * id go as extras; if btnClick matches no slot they are empty strings and 0.
     */
    private void openCamera() {
        Intent intent;
        if (btnClick.equals(getResources().getString(R.string.upload_photo))) {
            intent = new Intent(EKYCProfile.this, PhotoCameraActivity.class);
        } else {
            intent = new Intent(EKYCProfile.this, CameraActivity.class);
        }
        String Title = "";
        String Message = "";
        int Photo = 0;
        if (btnClick.equals(getResources().getString(R.string.upload_aadhar))) {
            Title = getResources().getString(R.string.aadhaar_card);
            Message = getResources().getString(R.string.aadhaar_msg_front);
            Photo = R.drawable.aadhaar_front;
        } else if (btnClick.equals(getResources().getString(R.string.upload_aadhaar_back))) {
            Title = getResources().getString(R.string.aadhaar_card);
            Message = getResources().getString(R.string.aadhaar_msg_back);
            Photo = R.drawable.aadhaar_back;
        } else if (btnClick.equals(getResources().getString(R.string.upload_pan))) {
            Title = getResources().getString(R.string.pan_card);
            Message = getResources().getString(R.string.pan_msg);
            Photo = R.drawable.sample_pan_card;
        } else if (btnClick.equals(getResources().getString(R.string.upload_photo))) {
            Title = getResources().getString(R.string.photo);
            Message = getResources().getString(R.string.photo_msg);
            Photo = R.drawable.sample_photo;
        }
        intent.putExtra("Title", Title);
        intent.putExtra("Message", Message);
        intent.putExtra("Photo", Photo);
        startActivityForResult(intent, 101);
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError) {
            if (SERVER_REQUEST.compareTo(VALIDATE_PINCODE) == 0) {
                // The server marks an unknown pincode with the INVALID_PINCODE code as the whole
                // body; any other body is read as JSON.
                if (response.equals(ResponseCodes.INVALID_PINCODE.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.invalid_pincode));
                } else {
                    try {
                        JSONObject json = new JSONObject(response);
                        // The city field is not filled from the reply. A missing key stops the
                        // fill at that point, so fields set before the missing key keep their new
                        // values.
                        txtTaluka.setText(json.getString("taluka"));
                        txtDistrict.setText(json.getString("district"));
                        txtState.setText(json.getString("state"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if(SERVER_REQUEST.compareTo(GENERATE_AADHAAR_OTP) == 0) {
                parseAadhaarOtpJSON(response);
            } else if (SERVER_REQUEST.compareTo(VERIFY_AADHAAR_OTP) == 0) {
                parseVerifyAadhaarOtpJSON(response);
            } else if(SERVER_REQUEST.compareTo(GET_BANKS) == 0) {
                parseBankListJSON(response);
            }
        }
    }

    @Override
    public void onUserResponse(Boolean isLoaded) {
        if (isLoaded) {
            int type = 0;
            // An unparseable type stays 0, which matches no case and leaves the user type field
            // empty.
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
            txtAddress.setText(Global.user.getAddress());
            txtBirthDate.setText(Global.user.getDob());
            txtCity.setText(Global.user.getCity());
            txtDistrict.setText(Global.user.getDist());
            txtState.setText(Global.user.getState());
            // The country is fixed and not read from the user record.
            txtCountry.setText("India");
            txtEmailID.setText(Global.user.getEmail());
            txtMobileNumber.setText(Global.user.getMobile());
            txtAadharNumber.setText(Global.user.getAdhar_no());
            txtPANNumber.setText(Global.user.getPan_no());
            txtTaluka.setText(Global.user.getTaluka());
            txtBusinessName.setText(Global.user.getBusiness_name());
            txtGSTNumber.setText(Global.user.getGst_number());
            txtFullName.setText(Global.user.getAadhaar_name());
            txtPinCode.setText(Global.user.getPincode());

            // The badge's visibility is what setNextPage later uses to decide whether step two may
            // advance.
            if(Global.user.getEkyc_status().equals(KYCStatus.VERIFIED.toString())) {
                tveKYCVerified.setVisibility(View.VISIBLE);
            } else {
                tveKYCVerified.setVisibility(View.GONE);
            }

            // KYC-verified users get locked document fields, and the four status flags become true
            // so getByteData leaves those images out of the update.
            if(Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())) {
                aadhar_status = true;
                txtAadharNumber.setEnabled(false);
                aadhaar_layout.setVisibility(View.GONE);
                ivUploadAadhar.setEnabled(false);
                aadhar_status_back = true;
                aadhaar_layout_back.setVisibility(View.GONE);
                ivUploadAadharBack.setEnabled(false);
                disableEditText(txtIpAadhaarNumber, txtAadharNumber);

                pan_status = true;
                pan_layout.setVisibility(View.GONE);
                ivUploadPAN.setEnabled(false);
                disableEditText(txtIpPANNumber, txtPANNumber);

                photo_status = true;
                photo_layout.setVisibility(View.GONE);
                ivUploadPhoto.setEnabled(false);
            }

            // An eKYC-verified user gets personal and address fields locked, and the pincode
            // lookup turned off so a locked pincode never rewrites taluka, district or state.
            if(Global.user.getEkyc_status().equals(KYCStatus.VERIFIED.toString())) {
                disableEditText(txtIpFirstName, txtFirstName);
                disableEditText(txtIpLastName, txtLastName);
                disableEditText(txtIpFullName, txtFullName);
                disableEditText(txtIpBirthDate, txtBirthDate);
                disableEditText(txtIpAddress, txtAddress);
                disableEditText(txtIpPincode, txtPinCode);
                disableEditText(txtIpCity, txtCity);
                disableEditText(txtIpTaluka, txtTaluka);
                disableEditText(txtIpDistrict, txtDistrict);
                disableEditText(txtIpState, txtState);

                disableEditText(txtIpAadhaarNumber, txtAadharNumber);
                disableEditText(txtIpPANNumber, txtPANNumber);

                pincode_status = false;
            } else {
                pincode_status = true;
            }

            // The placeholder is hidden before the download starts and shown again only if the
            // image fails to load.
            if (!Global.user.getAdhar_file().trim().equals("")) {
                aadhaar_layout.setVisibility(View.GONE);
                new DownloadAadhaarImage().execute(BuildConfig.IMAGE_PATH + Global.user.getAdhar_file());
            }

            if (!Global.user.getAdhar_file_back().trim().equals("")) {
                aadhaar_layout_back.setVisibility(View.GONE);
                new DownloadAadhaarImageBack().execute(BuildConfig.IMAGE_PATH + Global.user.getAdhar_file_back());
            }

            if(!Global.user.getPan_file().trim().equals("")) {
                pan_layout.setVisibility(View.GONE);
                new DownloadPANImage().execute(BuildConfig.IMAGE_PATH + Global.user.getPan_file());
            }

            if(!Global.user.getPhoto_file().trim().equals("")) {
                photo_layout.setVisibility(View.GONE);
                new DownloadPhotoImage().execute(BuildConfig.IMAGE_PATH + Global.user.getPhoto_file());
            }

            // Email can be edited only while the stored value is empty; once saved it is greyed
            // out.
            if (txtEmailID.getText().toString().trim().equals("")) {
                txtEmailID.setEnabled(true);
                txtIpEmail.setBoxBackgroundColor(Color.WHITE);
            } else {
                txtEmailID.setEnabled(false);
                txtIpEmail.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
            }

            Intent intent = getIntent();
            // is_kyc_view is read first; when both extras are present, is_qr_view is ignored.
            if(intent.hasExtra("is_kyc_view")) {
                is_kyc_view = intent.getBooleanExtra("is_kyc_view", false);
                if(is_kyc_view) {
                    host.setCurrentTab(2);
                }
            } else if(intent.hasExtra("is_qr_view")) {
                is_qr_view = intent.getBooleanExtra("is_qr_view", false);
                if(is_qr_view) {
                    host.setCurrentTab(2);
                }
            }
        }
    }

    /**
     * Locks a field and greys its box; there is no matching enable, so a locked field stays locked
     * for the life of the activity.
     */
    private void disableEditText(TextInputLayout layout, TextInputEditText editText) {
        editText.setEnabled(false);
        layout.setBoxBackgroundColor(ContextCompat.getColor(this, R.color.light_gray));
    }

    /**
     * Downloads the stored front Aadhaar image on a background thread and shows it on the UI
     * thread; a null bitmap, from a network or decode failure, brings the placeholder back.
     */
    private class DownloadAadhaarImage extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            // The stream comes from FirebasePerfUrlConnection so the fetch is recorded by
            // performance monitoring, and try-with-resources closes it even when decoding fails.
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                ivUploadAadhar.setImageBitmap(result);
            } else {
                aadhaar_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same as the front download but fills the back Aadhaar slot and its placeholder.
     */
    private class DownloadAadhaarImageBack extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                ivUploadAadharBack.setImageBitmap(result);
            } else {
                aadhaar_layout_back.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download for the PAN slot; on failure the PAN placeholder shows again so the user can
     * upload.
     */
    private class DownloadPANImage extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                ivUploadPAN.setImageBitmap(result);
            } else {
                pan_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same download for the photo slot; a null result restores the photo placeholder.
     */
    private class DownloadPhotoImage extends AsyncTask<String, Void, Bitmap> {

        protected Bitmap doInBackground(String... urls) {
            String url = urls[0];
            Bitmap bitmap = null;
            try (InputStream in = FirebasePerfUrlConnection.openStream(new URL(url))) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bitmap;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                ivUploadPhoto.setImageBitmap(result);
            } else {
                photo_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Both handlers are reached through the layout; they only delegate to the page logic.
     */
    public void onPreviousClick(View v) {
        setPreviousPage();
    }

    public void onNextClick(View v) {
        setNextPage();
    }

    /**
     * Moves one step forward only if the current step's check passes. An unparseable page number
     * becomes 0 and nothing happens. Step two advances only when the eKYC badge is visible;
     * otherwise it starts the eKYC flow and stays put. Step five submits through btnUpdate.
     */
    private void setNextPage() {
        int page = 0;
        try {
            page = Integer.parseInt(tvPageNumber.getText().toString().trim());
        } catch (Exception e) {
        }
        if (page == 1) {
            if(checkPage1Input()) {
                page++;
                setPage(page);
            }
        } else if (page == 2) {
            if(checkPage2Input()) {
                if (tveKYCVerified.getVisibility() == View.VISIBLE) {
                    page++;
                    setPage(page);
                } else {
                    // Instead of advancing, this runs the full checkInput and, when it passes,
                    // starts the bank and OTP chain; the user moves on after verification reloads
                    // the user and shows the badge.
                    showEKYCDialog();
                }
            }
        } else if (page == 3) {
            if(checkPage3Input()) {
                page++;
                setPage(page);
            }
        } else if (page == 4) {
            if(checkPage4Input()) {
                page++;
                setPage(page);
            }
        } else if (page == 5) {
            if(checkPage5Input()) {
                btnUpdate.performClick();
            }
        }
    }

    private void setPreviousPage() {
        int page = 0;
        try {
            page = Integer.parseInt(tvPageNumber.getText().toString().trim());
        } catch (Exception e) {
        }
        // Back from step 1 redraws step 1; every other step goes down by one.
        if (page == 1) {
            setPage(page);
        } else {
            page--;
            setPage(page);
        }
    }

    /**
     * Resets every indicator, writes the new step number, then draws that one step; numbers
     * outside 1 to 5 leave all panes hidden.
     */
    private void setPage(int page) {
        disableAll();

        tvPageNumber.setText(String.valueOf(page));

        if (page == 1) {
            setPage1Visible();
        } else if (page == 2) {
            setPage2Visible();
        } else if (page == 3) {
            setPage3Visible();
        } else if (page == 4) {
            setPage4Visible();
        } else if (page == 5) {
            setPage5Visible();
        }
    }

    /**
     * Puts all five steps into the grey, hidden, unselected state and disables both buttons, so
     * each setPageN only has to turn on its own parts.
     */
    private void disableAll() {
        imageView1.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView2.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView3.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView4.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);
        imageView5.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_gray_24);

        view1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        view2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        view3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));
        view4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_gray, null));

        textView1.setTextColor(ContextCompat.getColor(this, R.color.gray));
        textView2.setTextColor(ContextCompat.getColor(this, R.color.gray));
        textView3.setTextColor(ContextCompat.getColor(this, R.color.gray));
        textView4.setTextColor(ContextCompat.getColor(this, R.color.gray));
        textView5.setTextColor(ContextCompat.getColor(this, R.color.gray));

        layout1.setVisibility(View.GONE);
        layout2.setVisibility(View.GONE);
        layout3.setVisibility(View.GONE);
        layout4.setVisibility(View.GONE);
        layout5.setVisibility(View.GONE);

        btnPrevious.setEnabled(false);
        btnNext.setEnabled(false);
        btnNext.setText(R.string.next);
    }

    /**
     * Step 1 has nothing before it, so Previous stays disabled.
     */
    private void setPage1Visible() {
        imageView1.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_1_24);
        textView1.setTextColor(ContextCompat.getColor(this, R.color.color_1));
        layout1.setVisibility(View.VISIBLE);
        btnPrevious.setEnabled(false);
        btnNext.setEnabled(true);
        btnNext.setText(R.string.next);
    }

    /**
     * Each later step marks every earlier step as done and colours the connecting lines up to
     * itself.
     */
    private void setPage2Visible() {
        imageView2.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_1_24);
        textView2.setTextColor(ContextCompat.getColor(this, R.color.color_1));
        layout2.setVisibility(View.VISIBLE);
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
        btnNext.setText(R.string.next);
        view1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_1, null));
        imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_1_24);
    }

    private void setPage3Visible() {
        imageView3.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_1_24);
        textView3.setTextColor(ContextCompat.getColor(this, R.color.color_1));
        layout3.setVisibility(View.VISIBLE);
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
        btnNext.setText(R.string.next);
        view1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_1, null));
        view2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_1, null));
        imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_1_24);
        imageView2.setImageResource(R.drawable.ic_baseline_check_circle_color_1_24);
    }

    private void setPage4Visible() {
        imageView4.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_1_24);
        textView4.setTextColor(ContextCompat.getColor(this, R.color.color_1));
        layout4.setVisibility(View.VISIBLE);
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
        btnNext.setText(R.string.next);
        view1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_1, null));
        view2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_1, null));
        view3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_1, null));
        imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_1_24);
        imageView2.setImageResource(R.drawable.ic_baseline_check_circle_color_1_24);
        imageView3.setImageResource(R.drawable.ic_baseline_check_circle_color_1_24);
    }

    /**
     * On the last step the Next button is relabelled Update, since pressing it submits the form.
     */
    private void setPage5Visible() {
        imageView5.setImageResource(R.drawable.ic_baseline_radio_button_checked_color_1_24);
        textView5.setTextColor(ContextCompat.getColor(this, R.color.color_1));
        layout5.setVisibility(View.VISIBLE);
        btnPrevious.setEnabled(true);
        btnNext.setEnabled(true);
        btnNext.setText(R.string.update);
        view1.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_1, null));
        view2.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_1, null));
        view3.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_1, null));
        view4.setBackground(getResources().getDrawable(R.drawable.horizontal_line_color_1, null));
        imageView1.setImageResource(R.drawable.ic_baseline_check_circle_color_1_24);
        imageView2.setImageResource(R.drawable.ic_baseline_check_circle_color_1_24);
        imageView3.setImageResource(R.drawable.ic_baseline_check_circle_color_1_24);
        imageView4.setImageResource(R.drawable.ic_baseline_check_circle_color_1_24);
    }

    /**
     * Step 1 needs a twelve-character Aadhaar number; like checkInput, only the length is checked.
     */
    private Boolean checkPage1Input() {
        Boolean isValid = false;

        if (txtAadharNumber.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_aadhar_number));
        } else if (txtAadharNumber.getText().toString().trim().length() != 12) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_aadhar_number));
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Step 2 needs a PAN that passes Global.validatePanNumber; the input filter already caps it at
     * 10 upper-case characters.
     */
    private Boolean checkPage2Input() {
        Boolean isValid = false;

        if (txtPANNumber.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_pan_number));
        } else if (!Global.validatePanNumber(txtPANNumber.getText().toString().trim())) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_pan_number));
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Image steps pass on any drawable, so a downloaded image counts the same as a newly cropped
     * one.
     */
    private Boolean checkPage3Input() {
        Boolean isValid = false;

        if (ivUploadAadhar.getDrawable() == null) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_upload_front_side_of_aadhaar_card));
        } else if (ivUploadAadharBack.getDrawable() == null) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_upload_back_side_of_aadhaar_card));
        } else {
            isValid = true;
        }

        return isValid;
    }

    private Boolean checkPage4Input() {
        Boolean isValid = false;

        if (ivUploadPAN.getDrawable() == null) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_upload_pan_card));
        } else {
            isValid = true;
        }

        return isValid;
    }

    private Boolean checkPage5Input() {
        Boolean isValid = false;

        if (ivUploadPhoto.getDrawable() == null) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_upload_photo));
        } else {
            isValid = true;
        }

        return isValid;
    }

    /**
     * Each document upload sets its slot label first, then opens the camera or gallery chooser;
     * the label must be set before the chooser, since every later step reads it.
     */
    public void onAadhaarUploadClick(View v) {
        btnClick = getResources().getString(R.string.upload_aadhar);
        checkPermissions();
    }

    public void onAadhaarBackUploadClick(View v) {
        btnClick = getResources().getString(R.string.upload_aadhaar_back);
        checkPermissions();
    }

    public void onPANUploadClick(View v) {
        btnClick = getResources().getString(R.string.upload_pan);
        checkPermissions();
    }

    /**
     * The photo slot goes straight to the camera, with no gallery choice.
     */
    public void onPhotoUploadClick(View v) {
        btnClick = getResources().getString(R.string.upload_photo);
        if (ContextCompat.checkSelfPermission(EKYCProfile.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(EKYCProfile.this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            } else {
                ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
            }
        } else {
            openCamera();
        }
    }

    /**
     * Shows the camera or gallery chooser. Each choice checks its own permission and either asks
     * for it, continuing in onRequestPermissionsResult, or opens the source at once; the rationale
     * branch asks in the same way.
     */
    private void checkPermissions() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
        View customView = inflater.inflate(R.layout.photo_menu, null);
        TextView tvTakePhoto = customView.findViewById(R.id.tvTakePhoto);
        TextView tvSelectImage = customView.findViewById(R.id.tvSelectImage);

        builder.setView(customView);
        final AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

        tvTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (ContextCompat.checkSelfPermission(EKYCProfile.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(EKYCProfile.this, Manifest.permission.CAMERA)) {
                        ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                    }
                } else {
                    openCamera();
                }
            }
        });

        tvSelectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String PERMISSIONS;
                // Android 13 and later (TIRAMISU) use READ_MEDIA_IMAGES for gallery access;
                // earlier versions use READ_EXTERNAL_STORAGE.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    PERMISSIONS = Manifest.permission.READ_MEDIA_IMAGES;
                } else {
                    PERMISSIONS = Manifest.permission.READ_EXTERNAL_STORAGE;
                }
                if (ContextCompat.checkSelfPermission(EKYCProfile.this, PERMISSIONS) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(EKYCProfile.this, PERMISSIONS)) {
                        ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{PERMISSIONS}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{PERMISSIONS}, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    }
                } else {
                    openFileManager();
                }
            }
        });

        ClickGuard.guard(tvTakePhoto, tvSelectImage);
    }

    /**
     * Offers remove or change for the front Aadhaar image. Remove clears the drawable, which makes
     * the step check fail and leaves it out of the upload; change calls performClick on the
     * placeholder, running whatever click handler the layout gives it.
     */
    public void onAadhaarImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
        View customView = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = customView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = customView.findViewById(R.id.tvChangeImage);

        builder.setView(customView);
        final AlertDialog dialog1 = builder.create();
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog1.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                ivUploadAadhar.setImageDrawable(null);
                aadhaar_layout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                aadhaar_layout.performClick();
            }
        });

        ClickGuard.guard(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove or change menu for the back Aadhaar slot.
     */
    public void onAadhaarBackImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
        View customView = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = customView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = customView.findViewById(R.id.tvChangeImage);

        builder.setView(customView);
        final AlertDialog dialog1 = builder.create();
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog1.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                ivUploadAadharBack.setImageDrawable(null);
                aadhaar_layout_back.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                aadhaar_layout_back.performClick();
            }
        });

        ClickGuard.guard(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove or change menu for the PAN slot.
     */
    public void onPANImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
        View customView = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = customView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = customView.findViewById(R.id.tvChangeImage);

        builder.setView(customView);
        final AlertDialog dialog1 = builder.create();
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog1.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                ivUploadPAN.setImageDrawable(null);
                pan_layout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                pan_layout.performClick();
            }
        });

        ClickGuard.guard(tvRemoveImage, tvChangeImage);
    }

    /**
     * Same remove or change menu for the photo slot.
     */
    public void onPhotoImageClick(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
        View customView = inflater.inflate(R.layout.remove_photo_menu, null);
        TextView tvRemoveImage = customView.findViewById(R.id.tvRemoveImage);
        TextView tvChangeImage = customView.findViewById(R.id.tvChangeImage);

        builder.setView(customView);
        final AlertDialog dialog1 = builder.create();
        dialog1.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog1.show();

        tvRemoveImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                ivUploadPhoto.setImageDrawable(null);
                photo_layout.setVisibility(View.VISIBLE);
            }
        });

        tvChangeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog1.dismiss();
                photo_layout.performClick();
            }
        });

        ClickGuard.guard(tvRemoveImage, tvChangeImage);
    }

    /**
     * Asks for fine location when it is missing and continues in onRequestPermissionsResult; with
     * the permission held it goes straight to getLocation.
     */
    private void checkLocation() {
        if (ContextCompat.checkSelfPermission(EKYCProfile.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(EKYCProfile.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(EKYCProfile.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
        } else {
            getLocation();
        }
    }

    @SuppressLint("MissingPermission")
    private void getLocation() {
        // Removing the previous callback first keeps repeated calls, from the dialog or the
        // settings prompt, from leaving several callbacks registered.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(EKYCProfile.this);
        SettingsClient client = LocationServices.getSettingsClient(EKYCProfile.this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();

                // Updates stop at the first result, so each getLocation call yields one fix at
                // most.
                stopLocationUpdates();
                getLastLocation(location);
            }
        };

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);

        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(EKYCProfile.this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Updates are delivered on the calling thread's looper, here the main thread, so
                // the callback may touch views.
                fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            }
        });
        task.addOnFailureListener(EKYCProfile.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // A resolvable failure opens the system prompt to change settings; if that
                    // prompt cannot start, only a toast is shown.
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            resolvableApiException.startResolutionForResult(EKYCProfile.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sendEx) {
                            Global.showToast(EKYCProfile.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // When settings cannot be changed, the user gets a toast and no further retry
                    // happens until the dialog or checkInput asks again.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String msg = getResources().getString(R.string.gps_not_enabled);
                        Global.showToast(EKYCProfile.this, ToastType.ERROR, msg);
                        break;
                }
            }
        });
    }

    /**
     * Stores the coordinates used by checkInput and the OTP request; a null location shows a toast
     * and keeps the previous values, which may still be 0, 0.
     */
    private void getLastLocation(Location location) {
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } else {
            Global.showToast(EKYCProfile.this, ToastType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    /**
     * Removes the current callback; only a failure to remove is acted on, by logging it.
     */
    private void stopLocationUpdates() {
        Task<Void> task = fusedLocationClient.removeLocationUpdates(mLocationCallback);
        task.addOnCompleteListener(EKYCProfile.this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

            }
        }).addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        }).addOnFailureListener(EKYCProfile.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Not cancelable. Its only button runs checkLocation again, so the user keeps getting this
     * dialog until permission and settings allow a fix, or the permission is denied for good. A
     * failure to show it is logged instead of thrown.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocation();
            }
        });
        AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Begins eKYC only after the whole form passes checkInput, location included.
     */
    private void showEKYCDialog() {
        if(checkInput()) {
            loadBanks();
        }
    }

    /**
     * Sets the route right before sending so onResponse parses the reply as a bank list; the
     * request carries no parameters.
     */
    private void loadBanks() {
        SERVER_REQUEST = GET_BANKS;
        new ServerRequest(EKYCProfile.this, EKYCProfile.this, URLPaths.GET_CUSTOMER_BANKS_DETAILS, new HashMap<>(), EKYCProfile.this, true).execute();
    }

    /**
     * Parses the bank list and either opens AddBank when it is empty or shows the eKYC
     * confirmation dialog. A parse error stops the loop, so banks read before it are kept; a body
     * that is not an array gives an empty list and leads to AddBank.
     */
    public void parseBankListJSON(String response) {
        bankList = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(response);
            for (int i = 0; i < jArray.length(); i++) {
                JSONObject json = jArray.getJSONObject(i);

                String id = json.getString("id");
                String ac_holder_name = json.getString("ac_holder_name");
                String bank_id = json.getString("bank_id");
                String bank_name = json.getString("name");
                String ac_type = json.getString("ac_type");
                String ac_number = json.getString("account_number");
                String ifsc = json.getString("ifsc");
                String branch = json.getString("branch");
                String mobile_number = json.getString("mobile_number");

                CustomerBank bank = new CustomerBank(id, ac_holder_name, bank_id, bank_name, ac_type, ac_number, ifsc, branch, mobile_number);
                bankList.add(bank);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(bankList.size() == 0) {
            Intent intent = new Intent(this, AddBank.class);
            // isProfile tells AddBank it was opened from here; its OK result reloads the banks.
            intent.putExtra("isProfile", true);
            startActivityForResult(intent, ADD_BANK);
        } else {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
                builder.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
                View customView = inflater.inflate(R.layout.ekyc_dialog, null);

                TextView tvPANNumber = customView.findViewById(R.id.tvPANNumber);
                TextView tvAadhaarNumber = customView.findViewById(R.id.tvAadhaarNumber);
                TextView tvEmail = customView.findViewById(R.id.tvEmail);
                TextView tvMobileNumber = customView.findViewById(R.id.tvMobileNumber);
                Button btnCancel = customView.findViewById(R.id.btnCancel);
                Button btnVerify = customView.findViewById(R.id.btnVerify);
                AutoCompleteTextView txtBank = customView.findViewById(R.id.txtBank);
                TextView tvAccountNumber = customView.findViewById(R.id.tvAccountNumber);
                TextView tvIFSCCode = customView.findViewById(R.id.tvIFSCCode);

                // The dialog shows the values typed in the form; these text views, not the form
                // fields, are what the OTP request reads.
                tvPANNumber.setText(txtPANNumber.getText().toString().trim());
                tvAadhaarNumber.setText(txtAadharNumber.getText().toString().trim());
                tvEmail.setText(txtEmailID.getText().toString().trim());
                tvMobileNumber.setText(txtMobileNumber.getText().toString().trim());

                // ArrayAdapter shows each CustomerBank by its toString, so that method decides
                // what the bank dropdown displays.
                ArrayAdapter<CustomerBank> adapter = new ArrayAdapter<CustomerBank>(EKYCProfile.this, R.layout.list_item, R.id.txt, bankList);
                txtBank.setAdapter(adapter);
                txtBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The two text views are the only record of the selected bank; Verify
                        // refuses to proceed while either is empty.
                        CustomerBank selected_bank = adapter.getItem(position);

                        tvAccountNumber.setText(selected_bank.getAc_number());
                        tvIFSCCode.setText(selected_bank.getIfsc());
                    }
                });

                builder.setView(customView);
                AlertDialog dialog = builder.create();
                dialog.show();

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                btnVerify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (tvAccountNumber.getText().toString().trim().equals("") || tvIFSCCode.getText().toString().trim().equals("")) {
                            Global.showToast(EKYCProfile.this, ToastType.ERROR, getResources().getString(R.string.select_bank));
                        } else {
                            // The public IP is fetched from a plain-text service first, and the
                            // OTP request is built only inside its success callback, since the IP
                            // is one of its fields.
                            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
                            String url = "https://checkip.amazonaws.com";
                            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    // Coordinates are sent with exactly four decimals, so
                                    // 73.856743 becomes "73.8567". US symbols are used, so the
                                    // separator is a dot and the digits are ASCII whatever the
                                    // device locale.
                                    DecimalFormat decimalFormat = new DecimalFormat("#,##0.###", new DecimalFormatSymbols(Locale.US));
                                    decimalFormat.setMinimumFractionDigits(4);
                                    decimalFormat.setMaximumFractionDigits(4);

                                    HashMap<String, String> postData = new HashMap<>();
                                    postData.put("pan_number", Global.encrypt(tvPANNumber.getText().toString().trim()));
                                    postData.put("aadhaar_number", Global.encrypt(tvAadhaarNumber.getText().toString().trim()));
                                    postData.put("email", Global.encrypt(tvEmail.getText().toString().trim()));
                                    postData.put("latitude", Global.encrypt(decimalFormat.format(latitude)));
                                    postData.put("longitude", Global.encrypt(decimalFormat.format(longitude)));
                                    postData.put("ip", Global.encrypt(response.trim()));
                                    // Agreement to the terms is always sent as "Y"; the dialog has
                                    // no checkbox for it.
                                    postData.put("terms_agree", Global.encrypt("Y"));
                                    postData.put("account_number", Global.encrypt(tvAccountNumber.getText().toString().trim()));
                                    postData.put("ifsc", Global.encrypt(tvIFSCCode.getText().toString().trim()));

                                    // The route is set before the request is sent, and the dialog
                                    // closes only after that; if the IP fetch fails, the dialog
                                    // stays open so Verify can be pressed again.
                                    SERVER_REQUEST = GENERATE_AADHAAR_OTP;
                                    new ServerRequest(EKYCProfile.this, EKYCProfile.this, URLPaths.GENERATE_AADHAAR_OTP, postData, EKYCProfile.this, true).execute();
                                    dialog.dismiss();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError e) {
                                    Global.showToast(EKYCProfile.this, ToastType.ERROR, "Error fetching IP Address.");
                                    FirebaseCrashlytics.getInstance().log(url);
                                    FirebaseCrashlytics.getInstance().log("IP Address Error");
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            });

                            // One attempt with a 60-second timeout and no retries, so a slow IP
                            // lookup fails rather than repeating.
                            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
                            requestQueue.add(request);
                        }
                    }
                });

                ClickGuard.guard(btnCancel, btnVerify);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On status "1", reads order_id, request_id and data.otpReferenceID and data.hash, then opens
     * a non-cancelable OTP dialog that sends them back with the code. A missing key throws before
     * the dialog is built, so only a log entry remains; any other status shows the server message.
     */
    private void parseAadhaarOtpJSON(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            String message = json.getString("message");

            if(status.equals("1")) {
                Global.showToast(this, ToastType.SUCCESS, message);

                String order_id = json.getString("order_id");
                String request_id = json.getString("request_id");
                JSONObject data = json.getJSONObject("data");
                String otpReferenceID = data.getString("otpReferenceID");
                String hash = data.getString("hash");

                AlertDialog.Builder builder = new AlertDialog.Builder(EKYCProfile.this);
                builder.setCancelable(false);

                LayoutInflater inflater = LayoutInflater.from(EKYCProfile.this);
                View customView = inflater.inflate(R.layout.ekyc_otp_dialog, null);

                OtpView otp_view = customView.findViewById(R.id.otp_view);
                Button btnCancel = customView.findViewById(R.id.btnCancel);
                Button btnVerify = customView.findViewById(R.id.btnVerify);

                builder.setView(customView);
                otp_dialog = builder.create();
                otp_dialog.show();

                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        otp_dialog.dismiss();
                    }
                });

                btnVerify.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The code must be exactly six characters; nothing else about it is
                        // checked here.
                        if(otp_view.getText().toString().trim().length() == 6) {
                            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
                            String url = "https://checkip.amazonaws.com";
                            StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                                @Override
                                public void onResponse(String response) {
                                    HashMap<String, String> postData = new HashMap<>();
                                    postData.put("otpReferenceID", Global.encrypt(otpReferenceID));
                                    postData.put("hash", Global.encrypt(hash));
                                    postData.put("otp", Global.encrypt(otp_view.getText().toString().trim()));
                                    postData.put("order_id", Global.encrypt(order_id));
                                    postData.put("ip", Global.encrypt(response.trim()));
                                    postData.put("request_id", Global.encrypt(request_id));

                                    // The OTP dialog stays open while verification runs;
                                    // parseVerifyAadhaarOtpJSON closes it only on success, so a
                                    // wrong code can be retried.
                                    SERVER_REQUEST = VERIFY_AADHAAR_OTP;
                                    new ServerRequest(EKYCProfile.this, EKYCProfile.this, URLPaths.VERIFY_AADHAAR_OTP, postData, EKYCProfile.this, true).execute();
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError e) {
                                    Global.showToast(EKYCProfile.this, ToastType.ERROR, "Error fetching IP Address.");
                                    FirebaseCrashlytics.getInstance().log(url);
                                    FirebaseCrashlytics.getInstance().log("IP Address Error");
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                }
                            });

                            request.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
                            requestQueue.add(request);
                        } else {
                            Global.showToast(EKYCProfile.this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
                        }
                    }
                });

                ClickGuard.guard(btnCancel, btnVerify);
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On status "1", closes the OTP dialog and reloads the user, which through onUserResponse
     * shows the eKYC badge and locks fields, so the next Next press on step two advances. Any
     * other status hides the badge and shows the server message.
     */
    private void parseVerifyAadhaarOtpJSON(String response) {
        try {
            JSONObject json = new JSONObject(response);
            String status = json.getString("status");
            String message = json.getString("message");

            if(status.equals("1")) {
                Global.showToast(this, ToastType.SUCCESS, message);
                if(otp_dialog != null) {
                    otp_dialog.dismiss();
                }

                new GetUserData(this, this, EKYCProfile.this, true).sendRequest();
            } else {
                tveKYCVerified.setVisibility(View.GONE);
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Submits the profile through Volley despite its execute method; it is not an AsyncTask. The
     * constructor already shows the progress dialog, so create it only right before calling
     * execute, or the dialog stays up with nothing to close it.
     */
    private class PostProfileData {
        Dialog dialog;

        /**
         * Built once per instance and reused if shown again.
         */
        private void showProgressDialog() {
            if (dialog == null) {
                dialog = new Dialog(EKYCProfile.this);
                dialog.setContentView(R.layout.progress_dialog);
                dialog.setCancelable(false);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            dialog.show();
        }

        /**
         * Closes the dialog only when it is showing, and logs instead of throwing if the window is
         * already gone.
         */
        private void dismissProgressDialog() {
            if(dialog != null) {
                if (dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        public PostProfileData() {
            showProgressDialog();
        }

        /**
         * Builds and queues a multipart POST whose text fields come from getParameters and whose
         * files come from getByteData; both handlers close the progress dialog before anything
         * else.
         */
        public void execute() {
            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, URLPaths.UPDATE_PROFILE_URL,
                    new Response.Listener<NetworkResponse>() {
                        @Override
                        public void onResponse(NetworkResponse response) {
                            dismissProgressDialog();

                            // The body is decoded with the platform default charset and then
                            // passed to Global.decrypt; a null result is handled as a decryption
                            // failure in the last branch.
                            String ServerResponse = new String(response.data);
                            String decrypted_response = Global.decrypt(ServerResponse);
                            if (decrypted_response != null) {
                                // Plain response codes are checked first, each as the whole
                                // decrypted body; only if none match is the body read as JSON.
                                if (decrypted_response.equals(ResponseCodes.INVALID_API_KEY.toString()) || decrypted_response.equals(ResponseCodes.INVALID_HASH.toString())) {
                                    Global.showToast(EKYCProfile.this, ToastType.WARNING, getResources().getString(R.string.invalid_request));
                                } else if (decrypted_response.equals(ResponseCodes.SOMETHING_WENT_WRONG.toString())) {
                                    Global.showToast(EKYCProfile.this, ToastType.WARNING, getResources().getString(R.string.something_went_wrong));
                                } else if(decrypted_response.equals(ResponseCodes.SESSION_TIMED_OUT.toString())) {
                                    // A timed-out session opens the PIN screen without finishing
                                    // this one, so the form survives the user's return.
                                    Intent intent = new Intent(EKYCProfile.this, EnterPIN.class);
                                    startActivity(intent);
                                } else if (decrypted_response.equals(ResponseCodes.INVALID_PASSWORD.toString())) {
                                    Global.showToast(EKYCProfile.this, ToastType.WARNING, getResources().getString(R.string.invalid_password));
                                    Global.logout(EKYCProfile.this);
                                } else if (decrypted_response.equals(ResponseCodes.CUSTOMER_DEACTIVE.toString())) {
                                    Global.showToast(EKYCProfile.this, ToastType.WARNING, getResources().getString(R.string.your_account_has_been_deactivated));
                                    Global.logout(EKYCProfile.this);
                                } else if(decrypted_response.equals(ResponseCodes.LOGOUT.toString())) {
                                    Global.logout(EKYCProfile.this);
                                } else {
                                    try {
                                        JSONObject jsonObject = new JSONObject(decrypted_response);
                                        // A status equal to the SOMETHING_WENT_WRONG code with an
                                        // "errors" object is shown as one "key: value" line per
                                        // entry, so {"errors":{"pincode":"invalid"}} becomes
                                        // "pincode: invalid". Other statuses, and JSON that fails
                                        // here, go to parseResponse.
                                        if (jsonObject.getString("status").equals(ResponseCodes.SOMETHING_WENT_WRONG.toString())) {
                                            JSONObject errors = jsonObject.getJSONObject("errors");
                                            Iterator<String> keys = errors.keys();
                                            StringBuilder errorMessage = new StringBuilder();

                                            while (keys.hasNext()) {
                                                String key = keys.next();
                                                String value = errors.getString(key);

                                                if (errorMessage.length() > 0) {
                                                    errorMessage.append("\n");
                                                }

                                                errorMessage.append(key + ": " + value);
                                            }

                                            BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(EKYCProfile.this)
                                                    .setTitle(getResources().getString(R.string.error))
                                                    .setMessage(errorMessage.toString())
                                                    .setCancelable(false)
                                                    .setPositiveButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                                                        @Override
                                                        public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                                                            dialogInterface.dismiss();
                                                        }
                                                    })
                                                    .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                                                        @Override
                                                        public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                                                            dialogInterface.dismiss();
                                                        }
                                                    })
                                                    .build();
                                            mBottomSheetDialog.show();
                                        } else {
                                            parseResponse(decrypted_response);
                                        }
                                    } catch (Exception e) {
                                        parseResponse(decrypted_response);
                                    }
                                }
                            } else {
                                // The raw body and URL are logged to Crashlytics with a synthetic
                                // exception, so the failure can be traced, and the user gets a
                                // generic error dialog.
                                FirebaseCrashlytics.getInstance().log(URLPaths.UPDATE_PROFILE_URL);
                                FirebaseCrashlytics.getInstance().log(ServerResponse);
                                FirebaseCrashlytics.getInstance().recordException(new RuntimeException("Decryption Error"));
                                BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(EKYCProfile.this)
                                        .setTitle(getResources().getString(R.string.error))
                                        .setMessage(getResources().getString(R.string.error_msg))
                                        .setCancelable(false)
                                        .setPositiveButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                                            @Override
                                            public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                                                dialogInterface.dismiss();
                                            }
                                        })
                                        .build();
                                mBottomSheetDialog.show();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // ErrorMessage turns the Volley error into a user message; the URL is
                            // passed along for context.
                            dismissProgressDialog();
                            ErrorMessage.displayErrorMessage(EKYCProfile.this, error, URLPaths.UPDATE_PROFILE_URL);
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    return getParameters();
                }

                @Override
                protected Map<String, DataPart> getByteData() {
                    Map<String, DataPart> params = new HashMap<>();
                    // All files in one request share a single millisecond timestamp, so names look
                    // like aadhar_<millis>.jpg, aadhar_back<millis>.jpg, pan_<millis>.jpg and
                    // photo_<millis>.jpg.
                    long imageName = System.currentTimeMillis();

                    // Slots locked by KYC are skipped and empty slots are left out; each sent
                    // image goes through getFileDataFromDrawable, so no file part is over 300 KiB.
                    if (!aadhar_status) {
                        if (ivUploadAadhar.getDrawable() != null) {
                            // The cast holds because these views get their images only through
                            // setImageBitmap.
                            Bitmap bitmap = ((BitmapDrawable) ivUploadAadhar.getDrawable()).getBitmap();
                            params.put("aadhar_file", new DataPart("aadhar_" + imageName + ".jpg", getFileDataFromDrawable(bitmap, "AADHAAR"), "image/jpeg"));
                        }
                    }

                    if (!aadhar_status_back) {
                        if (ivUploadAadharBack.getDrawable() != null) {
                            Bitmap bitmap = ((BitmapDrawable) ivUploadAadharBack.getDrawable()).getBitmap();
                            params.put("aadhaar_back_file", new DataPart("aadhar_back" + imageName + ".jpg", getFileDataFromDrawable(bitmap, "AADHAAR"), "image/jpeg"));
                        }
                    }

                    if (!pan_status) {
                        if (ivUploadPAN.getDrawable() != null) {
                            Bitmap bitmap = ((BitmapDrawable) ivUploadPAN.getDrawable()).getBitmap();
                            params.put("pan_file", new DataPart("pan_" + imageName + ".jpg", getFileDataFromDrawable(bitmap, "PAN"), "image/jpeg"));
                        }
                    }

                    if (!photo_status) {
                        if (ivUploadPhoto.getDrawable() != null) {
                            Bitmap bitmap = ((BitmapDrawable) ivUploadPhoto.getDrawable()).getBitmap();
                            params.put("photo_file", new DataPart("photo_" + imageName + ".jpg", getFileDataFromDrawable(bitmap, "PHOTO"), "image/jpeg"));
                        }
                    }

                    return params;
                }
            };
            RequestQueue requestQueue = VolleySingleton.getInstance(getApplicationContext()).getRequestQueue();
            volleyMultipartRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 0, 1));
            requestQueue.add(volleyMultipartRequest);
        }

        /**
         * Builds a JSON object of the editable fields plus session values, then sends it as one
         * encrypted "data" string with a "hash" of the same plain text.
         */
        private HashMap<String, String> getParameters() {
            String encryptedString = "", hash = "";
            HashMap<String, String> postData = new HashMap<>();

            JSONObject jsonObject = new JSONObject();
            try {
                // Personal and address fields are sent only while eKYC is not verified, matching
                // the fields onUserResponse leaves editable.
                if(!Global.user.getEkyc_status().equals(KYCStatus.VERIFIED.toString())) {
                    jsonObject.put("first_name", txtFirstName.getText().toString().trim());
                    jsonObject.put("last_name", txtLastName.getText().toString().trim());
                    jsonObject.put("full_name", txtFullName.getText().toString().trim());

                    String date = "";
                    try {
                        // The form's dd/MM/yyyy becomes yyyy-MM-dd, so 05/03/1990 is sent as
                        // 1990-03-05; unparseable text is sent as an empty string.
                        Date dt = new SimpleDateFormat("dd/MM/yyyy").parse(txtBirthDate.getText().toString().trim());
                        date = new SimpleDateFormat("yyyy-MM-dd").format(dt);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    jsonObject.put("date_of_birth", date);

                    jsonObject.put("address", txtAddress.getText().toString().trim());
                    jsonObject.put("pincode", txtPinCode.getText().toString().trim());
                    jsonObject.put("village", txtCity.getText().toString().trim());
                    jsonObject.put("taluka", txtTaluka.getText().toString().trim());
                    jsonObject.put("district", txtDistrict.getText().toString().trim());
                    jsonObject.put("state", txtState.getText().toString().trim());
                }

                // Aadhaar and PAN numbers are sent only when neither KYC nor eKYC is verified.
                if(!Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString()) && !Global.user.getEkyc_status().equals(KYCStatus.VERIFIED.toString())) {
                    jsonObject.put("aadhaar_number", txtAadharNumber.getText().toString().trim());
                    jsonObject.put("pan_number", txtPANNumber.getText().toString().trim());
                }

                // Business name and GST number are sent on every update, whatever the verification
                // state.
                jsonObject.put("business_name", txtBusinessName.getText().toString().trim());
                jsonObject.put("gst_number", txtGSTNumber.getText().toString().trim());

                jsonObject.put("securityToken", BuildConfig.API_KEY);
                jsonObject.put("comman_token", Global.TOKEN);
                jsonObject.put("customer_id", Global.CUSTOMER_ID);
                jsonObject.put("firebase_token", Global.FIREBASE_TOKEN);

                // Password Logic
                String password = "";
                // The stored password is read from the Google login preferences when present,
                // otherwise from the regular login preferences, and decrypted with Global.decrypt;
                // with neither present an empty string is sent.
                SharedPreferences sharedPreferences = getSharedPreferences("google_login_pref", Context.MODE_PRIVATE);
                if (sharedPreferences.contains("pass")) {
                    String en_pwd = sharedPreferences.getString("pass", "");
                    password = Global.decrypt(en_pwd);
                } else {
                    SharedPreferences preferences = getSharedPreferences("login_pref", Context.MODE_PRIVATE);
                    if (preferences.contains("password")) {
                        String en_pwd = preferences.getString("password", "");
                        password = Global.decrypt(en_pwd);
                    }
                }

                jsonObject.put("password", password);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Encryption and hash both use the same JSON text, so any field added to the object
            // must be added before these two lines or the hash will not match the data.
            encryptedString = Global.encrypt(jsonObject.toString());
            hash = PKDF2Hashing.generateHash(jsonObject.toString());

            postData.put("data", encryptedString);
            postData.put("hash", hash);

            return postData;
        }

        /**
         * Reads "status" and an "error" array. A non-empty array is shown as one raw JSON object
         * per line; an empty one with the SUCCESSFUL code shows a toast and finishes the activity,
         * any other code shows a failure toast. A missing key or non-JSON body ends in the "no
         * response" toast.
         */
        private void parseResponse(String ServerResponse) {
            try {
                JSONObject jsonObject = new JSONObject(ServerResponse);
                String responseCode = jsonObject.getString("status");
                JSONArray jsonArray = jsonObject.getJSONArray("error");
                if (jsonArray.length() > 0) {
                    StringBuilder errorMessage = new StringBuilder();

                    for(int i = 0; i < jsonArray.length(); i++) {
                        if (i > 0) {
                            errorMessage.append("\n");
                        }

                        JSONObject objError = jsonArray.getJSONObject(i);

                        errorMessage.append(objError.toString());
                    }

                    BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(EKYCProfile.this)
                            .setTitle(getResources().getString(R.string.error))
                            .setMessage(errorMessage.toString())
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.ok), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                                @Override
                                public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialogInterface, int which) {
                                    dialogInterface.dismiss();
                                }
                            })
                            .build();
                    mBottomSheetDialog.show();
                } else {
                    if (responseCode.equals(ResponseCodes.SUCCESSFUL.toString())) {
                        // Only the wording differs: a screen opened for KYC gets an information
                        // message, any other gets the usual success message.
                        if(is_kyc_view) {
                            Global.showToast(EKYCProfile.this, ToastType.INFORMATION, getResources().getString(R.string.kyc_view_message));
                        } else {
                            Global.showToast(EKYCProfile.this, ToastType.SUCCESS, getResources().getString(R.string.profile_updated_successfully));
                        }
                        finish();
                    } else {
                        Global.showToast(EKYCProfile.this, ToastType.ERROR, getResources().getString(R.string.profile_update_failed));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Global.showToast(EKYCProfile.this, ToastType.WARNING, getResources().getString(R.string.no_response));
            }
        }
    }
}
