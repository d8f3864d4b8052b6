/*
 * Gets one high-accuracy location fix, then routes the signed-in user by their eKYC flag: either
 * it fetches a configuration from the server and opens the SDK LoginScreen, or it starts OTP
 * onboarding, which chains FingpayVerifyOTP, then FingpayEKYC, then a user-data refresh that runs
 * the routing again. Permission results, settings resolution and the blocking location dialog all
 * loop back into checkLocation until coordinates are stored. Both server calls report to the
 * single onResponse, which tells them apart by SERVER_REQUEST, so that field must be set before
 * each request executes. Screens launched from here return through onActivityResult, keyed by
 * request code.
 */
package com.fennotro.home.fingpay_cms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.fennotro.R;
import com.fennotro.banking.onboarding.fingpay.FingpayEKYC;
import com.fennotro.banking.onboarding.fingpay.FingpayVerifyOTP;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.tapits.ubercms_bc_sdk.LoginScreen;

import java.util.HashMap;

import org.json.JSONObject;

public class FingpayCMS extends AppCompatActivity implements ServerResponseListener, GetUserDataListener {

    /**
     * Set only when the launching intent carries the "ServiceStatus" extra; here it supplies
     * nothing but the action bar title.
     */
    private ServiceStatus serviceStatus;

    /**
     * Records which request is outstanding, FINGPAY_CMS_CONFIG or FINGPAY_SEND_OTP. While it is
     * still 0, a response matches neither branch in onResponse and is ignored.
     */
    private Integer SERVER_REQUEST = 0;

    private final Integer FINGPAY_CMS_CONFIG = 1;
    private final Integer FINGPAY_SEND_OTP = 2;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback mLocationCallback;

    /**
     * Request code for the LoginScreen launch; onActivityResult acts on it only when the result is
     * RESULT_OK.
     */
    private int CODE = 1111;

    /**
     * Both coordinates at exactly 0.0 means no fix yet; checkInput and openFingpayOnboarding test
     * for this pair before sending anything.
     */
    private Double longitude = 0.0;
    private Double latitude = 0.0;

