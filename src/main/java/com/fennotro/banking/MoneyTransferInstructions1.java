/*
 * Lets the user pick a banking service to activate (money transfer or AEPS, in two variants each),
 * showing activation charges fetched from the server, then routes the choice through KYC checks to
 * either a direct activation request or an onboarding flow. onCreate requests the charges, reads
 * an optional "tag" extra that limits which options are visible, and starts a one-shot location
 * fetch whose coordinates are later sent with the Fingpay OTP request. The SERVER_REQUEST field
 * records which server call was last started, so the shared onResponse knows how to parse the
 * reply. Onboarding continues through activity results: OTP verification (1111) leads to Fingpay
 * eKYC (9999), and a successful eKYC of either kind triggers a user-data refresh.
 */
package com.fennotro.banking;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.fennotro.BuildConfig;
import com.fennotro.HomeActivity;
import com.fennotro.R;
import com.fennotro.WebViewActivity;
import com.fennotro.banking.data.DMTRequest;
import com.fennotro.banking.data.DMTRequestListener;
import com.fennotro.banking.data.MoneyTransferRequestType;
import com.fennotro.banking.onboarding.fingpay.FingpayEKYC;
import com.fennotro.banking.onboarding.fingpay.FingpayVerifyOTP;
import com.fennotro.banking.onboarding.pay2new.EKYC;
import com.fennotro.data.ClickGuard;
import com.fennotro.data.GetUserData;
import com.fennotro.data.GetUserDataListener;
import com.fennotro.data.Global;
import com.fennotro.data.KYCStatus;
import com.fennotro.data.ResponseCodes;
import com.fennotro.data.ServerRequest;
import com.fennotro.data.ServerResponseListener;
import com.fennotro.data.ServiceStatus;
import com.fennotro.data.ServiceType;
import com.fennotro.data.ToastType;
import com.fennotro.data.URLPaths;
import com.fennotro.profile.Profile;

import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.BottomSheetMaterialDialog;
import dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

import java.util.HashMap;

import org.json.JSONObject;

public class MoneyTransferInstructions1 extends AppCompatActivity implements ServerResponseListener, DMTRequestListener, GetUserDataListener {

    /**
     * text2 is filled with the PAN verification charge once the charges reply arrives; text3
     * carries the clickable terms link.
     */
    private TextView text1, text2, text3;
    private Button btnProceed;
    private RadioGroup radioGroup;

    /**
     * An empty tag means every service button is shown; otherwise only the button whose service_id
     * equals tag stays visible. The four charge strings stay empty if the charges reply fails to
     * parse before reaching them, and button labels then show an empty amount.
     */
    private String tag = "", dmt_charges = "", aeps_charges = "", dmt2_charges = "", aeps2_charges = "";

