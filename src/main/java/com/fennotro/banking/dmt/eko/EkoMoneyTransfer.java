/*
 * Screen for sending a money transfer to a beneficiary passed in by the launching Intent. The user
 * picks a transfer mode and amount, fetches the charges for that pair, and only then sees the
 * Transfer button. Transfer asks for confirmation and opens EnterPIN for a result. A confirmed PIN
 * posts the transfer with the device's latitude and longitude, then opens DMTReceipt on success or
 * pending. Location comes from the fused location provider after a settings check, and a transfer
 * is refused while both coordinates are still 0.0. SERVER_REQUEST records the last request sent so
 * onResponse can pick the parser, so it must be set before each ServerRequest runs.
 */
package com.fennotro.banking.dmt.eko;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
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
import com.fennotro.banking.dmt.DMTReceipt;
import com.fennotro.banking.dmt.eko.data.EkoRecipient;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ResponseCodes;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements ServerResponseListener because every ServerRequest started here passes this activity
 * as its listener, and each reply comes back through onResponse.
 */
public class EkoMoneyTransfer extends AppCompatActivity implements ServerResponseListener {

    private TextInputEditText txtBeneficiaryCode, txtBeneficiaryName, txtAccountNumber, txtIFSCCode, txtAmount;
    private AutoCompleteTextView txtMode;
    /**
     * tvOperatorID holds the id of the chosen mode and is what gets sent as mode, while txtMode
     * shows only the mode name.
     */
    private TextView tvAmount, tvCCF, tvOperatorID, tvChargesLabel, tvCharges, tvGST, tvCommissionWithoutGST, tvCommissionWithGST, tvTDS, tvChargesGST, tvCommissionGST;
    private LinearLayout chargesDetailsLayout;
    private RoundRectView chargesLayout;
    private Button btnViewCharges, btnTransfer;

    /**
     * mobile_number and bene are set only when the launching Intent carries both the Beneficiary
     * and MobileNumber extras; the transfer request and the receipt read them.
     */
    private String mobile_number;
    private EkoRecipient bene;

    /**
     * Tags for the last request sent; onResponse compares SERVER_REQUEST with the other three to
     * choose a parser. The start value 0 matches none of them, so a reply arriving before any tag
     * is set is ignored.
     */
    private Integer SERVER_REQUEST = 0, TRANSFER = 1, CALCULATE_CHARGES = 2, GET_OPERATORS = 3;

    /**
     * Request code for the location-settings resolution prompt, handled in onActivityResult.
     * Updates are asked for every 10000 ms, and are accepted as often as every 5000 ms, half that
     * interval.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    /**
     * 0.0 for both coordinates means no fix yet; checkInput blocks a transfer in that state and
     * shows the location dialog.
     */
    Double longitude = 0.0, latitude = 0.0;
    private Integer REQUEST_LOCATION_PERMISSION = 101;
    private FusedLocationProviderClient fusedLocationClient;