    private Integer REQUEST_LOCATION_PERMISSION = 101;
    private static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * Updates every 10000 ms and at most every 5000 ms, but the callback removes updates after its
     * first result, so in practice only one fix is taken per getLocation call.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingpay_cms);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        Intent intent = getIntent();
        // Without this extra serviceStatus stays null and the default title is kept.
        if (intent.hasExtra("ServiceStatus")) {
            serviceStatus = (ServiceStatus) intent.getSerializableExtra("ServiceStatus");
            getSupportActionBar().setTitle(serviceStatus.getService_name());
        }

        // Routing waits for a location: checkOnboardingStatus runs only from getLastLocation once
        // a fix is stored, or from onUserResponse.
        checkLocation();
    }

    /**
     * An eKYC flag of "1" leads to the configuration request; any other value starts OTP
     * onboarding. Global.user must already be loaded, because getFk_ekyc() is called on it
     * directly.
     */
    private void checkOnboardingStatus() {
        if (Global.user.getFk_ekyc().equals("1")) {
            onProceedClick();
        } else {
            openFingpayOnboarding();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Home-as-up behaves like the back key, so this screen is closed rather than navigating to
        // a parent.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    private void onProceedClick() {
        if (checkInput()) {
            HashMap<String, String> hashMap = new HashMap<>();
            // Set before execute so the reply is parsed as configuration; the request carries an
            // empty parameter map.
            SERVER_REQUEST = FINGPAY_CMS_CONFIG;
            ServerRequest request = new ServerRequest(
                    this,
                    this,
                    URLPaths.FINGPAY_CMS_CONFIG,
                    hashMap,
                    this,
                    true
            );
            request.execute();

        }
    }

    /**
     * Returns true when at least one coordinate is nonzero, for example latitude 0.0 with
     * longitude 77.2 passes. When both are zero it opens the location dialog and returns false, so
     * no request is sent.
     */
    private Boolean checkInput() {
        Boolean result = false;
        if (longitude.compareTo(0.0) == 0
                && latitude.compareTo(0.0) == 0) {
            result = false;
            showLocationDialog();
        } else {
            result = true;
        }

        return result;

    }

    /**
     * Passes the user's id, mobile and full name, the server-supplied key, id, data and reference,
     * and the stored coordinates to the SDK LoginScreen.
     */
    private void uberCMSOnboarding(final String SupermerchantSecreateKey, final String encdata, final String SupermerchantId, final String ref_id) {
        Intent intent = new Intent(FingpayCMS.this, LoginScreen.class);
        intent.putExtra("", Global.user.getId());
        intent.putExtra("", SupermerchantSecreateKey);
        intent.putExtra("", false);
        intent.putExtra("", encdata);
        intent.putExtra("", Global.user.getMobile());
        intent.putExtra("", SupermerchantId);
        intent.putExtra("", "352801082418919");
        intent.putExtra("", latitude);
        intent.putExtra("", longitude);
        intent.putExtra("", Global.user.getFname()+" "+Global.user.getLname());
        intent.putExtra("", ref_id);

        // Its result returns under CODE; on RESULT_OK the status text is shown and this screen
        // finishes.
        startActivityForResult(intent, CODE);

    }

    /**
     * Uses the same zero-coordinate guard as checkInput, so without a fix the dialog appears
     * instead of the OTP request.
     */
    private void openFingpayOnboarding() {
        if (longitude.compareTo(0.0) == 0
                && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else {
            SERVER_REQUEST = FINGPAY_SEND_OTP;

            HashMap<String, String> hashMap = new HashMap<>();
            // Coordinates travel as decimal strings passed through Global.encrypt, not as raw
            // numbers.
            hashMap.put("latitude", Global.encrypt(latitude.toString()));
            hashMap.put("longitude", Global.encrypt(longitude.toString()));

            ServerRequest request = new ServerRequest(this, this, URLPaths.FINGPAY_SEND_OTP, hashMap, this, true);
            request.execute();
        }
    }

    /**
     * With the permission granted it fetches the location at once; otherwise both branches send
     * the same permission request, and onRequestPermissionsResult continues the flow.
     */
    private void checkLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(FingpayCMS.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(FingpayCMS.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
        } else {
            getLocation();
        }
    }

    /**
     * Checks that device settings meet a high-accuracy request; on success it registers for
     * updates, and on RESOLUTION_REQUIRED it opens the system prompt, whose answer returns as
     * REQUEST_CHECK_SETTINGS. Status codes other than the two handled do nothing.
     */
    private void getLocation() {
        // Removes the previous callback before replacing it, so repeated calls from the dialog or
        // settings result leave one registration, not several.
        if (fusedLocationClient != null && mLocationCallback != null) {
            stopLocationUpdates();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                // Stops after the first result, making this a single fix; getLastLocation then
                // stores it and starts routing.
                stopLocationUpdates();
                //Extract longitude and latitude from location
                getLastLocation(location);
            }
        };

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);

        mSettingsClient
                .checkLocationSettings(builder.build())
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    // The lint check is suppressed because this path is reached only after
                    // checkLocation or onRequestPermissionsResult has seen the permission granted.
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Updates are delivered on the looper of the thread running this success
                        // listener.
                        fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception ex) {
                        // Assumes the failure is an ApiException; its status code picks the branch
                        // below.
                        int statusCode = ((ApiException) ex).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes
                                    .RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) ex;
                                    // Opens the system dialog to change settings; its answer
                                    // arrives in onActivityResult with REQUEST_CHECK_SETTINGS.
                                    rae.startResolutionForResult(FingpayCMS.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Global.showToast(FingpayCMS.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                                }
                                break;
                            // Settings cannot be changed from here, so an error toast is shown and
                            // no retry is started.
                            case LocationSettingsStatusCodes
                                    .SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = getResources().getString(R.string.gps_not_enabled);
                                Global.showToast(FingpayCMS.this, ToastType.ERROR, errorMessage);
                                break;
                        }
                    }
                });
    }

    /**
     * A null location shows a toast and stops; coordinates keep their previous values and no
     * routing happens.
     */
    private void getLastLocation(Location location) {
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
            checkOnboardingStatus();
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    /**
     * Unregisters mLocationCallback; the completion listener is empty, so nothing waits for
     * removal to finish.
     */
    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Three outcomes: granted fetches the location; denied with no rationale to show closes
        // the screen; anything else, including an empty result from a cancelled request, shows the
        // location dialog.
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            //If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else if (grantResults.length > 0
                    && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.location_is_required_for_this_transaction));
                finish();
            } else {
                showLocationDialog();
            }
        }
    }

    public void showLocationDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed by back or an outside touch. Its only button restarts the
        // permission and location check, so the prompt repeats until a fix is stored or the
        // permission is denied for good, which closes the screen.
        alert.setCancelable(false);
        alert.setTitle(R.string.please_enable_location);
        alert.setMessage(R.string.location_is_required_for_this_transaction);
        alert.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocation();
            }
        });
        AlertDialog alertDialog = alert.create();
        // A failure to show the dialog is only printed, leaving the screen without a prompt.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /*
         * For user navigation in current activity when location as to be enabled
         * */
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            if (resultCode == RESULT_OK) {
                getLocation();
            } else if (resultCode == RESULT_CANCELED) {
                showLocationDialog();
            }
        } else if (resultCode == RESULT_OK && requestCode == CODE) {
            String status = data.getStringExtra("");
            boolean isl = data.getBooleanExtra("", false);
            String message = data.getStringExtra("");
            String largeMsg = data.getStringExtra("");
            // Only the status text is shown before the screen closes.
            Global.showToast(this, ToastType.INFORMATION, status);
            finish();
        } else if (requestCode == 1234) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("primaryKeyId");
                    String resultId = data.getStringExtra("encodeFPTxnId");
                    Intent intent = new Intent(this, FingpayEKYC.class);
                    intent.putExtra("primaryKeyId", result);
                    intent.putExtra("encodeFPTxnId", resultId);
                    intent.putExtra("isCMSView", true);
                    startActivityForResult(intent, 9999);
                }
            }
        } else if (requestCode == 9999) {
            if (resultCode == RESULT_OK) {
                new GetUserData(FingpayCMS.this, this, this, true).sendRequest();
            }
        }
    }

    /**
     * Error responses are ignored here, and no retry is made.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_REQUEST.compareTo(FINGPAY_CMS_CONFIG) == 0) {
                parseCMSConfigJSON(response);
            } else if (SERVER_REQUEST.compareTo(FINGPAY_SEND_OTP) == 0) {
                parseSendOTPResponse(response);
            }
        }
    }

    /**
     * All four keys are required; a missing key throws, the exception is printed, and LoginScreen
     * is not opened.
     */
    private void parseCMSConfigJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String SupermerchantId = jsonObject.getString("supermerchantId");
            String SupermerchantSecreateKey = jsonObject.getString("secret_key");
            String ref_id = jsonObject.getString("ref_id");
            String encdata = jsonObject.getString("remark");
            uberCMSOnboarding(SupermerchantSecreateKey, encdata, SupermerchantId, ref_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseSendOTPResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String messagge = jsonObject.getString("message");

            // Only status "1" reads the nested "data" object and opens FingpayVerifyOTP under
            // request code 1234; any other status shows the server message as an error.
            if (status.equals("1")) {
                Global.showToast(this, ToastType.SUCCESS, messagge);
                JSONObject jData = jsonObject.getJSONObject("data");
                String result = jData.getString("primaryKeyId");
                String resultId = jData.getString("encodeFPTxnId");
                Intent intent = new Intent(this, FingpayVerifyOTP.class);
                intent.putExtra("primaryKeyId", result);
                intent.putExtra("encodeFPTxnId", resultId);
                intent.putExtra("isCMSView", true);
                startActivityForResult(intent, 1234);
            } else {
                Global.showToast(this, ToastType.ERROR, messagge);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the update callback so no location result reaches this activity after it is
     * destroyed.
     */
    @Override
    protected void onDestroy() {
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    /**
     * The success flag is not checked; routing reruns with whatever user data is now in
     * Global.user.
     */
    @Override
    public void onUserResponse(Boolean isSuccess) {
        checkOnboardingStatus();
    }

}
