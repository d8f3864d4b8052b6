/*
 * Lets the user send money to one beneficiary that arrives in the launching Intent, together with
 * the remitter's mobile number. The main path is: fetch charges for the amount and mode, request
 * an OTP, then confirm, enter a PIN in EnterPIN, look up the device IP through GetIP, and post the
 * transfer, which opens Pay2NewDMTReceipt on success or pending. An optional branch first verifies
 * the beneficiary account through AcVerify before the amount section is shown. All ServerRequest
 * calls report to one onResponse, which uses the shared SERVER_REQUEST tag to pick the parser, so
 * that tag must be set before each request is started. A single location fix is taken at start-up,
 * and the transfer and verification checks refuse to go on while latitude and longitude are both
 * 0.0.
 */
package com.fennotro.banking.dmt.pay2new;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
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
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.EnterPIN;
import com.fennotro.R;
import com.fennotro.banking.dmt.pay2new.data.AcVerify;
import com.fennotro.banking.dmt.pay2new.data.AcVerifyResponse;
import com.fennotro.banking.dmt.pay2new.data.Pay2NewDMTBeneficiary;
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

import io.github.florent37.shapeofview.shapes.RoundRectView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Acts as the listener for all three helpers it starts: ServerRequest results come back through
 * onResponse, GetIP through onIPResponse, and AcVerify through onAcVerifyResponse.
 */
public class Pay2NewDMT extends AppCompatActivity implements ServerResponseListener, GetIPListener, AcVerifyResponse {

    /**
     * Set only when the Intent carries both the Beneficiary and MobileNumber extras. Its id, name,
     * account, bank and IFSC go into the transfer request, and its bank also goes to the receipt.
     */
    private Pay2NewDMTBeneficiary bene;

    private FusedLocationProviderClient fusedLocationClient;

    /**
     * SERVER_REQUEST holds the tag of the ServerRequest started most recently, and the other four
     * fields are fixed tag values it is compared against. Because only one tag is kept, a response
     * is always routed by whichever request was started last.
     */
    private Integer SERVER_REQUEST = 0, TRANSFER = 1, CALCULATE_CHARGES = 2, AC_VERIFICATION_CHARGES = 3, GENERATE_OTP_REQUEST = 4;

    private TextInputEditText txtBeneficiaryBank, txtBeneficiaryName, txtAccountNumber, txtIFSCCode, txtAmount, txtOTP;
    private AutoCompleteTextView txtMode;
    private Button btnTransfer, btnViewCharges, btnGenerateOTP;
    private TextView tvAmount, tvCharges, tvCommission, tvAmountLabel, tvCCFLabel;
    private RoundRectView chargesLayout;
    private LinearLayout amount_layout, yourEarningLayout;

    /**
     * Read from the MobileNumber extra and sent as remitterMobile in the OTP, transfer and
     * verification requests.
     */
    private String mobile_number;
    /**
     * Starts as the referenceKey extra, which is null if that extra is absent. A successful OTP
     * response replaces it, and the transfer sends the latest value.
     */
    private String referenceKey;
    private static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * The location request asks for updates every 10000 ms, with the fastest interval set to half
     * of that, 5000 ms. The callback stops updates after its first result, so in practice only one
     * fix is taken.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private LocationCallback mLocationCallback;
    private final int REQUEST_LOCATION_PERMISSION = 101;
    /**
     * Both still exactly 0.0 means no fix has been stored yet. checkInput and checkVerifyInput
     * treat that as missing location.
     */
    Double longitude = 0.0, latitude = 0.0;

