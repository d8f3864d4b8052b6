/*
 * Runs one AePS request from a single form and chains its steps through callbacks that share
 * fields. deviceInfo links the info step to the capture step, while captureResponse, aepsBank and
 * the location fields feed onIPResponse. SERVER_REQUEST tells onResponse whether a reply is the
 * bank list or the transaction, and AEPS_SERVICE then picks the parser and dialog. The balance
 * dialog can switch AEPS_SERVICE to cash withdrawal in place. Location is fetched once at start
 * and is required before any capture.
 */
package com.fennotro.banking.aeps.pay2new;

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
import android.view.LayoutInflater;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One Pay2New AePS transaction (balance enquiry, mini statement, cash withdrawal or Aadhaar pay,
 * from the "AEPSService" extra). Each request runs as a chain: device info from the selected RD
 * service app, fingerprint capture, IP lookup, then the server call.
 */
public class Pay2NewAEPSActivity extends AppCompatActivity implements ServerResponseListener, GetIPListener {

    /**
     * SERVER_REQUEST must be set before each ServerRequest is executed, because onResponse uses
     * it to pick a parser.
     */
    private Integer SERVER_REQUEST = 0, AEPS_SERVICE = 0;
    /**
     * Tags stored in SERVER_REQUEST; only their values being different matters.
     */
    private final Integer GET_BANKS = 1, AEPS = 2;

    /**
     * 0.0 for both coordinates means no fix yet; checkInput refuses to go on in that state.
     */
    Double longitude = 0.0, latitude = 0.0;
    /**
     * Starts empty and is replaced whole by each bank-list reply. It is handed to the bank picker
     * as an intent extra.
     */
    private ArrayList<InstantPayBank> list;
    private EditText txtBank, txtMobileNumber, txtAadhaarNumber, txtAmount;
    private LinearLayout amountView;
    private Button btnCaptureFingerprint;
    /**
     * Set only from the bank picker's result. It stays null until then, and checkInput rejects
     * null.
     */
    private InstantPayBank aepsBank;
    private ChipGroup chip_group;

    /**
     * Kept from the info step until the capture step, because parsing the capture needs it.
     */
    private DeviceInfo deviceInfo;
    private CaptureResponse captureResponse;