    /**
     * Non-null once getLocation has run; getLocation and onDestroy use it to remove updates that
     * are already registered.
     */
    private LocationCallback mLocationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eko_money_transfer);

        getSupportActionBar().setTitle(R.string.dmt);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        txtBeneficiaryCode = (TextInputEditText) findViewById(R.id.txtBeneficiaryCode);
        txtBeneficiaryName = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        txtAccountNumber = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        txtIFSCCode = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        btnTransfer = (Button) findViewById(R.id.btnTransfer);
        txtAmount = (TextInputEditText) findViewById(R.id.txtAmount);
        btnViewCharges = (Button) findViewById(R.id.btnViewCharges);
        chargesLayout = (RoundRectView) findViewById(R.id.chargesLayout);
        txtMode = (AutoCompleteTextView) findViewById(R.id.txtMode);
        tvOperatorID = (TextView) findViewById(R.id.tvOperatorID);
        tvChargesLabel = (TextView) findViewById(R.id.tvChargesLabel);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        tvCCF = (TextView) findViewById(R.id.tvCCF);
        chargesDetailsLayout = (LinearLayout) findViewById(R.id.chargesDetailsLayout);
        tvCharges = (TextView) findViewById(R.id.tvCharges);
        tvGST = (TextView) findViewById(R.id.tvGST);
        tvCommissionWithoutGST = (TextView) findViewById(R.id.tvCommissionWithoutGST);
        tvCommissionWithGST = (TextView) findViewById(R.id.tvCommissionWithGST);
        tvTDS = (TextView) findViewById(R.id.tvTDS);
        tvChargesGST = (TextView) findViewById(R.id.tvChargesGST);
        tvCommissionGST = (TextView) findViewById(R.id.tvCommissionGST);

        chargesDetailsLayout.setVisibility(View.GONE);

        Intent intent = getIntent();
        // Both extras are required; without them bene and mobile_number stay null and the
        // beneficiary fields stay empty.
        if (intent.hasExtra("Beneficiary") && intent.hasExtra("MobileNumber")) {
            bene = (EkoRecipient) intent.getSerializableExtra("Beneficiary");
            txtBeneficiaryCode.setText(bene.getRecipient_id());
            txtBeneficiaryName.setText(bene.getRecipient_name());
            txtAccountNumber.setText(bene.getAccount());
            txtIFSCCode.setText(bene.getIfsc());
            mobile_number = intent.getStringExtra("MobileNumber");
        }

        // Default mode list. Each DMTOperator shows its name through toString and keeps its id,
        // "1" or "2", for the request.
        ArrayList<DMTOperator> operators = new ArrayList<>();
        operators.add(new DMTOperator("1", getResources().getString(R.string.imps)));
        operators.add(new DMTOperator("2", getResources().getString(R.string.neft)));
        ArrayAdapter<DMTOperator> dmtAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, operators);
        txtMode.setAdapter(dmtAdapter);

        // Any edit to the amount drops the charges on screen and hides Transfer, so charges must
        // be fetched again for the new amount before a transfer can start.
        txtAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // DO NOTHING
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // DO NOTHING
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearCharges();
            }
        });

        // Tapping the field opens the whole list without any typing.
        txtMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txtMode.showDropDown();
            }
        });

        ClickGuard.guard(btnTransfer, new View[]{btnViewCharges});

        txtMode.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The id comes from the adapter item, not the shown text. It is copied into
                // tvOperatorID, which both validators require to be non-empty and which is sent as
                // mode; clearCharges then forces charges to be fetched again for the new mode.
                DMTOperator selectOperator = (DMTOperator) txtMode.getAdapter().getItem(position);
                tvOperatorID.setText(selectOperator.getOperator_id());
                clearCharges();
            }
        });

        // Starts the location flow at once, so a fix can be stored before the user confirms a
        // transfer.
        checkLocation();
    }

    /**
     * Click handler for the view-charges button. After checkChargesInput passes, it tags the
     * request as CALCULATE_CHARGES and posts the trimmed mode id and amount, each passed through
     * Global.encrypt. parseChargesJSON then fills the charges panel.
     */
    public void onViewChargesClick(View view) {
        if (checkChargesInput()) {
            // Set before execute, so onResponse sends the reply to parseChargesJSON.
            SERVER_REQUEST = CALCULATE_CHARGES;

            HashMap<String, String> map = new HashMap<>();
            map.put("mode", Global.encrypt(tvOperatorID.getText().toString().trim()));
            map.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));

            ServerRequest request = new ServerRequest(this, this, URLPaths.EKO_CALCULATE_DMT_CHARGES, map, this, true);
            request.execute();
        }
    }

    /**
     * Click handler for Transfer. After checkInput passes, a bottom sheet that cannot be cancelled
     * asks for confirmation. Yes opens EnterPIN with isEkoDMT set and waits for its result under
     * request code 9874, which onActivityResult handles; No only closes the sheet.
     */
    public void onTransferClick(View view) {
        if (checkInput()) {
            BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.dmt))
                    .setMessage(getResources().getString(R.string.are_you_sure_you_want_to_transfer))
                    .setCancelable(false)
                    .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            dialogInterface.dismiss();

                            Intent intent = new Intent(EkoMoneyTransfer.this, EnterPIN.class);
                            intent.putExtra("isEkoDMT", true);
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
            mBottomSheetDialog.show();
        }
    }

    /**
     * Returns the screen to its state before charges were fetched: view-charges is shown, the
     * charges panel and Transfer are hidden, and only tvAmount and tvCCF are blanked.
     */
    private void clearCharges() {
        btnViewCharges.setVisibility(View.VISIBLE);
        chargesLayout.setVisibility(View.GONE);
        btnTransfer.setVisibility(View.GONE);

        tvAmount.setText("");
        tvCCF.setText("");
    }

    /**
     * The action-bar up arrow acts as the back button.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Checks run in order: location fix, beneficiary code, name, account number, mode, then
     * amount. The first failure shows its own message and the rest are skipped. Returns true only
     * when every check passes.
     */
    private Boolean checkInput() {
        Boolean flag = true;
        BigDecimal amount;
        // new BigDecimal throws on blank or non-numeric text; that case becomes zero, so it fails
        // the amount check below.
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        // Exactly 0.0 for both coordinates is the unset value; a stored fix with either coordinate
        // non-zero passes.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            flag = false;
            showLocationDialog();
        } else if(txtBeneficiaryCode.getText().toString().trim().equals("")) {
            flag = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_beneficiary_code));
        } else if(txtBeneficiaryName.getText().toString().trim().equals("")) {
            flag = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_beneficiary_name));
        } else if(txtAccountNumber.getText().toString().trim().equals("")) {
            flag = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_enter_account_number));
        } else if (txtMode.getText().toString().trim().equals("") || tvOperatorID.getText().toString().trim().equals("")) {
            flag = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_mode));
        } else {
            // compareTo returns -1, 0 or 1, so < 1 rejects zero and negatives. "0.00" gives 0 and
            // is rejected, "-5" gives -1 and is rejected, and "150" gives 1 and passes.
            if (amount.compareTo(BigDecimal.ZERO) < 1) {
                flag = false;
                txtAmount.setError(getResources().getString(R.string.please_enter_amount));
                txtAmount.requestFocus();
            }
        }

        return flag;
    }

    /**
     * Shorter check used before fetching charges. Only the mode and a positive amount are needed,
     * under the same rules as in checkInput; beneficiary fields and location are not checked at
     * this step.
     */
    private Boolean checkChargesInput() {
        Boolean flag = true;
        BigDecimal amount;
        try {
            amount = new BigDecimal(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = BigDecimal.ZERO;
        }

        if (txtMode.getText().toString().trim().equals("") || tvOperatorID.getText().toString().trim().equals("")) {
            flag = false;
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_mode));
        }  else {
            if (amount.compareTo(BigDecimal.ZERO) < 1) {
                flag = false;
                txtAmount.setError(getResources().getString(R.string.please_enter_amount));
                txtAmount.requestFocus();
            }
        }

        return flag;
    }

    /**
     * Dispatches on SERVER_REQUEST, the tag of the last request started. When isError is true
     * nothing is parsed and the screen stays as it is.
     */
    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_REQUEST.compareTo(CALCULATE_CHARGES) == 0) {
                parseChargesJSON(response);
            } else if (SERVER_REQUEST.compareTo(TRANSFER) == 0) {
                parseTransferJSON(response);
            } else if (SERVER_REQUEST.compareTo(GET_OPERATORS) == 0) {
                parseOperatorsJSON(response);
            }
        }
    }

    /**
     * Handles two results: the PIN screen under 9874 and the location-settings prompt under
     * REQUEST_CHECK_SETTINGS.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 9874 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The PIN screen must also return Status set to true; RESULT_OK alone does not
                // send the transfer.
                if (data.getBooleanExtra("Status" ,false)) {
                    // Values are read from the form at send time, trimmed, and passed through
                    // Global.encrypt; mobile_number comes from the launching Intent.
                    HashMap<String, String> map = new HashMap<>();
                    map.put("mobile_number", Global.encrypt(mobile_number));
                    map.put("amount", Global.encrypt(txtAmount.getText().toString().trim()));
                    map.put("mode", Global.encrypt(tvOperatorID.getText().toString().trim()));
                    // Latitude and then longitude, joined by one space. For example, 1.5 and 2.25
                    // become "1.5 2.25" before encryption.
                    map.put("location", Global.encrypt(latitude + " " + longitude));
                    map.put("recipient_id", Global.encrypt(txtBeneficiaryCode.getText().toString().trim()));
                    map.put("banking_name", Global.encrypt(txtBeneficiaryName.getText().toString().trim()));
                    map.put("account_number", Global.encrypt(txtAccountNumber.getText().toString().trim()));
                    map.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));

                    // Tag set before execute, so the reply goes to parseTransferJSON.
                    SERVER_REQUEST = TRANSFER;

                    ServerRequest request = new ServerRequest(this, this, URLPaths.EKO_MONEY_TRANSFER, map, this, true);
                    request.execute();
                }
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                // The user turned location on, so a fix is requested now; if they declined, the
                // dialog asks again.
                case Activity.RESULT_OK:
                    getLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationDialog();
                    break;
            }
        }
    }

    /**
     * Expects status and message fields. On DMT_CHARGES_SUCCESS, message is an object with amount
     * and charges. On DMT_CHARGES_FAILED it is text appended to the failure toast. Any other
     * status, or a JSON error, leaves the screen unchanged apart from a logged stack trace.
     */
    private void parseChargesJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = jsonObject.getString("status");

            if (status.equals(ResponseCodes.DMT_CHARGES_SUCCESS.toString())) {
                JSONObject object = jsonObject.getJSONObject("message");
                String amount = object.getString("amount");
                BigDecimal b1;
                try {
                    b1 = new BigDecimal(amount);
                } catch (Exception e) {
                    b1 = BigDecimal.ZERO;
                }
                // Shown to two decimals, rounded half up: "100.005" gives "100.01" and "12.5"
                // gives "12.50". Text that does not parse is shown as "0.00".
                tvAmount.setText(b1.setScale(2, RoundingMode.HALF_UP).toPlainString());

                String charges = object.getString("charges");
                BigDecimal b2;
                try {
                    b2 = new BigDecimal(charges);
                } catch (Exception e) {
                    b2 = BigDecimal.ZERO;
                }
                tvCCF.setText(b2.setScale(2, RoundingMode.HALF_UP).toPlainString());

                // Only here do the charges panel and Transfer appear; clearCharges undoes this
                // whenever the amount or the mode changes.
                btnViewCharges.setVisibility(View.GONE);
                chargesLayout.setVisibility(View.VISIBLE);
                btnTransfer.setVisibility(View.VISIBLE);
            } else if(status.equals(ResponseCodes.DMT_CHARGES_FAILED.toString())) {
                String message = jsonObject.getString("message");
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.failed_to_calculate_charges) + " " + message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If fine location is not granted, asks for it, and the answer arrives in
     * onRequestPermissionsResult; if it is already granted, goes straight to getLocation.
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

    /**
     * Asks for one high-accuracy fix. A callback from an earlier call is removed first, so two
     * never run together. The settings check runs before updates are requested. On success,
     * updates start on the calling thread's Looper; on failure, the user may get the system prompt
     * to change settings, and the answer comes to onActivityResult.
     */
    private void getLocation() {
        // mLocationCallback and fusedLocationClient are set together below, so a non-null callback
        // means the client exists as well.
        if (mLocationCallback != null) {
            stopLocationUpdates();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient client = LocationServices.getSettingsClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(@NonNull LocationResult locationResult) {
                super.onLocationResult(locationResult);

                // Takes the newest location in the batch and removes updates at once, so each
                // getLocation call stores at most one fix.
                Location currentLocation = locationResult.getLastLocation();
                stopLocationUpdates();
                getLastLocation(currentLocation);
            }
        };

        final LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        // This high-accuracy request is what the settings check below is run against.
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);

        client.checkLocationSettings(builder.build())
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The settings task fails here with an ApiException whose status code
                        // picks the case; any code other than the two below is ignored.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:
                                try {
                                    ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                    // Shows the system prompt to turn on location; the outcome
                                    // returns to onActivityResult with REQUEST_CHECK_SETTINGS.
                                    resolvableApiException.startResolutionForResult(EkoMoneyTransfer.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sendIntentException) {
                                    Global.showToast(EkoMoneyTransfer.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                                }
                                break;
                            // Settings cannot be changed from a prompt here, so only a toast is
                            // shown and no fix is taken.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = getResources().getString(R.string.gps_not_enabled);
                                Global.showToast(EkoMoneyTransfer.this, ToastType.ERROR, errorMessage);
                                break;
                        }
                    }
                });
    }

    /**
     * Stores the fix. A null location leaves the earlier coordinates, or the 0.0 start values, in
     * place and shows a toast, so checkInput still blocks if no fix was ever stored.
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
     * Unregisters mLocationCallback from fusedLocationClient; getLocation sets both before this
     * can be called.
     */
    private void stopLocationUpdates() {
        Task<Void> voidTask = fusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // DO NOTHING
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Both are null when the permission was never granted and getLocation never ran.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    /**
     * Granted: fetch a fix. Denied with no rationale to show, which happens once the user has
     * chosen not to be asked again: only a toast. Any other case, including an empty result array
     * from an interrupted request: the location dialog asks again.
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

    /**
     * The dialog cannot be cancelled, and its only button re-runs checkLocation. The user keeps
     * being asked until permission and settings allow a fix, or the permission is denied for good.
     * A failure to show the dialog is only logged.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {
                checkLocation();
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
     * Reads status and message first. SUCCESS or "3" counts as accepted; then a res object with
     * ref_no and txn_id must be present, and the receipt opens with the form's values. Any other
     * status shows message as an error toast. A JSON error at any step is logged and the screen
     * stays.
     */
    private void parseTransferJSON(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");

            if (status.equals(ResponseCodes.SUCCESS.toString()) || status.equals("3")) {
                Global.showToast(this, ToastType.SUCCESS, message);

                JSONObject object = jsonObject.getJSONObject("res");
                String ref_no = object.getString("ref_no");
                String txn_id = object.getString("txn_id");

                Intent intent = new Intent(this, DMTReceipt.class);
                intent.putExtra("BeneficiaryCode", txtBeneficiaryCode.getText().toString().trim());
                intent.putExtra("BeneficiaryName", txtBeneficiaryName.getText().toString().trim());
                intent.putExtra("AccountNumber", txtAccountNumber.getText().toString().trim());
                // The bank comes from the beneficiary passed in the Intent, since no field on this
                // screen holds it.
                intent.putExtra("Bank", bene.getBank());
                intent.putExtra("IFSCode", txtIFSCCode.getText().toString().trim());
                intent.putExtra("Mode",txtMode.getText().toString().trim());
                intent.putExtra("Amount", txtAmount.getText().toString().trim());
                intent.putExtra("ReferenceNumber", ref_no);
                intent.putExtra("RequestID", txn_id);
                intent.putExtra("Message", message);
                // The whole amount is reported as succeeded and none as failed.
                intent.putExtra("SuccessAmount", txtAmount.getText().toString().trim());
                intent.putExtra("FailedAmount","0");
                intent.putExtra("CCF", tvCCF.getText().toString().trim());

                // Status "3" is labelled pending on the receipt and SUCCESS is labelled success;
                // the toast above has already shown the server's own message.
                if (status.equals(ResponseCodes.SUCCESS.toString())) {
                    message = getResources().getString(R.string.success);
                } else {
                    message = getResources().getString(R.string.pending);
                }

                intent.putExtra("Status", message);
                startActivity(intent);
                // Closes this screen, so going back from the receipt does not return to the filled
                // form.
                finish();
            } else {
                Global.showToast(this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mode entry for the txtMode adapter. toString returns the name, which ArrayAdapter shows in
     * the list and the field; the id is read through getOperator_id when an item is picked.
     */
    private class DMTOperator {
        private String operator_id;
        private String operator_name;

        public DMTOperator(String operator_id, String operator_name) {
            this.operator_id = operator_id;
            this.operator_name = operator_name;
        }

        public String getOperator_id() {
            return operator_id;
        }

        public void setOperator_id(String operator_id) {
            this.operator_id = operator_id;
        }

        public String getOperator_name() {
            return operator_name;
        }

        public void setOperator_name(String operator_name) {
            this.operator_name = operator_name;
        }

        @NonNull
        @Override
        public String toString() {
            return this.operator_name;
        }
    }

    /**
     * Runs when SERVER_REQUEST is GET_OPERATORS. Expects a top-level array of objects with
     * operator_id and operator_name, and replaces the mode list with them. On a parse error the
     * entries read so far are still installed, so JSON that fails at once leaves an empty list in
     * place of the defaults.
     */
    private void parseOperatorsJSON(String response) {
        ArrayList<DMTOperator> operators = new ArrayList<>();

        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                String operator_id = jsonObject.getString("operator_id");
                String operator_name = jsonObject.getString("operator_name");

                operators.add(new DMTOperator(operator_id, operator_name));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        ArrayAdapter<DMTOperator> dmtAdapter = new ArrayAdapter<>(this, R.layout.list_item, R.id.txt, operators);
        txtMode.setAdapter(dmtAdapter);
    }
}