    /**
     * Binds the views, fills the read-only beneficiary fields and the IMPS/NEFT/RTGS choices from
     * the Intent, wires listeners that reset the charges and OTP step, and then starts getting a
     * location.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_dmt);
        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtBeneficiaryBank = findViewById(R.id.txtBeneficiaryBank);
        txtBeneficiaryName = findViewById(R.id.txtBeneficiaryName);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        btnTransfer = findViewById(R.id.btnTransfer);
        txtAmount = findViewById(R.id.txtAmount);
        btnViewCharges = findViewById(R.id.btnViewCharges);
        chargesLayout = findViewById(R.id.chargesLayout);
        tvAmount = findViewById(R.id.tvAmount);
        tvCharges = findViewById(R.id.tvCharges);
        txtMode = findViewById(R.id.txtMode);
        tvCommission = findViewById(R.id.tvCommission);
        amount_layout = findViewById(R.id.amount_layout);
        yourEarningLayout = findViewById(R.id.yourEarningLayout);
        tvAmountLabel = findViewById(R.id.tvAmountLabel);
        tvCCFLabel = findViewById(R.id.tvCCFLabel);
        btnGenerateOTP = findViewById(R.id.btnGenerateOTP);
        txtOTP = findViewById(R.id.txtOTP);

        Intent intent = getIntent();
        // Both extras are needed; without them the form stays empty and the mode list has no
        // adapter.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            bene = (Pay2NewDMTBeneficiary) intent.getSerializableExtra("Beneficiary");
            txtBeneficiaryBank.setText(bene.getBank());
            txtBeneficiaryName.setText(bene.getName());
            txtAccountNumber.setText(bene.getAccount());
            txtIFSCCode.setText(bene.getIfsc());
            mobile_number = intent.getStringExtra("MobileNumber");
            referenceKey = intent.getStringExtra("referenceKey");
            ArrayList<String> modes = new ArrayList<>();
            modes.add("IMPS");
            modes.add("NEFT");
            modes.add("RTGS");
            // Each choice is drawn with the list_item layout into its txt TextView.
            ArrayAdapter<String> modeAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, modes);
            txtMode.setAdapter(modeAdapter);
        }

        // showDropDown opens the full list on a tap, without waiting for typed text to filter it.
        txtMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtMode.showDropDown();
            }
        });

        // Picking a mode clears charges shown for the previous mode.
        txtMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clearCharges();
            }
        });

        // Any edit to the amount, including clearing it, calls clearCharges. The charges and the
        // OTP step must then be done again before a transfer can be made.
        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                clearCharges();
            }
        });

        ClickGuard.guard(btnTransfer, btnViewCharges);

        // Started here so that coordinates are usually in place by the time the user reaches
        // transfer or verification.
        checkLocation();
    }

    /**
     * Checks the amount and mode, then posts both under the CALCULATE_CHARGES tag, so onResponse
     * hands the result to parseChargesJSON.
     */
    public void onViewChargesClick(View view) {
        if (checkChargesInput()) {
            SERVER_REQUEST = CALCULATE_CHARGES;
            HashMap<String, String> data = new HashMap<>();
            data.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
            data.put("mode", Global.encrypt(txtMode.getText().toString().trim()));
            new ServerRequest(this, this, URLPaths.PAY2NEW_CALCULATE_DMT_CHARGES, data, this, true).execute();
        }
    }

    /**
     * Checks only the amount; mode and location are checked later by checkInput. Text that is not
     * a number, such as "abc", becomes zero. compareTo returns -1, 0 or 1, so "< 1" rejects any
     * amount of zero or below, for example "0" or "-5".
     */
    public void onGenerateOTPClick(View view) {
        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else {
            // The OTP request sends the amount with the current referenceKey, and parseOTPResponse
            // receives the result through the GENERATE_OTP_REQUEST tag.
            SERVER_REQUEST = GENERATE_OTP_REQUEST;
            HashMap<String, String> data = new HashMap<>();
            data.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
            data.put("remitterMobile", Global.encrypt(mobile_number));
            data.put("referenceKey", Global.encrypt(referenceKey));
            new ServerRequest(this, this, URLPaths.PAY2NEW_TXN_OTP, data, this, true).execute();
        }
    }

    /**
     * After checkInput passes, a non-cancelable confirmation sheet is shown. Yes opens EnterPIN
     * for result 9874, and onActivityResult carries the transfer on from there.
     */
    public void onTransferClick(View view) {
        if (checkInput()) {
            BottomSheetMaterialDialog mDialog = new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dmt))
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent intent = new Intent(Pay2NewDMT.this, EnterPIN.class);
                            intent.putExtra("isPay2NewDMT", true);
                            // 9874 must match the request code checked in onActivityResult, or the
                            // PIN result is ignored.
                            startActivityForResult(intent, 9874);
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .build();

