/*
 * Lets a user add a money-transfer beneficiary for a remitter whose mobile number arrives in the
 * launching intent. It can also verify the account with the bank before adding it. On start it
 * loads the bank list into an autocomplete field. Picking a bank fills the IFSC code and a hidden
 * bank id, which the add request uses later. One field, SERVER_REQUEST, records which call was
 * started last, so that onResponse knows how to read the reply. Verification first needs a device
 * location, obtained through permission, settings and location-update steps. It then asks the
 * server for the charge and sends a validation request only after the user accepts that charge.
 */
package com.fennotro.banking.dmt.pay2new;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.google.android.material.textfield.TextInputEditText;
import com.fennotro.R;
import com.fennotro.banking.dmt.pay2new.data.AcVerify;
import com.fennotro.banking.dmt.pay2new.data.AcVerifyResponse;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.Global;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Pay2NewDMTAddBeneficiary extends AppCompatActivity implements ServerResponseListener, AcVerifyResponse {

    /**
     * Tells onResponse how to parse the reply. It is set just before each ServerRequest is
     * started, so a reply is read using the value of the most recently started request.
     */
    private Integer SERVER_REQUEST = 0;
    /**
     * Request-kind codes compared against SERVER_REQUEST in onResponse; each must stay distinct.
     */
    private final Integer GET_BANKS = 1;
    private final Integer ADD_BENEFICIARY = 2;
    private final Integer AC_VERIFICATION_CHARGES = 3;

    private TextInputEditText txtFirstName, txtIFSCCode, txtAccountNumber, txtBeneMobile;
    private AutoCompleteTextView txtBank;
    private TextView tvBankID;
    private String remitter_mobile_number;
    /**
     * Banks from the last bank-list reply. Validation, bank-id lookup and the dropdown adapter all
     * read this list. It is empty until that reply is parsed, and it is also empty if the reply
     * failed.
     */
    private ArrayList<InstantPayBank> list = new ArrayList<>();
    private Button btnAdd;

    private LinearLayout verification_layout;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Half of the 10000 ms interval, so updates may arrive as often as every 5000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS =
            UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    /**
     * Request codes that onActivityResult and onRequestPermissionsResult use to tell their
     * callbacks apart. They must differ from each other and from the 1234 used for the
     * verification-code screen.
     */
    private static final int REQUEST_CHECK_SETTINGS = 100;
    private final int REQUEST_LOCATION_PERMISSION = 101;
    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * Both stay 0.0 until a location fix arrives. checkVerifyInput treats exactly 0.0 for both as
     * "no location yet".
     */
    Double longitude = 0.0, latitude = 0.0;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_dmtadd_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        txtFirstName = findViewById(R.id.txtFirstName);
        txtIFSCCode = findViewById(R.id.txtIFSCCode);
        txtAccountNumber = findViewById(R.id.txtAccountNumber);
        txtBank = findViewById(R.id.txtBank);
        btnAdd = findViewById(R.id.btnAdd);
        tvBankID = findViewById(R.id.tvBankID);
        txtBeneMobile = findViewById(R.id.txtBeneMobile);
        verification_layout = findViewById(R.id.verification_layout);

        Intent intent = getIntent();
        if (intent.hasExtra("MobileNumber")) {
            remitter_mobile_number = intent.getStringExtra("MobileNumber");
        }

        // AllCaps turns typed letters into upper case, and the length filter caps input at 11
        // characters. Together with the "length < 11" checks later, an accepted IFSC code is
        // exactly 11 characters.
        txtIFSCCode.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(11) });

        // Set before the request starts so that the reply is parsed as a bank list. The request
        // carries an empty parameter map.
        SERVER_REQUEST = GET_BANKS;
        String URL = URLPaths.PAY2NEW_DMT_BANK_LIST;
        HashMap<String, String> hashMap = new HashMap<>();
        ServerRequest request = new ServerRequest(Pay2NewDMTAddBeneficiary.this, Pay2NewDMTAddBeneficiary.this, URL, hashMap, Pay2NewDMTAddBeneficiary.this, true);
        request.execute();

        // Applied to the Add button, which the layout presumably wires to onAddClick, since no
        // listener is set here.
        ClickGuard.guard(btnAdd);
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Every field is sent through Global.encrypt. bankId is looked up from the bank list by the
     * entered bank name.
     */
    public void onAddClick(View view) {
        // checkInput stops at the first failing field, so no request is sent unless every field
        // passes.
        if (checkInput()) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("remitterMobile", Global.encrypt(remitter_mobile_number));
            hashMap.put("name", Global.encrypt(txtFirstName.getText().toString().trim()));
            hashMap.put("accountNumber", Global.encrypt(txtAccountNumber.getText().toString().trim()));
            hashMap.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));
            // When several banks share a name, the bank id comes from the dropdown selection; see
            // getBankId.
            hashMap.put("bankId", Global.encrypt(getBankId(txtBank.getText().toString().trim())));
            hashMap.put("beneMobile", Global.encrypt(txtBeneMobile.getText().toString().trim()));

            String URL = URLPaths.PAY2NEW_DMT_BENEFICIARY_REGISTRATION;
            // Set before execute so the reply goes to parseJSON.
            SERVER_REQUEST = ADD_BENEFICIARY;
            ServerRequest request = new ServerRequest(Pay2NewDMTAddBeneficiary.this, Pay2NewDMTAddBeneficiary.this, URL, hashMap, Pay2NewDMTAddBeneficiary.this, true);
            request.execute();
        }
    }

    /**
     * Checks the fields in screen order and marks only the first failure with an error and focus,
     * so the user fixes one field at a time. The bank must match a loaded bank name exactly,
     * including case. The IFSC code needs 11 characters, and the beneficiary mobile must be 10
     * characters and pass Global.validateMobileNumber. For example, a 9-digit mobile fails the
     * length test before validateMobileNumber is called.
     */
    private Boolean checkInput() {
        Boolean flag = false;

        if (txtBank.getText().toString().trim().equals("")) {
            txtBank.setError(getResources().getString(R.string.please_enter_bank));
            txtBank.requestFocus();
        } else if (!isBankExists(txtBank.getText().toString().trim(), list)) {
            txtBank.setError(getResources().getString(R.string.please_enter_valid_bank));
            txtBank.requestFocus();
        } else if (txtAccountNumber.getText().toString().trim().equals("")) {
            txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
            txtAccountNumber.requestFocus();
        } else if (txtIFSCCode.getText().toString().trim().equals("")) {
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if (txtIFSCCode.getText().toString().trim().length() < 11) {
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if (txtFirstName.getText().toString().trim().equals("")) {
            txtFirstName.setError(getResources().getString(R.string.please_enter_name));
            txtFirstName.requestFocus();
        } else if (txtBeneMobile.getText().toString().trim().equals("")) {
            txtBeneMobile.setError(getResources().getString(R.string.please_enter_mobile_number));
            txtBeneMobile.requestFocus();
        } else if (!txtBeneMobile.getText().toString().trim().equals("") && !(txtBeneMobile.getText().toString().trim().length() == 10 && Global.validateMobileNumber(txtBeneMobile.getText().toString().trim()))) {
            txtBeneMobile.setError(getResources().getString(R.string.please_enter_valid_mobile_number));
            txtBeneMobile.requestFocus();
        } else {
            flag = true;
        }

        return flag;
    }

    @Override
    public void onResponse(String result, boolean isError) {
        // When the request reports an error, nothing is done here, whichever request it was.
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_BANKS) == 0) {


                // The list is replaced before parsing. A failed status or a parse exception leaves
                // it empty, or holding the banks parsed before the bad entry, and every bank name
                // entered then fails isBankExists.
                list = new ArrayList<>();
                try {
                    JSONObject response = new JSONObject(result);
                    if (response.getString("status").equals("1")) {
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String bankName = object.getString("name");
                            String branch_ifsc = object.getString("ifscGlobal");
                            String bank_id = object.getString("bankId");

                            InstantPayBank bank = new InstantPayBank(bankName, branch_ifsc, bank_id);
                            list.add(bank);
                        }
                    } else {
                        String responseStatusMessage = response.getString("message");
                        Global.showToast(Pay2NewDMTAddBeneficiary.this, ToastType.ERROR, responseStatusMessage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter is attached even when the list is empty. ArrayAdapter shows and
                // filters items by toString, which returns the bank name.
                ArrayAdapter<InstantPayBank> arrayAdapter = new ArrayAdapter(Pay2NewDMTAddBeneficiary.this, R.layout.list_item, R.id.txt, list);
                txtBank.setAdapter(arrayAdapter);
                // Suggestions appear only after three characters are typed.
                txtBank.setThreshold(3);
                txtBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The item is taken from the adapter rather than the list, because
                        // position i refers to the filtered suggestions and not to an index in
                        // list.
                        InstantPayBank selectedBank = (InstantPayBank) txtBank.getAdapter().getItem(i);
                        txtIFSCCode.setText(selectedBank.branch_ifsc);
                        // Storing the chosen bank's id lets getBankId tell apart banks that have
                        // the same name.
                        tvBankID.setText(selectedBank.bank_id);
                    }
                });
            } else if (SERVER_REQUEST.compareTo(ADD_BENEFICIARY) == 0) {

                parseJSON(result);
            } else if (SERVER_REQUEST.compareTo(AC_VERIFICATION_CHARGES) == 0) {

                parseAcVerifyCharges(result);
            }
        }

    }

    /**
     * Compares each trimmed bank name with the given name, case-sensitively. The loop does not
     * stop early, so a duplicate name still gives true, and an empty list gives false.
     */
    private Boolean isBankExists(String bankName, ArrayList<InstantPayBank> list) {
        Boolean result = false;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).bank_name.trim().equals(bankName)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Among banks whose trimmed name equals bankName, returns the one whose id matches the id
     * stored by the last dropdown pick. Otherwise it returns the first match, and an empty string
     * when nothing matches. For example, with two entries named "X" having ids 7 and 9: after
     * picking the id-9 entry it returns 9, but if the user only typed "X" and no pick stored 9 or
     * 7, it returns 7.
     */
    private String getBankId(String bankName) {
        String bankId = "";
        for (InstantPayBank bank : list) {
            if (bank.bank_name.trim().equals(bankName)) {
                if (bank.bank_id.equals(tvBankID.getText().toString().trim())) {
                    return bank.bank_id;
                }
                if (bankId.isEmpty()) {
                    bankId = bank.bank_id;
                }
            }
        }
        return bankId;
    }

    public void onVerifyClick(View view) {

        // When no location is known yet, checkVerifyInput opens the location dialog and returns
        // false. The user must tap Verify again after a fix arrives.
        if (checkVerifyInput()) {

            // This first request only fetches the verification charge. The actual validation is
            // sent from the confirmation sheet in parseAcVerifyCharges.
            SERVER_REQUEST = AC_VERIFICATION_CHARGES;
            String URL = URLPaths.PAY2NEW_AC_VERIFICATION_CHARGES;
            HashMap<String, String> hashMap = new HashMap<>();
            ServerRequest request = new ServerRequest(Pay2NewDMTAddBeneficiary.this, Pay2NewDMTAddBeneficiary.this, URL, hashMap, Pay2NewDMTAddBeneficiary.this, true);
            request.execute();
        }
    }

    /**
     * Location is checked before any field, so a missing fix always wins. Unlike checkInput, only
     * the bank field gets an inline error; the other failures show toasts. Bank existence and the
     * beneficiary name and mobile are not checked here.
     */
    private Boolean checkVerifyInput() {
        Boolean result = false;
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else if (txtBank.getText().toString().trim().equals("")) {
            txtBank.setError(getResources().getString(R.string.please_enter_bank));
            txtBank.requestFocus();
        } else if (txtAccountNumber.getText().toString().trim().equals("")) {
            Global.showToast(Pay2NewDMTAddBeneficiary.this, ToastType.ERROR, getResources().getString(R.string.please_enter_account_number));
        } else if (txtIFSCCode.getText().toString().trim().equals("")) {
            Global.showToast(Pay2NewDMTAddBeneficiary.this, ToastType.ERROR, getResources().getString(R.string.please_enter_ifsc_code));
        } else if (txtIFSCCode.getText().toString().trim().length() < 11) {
            Global.showToast(Pay2NewDMTAddBeneficiary.this, ToastType.ERROR, getResources().getString(R.string.please_enter_valid_ifsc_code));
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void onAcVerifyResponse(String accountHolderName) {

        // Non-cancelable, so the dialog closes only through its buttons.
        AlertDialog.Builder builder = new AlertDialog.Builder(Pay2NewDMTAddBeneficiary.this);
        builder.setCancelable(false);

        View view = LayoutInflater.from(Pay2NewDMTAddBeneficiary.this).inflate(R.layout.pay2new_verify_account_dialog, null);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        TextView tvAccountHolderName = view.findViewById(R.id.tvAccountHolderName);
        TextView tvBank = view.findViewById(R.id.tvBank);
        TextView tvIFSCCode = view.findViewById(R.id.tvIFSCCode);
        TextView tvAccountNumber = view.findViewById(R.id.tvAccountNumber);
        Button btnOK = view.findViewById(R.id.btnOK);
        Button btnCancel = view.findViewById(R.id.btnCancel);

        tvAccountHolderName.setText(accountHolderName);
        // The verified holder name is copied into the name field before the dialog shows. Both
        // buttons only dismiss the dialog, so the copied name stays whichever one is pressed.
        txtFirstName.setText(accountHolderName);
        tvBank.setText(txtBank.getText().toString().trim());
        tvIFSCCode.setText(txtIFSCCode.getText().toString().trim());
        tvAccountNumber.setText(txtAccountNumber.getText().toString().trim());

        builder.setView(view);
        AlertDialog dialog = builder.create();

        dialog.show();

        // Listeners are set on the inflated buttons after show(); they capture the local dialog to
        // dismiss it.
        btnOK.setOnClickListener(v -> dialog.dismiss());

        btnCancel.setOnClickListener(v -> dialog.dismiss());

        ClickGuard.guard(btnOK);
    }

    /**
     * Reads the add-beneficiary reply. Status "1" means the beneficiary was added: the screen
     * finishes with RESULT_OK. Status "4" means a code must be confirmed, so the reference key and
     * beneficiary id are passed to the verification-code screen. Any other status shows the server
     * message as an error.
     */
    private void parseJSON(String result) {
        try {
            JSONObject response = new JSONObject(result);
            String responseStatus = response.getString("status");
            String responseStatusMessage = response.getString("message");
            if (responseStatus.equals("1")) {
                Global.showToast(Pay2NewDMTAddBeneficiary.this, ToastType.SUCCESS, responseStatusMessage);
                setResult(RESULT_OK, new Intent(Pay2NewDMTAddBeneficiary.this, Pay2NewDMTBeneficiaries.class));
                finish();
            } else if (responseStatus.equals("4")) {
                Global.showToast(Pay2NewDMTAddBeneficiary.this, ToastType.INFORMATION, responseStatusMessage);
                JSONObject jsonObject = response.getJSONObject("data");
                String referenceKey = jsonObject.getString("referenceKey");
                String beneficiaryId = jsonObject.getString("beneficiaryId");
                Intent intent = new Intent(Pay2NewDMTAddBeneficiary.this, Pay2NewDMTVerificationCode.class);
                intent.putExtra("isAddBeneficiary", true);
                intent.putExtra("referenceKey", referenceKey);
                intent.putExtra("beneficiaryId", beneficiaryId);
                intent.putExtra("mobileNumber", remitter_mobile_number);
                // Request code 1234 is matched in onActivityResult, which finishes this screen
                // with RESULT_OK when the code screen succeeds.
                startActivityForResult(intent,1234);
            } else {
                Global.showToast(Pay2NewDMTAddBeneficiary.this, ToastType.ERROR, responseStatusMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Global.showToast(Pay2NewDMTAddBeneficiary.this, ToastType.ERROR, getResources().getString(R.string.unable_to_execute_request));
        }
    }

    /**
     * Status "1" carries commission_surcharge, which is shown in a non-cancelable confirmation
     * sheet. Only "Yes" sends the account validation. A missing key or bad JSON is only logged, so
     * the user sees nothing.
     */
    private void parseAcVerifyCharges(String result) {

        try {
            JSONObject response = new JSONObject(result);
            if (response.getString("status").equals("1")) {

                JSONObject jsonObject = response.getJSONObject("data");
                String commissionSurcharge = jsonObject.getString("commission_surcharge");

                new BottomSheetMaterialDialog.Builder(Pay2NewDMTAddBeneficiary.this)
                        .setTitle(getResources().getString(R.string.account_verification))
                        .setMessage(getResources().getString(R.string.account_verification_msg, commissionSurcharge))
                        .setCancelable(false)
                        .setPositiveButton(getResources().getString(R.string.yes), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();

                                // The validation uses the key account_number, while the add
                                // request uses accountNumber. Every value is passed through
                                // Global.encrypt, including the coordinates as Double.toString
                                // text.
                                HashMap<String, String> hashMap = new HashMap<>();
                                hashMap.put("remitterMobile", Global.encrypt(remitter_mobile_number));
                                hashMap.put("account_number", Global.encrypt(txtAccountNumber.getText().toString().trim()));
                                hashMap.put("ifsc", Global.encrypt(txtIFSCCode.getText().toString().trim()));
                                hashMap.put("latitude", Global.encrypt(latitude.toString()));
                                hashMap.put("longitude", Global.encrypt(longitude.toString()));

                                String URL = URLPaths.PAY2NEW_DMT_ACCOUNT_VALIDATION;
                                // The holder name from this request comes back through
                                // onAcVerifyResponse, not onResponse.
                                new AcVerify(Pay2NewDMTAddBeneficiary.this, Pay2NewDMTAddBeneficiary.this, URL, hashMap, Pay2NewDMTAddBeneficiary.this, true).sendRequest();
                            }
                        }).setNegativeButton(getResources().getString(R.string.no), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                dialogInterface.dismiss();
                            }
                        })
                        .build().show();
            } else {
                String responseStatusMessage = response.getString("message");
                Global.showToast(Pay2NewDMTAddBeneficiary.this, ToastType.ERROR, responseStatusMessage);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One entry from the bank-list reply. toString returns only the name, which is what the
     * dropdown shows and filters on.
     */
    private class InstantPayBank {
        private String bank_name;
        private String branch_ifsc;
        private String bank_id;


        public InstantPayBank(String bank_name, String branch_ifsc, String bank_id) {
            this.bank_name = bank_name;
            this.branch_ifsc = branch_ifsc;
            this.bank_id = bank_id;
        }

        public String getBank_name() {
            return bank_name;
        }

        public void setBank_name(String beneficiary_name) {
            this.bank_name = beneficiary_name;
        }

        public String getBranch_ifsc() {
            return branch_ifsc;
        }

        public void setBranch_ifsc(String branch_ifsc) {
            this.branch_ifsc = branch_ifsc;
        }

        @Override
        public String toString() {
            return bank_name;
        }

    }

    /**
     * Both branches make the same permission request. When the permission is already held, it
     * moves straight to getLocation; otherwise the outcome arrives in onRequestPermissionsResult.
     */
    private void checkLocation() {
        // first check if permissions was granted
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // permission is not granted, if should show it or not
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                // request permission again
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            } else {
                // request permission
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        REQUEST_LOCATION_PERMISSION);
            }
        } else {
            // permission already granted
            getLocation();
        }
    }

    /**
     * Builds a high-accuracy request and checks the device location settings against it. Only when
     * the settings pass does it start updates. A resolvable failure shows the system dialog, whose
     * result returns in onActivityResult with REQUEST_CHECK_SETTINGS.
     */
    private void getLocation() {
        //initialize the Location Interfaces
        if (fusedLocationClient != null && mLocationCallback != null) {
            // Any callback left from an earlier call is removed first, so that repeated taps on
            // "enable location" do not leave several callbacks registered.
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(this);

        // initialize location callback object
        mLocationCallback = new LocationCallback() {
            @SuppressLint("MissingPermission")
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                // Updates stop after the first result, so each getLocation call gives at most one
                // fix.
                stopLocationUpdates();

                getLastLocation(location);
            }
        };

        // create LocationSettingRequest object using location request
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();

        // check whether location settings are satisfied
        settingsClient.checkLocationSettings(locationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Status codes other than the two handled below produce no feedback. The
                        // cast assumes the failure is an ApiException.
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                                // show the dialog by calling startResolutionForResult(), and check the result in onActivityResult() method.
                                try {
                                    ResolvableApiException rae = (ResolvableApiException) e;
                                    rae.startResolutionForResult(Pay2NewDMTAddBeneficiary.this, REQUEST_CHECK_SETTINGS);
                                } catch (IntentSender.SendIntentException sie) {
                                    Global.showToast(Pay2NewDMTAddBeneficiary.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                                }
                                break;
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                // location settings are inadequate, and cannot be fixed here. Dialog not created.
                                String errorMessage = getResources().getString(R.string.gps_not_enabled);
                                Global.showToast(Pay2NewDMTAddBeneficiary.this, ToastType.ERROR, errorMessage);
                        }
                    }
                });
    }

    /**
     * A null location leaves the coordinates at their previous values (0.0 if no fix has arrived
     * yet) and shows an error toast.
     */
    private void getLastLocation(Location lastLocation) {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
            latitude = lastLocation.getLatitude();
        } else {
            Global.showToast(Pay2NewDMTAddBeneficiary.this, ToastType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    private void stopLocationUpdates() {
        // Only a failed removal has an effect, which is to log the exception; the complete and
        // success listeners do nothing.
        fusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                    }
                })
                .addOnSuccessListener(this, new OnSuccessListener<Void>() {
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
     * The dialog cannot be cancelled, and its single button starts the permission and location
     * steps through checkLocation. Exceptions from show() are only logged.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(Pay2NewDMTAddBeneficiary.this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialogInterface, int i) {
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

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Denial or an empty result reopens the location dialog, so verification cannot go on
        // without the permission. A denial for good only shows a toast.
        if (requestCode == REQUEST_LOCATION_PERMISSION){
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
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK means the settings were changed, so the settings check and location request
        // run again. RESULT_CANCELED brings the location dialog back; other result codes are
        // ignored.
        if (requestCode == REQUEST_CHECK_SETTINGS){
            switch (resultCode){
                case RESULT_OK :
                    // all required changes were successful, initiate location requests here
                    getLocation();
                    break;
                case RESULT_CANCELED :
                    // the user was asked to change settings, but chose not to
                    showLocationDialog();
                    break;
            }
        } else if (requestCode == 1234 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent(Pay2NewDMTAddBeneficiary.this, Pay2NewDMTBeneficiaries.class));
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Both are null if getLocation never ran, in which case there are no updates to remove.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

}
