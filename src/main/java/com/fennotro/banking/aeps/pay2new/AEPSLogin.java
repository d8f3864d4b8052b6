/*
 * Runs the daily AEPS login. It gets a device location, checks the Aadhaar number and the chosen
 * fingerprint device, then drives that device's RD service app through two activity results before
 * posting encrypted biometric data to the server. onLoginClick sends an info intent, and its
 * result triggers a capture intent. The capture result triggers the login ServerRequest, whose
 * reply arrives in onResponse. Three pieces of state link the steps: latitude and longitude,
 * filled asynchronously by the location callback; deviceInfo, kept between the two intents; and
 * SERVER_REQUEST, which tells onResponse which request answered.
 */
package com.fennotro.banking.aeps.pay2new;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.banking.aeps.pay2new.data.CaptureResponse;
import com.fennotro.banking.aeps.pay2new.data.Constants;
import com.fennotro.banking.aeps.pay2new.data.DeviceInfo;
import com.fennotro.banking.aeps.pay2new.data.FormXML;
import com.fennotro.banking.aeps.pay2new.data.Utils;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class AEPSLogin extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtAadhaarNumber;
    private Button btnLogin;

    private ChipGroup chip_group;

    private DeviceInfo deviceInfo;

    /**
     * Tag read by onResponse to tell the instructions reply from the login reply. It must be set
     * before each ServerRequest is executed, because both requests share one callback.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer AEPS_LOGIN = 1;
    private final Integer AEPS_INSTRUCTIONS = 2;

    private TextView tvInstructions;

    /**
     * Request code matched in onRequestPermissionsResult; REQUEST_CHECK_SETTINGS is matched in
     * onActivityResult.
     */
    private Integer REQUEST_LOCATION_PERMISSION = 101;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback mLocationCallback;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    private static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * 0.0 for both coordinates means no fix yet. checkInput refuses to continue while both are
     * exactly 0.0.
     */
    Double longitude = 0.0, latitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aepslogin);

        getSupportActionBar().setTitle(R.string.aeps_login);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtAadhaarNumber = (TextInputEditText) findViewById(R.id.txtAadhaarNumber);
        btnLogin = (Button) findViewById(R.id.btnLogin);

        chip_group = (ChipGroup) findViewById(R.id.chip_group);

        tvInstructions = (TextView) findViewById(R.id.tvInstructions);

        // Prefills the Aadhaar field from the logged-in user so that the user usually only has to
        // pick a device.
        txtAadhaarNumber.setText(Global.user.getAdhar_no());

        // Location is requested at start-up so a fix is usually ready before the user taps login.
        checkLocation();

        chip_group.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup chipGroup, @IdRes int checkedId) {
                String packageName = getCheckedPackage(checkedId);

                // An unknown chip id, including View.NO_ID when a chip is unchecked, maps to an
                // empty string. That case is skipped, so the store is opened only for a real
                // device whose app is missing.
                if (!packageName.equals("") && !Global.isAppInstalled(AEPSLogin.this, packageName))
                    openPlayStore(packageName);
            }
        });

        // The tag is set before execute so the instructions reply is routed to the HTML text view.
        SERVER_REQUEST = AEPS_INSTRUCTIONS;
        ServerRequest request = new ServerRequest(this, this, URLPaths.PAY2NEW_AEPS_LOGIN_INSTRUCTIONS, new HashMap<String, String>(), this, true);
        request.execute();

        ClickGuard.guard(btnLogin);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Both fields stay null if permission was never granted, so the guard avoids removing
        // updates that were never requested.
        if (fusedLocationClient != null && mLocationCallback != null)
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        super.onDestroy();
    }

    public void onLoginClick(View view) {
        // Nothing else happens unless location, Aadhaar number and device choice all pass.
        if (checkInput()) {
            String packageName = getCheckedPackage(chip_group.getCheckedChipId());

            if (Global.isAppInstalled(this, packageName)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Constants.CUSTOM_ACTION_INFO_FINGERPRINT);
                    intent.setPackage(packageName);
                    // The RD service app answers with INFO_REQUEST in onActivityResult, where the
                    // capture step is started.
                    startActivityForResult(intent, Constants.INFO_REQUEST);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            } else {
                // If the device app is not installed, the user is sent to the store instead of
                // getting an error.
                openPlayStore(packageName);
            }
        }
    }

    /**
     * Maps the checked chip id to the package of that device's RD service app. Any id not listed,
     * such as View.NO_ID, returns an empty string.
     */
    private String getCheckedPackage(int checkedId) {
        String packageName = "";
        if (checkedId == R.id.chipMantra)
            packageName = "com.mantra.rdservice";
        else if (checkedId == R.id.chipMorpho)
            packageName = "com.scl.rdservice";
        else if (checkedId == R.id.chipStartek)
            packageName = "com.acpl.registersdk";
        else if (checkedId == R.id.chipTatvik)
            packageName = "com.tatvik.bio.tmf20";
        else if (checkedId == R.id.chipEvolute)
            packageName = "com.evolute.rdservice";
        else if (checkedId == R.id.chipSecuGen)
            packageName = "com.secugen.rdservice";
        else if (checkedId == R.id.chipAratek)
            packageName = "co.aratek.asix_gms.rdservice";
        else if (checkedId == R.id.chipPrecision)
            packageName = "com.precision.pb510.rdservice";
        else if (checkedId == R.id.chipNext)
            packageName = "com.nextbiometrics.onetouchrdservice";
        else if (checkedId == R.id.chipMantraL1)
            packageName = "com.mantra.mfs110.rdservice";
        else if (checkedId == R.id.chipMorphoL1)
            packageName = "com.idemia.l1rdservice";
        else if (checkedId == R.id.chipPrecisionL1)
            packageName = "in.co.precisionit.innaitaadhaar";
        return packageName;
    }

    /**
     * Opens the store page for the package through an ACTION_VIEW intent on a web URL, so any app
     * that handles such links can answer it.
     */
    private void openPlayStore(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }

    private void checkLocation() {
        // Requesting location permission, or fetching the location if already granted
        int fineLocationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        // The permission result comes back in onRequestPermissionsResult, which calls getLocation
        // on grant. Both rationale branches make the same request.
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            }
        } else {
            getLocation();
        }
    }

    // It will get the location using Location Callback and Fused Client
    private void getLocation() {
        // Old updates are removed before the client and callback are replaced, so a repeated call
        // does not leave a stale callback registered.
        if (fusedLocationClient != null && mLocationCallback != null) {
            stopLocationUpdates();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        final SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location mCurrentLocation = locationResult.getLastLocation();
                // Updates stop after the first result, so the callback stores a single fix and no
                // steady stream of locations.
                stopLocationUpdates();
                getLastLocation(mCurrentLocation);
            }
        };

        // Checks the location settings and asks to enable them if GPS is not enabled
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        final LocationSettingsRequest.Builder mLocationSettingsRequestBuilder = new LocationSettingsRequest.Builder();
        mLocationSettingsRequestBuilder.addLocationRequest(mLocationRequest);

        // The settings check runs before updates are requested. Updates start only once settings
        // allow high-accuracy location.
        settingsClient.checkLocationSettings(mLocationSettingsRequestBuilder.build())
                .addOnSuccessListener(AEPSLogin.this, new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        fusedLocationClient.requestLocationUpdates(
                                mLocationRequest, mLocationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(AEPSLogin.this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The cast assumes every failure here is an ApiException. Status codes
                        // other than the two cases are ignored silently.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // Shows the system dialog to turn location on. The user's
                                    // answer returns to onActivityResult under
                                    // REQUEST_CHECK_SETTINGS.
                                    rae.startResolutionForResult(AEPSLogin.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Global.showToast(AEPSLogin.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = getResources().getString(R.string.gps_not_enabled);
                                Global.showToast(AEPSLogin.this, ToastType.ERROR, errorMessage);
                        }
                    }
                });
    }

    // Storing the current location in the latitude and longitude fields
    private void getLastLocation(Location currentLocation) {
        // A null fix leaves the coordinates at their previous values, which is 0.0 on first use,
        // so checkInput will still block login.
        if (currentLocation != null) {
            longitude = currentLocation.getLongitude();
            latitude = currentLocation.getLatitude();
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    private void stopLocationUpdates() {
        // The completion listener does nothing; removal is fired and not awaited.
        fusedLocationClient.removeLocationUpdates(mLocationCallback).addOnCompleteListener(AEPSLogin.this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty grantResults array, as when the request is interrupted, falls through to
            // the dialog branch.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.location_is_required_for_this_transaction));
            } else {
                showLocationDialog();
            }
        }
    }

    private void showLocationDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be dismissed, so its only way out is the button, which restarts the
        // permission and location flow.
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocation();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        // show is wrapped because it can throw if the activity is no longer in a state to show a
        // window.
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == Constants.INFO_REQUEST) {
            try {
                // deviceInfo is kept in a field because the capture result needs it in the next
                // onActivityResult call.
                deviceInfo = new Utils().getDeviceInfo(this, data);
                if(deviceInfo != null) {
                    FormXML PIDOptions = new FormXML();
                    PIDOptions.fCount = "1";
                    PIDOptions.fType = "0";
                    PIDOptions.format = "0";
                    PIDOptions.posh = "1";
                    PIDOptions.timeout = "15000";
                    PIDOptions.wadh = "";
                    PIDOptions.env = "P";

                    PIDOptions.formCaptureRequestXML();
                    // Fixed PID options are sent to the RD service
                    String pid = "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"2\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\"  /></PidOptions>";
                    if(!pid.isEmpty()) {
                        Intent intent = new Intent();
                        intent.setAction(Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT);
                        intent.putExtra(Constants.PID_OPTIONS, pid);
                        // The capture intent goes to the same package as the info intent, read
                        // again from the current chip selection.
                        intent.setPackage(getCheckedPackage(chip_group.getCheckedChipId()));

                        // The capture result returns under CAPTURE_REQUEST in the branch below.
                        startActivityForResult(intent, Constants.CAPTURE_REQUEST);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestCode == Constants.CAPTURE_REQUEST) {
            try {
                CaptureResponse captureResponse = new Utils().getCaptureResponse(this, data, deviceInfo);
                // A missing or empty dc value is treated as a failed capture, and the user is
                // asked to reinitialize.
                if(captureResponse != null && captureResponse.getDc() != null && !captureResponse.getDc().equals("")) {
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                    if (r != null)
                        r.play();

                    // Locale.US forces a dot as the decimal separator whatever the phone's locale,
                    // and exactly four decimals are kept. For example 28.613949 becomes "28.6139"
                    // and 77.2 becomes "77.2000".
                    DecimalFormat precision = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                    precision.setMinimumFractionDigits(4);
                    precision.setMaximumFractionDigits(4);

                    HashMap<String, String> parameters = new HashMap<>();
                    // Each value is encrypted separately with Global.encrypt, including the whole
                    // biometric JSON as one string.
                    parameters.put("aadhaar_number", Global.encrypt(txtAadhaarNumber.getText().toString().trim()));
                    parameters.put("latitude", Global.encrypt(precision.format(latitude)));
                    parameters.put("longitude", Global.encrypt(precision.format(longitude)));

                    JSONObject fingerprintData = new JSONObject();
                    fingerprintData.put("dc", captureResponse.getDc());
                    fingerprintData.put("ci", captureResponse.getCi());
                    fingerprintData.put("hmac", captureResponse.getHmac());
                    fingerprintData.put("dpId", captureResponse.getDpId());
                    fingerprintData.put("mc", captureResponse.getMc());
                    fingerprintData.put("pidDataType", captureResponse.getPidDatatype());
                    fingerprintData.put("sessionKey", captureResponse.getSessionKey());
                    fingerprintData.put("mi", captureResponse.getMi());
                    fingerprintData.put("rdsId", captureResponse.getRdsId());
                    fingerprintData.put("errCode", captureResponse.getErrCode());
                    fingerprintData.put("errInfo", captureResponse.getErrInfo());
                    fingerprintData.put("fCount", captureResponse.getfCount());
                    fingerprintData.put("fType", captureResponse.getfType());
                    // A blank iCount or pCount is replaced with "0" before sending. Calling equals
                    // on a null count throws, and the catch below turns that into a toast.
                    if(captureResponse.getiCount().equals(""))
                        captureResponse.setiCount("0");
                    fingerprintData.put("iCount", captureResponse.getiCount());
                    fingerprintData.put("iType", captureResponse.getiType());
                    if(captureResponse.getpCount().equals(""))
                        captureResponse.setpCount("0");
                    fingerprintData.put("pCount", captureResponse.getpCount());
                    fingerprintData.put("pType", captureResponse.getpType());
                    fingerprintData.put("srno", captureResponse.getSrno());
                    fingerprintData.put("pidData", captureResponse.getPiddata());
                    fingerprintData.put("qScore", captureResponse.getqScore());
                    fingerprintData.put("nmPoints", captureResponse.getNmPoints());
                    fingerprintData.put("rdsVer", captureResponse.getRdsVer());
                    parameters.put("biometricData", Global.encrypt(fingerprintData.toString()));
                    parameters.put("type", Global.encrypt("DAILY_LOGIN"));

                    // The tag is switched to login before execute so onResponse parses the status
                    // and message fields.
                    SERVER_REQUEST = AEPS_LOGIN;
                    ServerRequest request = new ServerRequest(this, this, URLPaths.PAY2NEW_AEPS_LOGIN, parameters, this, true);
                    request.execute();
                } else {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.reinitialize_to_continue));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.unable_to_execute_request));
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case RESULT_OK:
                    // Location was just enabled, so the whole fetch is retried from the settings
                    // check.
                    getLocation();
                    break;
                case RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    private Boolean checkInput() {
        Boolean valid = false;
        // Checks run in a fixed order and only the first failure is reported: location, then an
        // empty number, then a length of exactly 12 after trimming, then a device choice. For
        // example "1234 5678 9012" trims to 14 characters and fails the length check.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else if (txtAadhaarNumber.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_aadhar_number));
        } else if (txtAadhaarNumber.getText().toString().trim().length() != 12) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_aadhar_number));
        } else if (chip_group.getCheckedChipId() == View.NO_ID) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_device));
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            // Error replies are ignored for both request types.
            if (SERVER_REQUEST.compareTo(AEPS_LOGIN) == 0) {
                try {
                    JSONObject object = new JSONObject(response);

                    String Status = object.getString("status");
                    String Description = object.getString("message");

                    // Only a status of "1" counts as success and closes the screen. Any other
                    // value shows the server's message and keeps the screen open for another
                    // attempt.
                    if (Status.equals("1")) {
                        Global.showToast(this, ToastType.SUCCESS, Description);
                        finish();
                    } else {
                        Global.showToast(this, ToastType.ERROR, Description);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SERVER_REQUEST.compareTo(AEPS_INSTRUCTIONS) == 0) {
                try {
                    JSONObject object = new JSONObject(response);
                    String instructions = object.getString("instruction");
                    // The instructions arrive as HTML and are rendered through Global.getHtmlText
                    // rather than shown as raw markup.
                    tvInstructions.setText(Global.getHtmlText(instructions));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
