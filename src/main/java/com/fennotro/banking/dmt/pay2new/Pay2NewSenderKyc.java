/*
 * Runs a remitter KYC step: it takes one device location, asks the chosen fingerprint capture app
 * for its device info and then for a capture, and posts the encrypted capture and form details to
 * the server. Control moves in a chain: onCreate starts the location flow, the button click sends
 * the info intent, onActivityResult turns the info result into a capture request and the capture
 * result into a ServerRequest, and onResponse closes the screen on success. The coordinates, the
 * stored deviceInfo and the SERVER_REQUEST tag are fields shared across these callbacks. No
 * capture starts until a location fix is stored and a chip is chosen.
 */
package com.fennotro.banking.dmt.pay2new;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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

import androidx.annotation.NonNull;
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

/**
 * The activity implements ServerResponseListener and passes itself to ServerRequest, and its
 * onResponse handles the KYC reply.
 */
public class Pay2NewSenderKyc extends AppCompatActivity implements ServerResponseListener {

    private Button btnLogin;
    private ChipGroup chip_group;
    /**
     * Kept from the info result so the later capture result can be parsed with it. It stays null
     * until an info result yields one.
     */
    private DeviceInfo deviceInfo;
    private TextInputEditText txtMobileNumber, txtReferenceKey;
    /**
     * Filled only from the launching intent's extras, so any missing extra leaves its field null.
     * pidwadh is placed into the capture options as it stands.
     */
    private String mobileNumber, referenceKey, pidwadh;
    /**
     * Tags the request in flight so onResponse can tell which reply it is handling. It starts at
     * 0, which matches no request, and is set to SENDER_KYC_REQUEST just before the KYC call.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer SENDER_KYC_REQUEST = 1;

    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Request code for the permission prompt, matched in onRequestPermissionsResult.
     */
    private Integer REQUEST_LOCATION_PERMISSION = 101;
    /**
     * Both values at exactly 0.0 mean that no fix has arrived yet. In that state checkInput
     * refuses to go on and shows the location dialog instead.
     */
    Double longitude = 0.0, latitude = 0.0;