            // Show Dialog
            mDialog.show();
        }
    }

    /**
     * Puts the form back in the state before charges were fetched: the charges panel, OTP field
     * and transfer button are hidden, the charges and generate-OTP buttons are shown, and the
     * total and charge texts are emptied.
     */
    private void clearCharges() {
        btnViewCharges.setVisibility(View.VISIBLE);
        chargesLayout.setVisibility(View.GONE);
        btnTransfer.setVisibility(View.GONE);
        txtOTP.setVisibility(View.GONE);
        btnGenerateOTP.setVisibility(View.VISIBLE);
        tvAmount.setText("");
        tvCharges.setText("");
    }

    /**
     * The toolbar up arrow behaves like the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    protected void onDestroy() {
        // Removes the location callback if it is still registered; normally it has already removed
        // itself after the first fix.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    /**
     * Checks the amount before the mode, so with both wrong only the amount error appears. The
     * mode is only checked for being non-empty, not for being one of the list entries.
     */
    private Boolean checkChargesInput() {
        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        Boolean valid = true;
        if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if (txtMode.getText().toString().trim().equals("")) {
            valid = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_mode));
        }
        return valid;
    }

    /**
     * Checks in a fixed order and stops at the first failure: location, mode, amount, OTP present,
     * then OTP length. For example "12345" fails the length check, while "123456" or anything
     * longer passes.
     */
    private Boolean checkInput() {
        Boolean valid = true;
        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            valid = false;
            showLocationDialog();
        } else if (txtMode.getText().toString().trim().equals("")) {
            valid = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_mode));
        } else if (amount.compareTo(BigDecimal.ZERO) < 1) {
            valid = false;
            txtAmount.setError(getResources().getString(R.string.please_enter_amount));
            txtAmount.requestFocus();
        } else if (txtOTP.getText().toString().trim().equals("")) {
            valid = false;
            txtOTP.setError(getResources().getString(R.string.please_enter_otp));
            txtOTP.requestFocus();
        } else if (txtOTP.getText().toString().trim().length() < 6) {
            valid = false;
            txtOTP.setError(getResources().getString(R.string.please_enter_valid_otp));
            txtOTP.requestFocus();
        }
        return valid;
    }

    /**
     * Responses flagged as errors are not handled here. Otherwise the SERVER_REQUEST tag picks the
     * parser, and a tag with no branch, such as the initial 0 value, does nothing.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_REQUEST.compareTo(CALCULATE_CHARGES) == 0) {
                parseChargesJSON(response);
            }
            else if (SERVER_REQUEST.compareTo(TRANSFER) == 0) {
                parseTransferJSON(response);
            }
            else if (SERVER_REQUEST.compareTo(AC_VERIFICATION_CHARGES) == 0) {
                parseAcVerifyCharges(response);
            }
            else if (SERVER_REQUEST.compareTo(GENERATE_OTP_REQUEST) == 0) {
                parseOTPResponse(response);
            }
        }
    }

    /**
     * Handles two kinds of results. For the PIN result, the transfer continues only when the
     * Status extra is true; GetIP then reports the address to onIPResponse. For the settings
     * result, OK retries getLocation and cancel shows the location dialog again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 9874 && resultCode == RESULT_OK && data != null) {
            Boolean isAuthenticated = data.getBooleanExtra("Status", false);
            if (isAuthenticated) {
                GetIP getIP = new GetIP(this, this, this);
                getIP.sendRequest();
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case RESULT_OK:
                    getLocation();
                    break;
                case RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    /**
     * With status "1", the ccf is shown as the charge and amount plus ccf as the total, each
     * rounded HALF_UP to two places. For example, amount 1000 with ccf "10" shows 10.00 and
     * 1010.00, and a commission of "3.456" shows 3.46. Values that cannot be parsed show 0.00. A
     * missing key throws, which is only logged and leaves the screen as it was.
     */
    private void parseChargesJSON(String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if (status.equals("1")) {
                JSONObject chargesObj = jsonObject.getJSONObject("charges");
                String br_cr = chargesObj.getString("commission");
                String charges = chargesObj.getString("ccf");

                BigDecimal amount;
                try {
                    // The amount is read again from the field instead of the value that was sent.
                    // The text watcher clears charges on any edit, so the two match unless the
                    // field changes while the request is in flight.
                    amount = new BigDecimal(txtAmount.getText().toString().trim());
                } catch (Exception e) {
                    amount = BigDecimal.ZERO;
                }

                BigDecimal dCharges;
                try {
                    dCharges = new BigDecimal(charges);
                } catch (Exception e) {
                    dCharges = BigDecimal.ZERO;
                }
                tvCharges.setText(dCharges.setScale(2, RoundingMode.HALF_UP).toPlainString());

                BigDecimal total = amount.add(dCharges);
                tvAmount.setText(total.setScale(2, RoundingMode.HALF_UP).toPlainString());

                BigDecimal dBrCr;
                try {
                    dBrCr = new BigDecimal(br_cr);
                } catch (Exception e) {
                    dBrCr = BigDecimal.ZERO;
                }
                tvCommission.setText(dBrCr.setScale(2, RoundingMode.HALF_UP).toPlainString());

                // Only the charge buttons are switched here. The generate-OTP button stays as
                // clearCharges last set it.
                btnViewCharges.setVisibility(View.GONE);
                chargesLayout.setVisibility(View.VISIBLE);
            } else {
                // If Status is not 1
                String message = jsonObject.getString("message");
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This endpoint signals success with status "4", not "1". message is read before the status
     * check, so a reply without it throws and nothing is shown.
     */
    private void parseOTPResponse(String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            if (status.equals("4")) {
                JSONObject dataObject = jsonObject.getJSONObject("data");
                // The new key replaces the one from the Intent and is sent with the transfer. The
                // OTP field and transfer button appear only at this point.
                referenceKey = dataObject.getString("referenceKey");
                btnTransfer.setVisibility(View.VISIBLE);
                txtOTP.setVisibility(View.VISIBLE);
                btnGenerateOTP.setVisibility(View.GONE);
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status "1" means success and "3" means pending, and both open the receipt and close this
     * screen. Any other status only shows the server message. txn_id and bank_reference are read
     * after the success toast, so if either key is missing, the toast appears but no receipt
     * opens.
     */
    private void parseTransferJSON(String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            if (status.equals("1") || status.equals("3")) {
                Global.showToast(this, ToastType.SUCCESS, message);
                String transaction_id = jsonObject.getString("txn_id");
                String bank_reference = jsonObject.getString("bank_reference");

                Intent intent = new Intent(this, Pay2NewDMTReceipt.class);
                intent.putExtra("BeneficiaryName", txtBeneficiaryName.getText().toString().trim());
                intent.putExtra("AccountNumber", txtAccountNumber.getText().toString().trim());
                intent.putExtra("Bank", bene.getBank());
                intent.putExtra("IFSCode", txtIFSCCode.getText().toString().trim());
                intent.putExtra("Mode", txtMode.getText().toString().trim());
                intent.putExtra("Amount", txtAmount.getText().toString().trim());
                intent.putExtra("ReferenceNumber", bank_reference);
                intent.putExtra("RequestID", transaction_id);
                intent.putExtra("Message", message);
                // CCF is taken from the charges view as it reads now. It is empty when charges
                // were never fetched or were cleared by an amount or mode change.
                intent.putExtra("CCF", tvCharges.getText().toString().trim());
                // The receipt gets a success or pending label chosen by the same status check.
                intent.putExtra("Status", status.equals("1") ? getResources().getString(R.string.success) : getResources().getString(R.string.pending));
                startActivity(intent);
                // Finishing means that going back from the receipt does not return to this
                // filled-in form.
                finish();
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // GPS Location Code Started Here..............

    private void checkLocation() {

        // Both branches make the same permission request, so whether a rationale should be shown
        // does not change the behaviour. With the permission already granted, it goes straight to
        // getLocation.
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

    /**
     * Called again from the permission, settings and dialog paths, so the previous callback is
     * removed first to keep callbacks from stacking. Each call checks the location settings, then
     * asks for high-accuracy updates, and the new callback stops them after the first result.
     */
    private void getLocation() {
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient mSettingsClient = LocationServices.getSettingsClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location mCurrentLocation = locationResult.getLastLocation();
                // Updates are stopped before the fix is stored, so only the first result updates
                // the coordinates.
                stopLocationUpdates();
                getLastLocation(mCurrentLocation);
            }
        };

        // Create the location request to start receiving updates
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // Create LocationSettingsRequest object using location request
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // Check whether location settings are satisfied
        mSettingsClient
                .checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        //noinspection MissingPermission
                        fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    }
                }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure is cast to ApiException to read the settings status code.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Show the dialog by calling startResolutionForResult(), and check the
                        // result in onActivityResult().
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            // The user's answer to the system settings dialog comes back through
                            // onActivityResult with REQUEST_CHECK_SETTINGS.
                            rae.startResolutionForResult(Pay2NewDMT.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sie) {
                            Global.showToast(Pay2NewDMT.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    // Settings that the dialog cannot fix only produce a toast, and any other
                    // status code is passed over without feedback.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        Global.showToast(Pay2NewDMT.this, ToastType.ERROR, errorMessage);
                }
            }
        });
    }

    /**
     * A null location leaves the coordinates unchanged, which are still 0.0 if no earlier fix was
     * stored.
     */
    private void getLastLocation(Location mCurrentLocation) {
        if (mCurrentLocation != null) {
            longitude = mCurrentLocation.getLongitude();
            latitude = mCurrentLocation.getLatitude();
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    /**
     * Only a failed removal does anything, and it is logged; the completion and success listeners
     * are empty.
     */
    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(mLocationCallback).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        }).addOnSuccessListener(this, new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * The dialog cannot be cancelled. Its only button runs checkLocation again, so the user keeps
     * getting permission and settings prompts until a fix is obtained or the permission is denied
     * for good.
     */
    private void showLocationDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(R.string.please_enable_location);
        alertDialogBuilder.setMessage(R.string.location_is_required_for_this_transaction);
        alertDialogBuilder.setNeutralButton(R.string.enable_location, new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int id) {
                checkLocation();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        // show() can throw if the activity window is no longer valid, and here that is only
        // logged.
        try {
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Granted leads to getLocation. Denied while the rationale check returns false shows only a
     * toast, so the dialog loop stops there. Any other case, including an empty result array,
     * shows the dialog, which asks again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            } else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.location_is_required_for_this_transaction));
            } else {
                showLocationDialog();
            }
        }
    }
    // GPS Location Code Ended Here...............

    @Override
    public void onIPResponse(String ip) {
        // Runs once the PIN is accepted and GetIP has an address. Amount, mode and OTP are read
        // from the fields at this moment, the coordinates come from the last fix, and every value
        // is passed through Global.encrypt before being posted.
        HashMap<String, String> data = new HashMap<>();
        data.put("remitterMobile", Global.encrypt(mobile_number));
        data.put("beneficiaryId", Global.encrypt(bene.getId()));
        data.put("transferMode", Global.encrypt(txtMode.getText().toString().trim()));
        data.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
        data.put("latitude", Global.encrypt(latitude.toString()));
        data.put("longitude", Global.encrypt(longitude.toString()));
        data.put("ip", Global.encrypt(ip));
        data.put("bene_name", Global.encrypt(bene.getName()));
        data.put("account_number", Global.encrypt(bene.getAccount()));
        data.put("bank", Global.encrypt(bene.getBank()));
        data.put("ifsc", Global.encrypt(bene.getIfsc()));
        data.put("otp", Global.encrypt(txtOTP.getText().toString().trim()));
        data.put("referenceKey", Global.encrypt(referenceKey));

        // The tag is set just before the request so that onResponse sends the reply to
        // parseTransferJSON.
        SERVER_REQUEST = TRANSFER;
        String URL = URLPaths.PAY2NEW_DMT_TRANSFER;
        new ServerRequest(this, this, URL, data, this, true).execute();
    }

    /**
     * Shows the amount section without verifying the account.
     */
    public void onYesClick(View view){
        amount_layout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts the verification branch. It first fetches the verification charge with an empty body
     * under the AC_VERIFICATION_CHARGES tag.
     */
    public void onNoClick(View view) {
        if (checkVerifyInput()) {
            SERVER_REQUEST = AC_VERIFICATION_CHARGES;
            HashMap<String, String> data = new HashMap<>();
            new ServerRequest(this, this, URLPaths.PAY2NEW_AC_VERIFICATION_CHARGES, data, this, true).execute();
        }
    }

    /**
     * With status "1", the commission_surcharge value is placed into the confirmation text. Yes
     * posts the account, IFSC, mobile number and coordinates through AcVerify, and No just closes
     * the sheet.
     */
    private void parseAcVerifyCharges(String response) {
        try {
            final JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            if (status.equals("1")) {
                JSONObject dataObj = jsonObject.getJSONObject("data");
                String charges = dataObj.getString("commission_surcharge");

                BottomSheetMaterialDialog mDialog = new BottomSheetMaterialDialog.Builder(this)
                        .setTitle(getResources().getString(R.string.account_verification))
                        .setMessage(getResources().getString(R.string.account_verification_msg, charges))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                HashMap<String, String> data = new HashMap<>();
                                data.put("remitterMobile", Global.encrypt(mobile_number));
                                data.put("account_number", Global.encrypt(txtAccountNumber.getText().toString().trim()));
                                data.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));
                                data.put("latitude", Global.encrypt(latitude.toString()));
                                data.put("longitude", Global.encrypt(longitude.toString()));

                                String URL = URLPaths.PAY2NEW_DMT_ACCOUNT_VALIDATION;
                                // AcVerify reports to onAcVerifyResponse, not onResponse, so
                                // SERVER_REQUEST is left unchanged by this call.
                                new AcVerify(Pay2NewDMT.this, Pay2NewDMT.this, URL, data, Pay2NewDMT.this, true).sendRequest();
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .build();

                // Show Dialog
                mDialog.show();
            } else {
                // If Status is not 1
                String message = jsonObject.getString("message");
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * valid becomes true only in the final branch, after location, account number and IFSC have
     * all passed. The IFSC must be at least 11 characters after trimming: "ABCD0123456" passes,
     * while "ABCD012345", with 10, fails.
     */
    private Boolean checkVerifyInput() {
        Boolean valid = false;
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else if (txtAccountNumber.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_account_number));
        } else if (txtIFSCCode.getText().toString().trim().equals("")) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_ifsc_code));
        } else if (txtIFSCCode.getText().toString().trim().length() < 11) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_ifsc_code));
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Shows the returned text as the account holder name next to the bank, IFSC and account number
     * taken from the form. The dialog cannot be cancelled: OK reveals the amount section, and
     * Cancel just closes it.
     */
    @Override
    public void onAcVerifyResponse(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCancelable(false);
        View view = LayoutInflater.from(this).inflate(R.layout.pay2new_verify_account_dialog, null);
        TextView tvMessage = view.findViewById(R.id.tvMessage);

        TextView tvAccountHolderName = view.findViewById(R.id.tvAccountHolderName);
        TextView tvBank = view.findViewById(R.id.tvBank);
        TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
        TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
        Button btnOK = view.findViewById(R.id.btnOK);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        tvAccountHolderName.setText(message);
        tvBank.setText(txtBeneficiaryBank.getText().toString().trim());
        tvIFSCCode.setText(txtIFSCCode.getText().toString().trim());
        tvAccountNumber.setText(txtAccountNumber.getText().toString().trim());

        dialog.setView(view);

        AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        // The buttons belong to the inflated view, so their listeners still work after show().
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                amount_layout.setVisibility(View.VISIBLE);
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        ClickGuard.guard(btnOK);
    }
}
