/*
 * Runs a single AEPS request chosen by the "AEPSService" intent extra: balance enquiry, mini
 * statement, cash withdrawal or Aadhaar pay. onCreate asks the server for the bank list and starts
 * a one-shot location fetch, while the user fills in the bank, Aadhaar number, mobile number,
 * amount and fingerprint device. A capture click runs checkInput, then chains three results:
 * device info from the chosen device app, the fingerprint capture, then the IP lookup, whose
 * callback posts the encrypted transaction. SERVER_REQUEST tags each server call so onResponse
 * knows which parser to use, and latitude and longitude must hold a fix before a capture can
 * start.
 */
package com.fennotro.banking.aeps.fingpay;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.fennotro.R;
import com.fennotro.banking.aeps.pay2new.BarcodeScanner;
import com.fennotro.banking.aeps.pay2new.Pay2NewSelectBank;
import com.fennotro.banking.aeps.pay2new.Pay2NewViewStatement;
import com.fennotro.banking.aeps.pay2new.data.AEPSService;
import com.fennotro.banking.aeps.pay2new.data.CaptureResponse;
import com.fennotro.banking.aeps.pay2new.data.Constants;
import com.fennotro.banking.aeps.pay2new.data.DeviceInfo;
import com.fennotro.banking.aeps.pay2new.data.InstantPayBank;
import com.fennotro.banking.aeps.pay2new.data.MiniStatement;
import com.fennotro.banking.aeps.pay2new.data.MiniStatementDetails;
import com.fennotro.banking.aeps.pay2new.data.Utils;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetIP;
import com.fennotro.data.GetIPListener;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ServerRequest replies arrive through onResponse and GetIP replies through onIPResponse, so both
 * network steps report back to this activity.
 */
public class FingpayAEPSActivity extends AppCompatActivity implements ServerResponseListener, GetIPListener {

    /**
     * SERVER_REQUEST records which request is in flight (GET_BANKS or AEPS) and must be set before
     * each ServerRequest runs, because onResponse branches on it. AEPS_SERVICE keeps 0 when the
     * extra is absent, and the balance dialog can change it later.
     */
    private Integer SERVER_REQUEST = 0, AEPS_SERVICE = 0;
    /**
     * Tags compared against SERVER_REQUEST; their values only need to differ from each other.
     */
    private final Integer GET_BANKS = 1, AEPS = 2;

    /**
     * Both start at 0.0 and change only when a location fix arrives; checkInput reads both exactly
     * 0.0 as "no fix yet".
     */
    Double longitude = 0.0, latitude = 0.0;
    /**
     * Filled from the bank-list response, handed to the bank picker, and searched by isBankExists
     * to check the bank field.
     */
    private ArrayList<InstantPayBank> list;
    private EditText txtBank, txtMobileNumber, txtAadhaarNumber, txtAmount;
    private LinearLayout amountView;
    private Button btnCaptureFingerprint;
    /**
     * Bank returned by the picker; its IIN and name are sent with the transaction.
     */
    private InstantPayBank fingpayAEPSBank;
    private ChipGroup chip_group, cgAmount;

    /**
     * Request code matched in onRequestPermissionsResult to tell the camera grant apart from the
     * location grant.
     */
    private final int MY_PERMISSIONS_REQUEST_CAMERA = 6874;

