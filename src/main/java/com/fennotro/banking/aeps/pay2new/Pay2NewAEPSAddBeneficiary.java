/*
 * Collects a beneficiary's bank details for the AEPS flow, checks them and sends them to the
 * server along with the device location and IP. onCreate starts a bank-list request and a one-shot
 * location fetch at the same time. When the bank list arrives it feeds an autocomplete field, and
 * picking a bank fills in its IFSC. The Add click validates the form, asks GetIP for an address,
 * and onIPResponse sends the encrypted fields. Both server replies come back through onResponse,
 * which uses the shared SERVER_REQUEST field to tell them apart.
 */
package com.fennotro.banking.aeps.pay2new;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;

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
import com.fennotro.R;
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
 * Acts as the listener for both server requests and for the IP lookup, so those replies come back
 * to this activity rather than to separate callbacks.
 */
public class Pay2NewAEPSAddBeneficiary extends AppCompatActivity implements ServerResponseListener, GetIPListener {

    /**
     * Records which request was sent last, and onResponse uses it to decide how to parse the
     * reply. Only one request can be told apart at a time, so each sender sets this just before
     * calling execute.
     */
    private Integer SERVER_REQUEST = 0;
    private final Integer GET_BANKS = 1;
    private final Integer ADD_BENEFICIARY = 2;

    /**
     * Holds the banks from the last list reply. It is both the autocomplete's data and the set
     * that isBankExists checks typed names against.
     */
    ArrayList<InstantPayBank> list = new ArrayList<>();

