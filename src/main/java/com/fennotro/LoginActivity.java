/*
 * Runs the login screen. It requires a device location fix before a mobile number and password
 * login can start, then posts the credentials, IP address, coordinates and device model to the
 * server. It also supports Google sign-in through Firebase: the signed-in email is checked on the
 * server, and an unknown email leads to a registration screen whose result is posted back. Every
 * server reply arrives in the one onResponse callback, and the SERVER_REQUEST tag set just before
 * each request decides which handler parses it, so only one request should be outstanding at a
 * time. A successful login either opens an OTP screen or stores credentials and requests a token.
 */
package com.fennotro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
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
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetIP;
import com.fennotro.data.GetIPListener;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.Token;
import com.fennotro.data.URLPaths;
import com.fennotro.settings.FAQ;
import com.fennotro.settings.Support;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing ServerResponseListener and GetIPListener lets this activity receive server replies
 * in onResponse and the device IP in onIPResponse.
 */
public class LoginActivity extends AppCompatActivity implements ServerResponseListener, GetIPListener {

    EditText txtLoginID, txtPassword;
    TextView tvForgotPassword, tvRegister;
    Button btnLogin;
    LinearLayout faq_layout, contact_layout, email_layout, demo_layout, registerLayout;
    CheckBox cbTerms;

    /**
     * Holds the tag of the most recent request. onResponse compares it with the constants below to
     * pick a parser. It starts at 0, which matches no tag, so a reply received before any request
     * is set does nothing.
     */
    private Integer SERVER_REQUEST = 0;
    /**
     * Request tags with distinct values 1 to 6. They are boxed Integers, so onResponse compares
     * them with compareTo rather than reference equality.
     */
    private final Integer LOGIN = 1, SUPPORT = 2, VALIDATE_GOOGLE_EMAIL = 3, REGISTER_GOOGLE_USER = 4, YOUTUBE_LINK = 5, POST_MOBILE_NUMBER = 6;

    /**
     * Request code that onRequestPermissionsResult matches for the fine-location permission
     * prompt.
     */
    private Integer REQUEST_LOCATION_PERMISSION = 101;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Derived as half the update interval: 10000 / 2 = 5000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Request code for the system dialog that asks to change location settings; onActivityResult
     * matches it to retry or re-prompt.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Kept as a field so the same callback instance can be removed in stopLocationUpdates and
     * onDestroy.
     */
    private LocationCallback mLocationCallback;
    /**
     * Both stay 0.0 until a fix arrives. checkInput treats the pair 0.0/0.0 as "no location yet",
     * so a real fix at exactly those coordinates would also block login.
     */
    Double latitude = 0.0, longitude = 0.0;

    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    private FirebaseUser firebaseUser;
    /**
     * Request codes read in onActivityResult. RC_SIGN_IN shares the value 1 with LOGIN, but the
     * two are compared in different places and never meet.
     */
    private final int RC_SIGN_IN = 1, GOOGLE_REGISTRATION = 6487;
    /**
     * Email returned by the registration screen, stored here so parseRegisterGoogleUserJSON can
     * save it once the server confirms the registration.
     */
    private String googleEmail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        txtLoginID = (EditText) findViewById(R.id.txtLoginID);
        txtPassword = (EditText) findViewById(R.id.txtPassword);
        tvForgotPassword = (TextView) findViewById(R.id.tvForgotPassword);
        tvRegister = (TextView) findViewById(R.id.tvRegister);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        faq_layout = findViewById(R.id.faq_layout);
        contact_layout = findViewById(R.id.contact_layout);
        email_layout = findViewById(R.id.email_layout);
        demo_layout = findViewById(R.id.demo_layout);
        cbTerms = findViewById(R.id.cbTerms);
        registerLayout = findViewById(R.id.registerLayout);