    /**
     * Set by the device-info step and needed again when the capture result is parsed.
     */
    private DeviceInfo deviceInfo;
    /**
     * Set after a capture; onIPResponse sends the transaction only while this is non-null.
     */
    private CaptureResponse captureResponse;

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Request code for the location permission, kept apart from REQUEST_CHECK_SETTINGS (100) used
     * for the settings dialog.
     */
    private Integer REQUEST_LOCATION_PERMISSION = 101;
    /**
     * Update intervals of 10 s and at fastest 5 s; the callback stops updates after its first
     * result, so only the first fix is used.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Recreated on every getLocation call and removed before each new one, so at most one callback
     * is registered at a time.
     */
    private LocationCallback mLocationCallback;
    private static final int REQUEST_CHECK_SETTINGS = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingpay_aepsactivity);

        list = new ArrayList<>();

        getSupportActionBar().setTitle(R.string.aeps);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtBank = (EditText) findViewById(R.id.txtBank);
        txtMobileNumber = (EditText) findViewById(R.id.txtMobileNumber);
        txtAadhaarNumber = (EditText) findViewById(R.id.txtAadhaarNumber);
        btnCaptureFingerprint = (Button) findViewById(R.id.btnCaptureFingerprint);
        amountView = (LinearLayout) findViewById(R.id.amountView);
        txtAmount = (EditText) findViewById(R.id.txtAmount);
        chip_group = (ChipGroup) findViewById(R.id.chip_group);
        cgAmount = (ChipGroup) findViewById(R.id.cgAmount);

        // The service extra sets the title and whether the amount row shows; balance enquiry and
        // mini statement hide it because they send "0" as the amount.
        Intent intent = getIntent();
        if (intent.hasExtra("AEPSService")) {
            AEPS_SERVICE =  intent.getIntExtra("AEPSService", 0);
            if (AEPS_SERVICE.compareTo(AEPSService.BALANCE_ENQUIRY) == 0) {
                getSupportActionBar().setTitle(R.string.balance_enquiry);
                amountView.setVisibility(View.GONE);
            } else if (AEPS_SERVICE.compareTo(AEPSService.MINI_STATEMENT) == 0) {
                getSupportActionBar().setTitle(R.string.mini_statement);
                amountView.setVisibility(View.GONE);
            } else if (AEPS_SERVICE.compareTo(AEPSService.CASH_WITHDRAWAL) == 0) {
                getSupportActionBar().setTitle(R.string.cash_withdrawal);
            } else if (AEPS_SERVICE.compareTo(AEPSService.AADHAAR_PAY) == 0) {
                getSupportActionBar().setTitle(R.string.aadhaar_pay);
            }
        }

        ClickGuard.guard(btnCaptureFingerprint);

        // Tag set before the request, so the reply is parsed as the bank list.
        SERVER_REQUEST = GET_BANKS;
        HashMap<String, String> params = new HashMap<>();
        String url = URLPaths.FINGPAY_AEPS_BANKS;
        new ServerRequest(this, this, url, params, this, true).execute();

        // Checking a device chip opens the store page for that device's service app when it is
        // missing; an unmapped chip id gives "", which skips the check.
        chip_group.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                String packageName = getCheckedPackage(checkedId);
                if(!packageName.equals("") && !Global.isAppInstalled(FingpayAEPSActivity.this, packageName)) {
                    openPlayStore(packageName);
                }
            }
        });

        // A checked amount chip copies its value into the amount field; unchecking gives NO_ID,
        // which maps to "" and clears the field.
        cgAmount.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                String amount = getCheckedAmount(checkedId);
                txtAmount.setText(amount);
            }
        });

        // A tap on the field's right-hand icon starts the Aadhaar QR scanner, asking for camera
        // permission first if it is not yet granted.
        txtAadhaarNumber.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of getCompoundDrawables is the end (right) drawable; the array order is
                // left, top, right, bottom.
                final int DRAWABLE_RIGHT = 2;
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release whose x lies within the icon's width of the field's right edge
                    // counts as a tap on the icon.
                    if (event.getRawX() >= (txtAadhaarNumber.getRight() - txtAadhaarNumber.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width())) {
                        if (ContextCompat.checkSelfPermission(FingpayAEPSActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(FingpayAEPSActivity.this, Manifest.permission.CAMERA)) {
                                ActivityCompat.requestPermissions(FingpayAEPSActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                            } else {
                                ActivityCompat.requestPermissions(FingpayAEPSActivity.this, new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                            }
                        } else {
                            openCamera();
                        }
                        // Returning true consumes the icon tap so the field does not also handle
                        // it; other touches return false and reach the EditText as usual.
                        return true;
                    }
                }
                return false;
            }
        });

        // The picker gets the current bank list and returns the chosen bank under request code
        // 3333, handled in onActivityResult.
        txtBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(FingpayAEPSActivity.this, Pay2NewSelectBank.class);
                intent.putExtra("BankList", list);
                intent.putExtra("isFingpayAEPS", true);
                startActivityForResult(intent, 3333);
            }
        });

        // Location is fetched at once so that a fix is usually ready by the time the user taps
        // capture.
        checkLocation();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The up arrow behaves like the back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Starts the capture chain: after validation, the selected device's service app is asked for
     * device info with INFO_REQUEST, and onActivityResult takes over from there. A missing app
     * opens its store page instead.
     */
    public void onCaptureFingerprintClick(View view) {
        if (checkInput()) {
            String packageName = getCheckedPackage(chip_group.getCheckedChipId());
            if(Global.isAppInstalled(this, packageName)) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Constants.CUSTOM_ACTION_INFO_FINGERPRINT);
                    intent.setPackage(packageName);
                    // An installed package without an activity for this action throws
                    // ActivityNotFoundException, which is shown as a toast.
                    startActivityForResult(intent, Constants.INFO_REQUEST);
                } catch(ActivityNotFoundException e) {
                    e.printStackTrace();
                    Global.showToast(
                            FingpayAEPSActivity.this, ToastType.ERROR,
                            getResources().getString(R.string.no_application_found_to_perform_this_action)
                    );
                }
            } else {
                openPlayStore(packageName);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results from the device app are chained: INFO_REQUEST leads to a capture request, and
        // CAPTURE_REQUEST leads to the IP lookup and then to the transaction.
        if (requestCode == Constants.INFO_REQUEST) {
            try {
                // A null device info ends the chain here with no message, and the capture is never
                // started.
                deviceInfo = new Utils().getDeviceInfo(this, data);
                if (deviceInfo != null) {
                    Intent intent = new Intent();
                    intent.setAction(Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT);
                    // The PID options XML goes to the device app as the capture configuration; the
                    // package is read from the chip group again, so it matches the chip checked
                    // now.
                    intent.putExtra(Constants.PID_OPTIONS, "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"2\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\" /></PidOptions>");
                    String packageName = getCheckedPackage(chip_group.getCheckedChipId());
                    intent.setPackage(packageName);
                    startActivityForResult(intent, Constants.CAPTURE_REQUEST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.CAPTURE_REQUEST) {
            try {
                // The capture is parsed together with the device info from the previous step; if
                // either throws, captureResponse keeps its last value and the IP lookup is
                // skipped.
                captureResponse = new Utils().getCaptureResponse(this, data, deviceInfo);
                new GetIP(this, this, this).sendRequest();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestCode == Constants.SCAN_QR) {
            if(resultCode == Activity.RESULT_OK) {
                if(data != null) {
                    // The scanner returns the number under the "AadhaarNumber" extra; a cancelled
                    // scan leaves the field as it was.
                    String aadhaarNumber = data.getStringExtra("AadhaarNumber");
                    txtAadhaarNumber.setText(aadhaarNumber);
                }
            }
        } else if(requestCode == 3333){
            if(resultCode == Activity.RESULT_OK){
                if(data != null){
                    // The picked bank comes back as a Serializable "Bank"; its name fills the
                    // field, which isBankExists later matches against the list.
                    fingpayAEPSBank = (InstantPayBank) data.getSerializableExtra("Bank");
                    txtBank.setText(fingpayAEPSBank.getBank_name());
                }
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            // RESULT_OK from the settings dialog retries getLocation; a cancel shows the location
            // dialog, whose button retries the check.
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
        // Error replies are ignored for both request kinds, with no message shown.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_BANKS) == 0) {
                // The list is replaced on every bank-list reply, so a failed or malformed reply
                // leaves it empty and every bank then fails isBankExists.
                list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String STATUS = jsonObject.getString("status");
                    if (STATUS.equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String bank_name = object.getString("bankName");
                            String bank_iin = object.getString("iinno");
                            // Each entry keeps the bank name and its "iinno" value, which is later
                            // sent as the bank code.
                            InstantPayBank instantPayBank = new InstantPayBank(bank_name, bank_iin);
                            list.add(instantPayBank);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        Global.showToast(this, ToastType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SERVER_REQUEST.compareTo(AEPS) == 0) {
                // The AEPS reply goes to the parser for the current service; a service value
                // matching none of the four is not parsed.
                if(AEPS_SERVICE.compareTo(AEPSService.BALANCE_ENQUIRY) == 0) {
                    parseBalanceEnquiryJSON(response);
                } else if(AEPS_SERVICE.compareTo(AEPSService.MINI_STATEMENT) == 0) {
                    parseMiniStatementJSON(response);
                } else if(AEPS_SERVICE.compareTo(AEPSService.CASH_WITHDRAWAL) == 0) {
                    parseCashWithdrawalJSON(response);
                } else if(AEPS_SERVICE.compareTo(AEPSService.AADHAAR_PAY) == 0) {
                    parseAadhaarPayJSON(response);
                }
            }
        }
    }

    /**
     * Without the permission, a request is made and its result arrives in
     * onRequestPermissionsResult; with it, the location is fetched directly.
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

    private void getLocation() {
        // Removes the previous callback first, so repeated calls from permission retries or the
        // settings dialog never leave two live callbacks.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient client = LocationServices.getSettingsClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location mCurrentLocation = locationResult.getLastLocation();
                // Updates stop on the first result, so each getLocation call yields at most one
                // fix.
                stopLocationUpdates();
                getLastLocation(mCurrentLocation);
            }
        };
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);

        // Location settings are checked before updates are requested; updates start only on
        // success, and a failure may open the system dialog instead.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Listeners registered with the activity run on the main thread, so
                // Looper.myLooper() here delivers location results on the main looper.
                fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure is read as an ApiException; status codes other than the two cases
                // below do nothing.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            // Shows the system dialog for turning location on; its answer comes
                            // back to onActivityResult as REQUEST_CHECK_SETTINGS.
                            resolvableApiException.startResolutionForResult(FingpayAEPSActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sie) {
                            Global.showToast(FingpayAEPSActivity.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        Global.showToast(FingpayAEPSActivity.this, ToastType.ERROR, errorMessage);
                        break;
                }
            }
        });
    }

    private void getLastLocation(Location mCurrentLocation) {
        // A null fix shows a toast and leaves the old coordinates, so after a first failed fix
        // checkInput still sees 0.0, 0.0.
        if (mCurrentLocation != null) {
            longitude = mCurrentLocation.getLongitude();
            latitude = mCurrentLocation.getLatitude();
        } else {
            String errorMessage = getResources().getString(R.string.unable_to_fetch_location);
            Global.showToast(this, ToastType.ERROR, errorMessage);
        }
    }

    @Override
    protected void onDestroy() {
        // Removing the callback stops location results from arriving after the activity is
        // destroyed.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    private void stopLocationUpdates() {
        // Only called from the callback that getLocation creates after setting
        // fusedLocationClient, so the client is never null here.
        fusedLocationClient.removeLocationUpdates(mLocationCallback).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else {
                // A denial leads to the location dialog, whose button asks for the permission
                // again, or opens the app settings when it can no longer be asked for.
                showLocationDialog();
            }
        }  else if(requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
            // A granted camera permission opens the scanner at once; a denial shows a warning
            // toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                String errorMessage = getResources().getString(R.string.permission_denied);
                Global.showToast(FingpayAEPSActivity.this, ToastType.WARNING, errorMessage);
            }
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button re-runs checkLocation, or opens the app
     * settings when the permission can no longer be requested, so the user cannot dismiss it
     * without another attempt. A failure to show it is only logged.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FingpayAEPSActivity.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Without the permission, a false rationale means it can no longer be asked for,
                // so app settings open. Otherwise checkLocation runs again, and if the permission
                // is granted but there is no fix yet, that goes straight to getLocation.
                if (ContextCompat.checkSelfPermission(FingpayAEPSActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && !ActivityCompat.shouldShowRequestPermissionRationale(FingpayAEPSActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    try {
                        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    checkLocation();
                }
            }
        });
        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order and only the first failure is reported, as a field error or a toast. For
     * example, with a fix and a valid bank but an 11-digit Aadhaar number, only the Aadhaar field
     * shows an error and false is returned.
     */
    private Boolean checkInput() {
        Boolean flag = false;

        Double amount = 0.0;

        try {
            // An empty or non-numeric amount such as "12a" becomes 0.0, which fails the amount
            // check only for services that need an amount.
            amount = Double.parseDouble(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        // A fix at exactly 0.0, 0.0 is taken as no location, so the location dialog appears
        // instead of any field error.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else if(fingpayAEPSBank == null){
            txtBank.setError(getResources().getString(R.string.please_enter_bank));
            txtBank.requestFocus();
        } else if(!isBankExists(txtBank.getText().toString().trim(), list)){
            txtBank.setError(getResources().getString(R.string.please_enter_valid_bank));
            txtBank.requestFocus();
        }  else if (txtAadhaarNumber.getText().toString().trim().equals("")) {
            txtAadhaarNumber.setError(getResources().getString(R.string.please_enter_aadhar_number));
            txtAadhaarNumber.requestFocus();
        } else if (txtAadhaarNumber.getText().toString().trim().length() != 12) {
            txtAadhaarNumber.setError(getResources().getString(R.string.please_enter_valid_aadhar_number));
            txtAadhaarNumber.requestFocus();
        } else if (txtMobileNumber.getText().toString().trim().equals("")) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_customer_mobile_number));
            txtMobileNumber.requestFocus();
        } else if (txtMobileNumber.getText().toString().trim().length() != 10 || !Global.validateMobileNumber(txtMobileNumber.getText().toString().trim())) {
            txtMobileNumber.setError(getResources().getString(R.string.please_enter_valid_customer_mobile_number));
            txtMobileNumber.requestFocus();
        } else if ((AEPS_SERVICE.compareTo(AEPSService.CASH_WITHDRAWAL) == 0 || AEPS_SERVICE.compareTo(AEPSService.AADHAAR_PAY) == 0) && amount.compareTo(0.0) <= 0) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if(chip_group.getCheckedChipId() == ChipGroup.NO_ID) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_device));
        } else {
            flag = true;
        }

        return flag;
    }

    /**
     * Linear search with no early exit; list names are trimmed but the argument is not, so callers
     * pass trimmed text. An empty list gives false.
     */
    private Boolean isBankExists(String bankName, ArrayList<InstantPayBank> banks) {
        Boolean isExists = false;
        for (int i = 0; i < banks.size(); i++) {
            if (banks.get(i).getBank_name().trim().equals(bankName)) {
                isExists = true;
            }
        }
        return isExists;
    }

    /**
     * On status "1" shows the balance dialog, otherwise the server message in an error dialog. A
     * missing "status" or "account_balance" throws and is only logged, with no dialog.
     */
    private void parseBalanceEnquiryJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String STATUS = object.getString("status");
            if (STATUS.equals("1")) {
                String account_balance = object.getString("account_balance");
                String bank_reference = "";
                if(object.has("bank_reference")) {
                    bank_reference = object.getString("bank_reference");
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.pay2new_balance_enquiry_view, null);

                TextView tvAccountBalance = (TextView) dialogView.findViewById(R.id.tvAccountBalance);
                Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
                Button btnCashWithdrawal = (Button) dialogView.findViewById(R.id.btnCashWithdrawal);
                TextView tvBank = (TextView) dialogView.findViewById(R.id.tvBank);
                TextView tvBankReferenceNumber = (TextView) dialogView.findViewById(R.id.tvBankReferenceNumber);

                tvAccountBalance.setText(account_balance);
                tvBankReferenceNumber.setText(bank_reference);
                tvBank.setText(txtBank.getText().toString().trim());

                builder.setCancelable(false);
                builder.setView(dialogView);

                AlertDialog alertDialog = builder.create();
                // getWindow is called after create; the transparent background leaves only the
                // inflated layout visible.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                try {
                    alertDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Listeners are attached after show, which still comes before any click can
                // happen.
                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                });

                // Switches this screen to cash withdrawal in place: the service, title and amount
                // row change while the bank, Aadhaar and mobile fields stay, so the user only adds
                // an amount and captures again.
                btnCashWithdrawal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        AEPS_SERVICE = AEPSService.CASH_WITHDRAWAL;
                        getSupportActionBar().setTitle(R.string.cash_withdrawal);
                        amountView.setVisibility(View.VISIBLE);
                    }
                });

            } else {
                String message = object.getString("message");
                showErrorDialog(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Groups statement rows by date in first-seen order, then hands them to the statement screen
     * and closes this one. For example, rows dated A, B, A give two groups: A with two entries and
     * B with one. A missing field throws and is only logged.
     */
    private void parseMiniStatementJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String STATUS = object.getString("status");
            if (STATUS.equals("1")) {
                String account_balance = object.getString("account_balance");
                String bank_reference = "";
                if(object.has("bank_reference")) {
                    bank_reference = object.getString("bank_reference");
                }
                JSONArray statement = object.getJSONArray("statement");
                ArrayList<MiniStatement> miniStatementList = new ArrayList<>();
                for (int i = 0; i < statement.length(); i++) {
                    JSONObject object1 = statement.getJSONObject(i);
                    String date = object1.getString("date");
                    String txn_type = object1.getString("txnType");
                    String amount = object1.getString("amount");
                    String narration = object1.getString("narration");
                    MiniStatementDetails miniStatementDetails = new MiniStatementDetails(txn_type, amount, narration);
                    if (isDateExists(date, miniStatementList)) {
                        miniStatementList = addStatement(date, miniStatementDetails, miniStatementList);
                    } else {
                        ArrayList<MiniStatementDetails> miniStatementDetailsList = new ArrayList<>();
                        miniStatementDetailsList.add(miniStatementDetails);
                        MiniStatement miniStatement = new MiniStatement(date, miniStatementDetailsList);
                        miniStatementList.add(miniStatement);
                    }
                }

                // The statement screen also receives the balance, Aadhaar and mobile numbers, bank
                // and reference, so this activity can finish right after starting it.
                Intent intent = new Intent(FingpayAEPSActivity.this, Pay2NewViewStatement.class);
                intent.putExtra("balance", account_balance);
                intent.putExtra("mini_statement", miniStatementList);
                intent.putExtra("aadhaar_number", txtAadhaarNumber.getText().toString().trim());
                intent.putExtra("mobile_number", txtMobileNumber.getText().toString().trim());
                intent.putExtra("instant_pay_bank", fingpayAEPSBank);
                intent.putExtra("reference_no", bank_reference);
                startActivity(intent);
                finish();
            } else {
                String message = object.getString("message");
                showErrorDialog(message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Non-cancelable error dialog whose OK button only dismisses it; the activity stays open with
     * its inputs so the user can try again.
     */
    private void showErrorDialog(String message) {
        View dialogView = LayoutInflater.from(FingpayAEPSActivity.this).inflate(R.layout.error_dialog, null);

        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
        Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);

        tvMessage.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(FingpayAEPSActivity.this);
        builder.setCancelable(false);
        builder.setView(dialogView);

        AlertDialog alertDialog = builder.create();
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Exact string comparison, so two spellings of the same day form separate groups.
     */
    private Boolean isDateExists(String date, ArrayList<MiniStatement> miniStatements) {
        Boolean flag = false;
        for (MiniStatement statement : miniStatements) {
            if (statement.getDate().equals(date)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * Appends the row to the first group with the same date and returns the same list, changed in
     * place. It is only called after isDateExists has found a match.
     */
    private ArrayList<MiniStatement> addStatement(String date, MiniStatementDetails miniStatementDetails, ArrayList<MiniStatement> miniStatements) {
        for (int i = 0; i < miniStatements.size(); i++) {
            MiniStatement statement = miniStatements.get(i);
            if (statement.getDate().equals(date)) {
                ArrayList<MiniStatementDetails> miniStatementDetailsList = statement.getDetailsList();
                miniStatementDetailsList.add(miniStatementDetails);
                statement.setDetailsList(miniStatementDetailsList);
                miniStatements.set(i, statement);
                break;
            }
        }
        return miniStatements;
    }

    /**
     * Status "1" is success, "2" failed and "3" pending; any other value leaves the layout's
     * default status view. Missing optional fields show as empty, and the balance defaults to
     * "0.00". A missing "status" throws, and an error dialog is shown.
     */
    private void parseCashWithdrawalJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            // Optional fields default to empty text and the balance to "0.00" when the reply omits
            // them.
            String amount = "", bank_reference = "", txn_id = "", account_balance = "0.00", message = "";
            if(object.has("amount")) {
                amount = object.getString("amount");
            }
            if(object.has("bank_reference")) {
                bank_reference = object.getString("bank_reference");
            }
            if(object.has("txn_id")) {
                txn_id = object.getString("txn_id");
            }
            if(object.has("account_balance")) {
                account_balance = object.getString("account_balance");
            }
            if(object.has("message")) {
                message = object.getString("message");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.pay2new_cash_withdrawal_view, null);

            FloatingActionButton fab = (FloatingActionButton) dialogView.findViewById(R.id.fab);
            TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
            TextView tvBankReferenceNumber = (TextView) dialogView.findViewById(R.id.tvBankReferenceNumber);
            TextView tvTransactionID = (TextView) dialogView.findViewById(R.id.tvTransactionID);
            TextView tvStatus = (TextView) dialogView.findViewById(R.id.tvStatus);
            Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            TextView tvBalance = (TextView) dialogView.findViewById(R.id.tvBalance);
            TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
            TextView tvBank = (TextView) dialogView.findViewById(R.id.tvBank);

            tvAmount.setText(amount);
            tvBankReferenceNumber.setText(bank_reference);
            tvTransactionID.setText(txn_id);
            tvBalance.setText(account_balance);
            tvMessage.setText(message);
            tvBank.setText(txtBank.getText().toString().trim());

            if(status.equals("1")) {
                fab.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                tvStatus.setText(R.string.transaction_success);
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if(status.equals("2")) {
                fab.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                tvStatus.setText(R.string.transaction_failed);
                tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            } else if(status.equals("3")) {
                fab.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                tvStatus.setText(R.string.transaction_pending);
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.yellow));
            }

            builder.setCancelable(false);
            builder.setView(dialogView);

            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // OK closes the screen on success or pending; a failed or unknown status keeps
                    // it open so the user can try again.
                    if(status.equals("1") || status.equals("3")) {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(getResources().getString(R.string.unable_to_execute_request));
        }
    }

    /**
     * Maps each device chip to the package of its service app; NO_ID or any other id gives "".
     */
    private String getCheckedPackage(int checkedId) {
        if(checkedId == R.id.chipMantra) {
            return "com.mantra.rdservice";
        } else if(checkedId == R.id.chipMorpho) {
            return "com.scl.rdservice";
        } else if(checkedId == R.id.chipStartek) {
            return "com.acpl.registersdk";
        } else if(checkedId == R.id.chipTatvik) {
            return "com.tatvik.bio.tmf20";
        } else if(checkedId == R.id.chipEvolute) {
            return "com.evolute.rdservice";
        } else if(checkedId == R.id.chipSecuGen) {
            return "com.secugen.rdservice";
        } else if(checkedId == R.id.chipAratek) {
            return "co.aratek.asix_gms.rdservice";
        } else if(checkedId == R.id.chipPrecision) {
            return "com.precision.pb510.rdservice";
        } else if(checkedId == R.id.chipNext) {
            return "com.nextbiometrics.onetouchrdservice";
        } else {
            return "";
        }
    }

    /**
     * Maps each amount chip to its value in the amount field; any other id gives "".
     */
    private String getCheckedAmount(int checkedId)  {
        if(checkedId == R.id.chip1000) {
            return "1000";
        } else if(checkedId == R.id.chip2000) {
            return "2000";
        } else if(checkedId == R.id.chip3000) {
            return "3000";
        } else if(checkedId == R.id.chip5000) {
            return "5000";
        } else if(checkedId == R.id.chip10000) {
            return "10000";
        } else {
            return "";
        }
    }

    /**
     * Opens the store page through a market: URI; if no app can handle it, the exception is only
     * logged.
     */
    private void openPlayStore(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The scanner's result returns under SCAN_QR and fills the Aadhaar field in onActivityResult.
     */
    private void openCamera() {
        Intent intent = new Intent(FingpayAEPSActivity.this, BarcodeScanner.class);
        startActivityForResult(intent, Constants.SCAN_QR);
    }

    /**
     * Same handling as cash withdrawal, with the Aadhaar pay layout. Status "1" or "3" closes the
     * screen on OK, other statuses keep it open, and a parse failure shows a generic error dialog.
     */
    private void parseAadhaarPayJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            String amount = "", bank_reference = "", txn_id = "", account_balance = "0.00", message = "";
            if(object.has("amount")) {
                amount = object.getString("amount");
            }
            if(object.has("bank_reference")) {
                bank_reference = object.getString("bank_reference");
            }
            if(object.has("txn_id")) {
                txn_id = object.getString("txn_id");
            }
            if(object.has("account_balance")) {
                account_balance = object.getString("account_balance");
            }
            if(object.has("message")) {
                message = object.getString("message");
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.pay2new_aadhaar_pay_view, null);

            FloatingActionButton fab = (FloatingActionButton) dialogView.findViewById(R.id.fab);
            TextView tvAmount = (TextView) dialogView.findViewById(R.id.tvAmount);
            TextView tvBankReferenceNumber = (TextView) dialogView.findViewById(R.id.tvBankReferenceNumber);
            TextView tvTransactionID = (TextView) dialogView.findViewById(R.id.tvTransactionID);
            TextView tvStatus = (TextView) dialogView.findViewById(R.id.tvStatus);
            Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
            TextView tvBalance = (TextView) dialogView.findViewById(R.id.tvBalance);
            TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
            TextView tvBank = (TextView) dialogView.findViewById(R.id.tvBank);

            tvAmount.setText(amount);
            tvBankReferenceNumber.setText(bank_reference);
            tvTransactionID.setText(txn_id);
            tvBalance.setText(account_balance);
            tvMessage.setText(message);
            tvBank.setText(txtBank.getText().toString().trim());

            if(status.equals("1")) {
                fab.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                tvStatus.setText(R.string.transaction_success);
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if(status.equals("2")) {
                fab.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                tvStatus.setText(R.string.transaction_failed);
                tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            } else if(status.equals("3")) {
                fab.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                tvStatus.setText(R.string.transaction_pending);
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.yellow));
            }

            builder.setCancelable(false);
            builder.setView(dialogView);

            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            try {
                alertDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    // Success or pending ends the flow; any other status leaves the inputs so the
                    // payment can be retried.
                    if(status.equals("1") || status.equals("3")) {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(getResources().getString(R.string.unable_to_execute_request));
        }
    }

    @Override
    public void onIPResponse(String IP) {
        try {
            if(captureResponse != null) {
                HashMap<String, String> map = new HashMap<>();
                // checkInput required a bank before the capture chain could start, so
                // fingpayAEPSBank is set here.
                map.put("bank", Global.encrypt(fingpayAEPSBank.getBank_iin()));
                map.put("bank_name", Global.encrypt(fingpayAEPSBank.getBank_name()));
                map.put("aadhaar_number", Global.encrypt(txtAadhaarNumber.getText().toString().trim()));
                map.put("customer_mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
                // The operator code follows the current service and stays empty if none matches.
                String operatorCode = "";
                if (AEPS_SERVICE.compareTo(AEPSService.BALANCE_ENQUIRY) == 0) { // Balance Enquiry
                    operatorCode = "AEPS2BCHECK";
                } else if (AEPS_SERVICE.compareTo(AEPSService.MINI_STATEMENT) == 0) { // Mini Statement
                    operatorCode = "AEPS2STMT";
                } else if (AEPS_SERVICE.compareTo(AEPSService.CASH_WITHDRAWAL) == 0) { // Cash Withdrawal
                    operatorCode = "AEPS2CWD";
                } else if (AEPS_SERVICE.compareTo(AEPSService.AADHAAR_PAY) == 0) { // Aadhaar Pay
                    operatorCode = "AEPS2PAY";
                }
                map.put("operator_code", Global.encrypt(operatorCode));
                map.put("latitude", Global.encrypt(latitude.toString()));
                map.put("longitude", Global.encrypt(longitude.toString()));
                map.put("ip", Global.encrypt(IP));
                // The capture attributes are put into one JSON object, which is then encrypted as
                // the single "piddata" field.
                JSONObject object = new JSONObject();
                object.put("errCode", captureResponse.getErrCode());
                object.put("errInfo", captureResponse.getErrInfo());
                object.put("fCount", captureResponse.getfCount());
                object.put("fType", captureResponse.getfType());
                object.put("iCount", captureResponse.getiCount());
                object.put("iType", captureResponse.getiType());
                object.put("pCount", captureResponse.getpCount());
                object.put("pType", captureResponse.getpType());
                object.put("nmPoints", captureResponse.getNmPoints());
                object.put("qScore", captureResponse.getqScore());
                object.put("dpID", captureResponse.getDpId());
                object.put("rdsID", captureResponse.getRdsId());
                object.put("rdsVer", captureResponse.getRdsVer());
                object.put("dc", captureResponse.getDc());
                object.put("mi", captureResponse.getMi());
                object.put("mc", captureResponse.getMc());
                object.put("ci", captureResponse.getCi());
                object.put("sessionKey", captureResponse.getSessionKey());
                object.put("hmac", captureResponse.getHmac());
                object.put("PidDatatype", captureResponse.getPidDatatype());
                object.put("Piddata", captureResponse.getPiddata());
                map.put("piddata", Global.encrypt(object.toString()));
                // Balance enquiry and mini statement send "0"; the other two send the trimmed
                // amount text that checkInput approved.
                map.put("amount", Global.encrypt((AEPS_SERVICE.compareTo(AEPSService.CASH_WITHDRAWAL) == 0 || AEPS_SERVICE.compareTo(AEPSService.AADHAAR_PAY) == 0) ? txtAmount.getText().toString().trim() : "0"));
                // Tag set before sending, so onResponse hands the reply to the parser for the
                // current service.
                SERVER_REQUEST = AEPS;
                new ServerRequest(this, this, URLPaths.FINGPAY_AEPS, map, this, true).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
