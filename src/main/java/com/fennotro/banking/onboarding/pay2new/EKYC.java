/*
 * Runs an Aadhaar OTP based eKYC check for the signed-in user and then reports back to the screen
 * that opened it. GetUserData fills the identity fields through onUserResponse. If the user is not
 * yet verified, the customer bank list is loaded so a bank can be picked, which fills the account
 * number and IFSC. Verifying first fetches the device's public IP, then posts the encrypted fields
 * with the current coordinates to get an OTP. The reference values that come back are posted again
 * with the typed OTP. All server replies arrive in onResponse and are routed by the SERVER_REQUEST
 * tag, which each request sets just before it runs, while a one-shot location fix is taken
 * alongside.
 */
package com.fennotro.banking.onboarding.pay2new;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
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
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mukesh.OtpView;
import com.fennotro.ActivateServices;
import com.fennotro.R;
import com.fennotro.banking.MoneyTransferInstructions;
import com.fennotro.banking.MoneyTransferInstructions1;
import com.fennotro.banking.MoneyTransferInstructions2;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.CustomerBank;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.KYCStatus;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.data.VolleySingleton;
import com.fennotro.profile.Profile;
import com.fennotro.settings.AddBank;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Profile results come back through onUserResponse (GetUserDataListener) and every ServerRequest
 * reply through onResponse (ServerResponseListener), so this activity is the callback target for
 * both helpers.
 */
public class EKYC extends AppCompatActivity implements GetUserDataListener, ServerResponseListener {

    private TextInputEditText txtAadharNumber, txtPANNumber, txtEmailID, txtMobileNumber;
    private Button btnVerify, btnVerifyOTP;
    private LinearLayout otp_layout, bankLayout;
    private OtpView otp_view;
    private TextView tveKYCVerified, tvAccountNumber, tvIFSCCode;
    private AutoCompleteTextView txtBank;

    /**
     * Tag for the most recent ServerRequest; 0 matches none of the three tags, so a reply that
     * arrives before any request is set is ignored.
     */
    private Integer SERVER_REQUEST = 0;
    /**
     * The three tags must stay distinct because onResponse picks the parser by comparing
     * SERVER_REQUEST against each of them.
     */
    private final Integer GENERATE_AADHAAR_OTP = 1, VERIFY_AADHAAR_OTP = 2, GET_BANKS = 3;
    /**
     * Filled from a successful OTP-generation reply and sent back unchanged when the OTP is
     * verified; they stay empty strings until that reply arrives.
     */
    private String otpReferenceID = "", hash = "", order_id = "", request_id = "";
    /**
     * Caller flags; because onCreate reads the extras in an else-if chain, at most one becomes
     * true, and parseVerifyAadhaarOtpJSON uses it to choose the result intent.
     */
    private Boolean isInstructions = false, isActivateService = false, isInstructions1 = false,
            isInstructions2 = false;
    /**
     * Replaced with a new list on every bank reply, so it only ever holds the latest server list.
     */
    private ArrayList<CustomerBank> bankList = new ArrayList<>();
    /**
     * Request code for the AddBank screen, checked in onActivityResult alongside
     * REQUEST_CHECK_SETTINGS.
     */
    private final int ADD_BANK = 1546;