    /**
     * Updates are requested every 10000 ms and at most every 5000 ms, which is half of that. The
     * callback stops them after its first result, so in practice a single fix is taken.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Request code for the system prompt that asks to change location settings. Its answer arrives
     * in onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * Replaced on every getLocation call and kept in a field so that stopLocationUpdates and
     * onDestroy can remove it.
     */
    private LocationCallback mLocationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_sender_kyc);

        getSupportActionBar().setTitle(R.string.remitter_kyc);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        btnLogin = findViewById(R.id.btnLogin);
        chip_group = findViewById(R.id.chip_group);

        txtMobileNumber = findViewById(R.id.txtMobileNumber);
        txtReferenceKey = findViewById(R.id.txtReferenceKey);

        // The mobile number and reference key are shown in editable fields. The KYC call later
        // reads those fields, so any edits the user makes are what get sent.
        Intent intent = getIntent();
        if (intent.hasExtra("mobileNumber")) {
            mobileNumber = intent.getStringExtra("mobileNumber");
            txtMobileNumber.setText(mobileNumber);
        }
        if (intent.hasExtra("referenceKey")) {
            referenceKey = intent.getStringExtra("referenceKey");
            txtReferenceKey.setText(referenceKey);
        }
        if (intent.hasExtra("pidwadh")) {
            pidwadh = intent.getStringExtra("pidwadh");
        }

        // The location flow starts here, before any click, because checkInput blocks the capture
        // until a fix has been stored.
        checkLocation();

        ClickGuard.guard(btnLogin);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // onBackPressed closes the screen, and the superclass result is returned unchanged.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * First stage of the capture chain. After checkInput passes, it asks the selected app for
     * device info under INFO_REQUEST, and the answer arrives in onActivityResult. If the package
     * is not installed, its store page opens instead and no request is made.
     */
    public void onLoginClick(View view) {
        if (checkInput()) {
            String packageName = getCheckedPackage(chip_group.getCheckedChipId());
            if (Global.isAppInstalled(this, packageName)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Constants.CUSTOM_ACTION_INFO_FINGERPRINT);
                    intent.setPackage(packageName);
                    startActivityForResult(intent, Constants.INFO_REQUEST);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.no_application_found_to_perform_this_action));
                }
            } else {
                openPlayStore(packageName);
            }
        }
    }

    /**
     * Location is checked before chip selection, so when neither is ready only the location dialog
     * appears. Returns true only when a fix is stored and a chip is checked.
     */
    private Boolean checkInput() {
        Boolean isValidInput = false;
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else if (chip_group.getCheckedChipId() == -1) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_device));
        } else {
            isValidInput = true;
        }
        return isValidInput;
    }

    /**
     * Maps a chip id to the package of the capture app that chip selects. An id that matches no
     * chip, such as -1 when nothing is checked, yields an empty string.
     */
    private String getCheckedPackage(int selectedId) {
        String selectedPackage = "";
        if (selectedId == R.id.chipMantra)
            selectedPackage = "com.mantra.rdservice";
        else if (selectedId == R.id.chipMorpho)
            selectedPackage = "com.scl.rdservice";
        else if (selectedId == R.id.chipStartek)
            selectedPackage = "com.acpl.registersdk";
        else if (selectedId == R.id.chipTatvik)
            selectedPackage = "com.tatvik.bio.tmf20";
        else if (selectedId == R.id.chipEvolute)
            selectedPackage = "com.evolute.rdservice";
        else if (selectedId == R.id.chipSecuGen)
            selectedPackage = "com.secugen.rdservice";
        else if (selectedId == R.id.chipAratek)
            selectedPackage = "co.aratek.asix_gms.rdservice";
        else if (selectedId == R.id.chipPrecision)
            selectedPackage = "com.precision.pb510.rdservice";
        else if (selectedId == R.id.chipNext)
            selectedPackage = "com.nextbiometrics.onetouchrdservice";
        else if (selectedId == R.id.chipMantraL1)
            selectedPackage = "com.mantra.mfs110.rdservice";
        else if (selectedId == R.id.chipMorphoL1)
            selectedPackage = "com.idemia.l1rdservice";
        else if (selectedId == R.id.chipPrecisionL1)
            selectedPackage = "in.co.precisionit.innaitaadhaar";
        return selectedPackage;
    }

    /**
     * Opens the store listing as a web link through ACTION_VIEW, and the system picks the app that
     * handles it.
     */
    private void openPlayStore(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        startActivity(intent);
    }

    /**
     * Entry point of the location flow, called from onCreate and from the dialog button. With
     * permission already granted it goes straight to getLocation. Otherwise it shows the prompt,
     * and the answer comes to onRequestPermissionsResult. Both rationale branches send the same
     * prompt.
     */
    private void checkLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
        } else {
            getLocation();
        }
    }

    @SuppressLint("MissingPermission")
    private void getLocation() {
        // Any earlier callback is unregistered before the client and callback fields are replaced.
        // Without this the old callback would stay registered with no reference left to remove it.
        if (fusedLocationClient != null && mLocationCallback != null) {
            stopLocationUpdates();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Updates stop on the first result, so each getLocation call stores at most one
                // location.
                Location currentLocation = locationResult.getLastLocation();
                stopLocationUpdates();
                getLastLocation(currentLocation);
            }
        };

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest mLocationSettingsRequest = builder.build();

        // The device's location settings are checked first, and updates begin only if they already
        // satisfy the request. The listeners are scoped to this activity, so the Tasks API drops
        // them when the activity stops.
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Task listeners run on the main thread, so Looper.myLooper() returns the
                        // main looper here and the location callback also runs there.
                        fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Only the two status codes below are handled. Any other failure ends the
                        // flow with no message.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    // Shows the system prompt for changing settings. The user's
                                    // choice returns to onActivityResult under
                                    // REQUEST_CHECK_SETTINGS.
                                    rae.startResolutionForResult(Pay2NewSenderKyc.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Global.showToast(Pay2NewSenderKyc.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = getResources().getString(R.string.gps_not_enabled);
                                Global.showToast(Pay2NewSenderKyc.this, ToastType.ERROR, errorMessage);
                                break;
                        }
                    }
                });
    }

    @SuppressLint("MissingPermission")
    private void getLastLocation(Location lastLocation) {
        // A null location leaves the coordinates unchanged. On a first attempt they stay at 0.0,
        // so checkInput keeps showing the location dialog.
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
            latitude = lastLocation.getLatitude();
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    private void stopLocationUpdates() {
        // The completion listener is empty, so the outcome of the removal is not checked.
        fusedLocationClient.removeLocationUpdates(mLocationCallback).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes the callback if the screen is destroyed before the first result arrives.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // There are three outcomes. A grant starts getLocation. A denial with no rationale,
            // which after a denial means the system will not show the prompt again, only shows a
            // toast. Anything else, including an empty result from an interrupted prompt, shows
            // the location dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                getLocation();
            else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.location_is_required_for_this_transaction));
            else
                showLocationDialog();
        }
    }

    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Pay2NewSenderKyc.this);
        // The dialog cannot be dismissed. Its only button re-runs checkLocation, so the user stays
        // in this loop until location is granted and enabled, or the permission is denied for good.
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, (dialogInterface, i) -> {
            checkLocation();
        });
        AlertDialog alertDialog = builder.create();
        // If show throws, the exception is printed and the user sees no dialog.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Second stage. The device info from the capture app is parsed, and if it is present a
        // capture is requested from the same chip's package under CAPTURE_REQUEST. A null
        // deviceInfo or any exception ends the flow with no message.
        if (requestCode == Constants.INFO_REQUEST) {
            try {
                deviceInfo = new Utils().getDeviceInfo(this, data);
                if (deviceInfo != null) {
                    FormXML custom = new FormXML();
                    String packageName = getCheckedPackage(chip_group.getCheckedChipId());

                    // These static fields are set before formCaptureRequestXML is called. Its
                    // return value, if it has one, is not kept.
                    FormXML.fCount = "1";
                    FormXML.fType = "0";
                    FormXML.format = "0";
                    FormXML.posh = "1";
                    FormXML.timeout = "15000";
                    FormXML.wadh = pidwadh;
                    FormXML.env = "P";

                    custom.formCaptureRequestXML();

                    // The capture request uses its own fixed PID options rather than the generated XML
                    String pidOptions = "<PidOptions ver=\"1.0\">" +
                            "<Opts env=\"P\" fCount=\"1\" fType=\"2\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\" wadh=\"" + pidwadh + "\"  />" +
                            "</PidOptions>";

                    if (pidOptions != null && !pidOptions.isEmpty()) {
                        Intent intent = new Intent();
                        intent.setAction(Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT);
                        intent.putExtra(Constants.PID_OPTIONS, pidOptions);
                        intent.setPackage(packageName);
                        startActivityForResult(intent, Constants.CAPTURE_REQUEST);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.CAPTURE_REQUEST) {
            // Third stage. The capture result is parsed with the deviceInfo stored earlier. A null
            // response, a missing or empty dc value, or any exception all show the same
            // reinitialize message.
            try {
                CaptureResponse captureResponse = new Utils().getCaptureResponse(this, data, deviceInfo);
                if (captureResponse != null) {
                    if (captureResponse.getDc() != null && !captureResponse.getDc().equals("")) {
                        // A notification sound marks a successful capture when the device has one
                        // set.
                        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                        Ringtone r = RingtoneManager.getRingtone(getApplicationContext(), notification);
                        if (r != null)
                            r.play();
                        // This gives exactly four decimal places, e.g. 19.07609 becomes "19.0761"
                        // and 12.5 becomes "12.5000". US symbols are used, so the separator is
                        // always a dot whatever the device locale.
                        DecimalFormat decimalFormat = new DecimalFormat();
                        decimalFormat.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
                        decimalFormat.setMinimumFractionDigits(4);
                        decimalFormat.setMaximumFractionDigits(4);
                        // Each form parameter is encrypted on its own with Global.encrypt. The
                        // capture fields are first packed into one JSON object, and that object is
                        // encrypted as a single string.
                        HashMap<String, String> params = new HashMap<>();
                        params.put("latitude", Global.encrypt(decimalFormat.format(latitude)));
                        params.put("longitude", Global.encrypt(decimalFormat.format(longitude)));
                        // These values come from the text fields after trimming, not from the
                        // launch extras.
                        params.put("mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
                        params.put("referenceKey", Global.encrypt(txtReferenceKey.getText().toString().trim()));
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("dc", captureResponse.getDc());
                        jsonObject.put("ci", captureResponse.getCi());
                        jsonObject.put("hmac", captureResponse.getHmac());
                        jsonObject.put("dpId", captureResponse.getDpId());
                        jsonObject.put("mc", captureResponse.getMc());
                        jsonObject.put("Skey", captureResponse.getSessionKey());
                        jsonObject.put("mi", captureResponse.getMi());
                        jsonObject.put("rdsId", captureResponse.getRdsId());
                        jsonObject.put("srno", captureResponse.getSrno());
                        jsonObject.put("ts", captureResponse.getTs());
                        jsonObject.put("pidData", captureResponse.getPiddata());
                        jsonObject.put("rdsVer", captureResponse.getRdsVer());
                        params.put("biometricData", Global.encrypt(jsonObject.toString()));

                        // Set before the call so that onResponse accepts the reply.
                        SERVER_REQUEST = SENDER_KYC_REQUEST;
                        new ServerRequest(this, this, URLPaths.PAY2NEW_DMT_REMITTER_KYC, params, this, true).execute();
                    } else {
                        Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.reinitialize_to_continue));
                    }
                } else {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.reinitialize_to_continue));
                }
            } catch (Exception e) {
                e.printStackTrace();
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.reinitialize_to_continue));
            }

        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            // After the settings prompt, OK tries getLocation again and cancel brings back the
            // location dialog. Other result codes are ignored.
            switch (resultCode) {
                case Activity.RESULT_OK:
                    getLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Replies flagged as errors, or replies that arrive when no KYC call was tagged, are
        // ignored here.
        if (!isError && SERVER_REQUEST.compareTo(SENDER_KYC_REQUEST) == 0) {
            try {
                JSONObject responseObject = new JSONObject(response);
                String status = responseObject.getString("status");
                String message = responseObject.getString("message");
                // A status of "1" counts as success: the screen returns RESULT_OK and closes. Any
                // other status shows the server message and keeps the screen open for another try.
                // The intent naming Pay2NewDMTRemitterRegistration is only returned as result data
                // and is never started.
                if (status.equals("1")) {
                    Global.showToast(this, ToastType.SUCCESS, message);
                    Intent intent = new Intent(this, Pay2NewDMTRemitterRegistration.class);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Global.showToast(this, ToastType.ERROR, message);
                }
            } catch (Exception e) {
                // A reply that is not JSON, or that lacks status or message, is only printed.
                e.printStackTrace();
            }
        }
    }
}