        // Makes the "Terms and Conditions" phrase inside the checkbox label clickable, opening
        // WebViewActivity with the localized title and the configured terms URL as extras.
        Global.makeLinks(cbTerms, new Pair[]{
                new Pair<>("Terms and Conditions", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(LoginActivity.this, WebViewActivity.class);
                        intent.putExtra("Title", LoginActivity.this.getResources().getString(R.string.terms_and_conditions));
                        intent.putExtra("Url", BuildConfig.TERMS_AND_CONDITIONS);
                        startActivity(intent);
                    }
                })});

        tvRegister.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

        // Passes every clickable control on the screen to ClickGuard.guard.
        ClickGuard.guard(tvForgotPassword, tvRegister, btnLogin, faq_layout, contact_layout, email_layout, demo_layout);

        // Requesting the ID token with the web client ID is what makes account.getIdToken() return
        // a token that firebaseAuthWithGoogle can turn into a Firebase credential; requestEmail
        // adds the account email.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = FirebaseAuth.getInstance();

        // Starts the permission and location sequence as soon as the screen opens, so coordinates
        // can be ready by the time the user presses login.
        checkLocation();
    }

    /**
     * Click handler bound by name from the layout. The login chain runs checkInput, then GetIP,
     * then onIPResponse, which sends the LOGIN request, and finally onResponse.
     */
    public void onLoginClick(View v) {
        // On Login Button Click
        // Check: "If user has entered Login ID and Password"
        if (checkInput()) {
            // Get IP Address
            new GetIP(this, this, LoginActivity.this).sendRequest();
        }
    }

    public void onRegisterClick(View v) {
        // Redirect to Mobile Verification Screen for Registration
        Intent intent = new Intent(LoginActivity.this, CustomerMobileVerification.class);
        startActivity(intent);
    }

    public void onForgotPasswordClick(View v) {
        // Redirect to Mobile Verification Screen for Changing Password
        Intent i = new Intent(LoginActivity.this, VerifyMobile.class);
        startActivity(i);
    }

    /**
     * Does not call super, so Back never closes the screen directly. The dialog cannot be
     * dismissed by tapping outside it; only Yes or No closes it.
     */
    public void onBackPressed() {
        // On Back Button Press - Exit Application
        new BottomSheetMaterialDialog.Builder(this)
                .setTitle(getResources().getString(R.string.exit))
                .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_exit))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_exit_to_app_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // The home screen is launched first so the launcher is in front before
                        // finish() and System.exit(0) end the process.
                        Intent a = new Intent(Intent.ACTION_MAIN);
                        a.addCategory(Intent.CATEGORY_HOME);
                        a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(a);
                        finish();
                        System.exit(0);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .build()
                .show();
    }

    /**
     * Runs the checks in a fixed order and stops at the first failure, so only one error shows at
     * a time and true is returned only when every check passes. For example, with a location fix
     * and "98765" entered, the length check fails and the valid-number error appears. A password
     * of "abc1234" (7 characters) is rejected, while "abc12345" (8) passes. Both fields are
     * trimmed first, so spaces alone count as empty.
     */
    private Boolean checkInput() {

        String loginId = txtLoginID.getText().toString().trim();
        String password = txtPassword.getText().toString().trim();

        Boolean result = false;

        // Check: "If device location has not been fetched yet"
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            // Show Enable Location Dialog
            showLocationDialog();
        }
        // Check: "If user has not entered mobile number"
        // Check: "If user has not entered 10 digit mobile number"
        else if (loginId.equals("")) {
            txtLoginID.setError(getString(R.string.please_enter_mobile_number));
            txtLoginID.requestFocus();
        } else if (loginId.length() != 10 || !Global.validateMobileNumber(loginId)) {
            txtLoginID.setError(getString(R.string.please_enter_valid_mobile_number));
            txtLoginID.requestFocus();
        }
        // Check: "If user has not entered password"
        else if (password.equals("")) {
            txtPassword.setError(getString(R.string.enter_password));
            txtPassword.requestFocus();
        }
        // Check: "If user has entered a password shorter than 8 characters"
        else if (password.length() < 8) {
            txtPassword.setError(getResources().getString(R.string.please_enter_valid_password));
            txtPassword.requestFocus();
        }
        // Check: "If user has not checked Terms and Conditions checkbox"
        else if (!cbTerms.isChecked()) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_check_terms_and_conditions));
        } else {
            result = true;
        }

        return result;
    }

    /**
     * Replies flagged as errors are ignored here with no user feedback. Otherwise the reply goes
     * to the handler that matches SERVER_REQUEST.
     */
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            //Check: "If received response for Login Request"
            if (SERVER_REQUEST.compareTo(LOGIN) == 0) {
                // The server can answer with a bare response code instead of JSON. Those strings
                // are compared first, and anything else is parsed as JSON.
                if (response.equals(ResponseCodes.ACCOUNT_DEACTIVE.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.account_deactive));
                } else if (response.equals(ResponseCodes.LOGIN_SOMETHING_WENT_WRONG.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.something_went_wrong));
                } else if (response.equals(ResponseCodes.LOGIN_INVALID_PASSWORD.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.please_enter_valid_password));
                } else if (response.equals(ResponseCodes.INVALID_MOBILE_NUMBER.toString())) {
                    Global.showToast(this, ToastType.WARNING, getResources().getString(R.string.mobile_number_not_found));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a status equal to LOGIN_SUCCESS moves on. Any other status in valid
                        // JSON does nothing visible.
                        if (jsonObject.getString("status").equals(ResponseCodes.LOGIN_SUCCESS.toString())) {

                            // The customer ID and token go into the globals before any redirect,
                            // so the OTP screens opened below can read them.
                            Global.CUSTOMER_ID = jsonObject.getString("customer_id");
                            Global.TOKEN = jsonObject.getString("token");

                            Boolean isOTPAuth = false;
                            // An OTP step is required only when "auth" is present and equals "1".
                            // A missing key means login completes here.
                            if (jsonObject.has("auth") && jsonObject.getString("auth").equals("1")) {
                                isOTPAuth = true;
                            }

                            // otp_type defaults to "1". Email OTP is chosen only when it is "2"
                            // and an email is present; for example, auth "1", otp_type "2" and
                            // email "" still go to the SMS OTP screen below.
                            String  otpType = "1";
                            if (jsonObject.has("otp_type")) {
                                otpType = jsonObject.getString("otp_type");
                            }

                            String email = "";
                            if (jsonObject.has("email")) {
                                email = jsonObject.getString("email");
                            }

                            if (isOTPAuth) {

                                if (otpType.equals("2") && !email.equals("")) {
                                    //Redirect to OTP Verification Screen for Login
                                    Intent intent = new Intent(LoginActivity.this, VerifyLoginEmailOTP.class);
                                    // The trimmed number and password are passed along so the OTP
                                    // screen can finish the login, and this screen is closed after
                                    // starting it.
                                    intent.putExtra("MobileNumber", txtLoginID.getText().toString().trim());
                                    intent.putExtra("Password", txtPassword.getText().toString().trim());
                                    intent.putExtra("Email", email);
                                    startActivity(intent);
                                    finish();
                                } else {
                                    //Redirect to OTP Verification Screen for Login
                                    Intent intent = new Intent(LoginActivity.this, VerifyLoginOTP.class);
                                    intent.putExtra("MobileNumber", txtLoginID.getText().toString().trim());
                                    intent.putExtra("Password", txtPassword.getText().toString().trim());
                                    startActivity(intent);
                                    finish();
                                }

                            } else {
                                // With no OTP step, the credentials are stored and a token is
                                // requested right away.
                                savePref();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else if (SERVER_REQUEST.compareTo(VALIDATE_GOOGLE_EMAIL) == 0) {
                parseValidateGoogleEmailJSON(response);
            } else if (SERVER_REQUEST.compareTo(REGISTER_GOOGLE_USER) == 0) {
                parseRegisterGoogleUserJSON(response);
            } else if (SERVER_REQUEST.compareTo(SUPPORT) == 0) {
                parseJSON(response);
            } else if (SERVER_REQUEST.compareTo(YOUTUBE_LINK) == 0) {
                try {
                    JSONObject object = new JSONObject(response);

                    // Opens the "link" value from the reply with a view intent. A missing key or
                    // bad URI is caught and logged.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(object.getString("link"))));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SERVER_REQUEST.compareTo(POST_MOBILE_NUMBER) == 0) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Status "1" carries an OTP that is passed, with the number and password, to
                    // the mobile OTP screen, marked as a login flow. Any other status shows the
                    // server's "message" text.
                    if (jsonObject.getString("status").equals("1")) {
                        String otp = jsonObject.getString("otp");
                        Intent intent = new Intent(this, VerifyMobileOTPNormal.class);
                        intent.putExtra("MobileNumber", txtLoginID.getText().toString().trim());
                        intent.putExtra("OTP", otp);
                        intent.putExtra("Password", txtPassword.getText().toString().trim());
                        intent.putExtra("isLoginOTP", true);
                        startActivity(intent);
                        finish();
                    } else {
                        String message = jsonObject.getString("message");
                        Global.showToast(this, ToastType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Global.savePreferences receives the trimmed number and password from the fields, then Token
     * is created with the flags (true, false) and asked for a token on behalf of this activity.
     */
    private void savePref() {
        // Store Mobile Number and Password in SharedPreferences
        Global.savePreferences(LoginActivity.this, txtLoginID.getText().toString().trim(), txtPassword.getText().toString().trim());
        // Create Token
        new Token(true, false).getToken(LoginActivity.this, LoginActivity.this);
    }

    /**
     * When the permission is missing, it is requested in both branches, and the answer arrives in
     * onRequestPermissionsResult. Only when it is already granted does this go straight to
     * getLocation.
     */
    private void checkLocation() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            }
        } else {
            getLocation();
        }
    }

    /**
     * Can be reached several times (on creation, from the dialog, after the settings screen, after
     * a permission grant). Any earlier callback is removed first so updates are never registered
     * twice. It then checks the location settings and, only when they are adequate, starts
     * high-accuracy updates on the current thread's looper.
     */
    private void getLocation() {
        if (fusedLocationClient != null && mLocationCallback != null) {
            stopLocationUpdates();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        // Built as a one-shot reader: the first result stops further updates before the fix is
        // stored.
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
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
        LocationSettingsRequest locationSettingsRequest = builder.build();

        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    // The lint permission warning is suppressed. This call is reached only after
                    // the settings check succeeds, and it relies on the fine-location permission
                    // having been granted on the paths that lead to getLocation.
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse response) {
                        fusedLocationClient.requestLocationUpdates(mLocationRequest,
                                mLocationCallback, Looper.myLooper());
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Assumes the failure is an ApiException. RESOLUTION_REQUIRED opens the system
                // prompt, whose answer returns to onActivityResult with REQUEST_CHECK_SETTINGS.
                // SETTINGS_CHANGE_UNAVAILABLE only shows a toast. Any other status code is
                // silently ignored.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(LoginActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sie) {
                            Global.showToast(LoginActivity.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        Global.showToast(LoginActivity.this, ToastType.ERROR, errorMessage);
                        break;
                }
            }
        });
    }

    /**
     * A null location leaves the coordinates at their previous values, so a first-time failure
     * keeps them at 0.0 and login stays blocked by checkInput.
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
     * Needs fusedLocationClient to be non-null; getLocation checks this before calling. The
     * complete and success listeners do nothing, and a failure is only logged.
     */
    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                }).addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
            }
        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                    }
                });
    }

    /**
     * Handles three request codes: the location settings prompt, the Google sign-in picker and the
     * registration screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                // Accepting the settings change restarts the location request. Declining reopens
                // the dialog, whose button leads back through checkLocation, so the user is asked
                // again until location is enabled.
                case Activity.RESULT_OK:
                    getLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        } else if (requestCode == RC_SIGN_IN) {
            // If sign-in was cancelled or failed, getResult throws ApiException, which is logged,
            // and the flow stops with no message.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else if (requestCode == GOOGLE_REGISTRATION) {
            // Registration is posted only when the screen returns RESULT_OK with data. Each value
            // is passed through Global.encrypt before posting.
            if (resultCode == RESULT_OK && data != null) {
                String name = data.getStringExtra("Name");
                googleEmail = data.getStringExtra("Email");
                String mobile = data.getStringExtra("Mobile");
                String customerType = data.getStringExtra("CustomerType");
                HashMap<String, String> postData = new HashMap<String, String>();
                postData.put("first_name", Global.encrypt(name));
                postData.put("email", Global.encrypt(googleEmail));
                postData.put("mobile", Global.encrypt(mobile));
                postData.put("customer_type", Global.encrypt(customerType));
                // The address block is sent only when all seven of these extras are present.
                // date_of_birth is considered only inside that block, so it is dropped when the
                // block is.
                if (data.hasExtra("address") && data.hasExtra("village") && data.hasExtra("pincode") && data.hasExtra("taluka")
                        && data.hasExtra("district") && data.hasExtra("state") && data.hasExtra("business_name")) {
                    postData.put("address", Global.encrypt(data.getStringExtra("address")));
                    postData.put("village", Global.encrypt(data.getStringExtra("village")));
                    postData.put("pincode", Global.encrypt(data.getStringExtra("pincode")));
                    postData.put("taluka", Global.encrypt(data.getStringExtra("taluka")));
                    postData.put("district", Global.encrypt(data.getStringExtra("district")));
                    postData.put("state", Global.encrypt(data.getStringExtra("state")));
                    postData.put("business_name", Global.encrypt(data.getStringExtra("business_name")));
                    if(data.hasExtra("date_of_birth")){
                        postData.put("date_of_birth", Global.encrypt(data.getStringExtra("date_of_birth")));
                    }
                }
                // The tag is set before execute so the reply is routed to
                // parseRegisterGoogleUserJSON.
                SERVER_REQUEST = REGISTER_GOOGLE_USER;
                ServerRequest request = new ServerRequest(this, this, URLPaths.REGISTER_GOOGLE_USER, postData, this, true);
                request.execute();
            }
        }
    }

    /**
     * A grant starts the location request. A denial with no rationale to show (the user chose not
     * to be asked again) only shows a toast, because the system will not prompt again. Other
     * denials, including an empty result from an interrupted prompt, reopen the dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.location_is_required_for_login_into_app));
            } else {
                showLocationDialog();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, and its single button re-runs checkLocation. Any exception
     * thrown while showing it is caught and logged, so a failed show does not crash the screen.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_login_into_app);
        builder.setNeutralButton(R.string.enable_location, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                checkLocation();
            }
        });
        AlertDialog alertDialog = builder.create();
        try{
            alertDialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public void onDemoClick(View v) {
    }

    public void onFAQClick(View v) {
        startActivity(new Intent(this, FAQ.class));
    }

    public void onContactClick(View v) {
        startActivity(new Intent(this, Support.class));
    }

    /**
     * The extra "email" with the value "email" is passed to the Support screen.
     */
    public void onEmailClick(View v) {
        Intent intent = new Intent(this, Support.class);
        intent.putExtra("email", "email");
        startActivity(intent);
    }

    public void onGoogleSignInClick(View v) {
        signIn();
    }

    /**
     * The picker result returns to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Builds a Firebase credential from the Google ID token alone; the access token argument is
     * null. Success continues in updateUI, and failure is only logged.
     */
    private void firebaseAuthWithGoogle(String idToken) {
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            task.getException().printStackTrace();
                        }
                    }
                });
    }

    /**
     * Keeps the user for later handlers. With a null user nothing is sent; otherwise the encrypted
     * email is posted under the VALIDATE_GOOGLE_EMAIL tag.
     */
    private void updateUI(FirebaseUser user) {
        firebaseUser = user;
        if (firebaseUser != null) {
            SERVER_REQUEST = VALIDATE_GOOGLE_EMAIL;
            HashMap<String, String> postData = new HashMap<String, String>();
            postData.put("email", Global.encrypt(firebaseUser.getEmail()));
            ServerRequest request = new ServerRequest(this, this, URLPaths.VALIDATE_GOOGLE_EMAIL, postData, this, true);
            request.execute();
        }
    }

    /**
     * The FAILED response code means the email is not registered, so the registration screen opens
     * for a result with the Google profile details. Any other reply is read as JSON, and status
     * "1" logs the user in with the server's customer ID, token and password.
     */
    private void parseValidateGoogleEmailJSON(String response) {
        if (response.equals(ResponseCodes.FAILED.toString())) {
            if (firebaseUser != null) {
                Intent registration = new Intent(this, UserRegistration.class);
                registration.putExtra("DisplayName", firebaseUser.getDisplayName());
                registration.putExtra("Email", firebaseUser.getEmail());
                registration.putExtra("IsEmailVerified", firebaseUser.isEmailVerified());
                registration.putExtra("PhoneNumber", firebaseUser.getPhoneNumber());
                registration.putExtra("PhotoUrl", firebaseUser.getPhotoUrl().toString());
                startActivityForResult(registration, GOOGLE_REGISTRATION);
            }
        } else {
            try {
                JSONObject object = new JSONObject(response);
                if (object.getString("status").equals("1")) {
                    String customerId = object.getString("customer_id");
                    String token = object.getString("token");
                    String password = object.getString("password");
                    // Here the email comes from the Firebase user, because this reply is for an
                    // existing account.
                    saveGoogleLoginPref(customerId, token, firebaseUser.getEmail(), password);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Status "1" completes login using googleEmail, captured from the registration result. Any
     * other status shows a registration-failed toast, and malformed JSON is only logged.
     */
    private void parseRegisterGoogleUserJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equals("1")) {
                String customerId = object.getString("customer_id");
                String token = object.getString("token");
                String password = object.getString("password");
                saveGoogleLoginPref(customerId, token, googleEmail, password);
            } else {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.registration_failed));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the global session values, then stores a Google-login flag with the encrypted email and
     * password in private preferences. commit() writes synchronously, so the values are saved
     * before the token request starts.
     */
    private void saveGoogleLoginPref(String customerId, String token, String email, String password) {
        Global.CUSTOMER_ID = customerId;
        Global.TOKEN = token;

        Global.showToast(this, ToastType.SUCCESS, getResources().getString(R.string.login_successful));

        SharedPreferences preferences = getSharedPreferences("google_login_pref", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("is_google_login", true);
        editor.putString("email", Global.encrypt(email));
        editor.putString("pass", Global.encrypt(password));
        editor.commit();

        new Token(true, false).getToken(LoginActivity.this, LoginActivity.this);
    }

    /**
     * Besides stopping location updates, this signs out of both Firebase and the Google client, so
     * a Google sign-in does not carry over once this screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        if (mAuth != null) {
            mAuth.signOut();
        }

        if (mGoogleSignInClient != null) {
            mGoogleSignInClient.signOut();
        }
    }

    /**
     * Fills the support contact views from the reply. The customer care value keeps only its first
     * comma-separated entry; for example, "111, 222" is shown as "111". Missing keys throw
     * JSONException, which is logged, and the views are left unchanged.
     */
    private void parseJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String customer_support = "" + jsonObject.getString("customer_support");
            String whatsapp_support = jsonObject.getString("whatsapp_support");
            String email = jsonObject.getString("support_email");

            TextView tvCustomerCare = findViewById(R.id.tvCustomerCare);
            TextView tvWhatsAppSupport = findViewById(R.id.tvWhatsAppSupport);
            TextView tvEmail = findViewById(R.id.tvEmail);

            if (customer_support.contains(",")) {
                customer_support = customer_support.split(",")[0].trim();
                tvCustomerCare.setText(customer_support);
            } else {
                tvCustomerCare.setText(customer_support);
            }

            tvWhatsAppSupport.setText(whatsapp_support);
            tvEmail.setText(email);

            // Tapping the number builds a messaging send URL with the prefix 91 ahead of the
            // displayed, trimmed number, and offers it through a chooser.
            tvWhatsAppSupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String url = "https://api.whatsapp.com/send?phone=91" + "" + tvWhatsAppSupport.getText().toString().trim();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(Intent.createChooser(i, ""));
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached after GetIP returns, which happens only after checkInput passed, so the coordinates
     * sent here are a real fix and not the 0.0 defaults. Every value is passed through
     * Global.encrypt before posting, and the LOGIN tag is set before execute so onResponse takes
     * the login branch.
     */
    @Override
    public void onIPResponse(String ip) {
        // Create Hashmap and Store Mobile Number, Password Longitude, Latitude, IP Address and Device Name
        HashMap<String, String> postData = new HashMap<String, String>();
        postData.put("mobile_number", Global.encrypt(txtLoginID.getText().toString().trim()));
        postData.put("password", Global.encrypt(txtPassword.getText().toString().trim()));
        postData.put("ip", Global.encrypt(ip));
        postData.put("latitude", Global.encrypt(latitude.toString()));
        postData.put("longitude", Global.encrypt(longitude.toString()));
        postData.put("device_name", Global.encrypt(Build.MODEL));

        SERVER_REQUEST = LOGIN;
        ServerRequest request = new ServerRequest(LoginActivity.this, LoginActivity.this, URLPaths.LOGIN_URL, postData, this, true);
        request.execute();
    }
}
