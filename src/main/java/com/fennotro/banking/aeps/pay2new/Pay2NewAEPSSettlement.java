/*
 * Collects the details of an AEPS settlement transfer, gets a device location fix, asks for
 * confirmation and a PIN, and then posts the encrypted fields to the settlement endpoint. The
 * location chain runs checkLocation, then onRequestPermissionsResult, then getLocation, which
 * checks device settings, takes one update and stops. The fix is written into the shared latitude
 * and longitude fields, and checkTransferInput reads them. The transfer chain runs
 * onTransferClick, the EnterPIN screen, onActivityResult, GetIP, onIPResponse, ServerRequest,
 * onResponse and finally parseTransferJSON. Form fields are read only at the onIPResponse step, so
 * values edited while the PIN screen is open are the ones sent.
 */
package com.fennotro.banking.aeps.pay2new;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.banking.aeps.pay2new.data.AEPSBeneficiary;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetIP;
import com.fennotro.data.GetIPListener;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class Pay2NewAEPSSettlement extends AppCompatActivity implements GetIPListener, ServerResponseListener {

    /**
     * Both start at 0.0, set in onCreate. checkTransferInput treats the pair 0.0/0.0 as "no fix
     * yet", and getLastLocation overwrites both with the first fix.
     */
    Double longitude, latitude;

    private AutoCompleteTextView txtTransactionMode;
    private TextInputEditText txtAmount, txtCreditAccount, txtIFSCCode, txtBeneficiaryName, txtBank;
    private Button btnTransfer;

    /**
     * Request intervals for the location request. Only the first delivered update is used, because
     * the callback stops updates as soon as it fires.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Request code for the location-settings resolution dialog. Its result comes back through
     * onActivityResult.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * Boxed Integer. It is unboxed when compared with the int requestCode in
     * onRequestPermissionsResult.
     */
    private Integer REQUEST_LOCATION_PERMISSION = 101;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Replaced on every getLocation call. The previous instance is removed first, so only one
     * callback is registered at a time.
     */
    private LocationCallback mLocationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_aepssettlement);

        longitude = latitude = 0.0d;

        getSupportActionBar().setTitle(R.string.settlement);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtTransactionMode = (AutoCompleteTextView) findViewById(R.id.txtTransactionMode);
        txtAmount = (TextInputEditText) findViewById(R.id.txtAmount);
        btnTransfer = (Button) findViewById(R.id.btnTransfer);
        txtCreditAccount = (TextInputEditText) findViewById(R.id.txtCreditAccount);
        txtIFSCCode = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        txtBeneficiaryName = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        txtBank = (TextInputEditText) findViewById(R.id.txtBank);

        // AllCaps upper-cases typed text and LengthFilter stops input at 11 characters.
        txtIFSCCode.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });

        ClickGuard.guard(btnTransfer);

        Intent intent = getIntent();
        // A passed beneficiary prefills name, IFSC, account and bank. Transaction mode and amount
        // are always entered by the user.
        if(intent.hasExtra("Beneficiary")) {
            AEPSBeneficiary beneficiary = (AEPSBeneficiary) intent.getSerializableExtra("Beneficiary");
            txtBeneficiaryName.setText(beneficiary.getBeneficiary_name());
            txtIFSCCode.setText(beneficiary.getIfsc_code());
            txtCreditAccount.setText(beneficiary.getAccount_number());
            txtBank.setText(beneficiary.getBank_name());
        }

        // Only these two strings map to an operator code in onIPResponse.
        ArrayList<String> modes = new ArrayList<>();
        modes.add("IMPS");
        modes.add("NEFT");

        ArrayAdapter<String> transactionModeAdapter = new ArrayAdapter<String>(this, R.layout.list_item, R.id.txt, modes);
        txtTransactionMode.setAdapter(transactionModeAdapter);

        // Location lookup starts as the screen opens, so a fix can be ready by the time Transfer
        // is pressed.
        checkLocation();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onTransferClick(View view) {
        // Validation runs first. The confirmation sheet appears only when checkTransferInput
        // returns true.
        if(checkTransferInput()) {
            // The sheet cannot be cancelled. Yes opens the PIN screen under request code 9874, and
            // No only dismisses.
            BottomSheetMaterialDialog builder = (BottomSheetMaterialDialog) new BottomSheetMaterialDialog.Builder(Pay2NewAEPSSettlement.this)
                    .setTitle(getSupportActionBar().getTitle().toString())
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(Pay2NewAEPSSettlement.this, EnterPIN.class);
                            intent.putExtra("isPay2NewAEPSSettlement", true);
                            startActivityForResult(intent, 9874);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();
                        }
                    })
                    .build();
            builder.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The PIN path continues only when the result is OK, data is present and the Status extra
        // is true. A missing extra defaults to false, so nothing is sent. GetIP then reports back
        // through onIPResponse.
        if(requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean status = data.getBooleanExtra("Status", false);
            if(status) {
                new GetIP(this, this, this).sendRequest();
            }
        } else if(requestCode == REQUEST_CHECK_SETTINGS) {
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
    public void onIPResponse(String ip) {
        // Every value passes through Global.encrypt before being sent. Coordinates go as
        // Double.toString text, for example 12.5 becomes "12.5".
        HashMap<String, String> map = new HashMap<>();
        // "IMPS" becomes AEPSSETI and "NEFT" becomes AEPSSETN. The exact-match compareTo means any
        // other text falls through to the empty code.
        map.put("operator_code", Global.encrypt(txtTransactionMode.getText().toString().compareTo("IMPS") == 0 ? "AEPSSETI" : (txtTransactionMode.getText().toString().compareTo("NEFT") == 0 ? "AEPSSETN" : "")));
        map.put("ac_holder_name", Global.encrypt(txtBeneficiaryName.getText().toString().trim()));
        map.put("account_number", Global.encrypt(txtCreditAccount.getText().toString().trim()));
        map.put("latitude", Global.encrypt(latitude.toString()));
        map.put("longitude", Global.encrypt(longitude.toString()));
        map.put("ip", Global.encrypt(ip));
        map.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));
        map.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));

        // The server reply is delivered to onResponse.
        ServerRequest request = new ServerRequest(this, this, URLPaths.PAY2NEW_AEPS_SETTLEMENT, map, this, true);
        request.execute();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        // Error responses are dropped here and only successful bodies are parsed.
        if(!isError) {
            parseTransferJSON(response);
        }
    }

    /**
     * Checks run in order: location, then mode, then amount, and the first failure stops the rest.
     * Beneficiary, account and IFSC fields are not checked. Unparseable or empty amount text such
     * as "abc" becomes ZERO.
     */
    private Boolean checkTransferInput() {
        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Only the exact pair 0.0/0.0 counts as missing. A fix where just one coordinate is zero
        // passes.
        if(longitude.compareTo(0.0d) == 0 && latitude.compareTo(0.0d) == 0) {
            showLocationDialog();
            return false;
        } else if(txtTransactionMode.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_mode));
            return false;
        } else if(amount.compareTo(BigDecimal.ZERO) < 1) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
            return false;
        } else {
            return true;
        }
    }

    private void checkLocation() {
        // With the permission already granted it goes straight to getLocation. Otherwise both
        // branches make the same request, and the answer arrives in onRequestPermissionsResult
        // under REQUEST_LOCATION_PERMISSION.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{ Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            }
        } else {
            getLocation();
        }
    }

    private void getLocation() {
        // Removing the old callback before creating a new one keeps repeated calls (from the
        // dialog button or settings result) from stacking several active update streams.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient client = LocationServices.getSettingsClient(this);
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
        // The device settings are checked against a high-accuracy request before any updates are
        // requested.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        // Listeners registered with the activity are tied to its lifecycle by Play Services.
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse response) {
                // Looper.myLooper() is the looper of the thread running this listener, so location
                // callbacks are delivered on that same thread.
                fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    // Resolvable settings problems open the system dialog. Its outcome returns to
                    // onActivityResult with REQUEST_CHECK_SETTINGS.
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            resolvableApiException.startResolutionForResult(Pay2NewAEPSSettlement.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sendIntentException) {
                            Global.showToast(Pay2NewAEPSSettlement.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // When settings cannot be changed only a toast is shown. The coordinates stay
                    // at 0.0, so transfers remain blocked.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        Global.showToast(Pay2NewAEPSSettlement.this, ToastType.ERROR, errorMessage);
                }
            }
        });
    }

    private void getLastLocation(Location location) {
        // A null location leaves the previous coordinates untouched and only shows a toast.
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the callback so no location update reaches the activity after it is destroyed.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    private void stopLocationUpdates() {
        // Called from inside the callback after the first fix, using the fields set by the latest
        // getLocation.
        fusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Granted starts getLocation. Denied with no rationale available, as after a permanent
            // denial, only shows a toast. Any other outcome, including an empty result array,
            // reopens the location dialog.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.location_is_required_for_this_transaction));
            } else {
                showLocationDialog();
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is the button. The button re-runs
     * checkLocation, keeping the user in the permission and settings loop until a fix arrives or
     * the permission is denied for good.
     */
    private void showLocationDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                checkLocation();
            }
        });

        AlertDialog dialog = builder.create();
        try {
            // A failure to show is only printed, leaving the coordinates and the screen unchanged.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseTransferJSON(String response) {
        // Status "1" and "3" both close the screen, differing only in toast type. Any other status
        // keeps the form open with an error toast. Malformed JSON or a missing status or message
        // key throws, is printed, and shows no toast.
        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");

            if(status.equals("1")) {
                Global.showToast(this, ToastType.SUCCESS, message);
                finish();
            } else if(status.equals("3")) {
                Global.showToast(this, ToastType.WARNING, message);
                finish();
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