    private FusedLocationProviderClient fusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * These request codes, 3333 and the Constants codes all share onActivityResult and
     * onRequestPermissionsResult, so each must stay distinct.
     */
    private Integer REQUEST_LOCATION_PERMISSION = 101;
    private static final int REQUEST_CHECK_SETTINGS = 100;
    /**
     * Updates are asked for every 10 s, at fastest 5 s, but the callback stops them at the first
     * result, so in practice a single fix is taken.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay2_new_aepsactivity);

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

        Intent intent = getIntent();
        if (intent.hasExtra("AEPSService")) {
            // A missing extra leaves 0, which matches no service in setServiceView,
            // getOperatorCode or onResponse.
            AEPS_SERVICE = intent.getIntExtra("AEPSService", 0);
        }
        setServiceView();

        ClickGuard.guard(btnCaptureFingerprint);

        // The bank list fills asynchronously; until it arrives every bank name is rejected.
        SERVER_REQUEST = GET_BANKS;
        new ServerRequest(this, this, URLPaths.PAY2NEW_INSTANTPAY_BANKS, new HashMap<String, String>(), this, true).execute();

        chip_group.setOnCheckedChangeListener(new ChipGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(ChipGroup group, int checkedId) {
                // Picking a device whose app is missing opens its store page at once. Unchecking
                // gives NO_ID, which maps to "" and is skipped.
                String packageName = getCheckedPackage(checkedId);
                if (!packageName.equals("") && !Global.isAppInstalled(Pay2NewAEPSActivity.this, packageName)) {
                    openPlayStore(packageName);
                }
            }
        });

        txtBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Pay2NewAEPSActivity.this, Pay2NewSelectBank.class);
                // The picker gets the list as it is now: if the bank reply has not come yet, that
                // is the empty list from onCreate.
                intent.putExtra("BankList", list);
                startActivityForResult(intent, 3333);
            }
        });

        // Location is asked for at start so a fix is usually ready by the time checkInput runs.
        checkLocation();
    }

    /**
     * Title and amount field follow the current service. Balance enquiry and mini statement take
     * no amount.
     */
    private void setServiceView() {
        // An unknown service matches no branch, so the generic AePS title stays and the amount
        // field keeps its layout visibility.
        if (AEPS_SERVICE.compareTo(AEPSService.BALANCE_ENQUIRY) == 0) {
            getSupportActionBar().setTitle(R.string.balance_enquiry);
            amountView.setVisibility(View.GONE);
        } else if (AEPS_SERVICE.compareTo(AEPSService.MINI_STATEMENT) == 0) {
            getSupportActionBar().setTitle(R.string.mini_statement);
            amountView.setVisibility(View.GONE);
        } else if (AEPS_SERVICE.compareTo(AEPSService.CASH_WITHDRAWAL) == 0) {
            getSupportActionBar().setTitle(R.string.cash_withdrawal);
            amountView.setVisibility(View.VISIBLE);
        } else if (AEPS_SERVICE.compareTo(AEPSService.AADHAAR_PAY) == 0) {
            getSupportActionBar().setTitle(R.string.aadhaar_pay);
            amountView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return super.onSupportNavigateUp();
    }

    /**
     * Entry point of the capture chain: after validation the RD service app is asked for its
     * device info, and only its answer starts the capture.
     */
    public void onCaptureFingerprintClick(View view) {
        if (checkInput()) {
            // checkInput has already refused NO_ID, so a device chip is selected here.
            String packageName = getCheckedPackage(chip_group.getCheckedChipId());
            if (Global.isAppInstalled(this, packageName)) {
                try {
                    Intent intent = new Intent();
                    // Action and package together target the device app's info screen; its reply
                    // comes back to onActivityResult as INFO_REQUEST.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode is not checked in either device branch; the returned Intent goes to Utils as
        // it is. A null deviceInfo stops the chain with no message.
        if (requestCode == Constants.INFO_REQUEST) {
            try {
                deviceInfo = new Utils().getDeviceInfo(this, data);
                if (deviceInfo != null) {
                    Intent intent = new Intent();
                    intent.setAction(Constants.CUSTOM_ACTION_CAPTURE_FINGERPRINT);
                    // The PidOptions text is sent unchanged as the capture settings for the device
                    // app.
                    intent.putExtra(Constants.PID_OPTIONS, "<PidOptions ver=\"1.0\"><Opts env=\"P\" fCount=\"1\" fType=\"2\" iCount=\"0\" format=\"0\" pidVer=\"2.0\" timeout=\"15000\" posh=\"UNKNOWN\" /></PidOptions>");
                    // The package is read from the chip group again rather than kept from the info
                    // step.
                    intent.setPackage(getCheckedPackage(chip_group.getCheckedChipId()));
                    startActivityForResult(intent, Constants.CAPTURE_REQUEST);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == Constants.CAPTURE_REQUEST) {
            try {
                captureResponse = new Utils().getCaptureResponse(this, data, deviceInfo);
                // Only a capture with a device certificate is sent on; otherwise the user starts
                // again.
                if (captureResponse != null && !captureResponse.getDc().equals("")) {
                    // GetIP answers through onIPResponse, which builds and sends the transaction
                    // request.
                    new GetIP(this, this, this).sendRequest();
                } else {
                    Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.reinitialize_to_continue));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == 3333) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The field text alone does not satisfy checkInput, which tests aepsBank, so both
                // are set together.
                aepsBank = (InstantPayBank) data.getSerializableExtra("Bank");
                txtBank.setText(aepsBank.getBank_name());
                txtBank.setError(null);
            }
        } else if (requestCode == REQUEST_CHECK_SETTINGS) {
            // After the system settings dialog, OK retries the whole location request and cancel
            // shows the location dialog again.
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

    /**
     * Last step of the chain. Every value is encrypted separately; the biometric fields travel as
     * one JSON text.
     */
    @Override
    public void onIPResponse(String ip) {
        try {
            if (captureResponse != null) {
                // Locale.US keeps a dot as the decimal sign on any device locale. 12.3456789
                // becomes "12.3457" and 0 becomes "0.0000".
                DecimalFormat precision = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.US));
                precision.setMinimumFractionDigits(4);
                precision.setMaximumFractionDigits(4);

                HashMap<String, String> map = new HashMap<>();
                map.put("bank", Global.encrypt(aepsBank.getBank_iin()));
                map.put("bank_name", Global.encrypt(aepsBank.getBank_name()));
                map.put("aadhaar_number", Global.encrypt(txtAadhaarNumber.getText().toString().trim()));
                map.put("customer_mobile", Global.encrypt(txtMobileNumber.getText().toString().trim()));
                map.put("operator_code", Global.encrypt(getOperatorCode()));
                map.put("latitude", Global.encrypt(precision.format(latitude)));
                map.put("longitude", Global.encrypt(precision.format(longitude)));
                map.put("ip", Global.encrypt(ip));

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
                // An empty iCount or pCount is sent as "0"; every other field goes out exactly as
                // the capture returned it.
                fingerprintData.put("iCount", captureResponse.getiCount().equals("") ? "0" : captureResponse.getiCount());
                fingerprintData.put("iType", captureResponse.getiType());
                fingerprintData.put("pCount", captureResponse.getpCount().equals("") ? "0" : captureResponse.getpCount());
                fingerprintData.put("pType", captureResponse.getpType());
                fingerprintData.put("srno", captureResponse.getSrno());
                fingerprintData.put("pidData", captureResponse.getPiddata());
                fingerprintData.put("qScore", captureResponse.getqScore());
                fingerprintData.put("nmPoints", captureResponse.getNmPoints());
                fingerprintData.put("rdsVer", captureResponse.getRdsVer());
                map.put("biometricData", Global.encrypt(fingerprintData.toString()));

                // Services without an amount send "0".
                boolean hasAmount = AEPS_SERVICE.compareTo(AEPSService.CASH_WITHDRAWAL) == 0 || AEPS_SERVICE.compareTo(AEPSService.AADHAAR_PAY) == 0;
                map.put("amount", Global.encrypt(hasAmount ? txtAmount.getText().toString().trim() : "0"));

                // Set just before execute so onResponse routes the reply to the service parsers.
                SERVER_REQUEST = AEPS;
                new ServerRequest(this, this, URLPaths.PAY2NEW_INSTANTPAY_AEPS, map, this, true).execute();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps AEPS_SERVICE to the operator code sent with the request; an unknown service gives "".
     */
    private String getOperatorCode() {
        if (AEPS_SERVICE.compareTo(AEPSService.BALANCE_ENQUIRY) == 0) {
            return "AEPSBE";
        } else if (AEPS_SERVICE.compareTo(AEPSService.MINI_STATEMENT) == 0) {
            return "AEPSMS";
        } else if (AEPS_SERVICE.compareTo(AEPSService.CASH_WITHDRAWAL) == 0) {
            return "AEPSCW";
        } else if (AEPS_SERVICE.compareTo(AEPSService.AADHAAR_PAY) == 0) {
            return "AEPSAP";
        }
        return "";
    }

    @Override
    public void onResponse(String response, boolean isError) {
        if (!isError) {
            if (SERVER_REQUEST.compareTo(GET_BANKS) == 0) {
                // The list is replaced before parsing, so a failed or non-"1" reply leaves it
                // empty rather than keeping an older one.
                list = new ArrayList<>();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equals("1")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.getJSONObject(i);
                            // Each row needs both bankName and iinno. A row missing either throws
                            // out of the loop, and the banks added before it are kept.
                            list.add(new InstantPayBank(object.getString("bankName"), object.getString("iinno")));
                        }
                    } else {
                        Global.showToast(this, ToastType.ERROR, jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (SERVER_REQUEST.compareTo(AEPS) == 0) {
                // AEPS_SERVICE is read when the reply arrives; the balance dialog changes it only
                // after its own reply has been shown.
                if (AEPS_SERVICE.compareTo(AEPSService.BALANCE_ENQUIRY) == 0) {
                    parseBalanceEnquiryJSON(response);
                } else if (AEPS_SERVICE.compareTo(AEPSService.MINI_STATEMENT) == 0) {
                    parseMiniStatementJSON(response);
                } else if (AEPS_SERVICE.compareTo(AEPSService.CASH_WITHDRAWAL) == 0) {
                    parseTransactionJSON(response, R.layout.pay2new_cash_withdrawal_view);
                } else if (AEPS_SERVICE.compareTo(AEPSService.AADHAAR_PAY) == 0) {
                    parseTransactionJSON(response, R.layout.pay2new_aadhaar_pay_view);
                }
            }
        }
    }

    private void parseBalanceEnquiryJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equals("1")) {
                String account_balance = object.getString("account_balance");
                // bank_reference is optional and shows empty when absent. account_balance is
                // required, and without it the generic error dialog appears.
                String bank_reference = object.has("bank_reference") ? object.getString("bank_reference") : "";

                View dialogView = LayoutInflater.from(this).inflate(R.layout.pay2new_balance_enquiry_view, null);
                TextView tvAccountBalance = (TextView) dialogView.findViewById(R.id.tvAccountBalance);
                Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
                Button btnCashWithdrawal = (Button) dialogView.findViewById(R.id.btnCashWithdrawal);
                TextView tvBank = (TextView) dialogView.findViewById(R.id.tvBank);
                TextView tvBankReferenceNumber = (TextView) dialogView.findViewById(R.id.tvBankReferenceNumber);

                tvAccountBalance.setText(account_balance);
                tvBankReferenceNumber.setText(bank_reference);
                tvBank.setText(txtBank.getText().toString().trim());

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setView(dialogView);
                AlertDialog alertDialog = builder.create();
                // A transparent window background lets the inflated layout draw its own shape.
                alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialog.show();

                btnOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        finish();
                    }
                });

                // Switches this screen to cash withdrawal in place, keeping bank, Aadhaar and
                // mobile.
                btnCashWithdrawal.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // The form stays filled, but a fresh capture is needed for the withdrawal;
                        // setServiceView shows the amount field for it.
                        AEPS_SERVICE = AEPSService.CASH_WITHDRAWAL;
                        setServiceView();
                    }
                });
            } else {
                showErrorDialog(object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(getResources().getString(R.string.unable_to_execute_request));
        }
    }

    /**
     * Groups the statement rows by date, in order of first appearance, and opens the statement
     * screen in place of this one.
     */
    private void parseMiniStatementJSON(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (object.getString("status").equals("1")) {
                String account_balance = object.getString("account_balance");
                String bank_reference = object.has("bank_reference") ? object.getString("bank_reference") : "";
                // The statement array is required; without it the generic error dialog appears.
                JSONArray statement = object.getJSONArray("statement");
                ArrayList<MiniStatement> miniStatementList = new ArrayList<>();
                for (int i = 0; i < statement.length(); i++) {
                    JSONObject row = statement.getJSONObject(i);
                    String date = row.getString("date");
                    MiniStatementDetails details = new MiniStatementDetails(row.getString("txnType"), row.getString("amount"), row.getString("narration"));

                    // Rows with the same date join one group even when they are not adjacent.
                    // Example: dates A, B, A give group A with two rows, then group B with one.
                    MiniStatement sameDate = null;
                    for (MiniStatement miniStatement : miniStatementList) {
                        if (miniStatement.getDate().equals(date)) {
                            sameDate = miniStatement;
                            break;
                        }
                    }
                    if (sameDate != null) {
                        sameDate.getDetailsList().add(details);
                    } else {
                        ArrayList<MiniStatementDetails> detailsList = new ArrayList<>();
                        detailsList.add(details);
                        miniStatementList.add(new MiniStatement(date, detailsList));
                    }
                }

                Intent intent = new Intent(this, Pay2NewViewStatement.class);
                intent.putExtra("balance", account_balance);
                intent.putExtra("mini_statement", miniStatementList);
                intent.putExtra("aadhaar_number", txtAadhaarNumber.getText().toString().trim());
                intent.putExtra("mobile_number", txtMobileNumber.getText().toString().trim());
                intent.putExtra("instant_pay_bank", aepsBank);
                intent.putExtra("reference_no", bank_reference);
                startActivity(intent);
                // Finishing right after the start replaces this form with the statement screen, so
                // Back from there does not come back here.
                finish();
            } else {
                showErrorDialog(object.getString("message"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(getResources().getString(R.string.unable_to_execute_request));
        }
    }

    /**
     * Cash withdrawal and Aadhaar pay result. Status "1" is success, "2" failed and "3" pending;
     * success or pending ends the screen when the dialog is closed, a failure keeps the inputs.
     */
    private void parseTransactionJSON(String response, int layout) {
        try {
            JSONObject object = new JSONObject(response);
            String status = object.getString("status");
            // Only status is required. Every other field falls back to empty, or "0.00" for the
            // balance, so a sparse reply still shows the dialog.
            String amount = object.has("amount") ? object.getString("amount") : "";
            String bank_reference = object.has("bank_reference") ? object.getString("bank_reference") : "";
            String txn_id = object.has("txn_id") ? object.getString("txn_id") : "";
            String account_balance = object.has("account_balance") ? object.getString("account_balance") : "0.00";
            String message = object.has("message") ? object.getString("message") : "";

            View dialogView = LayoutInflater.from(this).inflate(layout, null);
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

            // Any status other than 1, 2 or 3 leaves the icon and status text as the layout draws
            // them.
            if (status.equals("1")) {
                fab.setImageResource(R.drawable.ic_baseline_check_circle_green_24);
                tvStatus.setText(R.string.transaction_success);
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.green));
            } else if (status.equals("2")) {
                fab.setImageResource(R.drawable.ic_baseline_cancel_red_24);
                tvStatus.setText(R.string.transaction_failed);
                tvStatus.setTextColor(ContextCompat.getColor(this, android.R.color.holo_red_dark));
            } else if (status.equals("3")) {
                fab.setImageResource(R.drawable.ic_baseline_access_time_yellow_24);
                tvStatus.setText(R.string.transaction_pending);
                tvStatus.setTextColor(ContextCompat.getColor(this, R.color.yellow));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            builder.setView(dialogView);
            AlertDialog alertDialog = builder.create();
            alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            alertDialog.show();

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertDialog.dismiss();
                    if (status.equals("1") || status.equals("3")) {
                        finish();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(getResources().getString(R.string.unable_to_execute_request));
        }
    }

    private void showErrorDialog(String message) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.error_dialog, null);
        TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
        Button btnOK = (Button) dialogView.findViewById(R.id.btnOK);
        tvMessage.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setView(dialogView);
        AlertDialog alertDialog = builder.create();
        // Closing this dialog only dismisses it; the form and the captured data stay as they were.
        alertDialog.show();

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * Checks stop at the first failure, which gets the error and the focus.
     */
    private Boolean checkInput() {
        Boolean flag = false;
        Double amount;
        // An empty or unparsable amount becomes 0.0. That fails only for the two services that
        // take an amount.
        try {
            amount = Double.parseDouble(txtAmount.getText().toString().trim());
        } catch (Exception e) {
            amount = 0.0;
        }

        // Both coordinates exactly 0.0 is the no-fix marker that getLocation's callback replaces.
        if (longitude.compareTo(0.0) == 0 && latitude.compareTo(0.0) == 0) {
            showLocationDialog();
        } else if (aepsBank == null) {
            txtBank.setError(getResources().getString(R.string.please_enter_bank));
            txtBank.requestFocus();
        } else if (txtAadhaarNumber.getText().toString().trim().equals("")) {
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
        } else if (chip_group.getCheckedChipId() == ChipGroup.NO_ID) {
            Global.showToast(this, ToastType.ERROR, getResources().getString(R.string.please_select_device));
        } else {
            flag = true;
        }
        return flag;
    }

    private String getCheckedPackage(int checkedId) {
        String packageName = "";
        // Maps each device chip to the package of its capture app. NO_ID or any unmapped id gives
        // "", which the chip listener skips.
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

    private void openPlayStore(String packageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the store page in whatever app handles the web link; a failure is only logged.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void checkLocation() {
        // With permission already granted the fix starts at once; otherwise the answer comes to
        // onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
        } else {
            getLocation();
        }
    }

    /**
     * One location fix: the settings are checked first, then updates run until the first result.
     */
    private void getLocation() {
        // A previous callback is removed first, so repeated calls from the location dialog or the
        // settings result do not leave extra update streams running.
        if (fusedLocationClient != null && mLocationCallback != null) {
            stopLocationUpdates();
        }
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        SettingsClient client = LocationServices.getSettingsClient(this);
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Location mCurrentLocation = locationResult.getLastLocation();
                // Updates stop on the first result, making this a one-shot fix. A null location
                // keeps both coordinates at 0.0, so checkInput keeps asking.
                stopLocationUpdates();
                if (mCurrentLocation != null) {
                    longitude = mCurrentLocation.getLongitude();
                    latitude = mCurrentLocation.getLatitude();
                } else {
                    Global.showToast(Pay2NewAEPSActivity.this, ToastType.ERROR, getResources().getString(R.string.unable_to_fetch_location));
                }
            }
        };
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);

        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Updates start only after the settings check passes. Results come on the calling
                // thread's looper, here the main thread.
                fusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
            }
        });
        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // RESOLUTION_REQUIRED opens the system dialog, whose answer comes back under
                // REQUEST_CHECK_SETTINGS. Status codes other than the two handled are ignored.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            ((ResolvableApiException) e).startResolutionForResult(Pay2NewAEPSActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException sie) {
                            Global.showToast(Pay2NewAEPSActivity.this, ToastType.INFORMATION, getResources().getString(R.string.unable_to_execute_request));
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Settings that cannot be changed only get a toast; the coordinates stay
                        // 0.0.
                        Global.showToast(Pay2NewAEPSActivity.this, ToastType.ERROR, getResources().getString(R.string.gps_not_enabled));
                        break;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes updates if the screen closes before the first fix arrives.
        if (fusedLocationClient != null && mLocationCallback != null) {
            fusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    private void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(mLocationCallback).addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Granted starts the fix. A denial with no rationale to show, the platform's sign of a
            // permanent refusal, only toasts. Any other case, including an empty result from a
            // cancelled request, brings back the location dialog.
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
     * Not cancelable; its only button asks for location again.
     */
    private void showLocationDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(R.string.please_enable_location);
        builder.setMessage(R.string.location_is_required_for_this_transaction);
        builder.setNeutralButton(R.string.enable_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkLocation();
            }
        });
        AlertDialog alertDialog = builder.create();
        try {
            // show can throw when the activity's window is already gone; the failure is only
            // logged.
            alertDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