    /**
     * Must be set before each ServerRequest is executed, because onResponse picks its parser from
     * this value; starting a second request overwrites it.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_ACTIVATION_CHARGES = 1, FINGPAY_SEND_OTP = 2;

    /**
     * Request code for the location permission prompt, matched in onRequestPermissionsResult.
     */
    private final int REQUEST_LOCATION_PERMISSION = 12;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * The callback removes updates after its first result, so each getLocation call keeps only one
     * fix regardless of these intervals.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;
    /**
     * Request code for the location-settings resolution dialog; kept distinct from 1111 and 9999,
     * which onActivityResult also handles.
     */
    private static final int REQUEST_CHECK_SETTINGS = 1;
    /**
     * Both stay 0.0 until a fix arrives, and openFingpayOnboarding sends whatever values are
     * present at that moment.
     */
    Double longitude = 0.0, latitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_transfer_instructions1);

        getSupportActionBar().setTitle(R.string.banking);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);

        btnProceed = findViewById(R.id.btnProceed);
        radioGroup = findViewById(R.id.radioGroup);

        // Makes the "Terms & Conditions" phrase in text3 clickable; the handler opens
        // WebViewActivity with a title and the terms URL from BuildConfig as extras.
        Global.makeLinks(text3, new Pair[]{
                Pair.create("Terms & Conditions",
                        (View.OnClickListener) view -> {
                            Intent intent = new Intent(MoneyTransferInstructions1.this, WebViewActivity.class);
                            intent.putExtra("Title", getResources().getString(R.string.terms_and_conditions));
                            intent.putExtra("Url", BuildConfig.TERMS_AND_CONDITIONS);
                            startActivity(intent);
                        })
        });

        // Set first so that the reply to this request is routed to parseActivationChargesResponse.
        SERVER_REQUEST = GET_ACTIVATION_CHARGES;
        HashMap<String, String> getDetail = new HashMap<>();
        // The charges endpoint is called with an empty parameter map.
        ServerRequest request = new ServerRequest(MoneyTransferInstructions1.this, this, URLPaths.GET_ACTIVATION_CHARGES, getDetail, MoneyTransferInstructions1.this, true);
        request.execute();

        ClickGuard.guard(btnProceed);

        Intent intent = getIntent();
        if(intent.hasExtra("tag"))
            tag = intent.getStringExtra("tag");

        // Location is fetched up front so coordinates are ready if the user later takes the
        // Fingpay onboarding path.
        checkLocation();
    }

    /**
     * Builds one radio button for a service. The charge is chosen by matching service_id against
     * the four known IDs, falling back to "0.00" for any other ID. The service_id is stored as the
     * button's tag, which onProceedClick and sendRequest read back. For example, an AEPS_2_ID
     * service with aeps2_activation "250" is labelled with its name, then the charges and rupee
     * strings and 250, all in parentheses.
     */
    private void addRadioButton(ServiceStatus status) {
        RadioButton button = new RadioButton(MoneyTransferInstructions1.this);
        String service_id = status.getService_id();
        String charges = "0.00";
        if (service_id.equals(ServiceType.MONEY_TRANSFER_ID.toString())) charges = dmt_charges;
        else if (service_id.equals(ServiceType.AEPS_ID.toString())) charges = aeps_charges;
        else if (service_id.equals(ServiceType.MONEY_TRANSFER_2_ID.toString())) charges = dmt2_charges;
        else if(service_id.equals(ServiceType.AEPS_2_ID.toString()))  charges = aeps2_charges;

        button.setTag(service_id);
        button.setText(status.getService_name() + " (" + getResources().getString(R.string.charges) + ": " + getResources().getString(R.string.rupee) + " " + charges + ")");
        button.setPadding(10, 0, 0, 0);

        // Non-matching buttons are set GONE, not skipped, so they remain children of the group and
        // are still scanned by checkInput.
        if(!tag.equals("")) {
            if(tag.equals(status.getService_id()))
                button.setVisibility(View.VISIBLE);
            else
                button.setVisibility(View.GONE);
        }

        radioGroup.addView(button);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up navigation behaves like the Back button.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_ACTIVATION_CHARGES) == 0) {
                parseActivationChargesResponse(response);
            } else if(SERVER_REQUEST.compareTo(FINGPAY_SEND_OTP) == 0) {
                parseSendOTPResponse(response);
            }
        }
    }

    /**
     * A missing key or bad JSON aborts the remaining assignments at that point, but the loop below
     * still runs, so buttons are built with whatever charges were read.
     */
    private void parseActivationChargesResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            String pan_verification_charges = jsonObject.getString("pan_verification");

            text2.setText(getResources().getString(R.string.dmt_inst_2, pan_verification_charges));

            dmt_charges = jsonObject.getString("dmt_activation");
            aeps_charges = jsonObject.getString("aeps_activation");
            aeps2_charges = jsonObject.getString("aeps2_activation");
            dmt2_charges = jsonObject.getString("dmt2_activation");

        } catch (Exception e) {
            e.printStackTrace();
        }

        // A button is added only for services whose status is true, whose type is DMT_AEPS and
        // whose access code is absent from the customer's access code list.
        for (ServiceStatus status : HomeActivity.service_status_list) {
            if (status.getStatus() && status.getType().equals(ServiceType.DMT_AEPS))
                if (!HomeActivity.customer_access_code_list.contains(status.getAccess_code()))
                    addRadioButton(status);
        }
    }

    /**
     * Proceed requires a checked option and a VERIFIED KYC status; otherwise it shows a toast or
     * the KYC dialog. First-variant services also need eKYC status VERIFIED, otherwise EKYC opens
     * with request 9999. Second-variant services need fk_ekyc equal to "1", otherwise the Fingpay
     * OTP step starts. A tag matching neither pair does nothing.
     */
    public void onProceedClick(View v) {
        if (checkInput()) {
            if (Global.user.getKyc_status().equals(KYCStatus.VERIFIED.toString())) {
                int selectedId = radioGroup.getCheckedRadioButtonId();
                RadioButton selectedRadioButton = radioGroup.findViewById(selectedId);
                // The tag is the service_id stored by addRadioButton.
                String selectedTag = (String) selectedRadioButton.getTag();
                if (selectedTag.equals(ServiceType.MONEY_TRANSFER_ID.toString()) || selectedTag.equals(ServiceType.AEPS_ID.toString())) {
                    if(Global.user.getEkyc_status().equals(KYCStatus.VERIFIED.toString())){
                        sendRequest();
                    }else{
                        Intent intent = new Intent(MoneyTransferInstructions1.this, EKYC.class);
                        intent.putExtra("isInstructions1", true);
                        startActivityForResult(intent, 9999);
                    }
                } else if (selectedTag.equals(ServiceType.MONEY_TRANSFER_2_ID.toString()) || selectedTag.equals(ServiceType.AEPS_2_ID.toString())) {
                    if(Global.user.getFk_ekyc().equals("1")){
                        sendRequest();
                    }else{
                        openFingpayOnboarding();
                    }
                }
            } else {
                showKYCDialog();
            }
        } else
            Global.showToast(MoneyTransferInstructions1.this, ToastType.ERROR, getResources().getString(R.string.please_select_the_services_you_want_to_activate));
    }

    /**
     * Returns true as soon as any child is checked; it casts every child to RadioButton, which
     * holds because addRadioButton is the only code shown adding children.
     */
    private Boolean checkInput() {
        Boolean selected = false;
        for (int i = 0; i < radioGroup.getChildCount(); i++) {
            RadioButton rb = (RadioButton) radioGroup.getChildAt(i);
            if (rb.isChecked()) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. The positive button finishes this
     * activity before opening Profile in KYC view; the negative button only closes the dialog.
     */
    private void showKYCDialog() {
        BottomSheetMaterialDialog mBottomSheetDialog = new BottomSheetMaterialDialog.Builder(MoneyTransferInstructions1.this)
                .setTitle(getResources().getString(R.string.kyc_not_verified))
                .setMessage(getResources().getString(R.string.kyc_not_verified_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.upload_kyc), R.drawable.ic_baseline_check_30, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        finish();

                        Intent intent = new Intent(MoneyTransferInstructions1.this, Profile.class);
                        intent.putExtra("is_kyc_view", true);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), R.drawable.ic_baseline_close_24, new AbstractDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                })
                .build();

        // Show Dialog
        mBottomSheetDialog.show();
    }

    /**
     * Maps the selected service_id to a MoneyTransferRequestType constant, leaving 0 if none
     * matches. The value is encrypted with Global.encrypt and sent through DMTRequest, whose
     * outcome arrives in onResponse(boolean, String).
     */
    private void sendRequest() {
        HashMap<String, String> request = new HashMap<>();

        Integer requestType = 0;
        int selectedId = radioGroup.getCheckedRadioButtonId();
        RadioButton selectedRadioButton = radioGroup.findViewById(selectedId);
        String selectedTag = (String) selectedRadioButton.getTag();
        if (selectedTag.equals(ServiceType.MONEY_TRANSFER_ID.toString()))
            requestType = MoneyTransferRequestType.DMT;
        else if (selectedTag.equals(ServiceType.AEPS_ID.toString()))
            requestType = MoneyTransferRequestType.AEPS;
        else if (selectedTag.equals(ServiceType.MONEY_TRANSFER_2_ID.toString()))
            requestType = MoneyTransferRequestType.DMT_2;
        else if (selectedTag.equals(ServiceType.AEPS_2_ID.toString()))
            requestType = MoneyTransferRequestType.AEPS_2;

        request.put("request_type", Global.encrypt(requestType.toString()));
        DMTRequest dmtRequest = new DMTRequest(MoneyTransferInstructions1.this, this, request, MoneyTransferInstructions1.this, true);
        dmtRequest.sendRequest();
    }

    /**
     * DMTRequestListener callback. Both success and the "already submitted" response code close
     * this screen and open MoneyTransferRequest1; any other failure leaves the user here.
     */
    @Override
    public void onResponse(boolean isSuccessful, String response) {
        if (isSuccessful) {
            finish();
            startActivity(new Intent(MoneyTransferInstructions1.this, MoneyTransferRequest1.class));
        } else {
            if(response.equals(ResponseCodes.DMT_REQUEST_ALREADY_SUBMITTED.toString())){
                finish();
                startActivity(new Intent(MoneyTransferInstructions1.this, MoneyTransferRequest1.class));
            }
        }
    }

    /**
     * Switches SERVER_REQUEST so the shared onResponse parses the OTP reply; both coordinates are
     * encrypted individually.
     */
    private void openFingpayOnboarding(){
        SERVER_REQUEST = FINGPAY_SEND_OTP;
        HashMap<String, String> getDetail = new HashMap<>();
        getDetail.put("latitude", Global.encrypt(latitude.toString()));
        getDetail.put("longitude", Global.encrypt(longitude.toString()));
        ServerRequest request = new ServerRequest(MoneyTransferInstructions1.this, this, URLPaths.FINGPAY_SEND_OTP, getDetail, MoneyTransferInstructions1.this, true);
        request.execute();
    }

    /**
     * A status of "1" counts as success: primaryKeyId and encodeFPTxnId from the data object are
     * passed to FingpayVerifyOTP under request 1111, and onActivityResult forwards them to
     * FingpayEKYC. Any other status shows the server message as an error toast.
     */
    private void parseSendOTPResponse(String response){
        try {
            JSONObject jsonObject = new JSONObject(response);
            String status = jsonObject.getString("status");
            String message = jsonObject.getString("message");
            if(status.equals("1")){
                Global.showToast(MoneyTransferInstructions1.this, ToastType.SUCCESS, message);

                JSONObject data = jsonObject.getJSONObject("data");
                String primaryKeyId = data.getString("primaryKeyId");
                String encodeFPTxnId = data.getString("encodeFPTxnId");
                Intent intent = new Intent(MoneyTransferInstructions1.this, FingpayVerifyOTP.class);
                intent.putExtra("primaryKeyId", primaryKeyId);
                intent.putExtra("encodeFPTxnId", encodeFPTxnId);
                startActivityForResult(intent, 1111);
            }else{
                Global.showToast(MoneyTransferInstructions1.this, ToastType.ERROR, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches issue the same permission request; only an already granted permission goes
     * straight to getLocation.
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
     * First checks that device settings satisfy a high-accuracy request. On success, updates start
     * on the current thread's looper, which is the main one because the listener is scoped to this
     * activity. On RESOLUTION_REQUIRED, the system dialog's outcome returns to onActivityResult
     * with REQUEST_CHECK_SETTINGS. On SETTINGS_CHANGE_UNAVAILABLE, an error toast is shown; other
     * status codes do nothing.
     */
    private void getLocation() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        final SettingsClient settingsClient = LocationServices.getSettingsClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location lastLocation = locationResult.getLastLocation();
                // Updates are removed before the fix is stored, so only the first result is used.
                stopLocationUpdates();
                getLastLocation(lastLocation);
            }
        };

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);

        settingsClient.checkLocationSettings(builder.build()).addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            }
        }).addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                            resolvableApiException.startResolutionForResult(MoneyTransferInstructions1.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sie) {
                            Global.showToast(MoneyTransferInstructions1.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = getResources().getString(R.string.gps_not_enabled);
                        Global.showToast(MoneyTransferInstructions1.this, ToastType.ERROR, errorMessage);
                }
            }
        });
    }

    /**
     * A null fix shows a toast and keeps the previous coordinates, which are 0.0 if none arrived
     * yet.
     */
    private void getLastLocation(final Location location) {
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } else
            Global.showToast(MoneyTransferInstructions1.this, ToastType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
    }

    /**
     * Only the failure listener acts, printing the stack trace; the complete and success listeners
     * are empty.
     */
    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(mLocationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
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
     * The dialog cannot be cancelled, and its single button reruns checkLocation, so the user is
     * prompted again for permission or settings. A failure to show it is printed rather than
     * thrown.
     */
    private void showLocationDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new android.content.DialogInterface.OnClickListener() {
            public void onClick(android.content.DialogInterface dialog, int which) {
                checkLocation();
            }
        });
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        try {
            dialog.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Granted leads to getLocation. A denial where no rationale should be shown gets only a toast.
     * A cancelled request (empty results) or a denial where a rationale applies shows
     * showLocationDialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // If request is cancelled, the result arrays are empty.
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
     * Handles three request codes: settings resolution, Fingpay OTP verification (1111), and
     * either eKYC screen (9999).
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // Settings were enabled, so the whole check runs again and then starts
                    // updates.
                    getLocation();
                    break;
                case Activity.RESULT_CANCELED:
                    showLocationDialog();
                    break;
                default:
                    break;
            }
        } else if(requestCode == 1111){
            if(resultCode == Activity.RESULT_OK){
                // A missing result intent stops the flow silently.
                if(data != null){
                    String primaryKeyId = data.getStringExtra("primaryKeyId");
                    String encodeFPTxnId = data.getStringExtra("encodeFPTxnId");
                    Intent intent = new Intent(MoneyTransferInstructions1.this, FingpayEKYC.class);
                    intent.putExtra("primaryKeyId", primaryKeyId);
                    intent.putExtra("encodeFPTxnId", encodeFPTxnId);
                    startActivityForResult(intent, 9999);
                }
            }
        } else if(requestCode == 9999){
            if(resultCode == Activity.RESULT_OK){
                // Reloads the user's details so the updated eKYC flags are seen; onUserResponse
                // does nothing, so the user has to press Proceed again, which rereads those flags.
                GetUserData getUserData = new GetUserData(MoneyTransferInstructions1.this, this, this, true);
                getUserData.sendRequest();
            }
        }
    }

    @Override
    public void onUserResponse(Boolean isSuccessful) {
    }

    @Override
    protected void onDestroy() {
        // Both fields are set only by getLocation, which never runs if permission was never
        // granted, hence the null checks before removing any pending updates.
        if (fusedLocationClient != null && mLocationCallback != null)
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        super.onDestroy();
    }
}