    // Location
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Both stay 0.0 until the first fix arrives, so a verify before that sends "0.0000" for each
     * coordinate.
     */
    Double longitude = 0.0, latitude = 0.0;
    /**
     * Created in getLocation and stays null until then, which is why onDestroy checks it before
     * removing updates.
     */
    private LocationCallback mLocationCallback;
    private final static int REQUEST_CHECK_SETTINGS = 1; // Request code for turn on gps
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to the location permission
     * prompt.
     */
    private final int REQUEST_LOCATION_PERMISSION = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ekyc);
        // getSupportActionBar returns null when the theme provides no action bar, so these calls
        // need a theme that has one.
        getSupportActionBar().setTitle(R.string.ekyc);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtAadharNumber = findViewById(R.id.txtAadharNumber);
        txtPANNumber = findViewById(R.id.txtPANNumber);
        txtEmailID = findViewById(R.id.txtEmailID);
        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        btnVerify = findViewById(R.id.btnVerify);
        otp_layout = findViewById(R.id.otp_layout);
        otp_view = findViewById(R.id.otp_view);
        btnVerifyOTP = findViewById(R.id.btnVerifyOTP);
        tveKYCVerified = findViewById(R.id.tveKYCVerified);
        txtBank = findViewById(R.id.txtBank);
        tvAccountNumber = findViewById(R.id.tvAccountNumber);
        tvIFSCCode = findViewById(R.id.tvIFSCCode);
        bankLayout = findViewById(R.id.bankLayout);

        // Money Transfer Instructions
        Intent intent = getIntent();
        // Only the first extra found is read; a later extra is skipped even if the intent also
        // carries it.
        if (intent.hasExtra("isInstructions")) {
            isInstructions = intent.getBooleanExtra("isInstructions", false);
        } else if (intent.hasExtra("isActivateService")) {
            isActivateService = intent.getBooleanExtra("isActivateService", false);
        } else if (intent.hasExtra("isInstructions1")) {
            isInstructions1 = intent.getBooleanExtra("isInstructions1", false);
        } else if (intent.hasExtra("isInstructions2")) {
            isInstructions2 = intent.getBooleanExtra("isInstructions2", false);
        }

        // The OTP section and the verified label stay hidden until a server reply decides which of
        // them to show.
        otp_layout.setVisibility(View.GONE);
        tveKYCVerified.setVisibility(View.GONE);
        ClickGuard.guard(btnVerify, btnVerifyOTP);
        // Starts the profile request; the fields are filled and banks are loaded later, in
        // onUserResponse.
        new GetUserData(this, this, this, true).sendRequest();

        // Location is requested alongside the profile request; the coordinates are updated
        // whenever a fix arrives.
        checkLocation();
    }

    @Override
    protected void onDestroy() {
        // Both are set only once getLocation has run, and removing the callback here also stops
        // updates that are still waiting for a first fix.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Needs both bank fields filled, which only happens when a bank is chosen from the list built
     * in parseBankListJSON. Otherwise it shows the select-bank message and sends nothing.
     */
    public void onVerifyClick(View view) {
        if(!tvAccountNumber.getText().toString().trim().equals("") &&
                !tvIFSCCode.getText().toString().trim().equals("")) {
            RequestQueue queue = VolleySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
            // The public IP is fetched first, and the OTP request is built only inside this
            // success callback, so a failed IP lookup means no OTP request is sent at all.
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://checkip.amazonaws.com", new Response.Listener<String>() {
                @Override
                public void onResponse(String ip) {
                    // US symbols force '.' as the decimal separator on every device locale, and
                    // four fixed digits give, for example, 12.97161 → "12.9716" and 0.0 →
                    // "0.0000".
                    DecimalFormat df = new DecimalFormat("0.0000", new DecimalFormatSymbols(Locale.US));
                    df.setMinimumFractionDigits(4);
                    df.setMaximumFractionDigits(4);
                    HashMap<String, String> postData = new HashMap<>();
                    // Every value passes through Global.encrypt before it goes into the post body.
                    postData.put("pan_number", Global.encrypt(txtPANNumber.getText().toString().trim()));
                    postData.put("aadhaar_number", Global.encrypt(txtAadharNumber.getText().toString().trim()));
                    postData.put("email", Global.encrypt(txtEmailID.getText().toString().trim()));
                    postData.put("latitude", Global.encrypt(df.format(latitude)));
                    postData.put("longitude", Global.encrypt(df.format(longitude)));
                    postData.put("ip", Global.encrypt(ip.trim()));
                    // Terms agreement is always sent as "Y"; no checkbox is read for it.
                    postData.put("terms_agree", Global.encrypt("Y"));
                    postData.put("account_number", Global.encrypt(tvAccountNumber.getText().toString().trim()));
                    postData.put("ifsc", Global.encrypt(tvIFSCCode.getText().toString().trim()));

                    // The tag must be set before execute so that onResponse hands the reply to
                    // parseAadhaarOtpJSON.
                    SERVER_REQUEST = GENERATE_AADHAAR_OTP;
                    new ServerRequest(EKYC.this, EKYC.this, URLPaths.GENERATE_AADHAAR_OTP, postData, EKYC.this, true).execute();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // The failure is only shown and logged to Crashlytics; the user must tap
                    // verify again to retry.
                    Global.showToast(EKYC.this, ToastType.ERROR, "Error fetching IP Address.");
                    FirebaseCrashlytics.getInstance().log("https://checkip.amazonaws.com");
                    FirebaseCrashlytics.getInstance().log("IP Address Error");
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            });

            // 60 second timeout with 0 retries, so each tap makes exactly one IP lookup attempt.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.select_bank));
        }
    }

    /**
     * The trimmed OTP must be exactly six characters; "12345" or "1234567" are rejected with a
     * toast and no network call.
     */
    public void onVerifyOTPClick(View view) {
        if (otp_view.getText().toString().trim().length() == 6) {
            RequestQueue queue = VolleySingleton.getInstance(this.getApplicationContext()).getRequestQueue();
            StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://checkip.amazonaws.com", new Response.Listener<String>() {
                @Override
                public void onResponse(String ip) {
                    HashMap<String, String> postData = new HashMap<>();
                    // These four values come from the last successful generate reply and are sent
                    // back so the server can match the OTP to it.
                    postData.put("otpReferenceID", Global.encrypt(otpReferenceID));
                    postData.put("hash", Global.encrypt(hash));
                    postData.put("otp", Global.encrypt(otp_view.getText().toString().trim()));
                    postData.put("order_id", Global.encrypt(order_id));
                    postData.put("ip", Global.encrypt(ip.trim()));
                    postData.put("request_id", Global.encrypt(request_id));

                    // Tag set before execute so the reply is routed to parseVerifyAadhaarOtpJSON.
                    SERVER_REQUEST = VERIFY_AADHAAR_OTP;
                    new ServerRequest(EKYC.this, EKYC.this, URLPaths.VERIFY_AADHAAR_OTP, postData, EKYC.this, true).execute();
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Global.showToast(EKYC.this, ToastType.ERROR, "Error fetching IP Address.");
                    FirebaseCrashlytics.getInstance().log("https://checkip.amazonaws.com");
                    FirebaseCrashlytics.getInstance().log("IP Address Error");
                    FirebaseCrashlytics.getInstance().recordException(error);
                }
            });

            // Same single-attempt policy as the verify step: one try with a 60 second timeout.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(stringRequest);
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_otp));
        }
    }

    @Override
    public void onUserResponse(Boolean isSuccess) {
        if (isSuccess) {
            // All four profile values must be non-empty; if any one is blank, the update-profile
            // dialog is shown instead of the form.
            if (!Global.user.getAdhar_no().equals("") &&
                    !Global.user.getPan_no().equals("") && !Global.user.getEmail().equals("") &&
                    !Global.user.getMobile().equals("")) {

                txtAadharNumber.setText(Global.user.getAdhar_no());
                txtPANNumber.setText(Global.user.getPan_no());
                txtEmailID.setText(Global.user.getEmail());
                txtMobileNumber.setText(Global.user.getMobile());

                // An already verified user gets the verified label, and both the verify button and
                // the bank picker are hidden. Anyone else gets the bank list.
                if (Global.user.getEkyc_status().equals(KYCStatus.VERIFIED.toString())) {
                    btnVerify.setVisibility(View.GONE);
                    tveKYCVerified.setVisibility(View.VISIBLE);
                    bankLayout.setVisibility(View.GONE);
                } else {
                    loadBanks();
                }

            } else {
                // The dialog cannot be dismissed, and both of its buttons finish this screen; the
                // positive one opens Profile first.
                BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.update_profile))
                        .setMessage(getResources().getString(R.string.update_profile_msg))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.update_profile), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                Intent intent = new Intent(EKYC.this, Profile.class);
                                startActivity(intent);
                                finish();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                                finish();
                            }
                        })
                        .build();

                // Show Dialog
                mBottomSheetDialog.show();
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GENERATE_AADHAAR_OTP) == 0) {
                parseAadhaarOtpJSON(response);
            } else if (SERVER_REQUEST.compareTo(VERIFY_AADHAAR_OTP) == 0) {
                parseVerifyAadhaarOtpJSON(response);
            } else if (SERVER_REQUEST.compareTo(GET_BANKS) == 0) {
                parseBankListJSON(response);
            }
        }
    }

    /**
     * Status "1" means an OTP was sent. The four reference values are stored, and the verify
     * button is swapped for the OTP entry area. A missing key throws and is only printed, so the
     * screen stays as it was.
     */
    private void parseAadhaarOtpJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            String message = object.getString("message");
            // Status is compared as the string "1", so a numeric 1 in the JSON still matches
            // because getString converts it.
            if (status.equals("1")) {
                Global.showToast(this, ToastType.SUCCESS, message);
                // order_id and request_id are read before data, so if data is missing these two
                // are already overwritten even though the OTP area is not shown.
                order_id = object.getString("order_id");
                request_id = object.getString("request_id");
                JSONObject data = object.getJSONObject("data");
                otpReferenceID = data.getString("otpReferenceID");
                hash = data.getString("hash");
                btnVerify.setVisibility(View.GONE);
                otp_layout.setVisibility(View.VISIBLE);
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On status "1", the success message is shown, a result intent is set for whichever caller
     * flag is true, and the screen closes; any other status only shows the server message.
     */
    private void parseVerifyAadhaarOtpJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            String message = object.getString("message");
            if (status.equals("1")) {
                Global.showToast(this, ToastType.SUCCESS, message);

                // Money Transfer Instructions
                if (isInstructions) {
                    // The intent carries only the target class; the caller receives RESULT_OK with
                    // it via onActivityResult.
                    setResult(RESULT_OK, new Intent(this, MoneyTransferInstructions.class));
                } else if (isActivateService) {
                    setResult(RESULT_OK, new Intent(this, ActivateServices.class));
                } else if (isInstructions1) {
                    setResult(RESULT_OK, new Intent(this, MoneyTransferInstructions1.class));
                } else if (isInstructions2) {
                    setResult(RESULT_OK, new Intent(this, MoneyTransferInstructions2.class));
                }

                // Runs even when no caller flag is set, in which case no result is set and the
                // caller receives the default RESULT_CANCELED.
                finish();
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Location
    private void checkLocation() {
        // Without the fine location permission, the system prompt is requested and its answer
        // arrives in onRequestPermissionsResult; with it, location setup starts at once.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
        } else {
            getLocation();
        }
    }

    /**
     * A new client and callback are created on every call, replacing earlier ones. Location
     * settings are checked first, and updates are requested only if the settings already satisfy
     * the request.
     */
    private void getLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                // Updates are removed on the first result, so only one fix is stored per
                // getLocation call.
                stopLocationUpdates();
                getLastLocation(location);
            }
        };

        LocationRequest mLocationRequest = new LocationRequest();
        // Updates every 10 seconds at most, accepted as often as every 5 seconds, at high
        // accuracy; these values also shape the settings check below.
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    // getLocation is reached only after the permission has been found granted,
                    // either in checkLocation or in onRequestPermissionsResult.
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Looper.myLooper is the main thread here, since this success listener is
                        // bound to the activity.
                        fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The failure is cast to ApiException to read its status code.
                        int statusCode = ((ApiException) e).getStatusCode();

                        switch (statusCode) {
                            // The system can fix the settings, so its dialog is launched, and the
                            // user's answer returns to onActivityResult under
                            // REQUEST_CHECK_SETTINGS.
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(EKYC.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Global.showToast(EKYC.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                                }
                                break;
                            // The settings cannot be changed from here, so only an error toast is
                            // shown and no location is requested. Other status codes fall through
                            // and do nothing.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = getResources().getString(R.string.gps_not_enabled);
                                Global.showToast(EKYC.this, ToastType.ERROR, errorMessage);
                                break;
                        }
                    }
                });
    }

    /**
     * A null location keeps the previous coordinates (0.0 before any fix) and only shows a toast.
     */
    private void getLastLocation(Location location) {
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    /**
     * The complete and success listeners are empty; only a failure to remove the callback is
     * printed.
     */
    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                })
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception ex) {
                        ex.printStackTrace();
                    }
                });
    }

    /**
     * The dialog cannot be cancelled, and its only button runs checkLocation again. The user keeps
     * returning here until location is granted and enabled, or the permission is denied for good.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
                checkLocation();
            }
        });

        AlertDialog alertDialog = builder.create();
        // Any exception from show is printed and the dialog is skipped instead of crashing the
        // screen.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int permsRequestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(permsRequestCode, permissions, grantResults);
        if (permsRequestCode == REQUEST_LOCATION_PERMISSION) {

            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.location_is_required_for_this_transaction));
            } else {
                showLocationDialog();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case RESULT_OK:
                    getLocation();
                    break;
                case RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        } else if (requestCode == ADD_BANK) {
            if (resultCode == RESULT_OK) {
                loadBanks();
            }
        }
    }

    private void loadBanks() {
        // The tag is set before execute, and the request is posted with an empty body, so the
        // reply is parsed by parseBankListJSON.
        SERVER_REQUEST = GET_BANKS;
        new ServerRequest(this, this, URLPaths.GET_CUSTOMER_BANKS_DETAILS, new HashMap<>(), this, true).execute();
    }

    /**
     * Expects a top-level JSON array whose items each hold all nine keys. A bad item stops the
     * loop and keeps the banks parsed before it. The adapter is set even when parsing fails.
     */
    public void parseBankListJSON(String response) {
        bankList = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(response);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                String id = object.getString("id"), ac_holder_name = object.getString("ac_holder_name"),
                        bank_id = object.getString("bank_id"), name = object.getString("name"),
                        ac_type = object.getString("ac_type"), ac_number = object.getString("account_number"),
                        ifsc = object.getString("ifsc"), branch = object.getString("branch"),
                        mobile_number = object.getString("mobile_number");

                CustomerBank customerBank = new CustomerBank(id, ac_holder_name, bank_id, name, ac_type, ac_number, ifsc, branch, mobile_number);
                bankList.add(customerBank);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ArrayAdapter shows each CustomerBank through its toString inside the list_item layout's
        // txt view.
        ArrayAdapter<CustomerBank> adapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, bankList);
        txtBank.setAdapter(adapter);
        txtBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The item is read from the adapter rather than bankList because the position
                // refers to the filtered suggestions shown by the AutoCompleteTextView.
                CustomerBank bank = (CustomerBank) txtBank.getAdapter().getItem(i);

                // Fills the two fields that onVerifyClick requires before it will send anything.
                tvAccountNumber.setText(bank.getAc_number());
                tvIFSCCode.setText(bank.getIfsc());
            }
        });

        // An empty list, including one from an unparseable reply, opens AddBank. A RESULT_OK there
        // reloads the list through onActivityResult, repeating until a bank exists or the user
        // leaves without adding one.
        if (bankList.size() == 0) {
            Intent intent = new Intent(this, AddBank.class);
            intent.putExtra("isEKYC", true);
            startActivityForResult(intent, ADD_BANK);
        }
    }

}