    private TextInputEditText txtBeneficiaryName,txtIFSCCode, txtAccountNumber;
    private AutoCompleteTextView txtBeneficiaryBank;
    private Button btnAdd;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback mLocationCallback;
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    /**
     * Half of the 10000 ms update interval, so the fastest rate at which updates are accepted is
     * 5000 ms.
     */
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;
    private static final int REQUEST_CHECK_SETTINGS = 100;
    private Integer REQUEST_LOCATION_PERMISSION = 101;
    /**
     * A value of 0.0 for both means no fix has been stored yet, and checkInput refuses to submit
     * in that state. A real fix at exactly 0,0 would be treated the same way.
     */
    Double longitude = 0.0, latitude = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_aepsadd_beneficiary);

        getSupportActionBar().setTitle(R.string.add_beneficiary);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        txtBeneficiaryName = (TextInputEditText) findViewById(R.id.txtBeneficiaryName);
        txtIFSCCode = (TextInputEditText) findViewById(R.id.txtIFSCCode);
        txtAccountNumber = (TextInputEditText) findViewById(R.id.txtAccountNumber);
        txtBeneficiaryBank = (AutoCompleteTextView) findViewById(R.id.txtBeneficiaryBank);
        btnAdd = (Button) findViewById(R.id.btnAdd);

        // AllCaps turns typed "sbin0001234" into "SBIN0001234", and the length filter stops input
        // at 11 characters. Together with the "< 11" check in checkInput, only exactly 11
        // characters pass.
        txtIFSCCode.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(11)});

        // The bank list is requested before any user action, so the autocomplete can be filled and
        // validation has something to compare against.
        SERVER_REQUEST = GET_BANKS;
        String URL = URLPaths.PAY2NEW_DMT_BANK_LIST;
        HashMap<String,String> params = new HashMap<>();
        ServerRequest sr = new ServerRequest(this,this,URL,params,this,true);
        sr.execute();

        ClickGuard.guard(btnAdd);
        // Starts the permission, settings and fix sequence right away, so coordinates are usually
        // ready by the time the user taps Add.
        checkLocation();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Navigating up is handled as a back press, which ends this screen.
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    public void onAddClick(View view) {
        // Valid input does not send the request here. It starts the IP lookup, and the actual
        // submission happens in onIPResponse.
        if (checkInput()){
            new GetIP(this, this,this).sendRequest();
        }
    }

    private Boolean checkInput() {
        Boolean flag = false;

        // Location is checked first. Without a stored fix the user gets the blocking location
        // dialog, and none of the field errors are shown until location is available.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0){
            showLocationDialog();
        }else if (txtBeneficiaryName.getText().toString().trim().equals("")) {
            txtBeneficiaryName.setError(getResources().getString(R.string.please_enter_account_holder_name));
            txtBeneficiaryName.requestFocus();
        } else if (txtBeneficiaryBank.getText().toString().trim().equals("")) {
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_bank));
            txtBeneficiaryBank.requestFocus();
        } else if(!isBankExists(txtBeneficiaryBank.getText().toString().trim(),list)){
            txtBeneficiaryBank.setError(getResources().getString(R.string.please_enter_valid_bank));
            txtBeneficiaryBank.requestFocus();
        } else if (txtIFSCCode.getText().toString().trim().equals("")) {
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if (txtIFSCCode.getText().toString().trim().length() < 11){
            txtIFSCCode.setError(getResources().getString(R.string.please_enter_valid_ifsc_code));
            txtIFSCCode.requestFocus();
        } else if (txtAccountNumber.getText().toString().trim().equals("")){
                txtAccountNumber.setError(getResources().getString(R.string.please_enter_account_number));
                txtAccountNumber.requestFocus();
        }
        else {
            flag = true;
        }
        return flag;
    }


    /**
     * Compares the typed name against every stored name after trimming both sides. The match is
     * exact and case-sensitive, so "state bank" does not match "State Bank". An empty list makes
     * every name invalid.
     */
    private Boolean isBankExists(String bankName,ArrayList<InstantPayBank> list){
        Boolean isExists = false;
        for (int i=0;i<list.size();i++){
            if(list.get(i).getBank_name().trim().equals(bankName)){
                isExists = true;
            }
        }
        return isExists;
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if(!isError){
            if (SERVER_REQUEST.compareTo(GET_BANKS) == 0) {
                // Starts a fresh list for each bank-list reply. If the status is not "1", or
                // parsing fails partway, the list stays empty or partly filled.
                list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            String bankName = object.getString("name");
                            String ifsc = object.getString("ifscGlobal");
                            String bankId = object.getString("bankId");
                            InstantPayBank bank = new InstantPayBank(bankName, ifsc, bankId);
                            list.add(bank);
                        }
                    }else{
                        String message = jsonObject.getString("message");
                        Global.showToast(this, ToastType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The adapter is installed even after an error status or a parse failure, so the
                // field then offers whatever was parsed, possibly nothing. If isError is true, no
                // adapter is set at all.
                final ArrayAdapter adapter = new ArrayAdapter(this, R.layout.list_item, R.id.txt, list);
                txtBeneficiaryBank.setAdapter(adapter);
                // Suggestions appear only once at least three characters have been typed.
                txtBeneficiaryBank.setThreshold(3);

                txtBeneficiaryBank.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is read back from the adapter, because the position refers to
                        // the filtered suggestions, not to list. Choosing a bank overwrites any
                        // IFSC the user already typed.
                        InstantPayBank bank = (InstantPayBank) txtBeneficiaryBank.getAdapter().getItem(position);
                        txtIFSCCode.setText(bank.getBranch_ifsc());
                    }
                });
            }else if(SERVER_REQUEST.compareTo(ADD_BENEFICIARY) == 0){
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    String message = jsonObject.getString("message");
                    if (status.equals("1")) {
                        Global.showToast(this, ToastType.SUCCESS, message);
                        // Returns RESULT_OK to the screen that started this one, then closes. A
                        // failure status shows the server message and keeps the form open.
                        setResult(Activity.RESULT_OK, new Intent(this, Pay2NewAEPSBeneficiaries.class));
                        finish();
                    } else {
                        Global.showToast(this, ToastType.ERROR, message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onIPResponse(String ip) {
        HashMap<String,String> params = new HashMap<>();
        params.put("bank", Global.encrypt(txtBeneficiaryBank.getText().toString().trim()));
        params.put("account_holder_name",Global.encrypt(txtBeneficiaryName.getText().toString().trim()));
        params.put("account_number",Global.encrypt(txtAccountNumber.getText().toString().trim()));
        params.put("ifsc",Global.encrypt(txtIFSCCode.getText().toString().trim()));
        params.put("latitude",Global.encrypt(latitude.toString()));
        params.put("longitude",Global.encrypt(longitude.toString()));
        params.put("ip",Global.encrypt(ip));
        // Must be set before execute so that the reply is parsed as an add-beneficiary result and
        // not as a bank list.
        SERVER_REQUEST = ADD_BENEFICIARY;
        String URL = URLPaths.PAY2NEW_AEPS_ADD_BENEFICIARY;
        ServerRequest sr = new ServerRequest(this,this,URL,params,this,true);
        sr.execute();
    }

    private void checkLocation(){
        // Both branches request the same permission. The outcome arrives in
        // onRequestPermissionsResult, which calls getLocation when it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
        }else{
            getLocation();
        }
    }

    private void getLocation(){

        // Removes the callback from a previous run before creating a new one, so repeated calls do
        // not leave several callbacks registered.
        if (mLocationCallback != null) {
            stopLocationUpdates();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient client = LocationServices.getSettingsClient(this);

        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location location = locationResult.getLastLocation();
                // Updates stop after the first result, so this works as a single fix. The next fix
                // needs another getLocation call.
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
        // Updates are requested only after the device settings are confirmed to meet the
        // high-accuracy request.
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                int statusCode = ((ApiException) e).getStatusCode();
                // Only the two listed codes get handling. Any other failure status ends silently,
                // leaving the coordinates at 0.0.
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ResolvableApiException resolvable = (ResolvableApiException) e;
                            // Shows the system prompt to change location settings. If the user
                            // accepts, onActivityResult receives REQUEST_CHECK_SETTINGS with
                            // RESULT_OK and retries.
                            resolvable.startResolutionForResult(Pay2NewAEPSAddBeneficiary.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sendEx) {
                            Global.showToast(Pay2NewAEPSAddBeneficiary.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String message = getResources().getString(R.string.gps_not_enabled);
                        Global.showToast(Pay2NewAEPSAddBeneficiary.this, ToastType.ERROR, message);
                        break;
                }
            }
        });
    }

    private void getLastLocation(Location location) {
        // A null location stores nothing, so the coordinates stay at their earlier values (0.0 if
        // none was ever stored) and submission stays blocked.
        if (location != null) {
            longitude = location.getLongitude();
            latitude = location.getLatitude();
        } else {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retries only when the user accepted the settings prompt. Declining leaves no fix.
        if (requestCode == REQUEST_CHECK_SETTINGS && resultCode == Activity.RESULT_OK) {
            getLocation();
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the callback so a pending fix cannot arrive after the activity is destroyed.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    /**
     * Requires fusedLocationClient to be set. Its callers meet this, because a non-null
     * mLocationCallback means getLocation has already assigned the client.
     */
    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(mLocationCallback).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION){
            // Granted starts the fix. Denied with no rationale to show (the user chose not to be
            // asked again) only shows a toast. Any other case, including an empty result array,
            // shows the dialog that asks again.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLocation();
            }else if (grantResults.length > 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.location_is_required_for_this_transaction));
            }else{
                showLocationDialog();
            }
        }
    }

    private void showLocationDialog(){
        AlertDialog.Builder alertDialog= new AlertDialog.Builder(this);
        // The dialog cannot be dismissed, and its only button calls checkLocation again. The user
        // therefore keeps being asked until location is granted or denied for good.
        alertDialog.setCancelable(false);
        alertDialog.setTitle(R.string.please_enable_location);
        alertDialog.setMessage(R.string.location_is_required_for_this_transaction);
        alertDialog.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocation();
            }
        });

        AlertDialog alert=alertDialog.create();

        // If showing the dialog throws, the exception is only printed and the screen carries on
        // without it.
        try{
            alert.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds one bank entry from the list reply: its name, the default IFSC filled in when it is
     * picked, and its id.
     */
    private class InstantPayBank{
        private String bank_name, branch_ifsc, bank_id;

        public InstantPayBank(String bank_name, String branch_ifsc, String bank_id) {
            this.bank_name = bank_name;
            this.branch_ifsc = branch_ifsc;
            this.bank_id = bank_id;
        }

        public String getBank_name() {
            return bank_name;
        }

        public void setBank_name(String bank_name) {
            this.bank_name = bank_name;
        }

        public String getBranch_ifsc() {
            return branch_ifsc;
        }

        public void setBranch_ifsc(String branch_ifsc) {
            this.branch_ifsc = branch_ifsc;
        }

        @Override
        public String toString() {
            // The adapter shows this text in the suggestions, and the field is filled with it when
            // an entry is chosen, which is the string isBankExists then compares.
            return bank_name;
        }
    }
}
